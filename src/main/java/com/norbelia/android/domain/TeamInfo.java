/*
 * Models a team-list reply: a status code, memo text and a list of Team entries, each with an id,
 * display fields, a member count and two flags. Both classes use only the implicit no-argument
 * constructor and plain accessors, so unset fields stay 0, false or null. Both are Serializable
 * with a fixed serialVersionUID, and serializing a TeamInfo writes every Team in its list.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Server reply holding a list of teams.
 */
public class TeamInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    /**
     * Null until setValue runs; getValue hands out this same list, so changes made through it show
     * up here.
     */
    private ArrayList<Team> value;

    @Override
    public String toString() {
        return "TeamInfo{" +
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

    public ArrayList<Team> getValue() {
        return value;
    }

    public void setValue(ArrayList<Team> value) {
        this.value = value;
    }

    public static class Team implements Serializable {
        private static final long serialVersionUID = 1L;
        private long id;
        private String name;
        private String logo;
        private String city;
        /**
         * Stored as set; it is never counted from any list of members held here.
         */
        private int memberCount;
        /**
         * joined and needVerify are independent flags, and no rule in this class ties them
         * together.
         */
        private boolean joined;
        private boolean needVerify;

        @Override
        public String toString() {
            // Prints the two booleans as true or false and null Strings as 'null'.
            return "Team{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", logo='" + logo + '\'' +
                    ", city='" + city + '\'' +
                    ", memberCount=" + memberCount +
                    ", joined=" + joined +
                    ", needVerify=" + needVerify +
                    '}';
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        public boolean isJoined() {
            return joined;
        }

        public void setJoined(boolean joined) {
            this.joined = joined;
        }

        public boolean isNeedVerify() {
            return needVerify;
        }

        public void setNeedVerify(boolean needVerify) {
            this.needVerify = needVerify;
        }
    }
}
