/*
 * Holds one unread-message reply: a status code, memo text and the int array value, with a
 * constructor that sets all three.
 */
package com.norbelia.android.domain;


/**
 * Unread message categories (appLaunch/checkMessage); stored in prefs as JSON under data_message_info.
 */
public class CheckMessageInfo {
    private int code;
    private String memo;
    private int[] value;

    public CheckMessageInfo(int code, String memo, int[] value) {
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the numbers in value, or "null" when it is absent; an int[]
        // printed directly shows only its type and hash.
        return "CheckMessageInfo{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + java.util.Arrays.toString(value) +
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

    public int[] getValue() {
        return value;
    }

    public void setValue(int[] value) {
        this.value = value;
    }
}
