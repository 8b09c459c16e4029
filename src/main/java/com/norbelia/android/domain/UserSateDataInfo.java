/*
 * Serializable holder for a reply that carries a numeric code, a memo text and a list of
 * UserDataGameInfo entries. The constructor always overwrites the empty list the field starts
 * with, so value is null whenever null is passed in.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class UserSateDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    private ArrayList<UserDataGameInfo> value = new ArrayList<UserDataGameInfo>();

    public UserSateDataInfo(int code, String memo, ArrayList<UserDataGameInfo> value) {
        super();
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        return "UserSateDataInfo{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * Returns the static serialization version, which is 1.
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

    public ArrayList<UserDataGameInfo> getValue() {
        return value;
    }

    public void setValue(ArrayList<UserDataGameInfo> value) {
        this.value = value;
    }

}
