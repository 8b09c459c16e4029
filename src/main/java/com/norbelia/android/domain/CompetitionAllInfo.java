/*
 * Wraps an int code, a memo string and an ArrayList of GameInfo in one mutable, serializable
 * holder with getters, setters and a field-by-field toString.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class CompetitionAllInfo implements Serializable{


    private static final long serialVersionUID = 1L;

    private int code;

    private String memo;

    /**
     * Holds the list reference passed in, not a copy, so later edits by the caller show through
     * getValue.
     */
    private ArrayList<GameInfo> value = new ArrayList<GameInfo>();

    public CompetitionAllInfo(int code, String memo, ArrayList<GameInfo> value) {
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        // The list part prints each GameInfo through its own toString, in list order.
        return "CompetitionAllInfo{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }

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

    public ArrayList<GameInfo> getValue() {
        return value;
    }

    public void setValue(ArrayList<GameInfo> value) {
        this.value = value;
    }
}
