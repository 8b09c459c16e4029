/*
 * Holds the server's team-member reply: a code, a memo and a list of UserInfo entries. It is
 * Serializable with version 1, and its only constructor takes all three values.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器返回的团队成员的对象
 */
public class TeamMemberInfo implements Serializable{


    /**
     * 代码
     */
    private int code;
    /**
     * 备忘
     */
    private String memo;
    /**
     * 用户集合
     * @see UserInfo 用户对象
     */
    private ArrayList<UserInfo> value = new ArrayList<UserInfo>();
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     * @param code
     * @param memo
     * @param value
     */
    public TeamMemberInfo(int code, String memo, ArrayList<UserInfo> value) {
        this.code = code;
        this.memo = memo;
        // Replaces the default empty list with the caller's list. Passing null leaves value null,
        // so getValue() would then return null.
        this.value = value;
    }


    @Override
    public String toString() {
        // The member list prints through each UserInfo's own toString.
        return "TeamMemberInfo{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * 获取serialVersionUID
     * @return
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Returns the list itself, so adding or removing members through it changes this reply.
     */
    public ArrayList<UserInfo> getValue() {
        return value;
    }

    public void setValue(ArrayList<UserInfo> value) {
        this.value = value;
    }
}
