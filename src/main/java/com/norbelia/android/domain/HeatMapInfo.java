/*
 * Wraps a list of per-area shooting totals behind an int code and a memo string. Each HeatMap row
 * holds an area number, shots taken, shots made and a stored field-goal rate. Values are kept
 * exactly as passed and the list by reference, and no row derives one value from another. HeatMap
 * is a non-static inner class, so rows are made through an enclosing HeatMapInfo.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class HeatMapInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    /**
     * The only constructor always overwrites this default, so a null argument leaves value null.
     */
    private ArrayList<HeatMap> value = new ArrayList<HeatMap>();

    public HeatMapInfo(int code, String memo, ArrayList<HeatMap> value) {
        super();
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        return "HeatMapInfo{" +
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

    public ArrayList<HeatMap> getValue() {
        return value;
    }

    public void setValue(ArrayList<HeatMap> value) {
        this.value = value;
    }


    /**
     * Declares no serialVersionUID, so Java computes one from the class structure, and any change
     * to that structure alters the id.
     */
    public class HeatMap implements Serializable {
        private int area;
        private int totalShoot;
        private int totalMade;
        /**
         * Supplied by the caller, not computed. totalShoot 10 with totalMade 4 does not set it to
         * 0.4, and with totalShoot 0 no division happens here at all.
         */
        private float fieldGoad; //命中率

        public HeatMap(int area, int totalShoot, int totalMade, float fieldGoad) {
            super();
            this.area = area;
            this.totalShoot = totalShoot;
            this.totalMade = totalMade;
            this.fieldGoad = fieldGoad;
        }

        @Override
        public String toString() {
            return "HeatMap{" +
                    "area=" + area +
                    ", totalShoot=" + totalShoot +
                    ", totalMade=" + totalMade +
                    ", fieldGoad=" + fieldGoad +
                    '}';
        }

        public int getArea() {
            return area;
        }

        public void setArea(int area) {
            this.area = area;
        }

        public int getTotalShoot() {
            return totalShoot;
        }

        public void setTotalShoot(int totalShoot) {
            this.totalShoot = totalShoot;
        }

        public int getTotalMade() {
            return totalMade;
        }

        public void setTotalMade(int totalMade) {
            this.totalMade = totalMade;
        }

        public float getFieldGoad() {
            return fieldGoad;
        }

        public void setFieldGoad(float fieldGoad) {
            this.fieldGoad = fieldGoad;
        }

    }
}
