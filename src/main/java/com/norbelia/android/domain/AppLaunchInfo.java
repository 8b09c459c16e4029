/*
 * Holds an envelope made of an int code, a memo string and one AppLaunchItem. The item bundles a
 * long server time, an UpdateInfo, a UserInfo and an int array. Both classes are plain mutable
 * holders: constructors and setters store references as given, getters hand the same objects back,
 * and toString renders the whole nested tree.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.Arrays;

public class AppLaunchInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String memo;
    private AppLaunchItem value;

    public AppLaunchInfo(int code, String memo, AppLaunchItem value) {
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        // A null memo prints as memo='null' and a null value as value=null; otherwise the value
        // text comes from AppLaunchItem.toString.
        return "AppLaunchInfo{" +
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

    public AppLaunchItem getValue() {
        return value;
    }

    public void setValue(AppLaunchItem value) {
        this.value = value;
    }

    /**
     * As a non-static inner class it can only be built through an enclosing instance (outer.new
     * AppLaunchItem(...)), and serializing it also writes that enclosing AppLaunchInfo.
     */
    public class AppLaunchItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private long serverTime;
        private UpdateInfo versionInfo;
        private UserInfo userInfo;
        private int[] unreadCategories;

        public AppLaunchItem(long serverTime, UpdateInfo versionInfo, UserInfo userInfo, int[] unreadCategories) {
            this.serverTime = serverTime;
            this.versionInfo = versionInfo;
            this.userInfo = userInfo;
            this.unreadCategories = unreadCategories;
        }

        @Override
        public String toString() {
            // Arrays.toString prints the contents, so {2, 5} shows as [2, 5] and a null array as
            // null, rather than the array's identity string.
            return "AppLaunchItem{" +
                    "serverTime=" + serverTime +
                    ", versionInfo=" + versionInfo +
                    ", userInfo=" + userInfo +
                    ", unreadCategories=" + Arrays.toString(unreadCategories) +
                    '}';
        }

        public long getServerTime() {
            return serverTime;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }

        public UpdateInfo getVersionInfo() {
            return versionInfo;
        }

        public void setVersionInfo(UpdateInfo versionInfo) {
            this.versionInfo = versionInfo;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * Returns the stored array itself, so writing into it changes this item.
         */
        public int[] getUnreadCategories() {
            return unreadCategories;
        }

        public void setUnreadCategories(int[] unreadCategories) {
            this.unreadCategories = unreadCategories;
        }
    }
}
