/*
 * Holds one team's per-player game stats as a plain Serializable value: a team name, a host flag
 * and a list of BallerStats rows, each row being one player's counting stats. Nothing is computed
 * or checked here, and every value is stored exactly as passed to the constructor or a setter. The
 * list is kept by reference, so changes made through getBallerStats() are seen by every holder of
 * this object. BallerStats is a non-static inner class, so each row is tied to an enclosing
 * GameInfoTeamStats instance, and the team's toString() nests the toString() of every row.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class GameInfoTeamStats implements Serializable {
    /**
     * Fixed at 1L. Java serialization compares it when reading a stored object back, so changing
     * it makes objects serialized with the old value fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String teamName;
    /**
     * The empty-list default never survives, because the only constructor always overwrites it
     * with its argument. Passing null therefore leaves ballerStats null, and getBallerStats() then
     * returns null.
     */
    private ArrayList<BallerStats> ballerStats = new ArrayList<BallerStats>();
    private boolean host;

    /**
     * Stores all three arguments with no checks. The list reference is kept rather than copied, so
     * later changes to the caller's list show up here.
     */
    public GameInfoTeamStats(String teamName, ArrayList<BallerStats> ballerStats,
                             boolean host) {
        super();
        this.teamName = teamName;
        this.ballerStats = ballerStats;
        this.host = host;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation, so null fields print as null. ballerStats goes
        // through ArrayList.toString, which calls BallerStats.toString for each row. Example: name
        // A, an empty list and host true give GameInfoTeamStats{teamName='A', ballerStats=[],
        // host=true}.
        return "GameInfoTeamStats{" +
                "teamName='" + teamName + '\'' +
                ", ballerStats=" + ballerStats +
                ", host=" + host +
                '}';
    }

    /**
     * Static accessor for the constant 1L; it reports nothing about any particular instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * Returns the stored list itself, so adding or removing rows through it changes this object
     * directly.
     */
    public ArrayList<BallerStats> getBallerStats() {
        return ballerStats;
    }

    public void setBallerStats(ArrayList<BallerStats> ballerStats) {
        this.ballerStats = ballerStats;
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }


    /**
     * One player's stats row. As a non-static inner class, a row can only be created through an
     * enclosing team (team.new BallerStats(...)) and holds a hidden reference to that team.
     * Serializing a row therefore also writes the team it belongs to.
     */
    public class BallerStats implements Serializable{
        private static final long serialVersionUID = 1L;
        private String userId;
        private String userName;
        private int jerseyNumber;//球衣号
        private int totalShoot;
        private int totalTwoPoints;
        private int totalThreePoints;
        private int totalTwoPtsMade;

        /**
         * Takes two Strings and seventeen ints, all positional. The ints run: jersey number, shot
         * counts, free throws, assists, blocks, defensive, offensive and total rebounds, fouls,
         * turns, steals and points. Because most arguments share the int type, swapping two
         * compiles and silently stores values in the wrong fields. Nothing checks ranges or that
         * made counts stay within attempts.
         */
        public BallerStats(String userId, String userName, int jerseyNumber, int totalShoot, int totalTwoPoints, int totalThreePoints, int totalTwoPtsMade, int totalThreePtsMade, int totalFreeThrows, int totalFreeThrowMade, int totalAssists, int totalBlocks, int totalDefRebounds, int totalOffRebounds, int totalRebounds, int fouls, int turns, int totalSteals, int totalPoints) {
            this.userId = userId;
            this.userName = userName;
            this.jerseyNumber = jerseyNumber;
            this.totalShoot = totalShoot;
            this.totalTwoPoints = totalTwoPoints;
            this.totalThreePoints = totalThreePoints;
            this.totalTwoPtsMade = totalTwoPtsMade;
            this.totalThreePtsMade = totalThreePtsMade;
            this.totalFreeThrows = totalFreeThrows;
            this.totalFreeThrowMade = totalFreeThrowMade;
            this.totalAssists = totalAssists;
            this.totalBlocks = totalBlocks;
            this.totalDefRebounds = totalDefRebounds;
            this.totalOffRebounds = totalOffRebounds;
            this.totalRebounds = totalRebounds;
            this.fouls = fouls;
            this.turns = turns;
            this.totalSteals = totalSteals;
            this.totalPoints = totalPoints;
        }

        /**
         * These fields are declared after the constructor that assigns them. Java allows this,
         * because a field's position in the class body does not limit where its own class can use
         * it.
         */
        private int totalThreePtsMade;
        private int totalFreeThrows;
        private int totalFreeThrowMade;
        private int totalAssists;
        private int totalBlocks;
        private int totalDefRebounds;
        private int totalOffRebounds;
        /**
         * Stored as passed. Nothing here derives it from totalDefRebounds plus totalOffRebounds,
         * so the three values can disagree.
         */
        private int totalRebounds;
        private int fouls;
        private int turns;
        private int totalSteals;
        /**
         * Stored as passed, not computed from the made counts. For example, 3 two-pointers, 1
         * three-pointer and 2 free throws would be 3*2+1*3+2 = 11 points, but this class never
         * checks that.
         */
        private int totalPoints; //总得分

        @Override
        public String toString() {
            // Concatenates all nineteen fields in the constructor's parameter order and quotes
            // only the two strings. A null userId therefore prints as userId='null'.
            return "BallerStats{" +
                    "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", jerseyNumber=" + jerseyNumber +
                    ", totalShoot=" + totalShoot +
                    ", totalTwoPoints=" + totalTwoPoints +
                    ", totalThreePoints=" + totalThreePoints +
                    ", totalTwoPtsMade=" + totalTwoPtsMade +
                    ", totalThreePtsMade=" + totalThreePtsMade +
                    ", totalFreeThrows=" + totalFreeThrows +
                    ", totalFreeThrowMade=" + totalFreeThrowMade +
                    ", totalAssists=" + totalAssists +
                    ", totalBlocks=" + totalBlocks +
                    ", totalDefRebounds=" + totalDefRebounds +
                    ", totalOffRebounds=" + totalOffRebounds +
                    ", totalRebounds=" + totalRebounds +
                    ", fouls=" + fouls +
                    ", turns=" + turns +
                    ", totalSteals=" + totalSteals +
                    ", totalPoints=" + totalPoints +
                    '}';
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getJerseyNumber() {
            return jerseyNumber;
        }

        public void setJerseyNumber(int jerseyNumber) {
            this.jerseyNumber = jerseyNumber;
        }

        public int getTotalShoot() {
            return totalShoot;
        }

        public void setTotalShoot(int totalShoot) {
            this.totalShoot = totalShoot;
        }

        public int getTotalTwoPoints() {
            return totalTwoPoints;
        }

        public void setTotalTwoPoints(int totalTwoPoints) {
            this.totalTwoPoints = totalTwoPoints;
        }

        public int getTotalThreePoints() {
            return totalThreePoints;
        }

        public void setTotalThreePoints(int totalThreePoints) {
            this.totalThreePoints = totalThreePoints;
        }

        public int getTotalTwoPtsMade() {
            return totalTwoPtsMade;
        }

        public void setTotalTwoPtsMade(int totalTwoPtsMade) {
            this.totalTwoPtsMade = totalTwoPtsMade;
        }

        public int getTotalThreePtsMade() {
            return totalThreePtsMade;
        }

        public void setTotalThreePtsMade(int totalThreePtsMade) {
            this.totalThreePtsMade = totalThreePtsMade;
        }

        public int getTotalFreeThrows() {
            return totalFreeThrows;
        }

        public void setTotalFreeThrows(int totalFreeThrows) {
            this.totalFreeThrows = totalFreeThrows;
        }

        public int getTotalFreeThrowMade() {
            return totalFreeThrowMade;
        }

        public void setTotalFreeThrowMade(int totalFreeThrowMade) {
            this.totalFreeThrowMade = totalFreeThrowMade;
        }

        public int getTotalAssists() {
            return totalAssists;
        }

        public void setTotalAssists(int totalAssists) {
            this.totalAssists = totalAssists;
        }

        public int getTotalBlocks() {
            return totalBlocks;
        }

        public void setTotalBlocks(int totalBlocks) {
            this.totalBlocks = totalBlocks;
        }

        public int getTotalDefRebounds() {
            return totalDefRebounds;
        }

        public void setTotalDefRebounds(int totalDefRebounds) {
            this.totalDefRebounds = totalDefRebounds;
        }

        public int getTotalOffRebounds() {
            return totalOffRebounds;
        }

        public void setTotalOffRebounds(int totalOffRebounds) {
            this.totalOffRebounds = totalOffRebounds;
        }

        public int getTotalRebounds() {
            return totalRebounds;
        }

        public void setTotalRebounds(int totalRebounds) {
            this.totalRebounds = totalRebounds;
        }

        public int getFouls() {
            return fouls;
        }

        public void setFouls(int fouls) {
            this.fouls = fouls;
        }

        public int getTurns() {
            return turns;
        }

        public void setTurns(int turns) {
            this.turns = turns;
        }

        public int getTotalSteals() {
            return totalSteals;
        }

        public void setTotalSteals(int totalSteals) {
            this.totalSteals = totalSteals;
        }

        public int getTotalPoints() {
            return totalPoints;
        }

        public void setTotalPoints(int totalPoints) {
            this.totalPoints = totalPoints;
        }
    }
}
