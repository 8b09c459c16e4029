/*
 * Holds the server's reply to a state check: a code, a memo and a StateInfoSession. The session
 * says whether a code or initial settings are still needed and carries the current
 * StateInfo.State. StateInfoSession is a non-static inner class, so it is built through a
 * StateInfoAuth instance, and serializing it also writes that StateInfoAuth.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

/**
 * 服务器返回的状态验证
 */
public class StateInfoAuth implements Serializable {

    /**
     * 代码
     */
    private int code;
    /**
     * 备忘
     */
    private String memo;

    /**
     * 会话对象
     */
    private StateInfoSession value;
    /**
     * Fixed at 1; changing it stops replies serialized earlier from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Leaves code at 0 and memo and value null until setters are called.
     */
    public StateInfoAuth() {
    }

    /**
     * 构造函数
     * @param code
     * @param memo
     * @param value
     */
    public StateInfoAuth(int code, String memo, StateInfoSession value) {
        this.code = code;
        this.memo = memo;
        // The session is stored by reference, not copied.
        this.value = value;
    }

    @Override
    public String toString() {
        return "StateInfoAuth{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * 获取serialVersionUID
     * @return
     */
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

    public StateInfoSession getValue() {
        return value;
    }

    public void setValue(StateInfoSession value) {
        this.value = value;
    }

    /**
     * Unlike State, it offers no no-argument constructor, so every session is created with all
     * three values supplied.
     */
    public class  StateInfoSession implements Serializable {

        /**
         * 是否需要代码
         */
        private boolean needCode;

        /**
         * 是否需要初始设置
         */
        private boolean needInitialSettings;

        /**
         * 比赛状态
         */
        private StateInfo.State session;
        private static final long serialVersionUID = 1L;

        /**
         * 构造函数
         * @param needCode 是否需要代码
         * @param needInitialSettings 是否需要初始设置
         * @param session 比赛状态
         */
        public StateInfoSession(boolean needCode, boolean needInitialSettings, StateInfo.State session) {
            this.needCode = needCode;
            this.needInitialSettings = needInitialSettings;
            // The State is kept by reference and is itself an inner object of some StateInfo,
            // which serialization writes along with it.
            this.session = session;
        }

        @Override
        public String toString() {
            // Expands the nested State fully, including both teams and all their players.
            return "StateInfoSession{" +
                    "needCode=" + needCode +
                    ", needInitialSettings=" + needInitialSettings +
                    ", session=" + session +
                    '}';
        }

        public boolean isNeedCode() {
            return needCode;
        }

        public void setNeedCode(boolean needCode) {
            this.needCode = needCode;
        }

        public boolean isNeedInitialSettings() {
            return needInitialSettings;
        }

        public void setNeedInitialSettings(boolean needInitialSettings) {
            this.needInitialSettings = needInitialSettings;
        }

        public StateInfo.State getSession() {
            return session;
        }

        public void setSession(StateInfo.State session) {
            this.session = session;
        }
    }
}
