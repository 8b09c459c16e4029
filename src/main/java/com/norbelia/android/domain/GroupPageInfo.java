/*
 * Holds a list of groups behind an int code and a memo string. Each GroupPageItem carries an id,
 * start time, name, edit flag and a list of GroupTeam standings rows (wins, losses, count, points
 * and win percentage). The outer type and the item type both have no-arg constructors, and only
 * those keep the empty-list defaults; the full constructors replace them with whatever list is
 * passed, including null. Items and teams are non-static inner classes of GroupPageInfo, so
 * creating either needs an enclosing GroupPageInfo instance (info.new GroupTeam()). Nothing
 * computes or validates standings: every number is stored as given.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupPageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    /**
     * Stays an empty list when the no-arg constructor is used, so getValue() returns an empty list
     * rather than null until setValue is called. The three-argument constructor overwrites it,
     * null included.
     */
    private ArrayList<GroupPageItem> value = new ArrayList<GroupPageItem>();

    /**
     * Leaves code at 0, memo null and value empty, for filling through the setters.
     */
    public GroupPageInfo() {
        super();
    }

    public GroupPageInfo(int code, String memo, ArrayList<GroupPageItem> value) {
        super();
        this.code = code;
        this.memo = memo;
        this.value = value;
    }

    @Override
    public String toString() {
        return "GroupPageInfo{" +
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

    public ArrayList<GroupPageItem> getValue() {
        return value;
    }

    public void setValue(ArrayList<GroupPageItem> value) {
        this.value = value;
    }


    /**
     * Standings row for one team. As a non-static inner class it holds a hidden reference to its
     * enclosing GroupPageInfo. Serializing a row therefore also writes that enclosing object along
     * with all of its items.
     */
    public class GroupTeam implements Serializable{
        private static final long serialVersionUID = 1L;
        private long id;
        private String name;
        private String logo;
        private int win;
        private int lose;
        /**
         * Stored independently; nothing here keeps it equal to win + lose. A row built with win 3,
         * lose 2 and totalCount 6 is accepted unchanged.
         */
        private int totalCount;
        private int points;
        /**
         * Passed in, not computed: with win 3 and lose 1, nothing here sets it to 0.75, and its
         * scale is whatever the caller supplies.
         */
        private float winPercentage;

        public GroupTeam(long id, String name, String logo, int win, int lose,
                         int totalCount, int points, float winPercentage) {
            super();
            this.id = id;
            this.name = name;
            this.logo = logo;
            this.win = win;
            this.lose = lose;
            this.totalCount = totalCount;
            this.points = points;
            this.winPercentage = winPercentage;
        }

        /**
         * Leaves every field at its default (0, null or 0.0f) for filling through the setters.
         */
        public GroupTeam() {
            super();
        }

        @Override
        public String toString() {
            return "GroupTeam{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", logo='" + logo + '\'' +
                    ", win=" + win +
                    ", lose=" + lose +
                    ", totalCount=" + totalCount +
                    ", points=" + points +
                    ", winPercentage=" + winPercentage +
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

        public int getWin() {
            return win;
        }

        public void setWin(int win) {
            this.win = win;
        }

        public int getLose() {
            return lose;
        }

        public void setLose(int lose) {
            this.lose = lose;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public float getWinPercentage() {
            return winPercentage;
        }

        public void setWinPercentage(float winPercentage) {
            this.winPercentage = winPercentage;
        }

    }

    /**
     * One group together with its teams. Like GroupTeam, it is an inner class of GroupPageInfo
     * rather than of this item, so each GroupTeam in its list still refers to the outer
     * GroupPageInfo, not to this item.
     */
    public class GroupPageItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private long id;
        /**
         * Kept as a raw long; this class fixes no unit or epoch for it.
         */
        private long startTime;
        private String name;
        private boolean enableEdit;
        /**
         * Stays empty only when the no-arg constructor is used. The five-argument constructor
         * replaces it, null included.
         */
        private ArrayList<GroupTeam> teams = new ArrayList<GroupTeam>();

        public GroupPageItem() {
            super();
        }

        public GroupPageItem(long id, long startTime, String name,
                             boolean enableEdit, ArrayList<GroupTeam> teams) {
            super();
            this.id = id;
            this.startTime = startTime;
            this.name = name;
            this.enableEdit = enableEdit;
            this.teams = teams;
        }

        @Override
        public String toString() {
            // Teams print through ArrayList.toString, so the output contains each GroupTeam's full
            // toString.
            return "GroupPageItem{" +
                    "id=" + id +
                    ", startTime=" + startTime +
                    ", name='" + name + '\'' +
                    ", enableEdit=" + enableEdit +
                    ", teams=" + teams +
                    '}';
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isEnableEdit() {
            return enableEdit;
        }

        public void setEnableEdit(boolean enableEdit) {
            this.enableEdit = enableEdit;
        }

        public ArrayList<GroupTeam> getTeams() {
            return teams;
        }

        public void setTeams(ArrayList<GroupTeam> teams) {
            this.teams = teams;
        }

    }
}
