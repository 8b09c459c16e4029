/*
 * Wraps a list of UserInfo records behind an int code and a memo string. All three are stored as
 * given, and the list is kept by reference.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayerInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    /**
     * The only constructor always replaces this default, so a null argument leaves value null and
     * getValue() then returns null.
     */
    private ArrayList<UserInfo> value = new ArrayList<UserInfo>();

    public PlayerInfo(int code, String memo, ArrayList<UserInfo> value) {
        super();
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        // Nests each UserInfo's toString through ArrayList.toString.
        return "PlayerInfo{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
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

    public ArrayList<UserInfo> getValue() {
        return value;
    }

    public void setValue(ArrayList<UserInfo> value) {
        this.value = value;
    }



}
