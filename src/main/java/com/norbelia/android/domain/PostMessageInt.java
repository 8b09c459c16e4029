/*
 * Holds a reply whose value is a single int, given through the only constructor and changeable
 * through the setters.
 */
package com.norbelia.android.domain;


/**
 * Server reply whose value is an int (createTeamMembers: the duplicate jersey number for 595/596).
 */
public class PostMessageInt {
    private int code;
    private String memo;
    private int value;

    /**
     * This is the only constructor, so every instance receives all three values up front; a value
     * of 0 here is simply what the caller passed.
     */
    public PostMessageInt(int code, String memo, int value) {
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        return "PostMessageInt{" +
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

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
