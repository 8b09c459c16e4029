/*
 * Pairs an int code and memo string with a single GameInfo in a mutable, serializable holder whose
 * members only store and return what they are given.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

public class CompetitionDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String memo;
    private GameInfo value;

    public CompetitionDetail(int code, String memo, GameInfo value) {
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        // A null value prints as value=null; otherwise the full GameInfo text is embedded here.
        return "CompetitionDetail{" +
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

    /**
     * Returns the same GameInfo object, so setters called on it change this detail too.
     */
    public GameInfo getValue() {
        return value;
    }

    public void setValue(GameInfo value) {
        this.value = value;
    }
}
