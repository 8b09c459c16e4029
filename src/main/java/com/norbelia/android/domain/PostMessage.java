/*
 * A generic envelope that pairs a result code and a memo with a payload of any type K. Unlike the
 * other replies in this package, it is not Serializable and has no no-argument constructor.
 */
package com.norbelia.android.domain;

public class PostMessage<K> {
    private int code;
    private String memo;
    private K value;

    public PostMessage(int code, String memo, K value) {
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        // The payload is wrapped in single quotes whatever its type, and a null value prints as
        // 'null'.
        return "PostMessage{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value='" + value + '\'' +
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

    public K getValue() {
        return value;
    }

    public void setValue(K value) {
        this.value = value;
    }
}
