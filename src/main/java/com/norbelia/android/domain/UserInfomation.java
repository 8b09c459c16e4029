/*
 * Serializable holder for a server reply that carries a numeric code, a memo text and one UserInfo
 * value. The constructor fills all three fields, and each setter replaces one of them.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

public class UserInfomation implements Serializable {

    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    private UserInfo value;

    public UserInfomation(int code, String memo, UserInfo value) {
        super();
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints all three fields, with the memo in single quotes and the value through its own
        // toString.
        return "UserInfomation{" +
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

    public UserInfo getValue() {
        return value;
    }

    public void setValue(UserInfo value) {
        this.value = value;
    }

}
