/*
 * Wraps a list of shot records behind an int code and a memo string. Each GameShootChart row holds
 * a shot's horizontal and vertical offsets as strings, its points, an int area and a made flag.
 * All values are stored exactly as given, with no parsing or checks, and the list is held by
 * reference, so getValue() exposes it for direct change. GameShootChart is a non-static inner
 * class, so rows are created through an enclosing GameShootChartInfo and serialize it along with
 * themselves.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class GameShootChartInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    /**
     * The only constructor always replaces this empty default with its argument, so passing null
     * leaves value null.
     */
    private ArrayList<GameShootChart> value = new ArrayList<GameShootChart>();

    public GameShootChartInfo(int code, String memo,
                              ArrayList<GameShootChart> value) {
        super();
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        // The value list prints through ArrayList.toString, which calls each row's toString, so
        // one call prints the whole chart.
        return "GameShootChartInfo{" +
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

    public ArrayList<GameShootChart> getValue() {
        return value;
    }

    public void setValue(ArrayList<GameShootChart> value) {
        this.value = value;
    }

    /**
     * Declares no serialVersionUID, so Java serialization derives one from the class structure.
     * Any change to fields or members alters that id, and rows serialized earlier then fail to
     * load.
     */
    public class GameShootChart implements Serializable {
        /**
         * Both offsets are kept as the strings received, with no unit or range enforced. Callers
         * must parse them before using them as numbers.
         */
        private String horizontalOffset;
        private String verticalOffset;
        private int points;
        private int area;
        private boolean made;

        public GameShootChart(String horizontalOffset, String verticalOffset,
                int points, int area, boolean made) {
            super();
            this.horizontalOffset = horizontalOffset;
            this.verticalOffset = verticalOffset;
            this.points = points;
            this.area = area;
            this.made = made;
        }

        @Override
        public String toString() {
            return "GameShootChart{" +
                    "horizontalOffset='" + horizontalOffset + '\'' +
                    ", verticalOffset='" + verticalOffset + '\'' +
                    ", points=" + points +
                    ", area=" + area +
                    ", made=" + made +
                    '}';
        }

        public String getHorizontalOffset() {
            return horizontalOffset;
        }

        public void setHorizontalOffset(String horizontalOffset) {
            this.horizontalOffset = horizontalOffset;
        }

        public String getVerticalOffset() {
            return verticalOffset;
        }

        public void setVerticalOffset(String verticalOffset) {
            this.verticalOffset = verticalOffset;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public int getArea() {
            return area;
        }

        public void setArea(int area) {
            this.area = area;
        }

        public boolean isMade() {
            return made;
        }

        public void setMade(boolean made) {
            this.made = made;
        }


    }
}
