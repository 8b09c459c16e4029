/*
 * Pairs a single LeagueInfo with an int code and a memo string, where LeagueAllInfo carries a list
 * instead. All three are stored as given.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

public class LeagueDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    /**
     * Has no default and no null check, so getValue() returns exactly what the constructor or
     * setValue last stored, null included.
     */
    private LeagueInfo value;

    public LeagueDetailInfo(int code, String memo, LeagueInfo value) {
        super();
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        // value prints through LeagueInfo.toString, or as null when it is absent.
        return "LeagueDetailInfo{" +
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

    public LeagueInfo getValue() {
        return value;
    }

    public void setValue(LeagueInfo value) {
        this.value = value;
    }
}
