/*
 * Holds the server's reply listing custom scoring schemes: a code, a memo and a list of
 * PointMapping entries. Each entry gives a short name, a display name and the points for a free
 * throw, a two-point shot and a three-point shot. PointMapping is a non-static inner class, so
 * each entry is built from an existing PointMappingsInfo (for example info.new PointMapping(...))
 * and keeps a hidden reference to it. StateInfo.State stores one such entry as its active scoring
 * scheme.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器返回的自定义积分值系统
 */
public class PointMappingsInfo implements Serializable {

    /**
     * 代码
     */
    private int code;
    /**
     * 备忘
     */
    private String memo;
    /**
     * 值
     */
    private ArrayList<PointMapping> value = new ArrayList<PointMapping>();
    /**
     * Fixed at 1; Java serialization reads a stored object back only when this value matches the
     * one it was written with.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     * @param code
     * @param memo
     * @param value
     */
    public PointMappingsInfo(int code, String memo, ArrayList<PointMapping> value) {
        this.code = code;
        this.memo = memo;
        // Replaces the empty list from the field initializer with the caller's list. A null
        // argument is stored as null, and getValue() then returns null.
        this.value = value;
    }

    /**
     * 获取serialVersionUID
     * @return
     */
    public static long getSerialVersionUID() {
        // Returns the class constant declared above, which is 1.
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
     * Returns the held list itself, not a copy, so adding or removing entries through it changes
     * this object.
     */
    public ArrayList<PointMapping> getValue() {
        return value;
    }

    public void setValue(ArrayList<PointMapping> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The list prints in brackets with each entry's own toString nested inside, and a null
        // memo prints as 'null'.
        return "PointMappingsInfo{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * Declares no serialVersionUID, so serialization computes one from the class's shape; adding,
     * removing or renaming fields changes that value. Because the class is an inner class, writing
     * an entry also writes its enclosing PointMappingsInfo.
     */
    public class PointMapping implements Serializable {

        /**
         * 短名
         */
        private String shortName;
        /**
         * 显示名
         */
        private String displayName;

        /**
         * 罚球点
         */
        private int freethrowValue;

        /**
         * 2分点
         */
        private int twoPointValue;

        /**
         * 3分点
         */
        private int threePointValue;

        /**
         * 构造函数
         * @param shortName
         * @param displayName
         * @param freethrowValue
         * @param twoPointValue
         * @param threePointValue
         */
        public PointMapping(String shortName, String displayName, int freethrowValue, int twoPointValue, int threePointValue) {
            this.shortName = shortName;
            this.displayName = displayName;
            // All three point values are stored as given with no range check, so zero or negative
            // values are kept unchanged.
            this.freethrowValue = freethrowValue;
            this.twoPointValue = twoPointValue;
            this.threePointValue = threePointValue;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public int getFreethrowValue() {
            return freethrowValue;
        }

        public void setFreethrowValue(int freethrowValue) {
            this.freethrowValue = freethrowValue;
        }

        public int getTwoPointValue() {
            return twoPointValue;
        }

        public void setTwoPointValue(int twoPointValue) {
            this.twoPointValue = twoPointValue;
        }

        public int getThreePointValue() {
            return threePointValue;
        }

        public void setThreePointValue(int threePointValue) {
            this.threePointValue = threePointValue;
        }

        @Override
        public String toString() {
            return "PointMapping{" +
                    "shortName='" + shortName + '\'' +
                    ", displayName='" + displayName + '\'' +
                    ", freethrowValue=" + freethrowValue +
                    ", twoPointValue=" + twoPointValue +
                    ", threePointValue=" + threePointValue +
                    '}';
        }
    }
}
