/*
 * Carries an int code, a memo string and a List of CompetitionMain as one mutable, serializable
 * holder, storing and returning each reference as given.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompetitionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String memo;
    /**
     * Declared as List, so setValue accepts any List implementation; serializing works only if
     * that list and its CompetitionMain elements are serializable.
     */
    private List<CompetitionMain> value = new ArrayList<CompetitionMain>();

    public CompetitionInfo(int code, String memo, List<CompetitionMain> value) {
        this.code = code;
        this.memo = memo;
        this.value = value;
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
     * Returns the live list; adding or removing through it changes this object without a setValue
     * call.
     */
    public List<CompetitionMain> getValue() {
        return value;
    }

    public void setValue(List<CompetitionMain> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "CompetitionInfo{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }
}
