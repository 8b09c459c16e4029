/*
 * Holds the server's session reply: a code, a memo and one StateInfo.State. Unlike StateInfo, it
 * has no no-argument constructor, so every instance is built with all three values.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

/**
 * 服务器会话状态
 */
public class StateServerSession implements Serializable {


    /**
     * 代码
     */
    private int code;
    /**
     * 备忘
     */
    private String memo;
    /**
     * 状态
     */
    private StateInfo.State value;
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     * @param code
     * @param memo
     * @param value
     */
    public StateServerSession(int code, String memo, StateInfo.State value) {
        this.code = code;
        this.memo = memo;
        // The State is stored by reference. Because it is an inner object of a StateInfo,
        // serializing this session also writes that StateInfo.
        this.value = value;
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
     * Returns the held State itself, so changes made through it alter this session.
     */
    public StateInfo.State getValue() {
        return value;
    }

    public void setValue(StateInfo.State value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "StateServerSession{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }
}
