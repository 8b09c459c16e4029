/*
 * Wraps a list of LeagueInfo records behind an int code and a memo string. All three are stored as
 * given and the list is kept by reference, so changes made through getValue() are shared with
 * every holder.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class LeagueAllInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    /**
     * The only constructor always replaces this empty default with its argument, so passing null
     * leaves value null.
     */
    private ArrayList<LeagueInfo> value = new ArrayList<LeagueInfo>();

    public LeagueAllInfo(int code, String memo,
                         ArrayList<LeagueInfo> value) {
        super();
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints the league list through ArrayList.toString, which calls LeagueInfo.toString for
        // each entry.
        return "LeagueAllInfo{" +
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

    public ArrayList<LeagueInfo> getValue() {
        return value;
    }

    public void setValue(ArrayList<LeagueInfo> value) {
        this.value = value;
    }

}
