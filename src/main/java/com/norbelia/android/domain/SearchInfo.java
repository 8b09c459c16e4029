/*
 * Holds a search reply: a code, a memo and a list of SearchItem groups, each tagging a list of
 * results of type T with an int typeCode. SearchItem is a non-static inner class, so it is created
 * through a SearchInfo instance, and serializing it also writes that SearchInfo.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器返回的搜索结果
 */
public class SearchInfo<T> implements Serializable {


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
    private ArrayList<SearchItem<T>> value = new ArrayList<SearchItem<T>>();
    private static final long serialVersionUID = 1L;


    /**
     * 构造函数
     * @param code
     * @param memo
     * @param value
     */
    public SearchInfo(int code, String memo, ArrayList<SearchItem<T>> value) {
        this.code = code;
        this.memo = memo;
        // Replaces the empty default list with the caller's list, and a null argument is stored as
        // null.
        this.value = value;
    }

    @Override
    public String toString() {
        return "SearchInfo{" +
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

    /**
     * Returns the live list of groups, not a copy.
     */
    public ArrayList<SearchItem<T>> getValue() {
        return value;
    }

    public void setValue(ArrayList<SearchItem<T>> value) {
        this.value = value;
    }

    /**
     * Declares its own type parameter T, which hides SearchInfo's T inside this class. The outer
     * value field binds it to the outer T, so the groups held there carry the outer element type.
     */
    public class SearchItem<T> implements Serializable{
        /**
         * 类型代码
         */
        private int typeCode;
        private ArrayList<T> data = new ArrayList<T>();
        private static final long serialVersionUID = 1L;

        /**
         * 构造函数
         * @param typeCode
         * @param data
         */
        public SearchItem(int typeCode, ArrayList<T> data) {
            this.typeCode = typeCode;
            // Keeps the caller's data list by reference, replacing the empty default list.
            this.data = data;
        }

        @Override
        public String toString() {
            return "SearchItem{" +
                    "typeCode=" + typeCode +
                    ", data=" + data +
                    '}';
        }

        public int getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(int typeCode) {
            this.typeCode = typeCode;
        }

        public ArrayList<T> getData() {
            return data;
        }

        public void setData(ArrayList<T> data) {
            this.data = data;
        }
    }
}
