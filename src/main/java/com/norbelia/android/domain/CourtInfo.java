/*
 * Holds a court search reply made of a code, a memo and a list of CourtItem name and address
 * pairs. It can be built empty and filled through setters, or built with all three fields at once.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Courts found by search, also kept as the court history (prefs key data_court_history).
 */
public class CourtInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    private ArrayList<CourtItem> value;

    /**
     * The no-argument constructor leaves value null, so a caller must set a list before adding
     * courts.
     */
    public CourtInfo() {
    }

    public CourtInfo(int code, String memo, ArrayList<CourtItem> value) {
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        return "CourtInfo{" +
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

    public ArrayList<CourtItem> getValue() {
        return value;
    }

    public void setValue(ArrayList<CourtItem> value) {
        this.value = value;
    }

    /**
     * CourtItem is an inner class, so each one needs an enclosing CourtInfo (outer.new
     * CourtItem(name, address)), and serializing an item also writes that CourtInfo.
     */
    public class CourtItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private String address;

        public CourtItem(String name, String address) {
            this.name = name;
            this.address = address;
        }

        @Override
        public String toString() {
            return "CourtItem{" +
                    "name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    '}';
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
