/*
 * Holds a login or registration reply: a code, a memo and a LoginValue carrying the token and the
 * UserInfo of the logged-in user.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

/**
 * Reply of loginByMobile / registerUser: the token and the logged-in user.
 */
public class LoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    private LoginValue value;

    @Override
    public String toString() {
        return "LoginInfo{" +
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

    public LoginValue getValue() {
        return value;
    }

    public void setValue(LoginValue value) {
        this.value = value;
    }

    /**
     * Static nested, so it needs no LoginInfo to exist; serializing it also serializes its
     * UserInfo, which must therefore be Serializable as well, or writing fails with
     * NotSerializableException.
     */
    public static class LoginValue implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * token and userInfo stay null until set, and either can be null independently of the
         * other.
         */
        private String token;
        private UserInfo userInfo;

        @Override
        public String toString() {
            return "LoginValue{" +
                    "token='" + token + '\'' +
                    ", userInfo=" + userInfo +
                    '}';
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
