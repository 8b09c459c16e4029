/*
 * Wraps an int code and memo string around a CompetitionQuarters value, which groups a list of
 * CompetitionQuarter entries with separate host and guest lists of UserInfo. Each
 * CompetitionQuarter holds just an int id and an int number. All three classes are mutable holders
 * whose constructors and setters keep the references they receive. The two nested types are inner
 * classes, so each of their instances is tied to an enclosing CompetitionQuartersInfo.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class CompetitionQuartersInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String memo;
    private CompetitionQuarters value;

    public CompetitionQuartersInfo(int code, String memo, CompetitionQuarters value) {
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        return "CompetitionQuartersInfo{" +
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

    public CompetitionQuarters getValue() {
        return value;
    }

    public void setValue(CompetitionQuarters value) {
        this.value = value;
    }

    /**
     * No serialVersionUID is declared here or in CompetitionQuarter, so Java derives one from the
     * class shape and any field change alters it; serializing an instance also writes its
     * enclosing CompetitionQuartersInfo.
     */
    public class CompetitionQuarters implements Serializable {
        private ArrayList<CompetitionQuarter> quarters = new ArrayList<CompetitionQuarter>();
        /**
         * Host and guest players sit in two separate lists; nothing links them to the quarters or
         * stops the same player appearing in both.
         */
        private ArrayList<UserInfo> hostPlayers = new ArrayList<UserInfo>();
        private ArrayList<UserInfo> guestPlayers = new ArrayList<UserInfo>();

        public CompetitionQuarters(ArrayList<CompetitionQuarter> quarters, ArrayList<UserInfo> hostPlayers, ArrayList<UserInfo> guestPlayers) {
            this.quarters = quarters;
            this.hostPlayers = hostPlayers;
            this.guestPlayers = guestPlayers;
        }

        @Override
        public String toString() {
            return "CompetitionQuarters{" +
                    "quarters=" + quarters +
                    ", hostPlayers=" + hostPlayers +
                    ", guestPlayers=" + guestPlayers +
                    '}';
        }

        public ArrayList<CompetitionQuarter> getQuarters() {
            return quarters;
        }

        public void setQuarters(ArrayList<CompetitionQuarter> quarters) {
            this.quarters = quarters;
        }

        public ArrayList<UserInfo> getHostPlayers() {
            return hostPlayers;
        }

        public void setHostPlayers(ArrayList<UserInfo> hostPlayers) {
            this.hostPlayers = hostPlayers;
        }

        public ArrayList<UserInfo> getGuestPlayers() {
            return guestPlayers;
        }

        public void setGuestPlayers(ArrayList<UserInfo> guestPlayers) {
            this.guestPlayers = guestPlayers;
        }
    }

    public class CompetitionQuarter implements Serializable {
        private int id;
        private int number;

        /**
         * Stores id and number as given with no range check, so zero or negative values are kept.
         */
        public CompetitionQuarter(int id, int number) {
            this.id = id;
            this.number = number;
        }

        @Override
        public String toString() {
            // For example, id 7 and number 2 print as CompetitionQuarter{id=7, number=2}.
            return "CompetitionQuarter{" +
                    "id=" + id +
                    ", number=" + number +
                    '}';
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
