/*
 * Models a player-statistics reply: UserDataInfo wraps a status code, memo text and one UserData,
 * and UserData holds profile fields, win and loss counts, per-shot figures, averages, totals and a
 * list of per-game entries. Every value is stored exactly as set, and no field is computed from
 * another, so the float figures need not agree with the int totals beside them. Both classes have
 * only the implicit no-argument constructor, so unset numbers read 0 and unset objects read null.
 * Serialization covers the nested UserData and its gameStats list, so the list's element type must
 * also be Serializable or writing fails with NotSerializableException.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A player's career stats and game list (loadBallerStats).
 */
public class UserDataInfo implements Serializable {
    /**
     * Fixed id, so adding fields keeps earlier serialized copies readable, while retyping a field
     * makes reading them fail.
     */
    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    /**
     * One object rather than a list; null until setValue runs.
     */
    private UserData value;

    @Override
    public String toString() {
        // Nests UserData.toString, so one call prints every stat and the whole game list.
        return "UserDataInfo{" +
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

    public UserData getValue() {
        return value;
    }

    public void setValue(UserData value) {
        this.value = value;
    }

    /**
     * Static nested class, so it can be built and serialized without an enclosing UserDataInfo.
     */
    public static class UserData implements Serializable {
        private static final long serialVersionUID = 1L;
        private String nickName;
        private String position;
        /**
         * length and weight are plain ints, with no unit or range enforced here.
         */
        private int length;
        private int weight;
        private String avatar;
        /**
         * win and lose are separate counts; nothing here keeps them non-negative or adds them
         * together.
         */
        private int win;
        private int lose;
        /**
         * These three floats sit beside the int pairs below and are never recomputed from them, so
         * totalTwoPtsMade 3 and totalTwoPoints 6 can sit next to any twoPtsFieldGoad value.
         */
        private float twoPtsFieldGoad;
        private float threePtsFieldGoad;
        private float freeThrowFieldGoad;
        /**
         * Each shot kind has a pair of int totals, each read and written through its own getter
         * and setter, and each stored independently.
         */
        private int totalTwoPtsMade;
        private int totalTwoPoints;
        private int totalThreePtsMade;
        private int totalThreePoints;
        private int totalFreeThrowMade;
        private int totalFreeThrows;
        /**
         * A float keeps about seven significant digits, so averages with more digits are rounded
         * when stored; toString prints the float form, for example 4.5 as 4.5 and 12 as 12.0.
         */
        private float avgPoints;
        private float avgRebounds;
        private float avgAssists;
        private float avgThreePoint;
        private float avgSteals;
        private float avgBlocks;
        /**
         * These int totals are stored apart from the averages above, and no games count is kept
         * here that would relate the two.
         */
        private int totalPoints;
        private int totalRebounds;
        private int totalAssists;
        private int totalSteals;
        private int totalBlocks;
        /**
         * Null until setGameStats runs; ArrayList.toString prints each entry through that entry's
         * own toString.
         */
        private ArrayList<UserDataGameInfo> gameStats;

        @Override
        public String toString() {
            // Lists all twenty-eight fields in declaration order, so a field added to the class
            // must also be added here to appear in logs.
            return "UserData{" +
                    "nickName='" + nickName + '\'' +
                    ", position='" + position + '\'' +
                    ", length=" + length +
                    ", weight=" + weight +
                    ", avatar='" + avatar + '\'' +
                    ", win=" + win +
                    ", lose=" + lose +
                    ", twoPtsFieldGoad=" + twoPtsFieldGoad +
                    ", threePtsFieldGoad=" + threePtsFieldGoad +
                    ", freeThrowFieldGoad=" + freeThrowFieldGoad +
                    ", totalTwoPtsMade=" + totalTwoPtsMade +
                    ", totalTwoPoints=" + totalTwoPoints +
                    ", totalThreePtsMade=" + totalThreePtsMade +
                    ", totalThreePoints=" + totalThreePoints +
                    ", totalFreeThrowMade=" + totalFreeThrowMade +
                    ", totalFreeThrows=" + totalFreeThrows +
                    ", avgPoints=" + avgPoints +
                    ", avgRebounds=" + avgRebounds +
                    ", avgAssists=" + avgAssists +
                    ", avgThreePoint=" + avgThreePoint +
                    ", avgSteals=" + avgSteals +
                    ", avgBlocks=" + avgBlocks +
                    ", totalPoints=" + totalPoints +
                    ", totalRebounds=" + totalRebounds +
                    ", totalAssists=" + totalAssists +
                    ", totalSteals=" + totalSteals +
                    ", totalBlocks=" + totalBlocks +
                    ", gameStats=" + gameStats +
                    '}';
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getWin() {
            return win;
        }

        public void setWin(int win) {
            this.win = win;
        }

        /**
         * Read together with getWin, for example a record of 7 and 3; no win rate is derived here.
         */
        public int getLose() {
            return lose;
        }

        public void setLose(int lose) {
            this.lose = lose;
        }

        /**
         * Returns the stored float unchanged; no division by the matching totals happens here, so
         * a zero total cannot cause a divide-by-zero.
         */
        public float getTwoPtsFieldGoad() {
            return twoPtsFieldGoad;
        }

        public void setTwoPtsFieldGoad(float twoPtsFieldGoad) {
            this.twoPtsFieldGoad = twoPtsFieldGoad;
        }

        public float getThreePtsFieldGoad() {
            return threePtsFieldGoad;
        }

        public void setThreePtsFieldGoad(float threePtsFieldGoad) {
            this.threePtsFieldGoad = threePtsFieldGoad;
        }

        public float getFreeThrowFieldGoad() {
            return freeThrowFieldGoad;
        }

        public void setFreeThrowFieldGoad(float freeThrowFieldGoad) {
            this.freeThrowFieldGoad = freeThrowFieldGoad;
        }

        public int getTotalTwoPtsMade() {
            return totalTwoPtsMade;
        }

        public void setTotalTwoPtsMade(int totalTwoPtsMade) {
            this.totalTwoPtsMade = totalTwoPtsMade;
        }

        public int getTotalTwoPoints() {
            return totalTwoPoints;
        }

        public void setTotalTwoPoints(int totalTwoPoints) {
            this.totalTwoPoints = totalTwoPoints;
        }

        public int getTotalThreePtsMade() {
            return totalThreePtsMade;
        }

        public void setTotalThreePtsMade(int totalThreePtsMade) {
            this.totalThreePtsMade = totalThreePtsMade;
        }

        public int getTotalThreePoints() {
            return totalThreePoints;
        }

        public void setTotalThreePoints(int totalThreePoints) {
            this.totalThreePoints = totalThreePoints;
        }

        public int getTotalFreeThrowMade() {
            return totalFreeThrowMade;
        }

        public void setTotalFreeThrowMade(int totalFreeThrowMade) {
            this.totalFreeThrowMade = totalFreeThrowMade;
        }

        public int getTotalFreeThrows() {
            return totalFreeThrows;
        }

        public void setTotalFreeThrows(int totalFreeThrows) {
            this.totalFreeThrows = totalFreeThrows;
        }

        /**
         * Plain accessor returning the last value set, or 0.0 if none was set.
         */
        public float getAvgPoints() {
            return avgPoints;
        }

        public void setAvgPoints(float avgPoints) {
            this.avgPoints = avgPoints;
        }

        public float getAvgRebounds() {
            return avgRebounds;
        }

        public void setAvgRebounds(float avgRebounds) {
            this.avgRebounds = avgRebounds;
        }

        public float getAvgAssists() {
            return avgAssists;
        }

        public void setAvgAssists(float avgAssists) {
            this.avgAssists = avgAssists;
        }

        public float getAvgThreePoint() {
            return avgThreePoint;
        }

        public void setAvgThreePoint(float avgThreePoint) {
            this.avgThreePoint = avgThreePoint;
        }

        public float getAvgSteals() {
            return avgSteals;
        }

        public void setAvgSteals(float avgSteals) {
            this.avgSteals = avgSteals;
        }

        public float getAvgBlocks() {
            return avgBlocks;
        }

        public void setAvgBlocks(float avgBlocks) {
            this.avgBlocks = avgBlocks;
        }

        public int getTotalPoints() {
            return totalPoints;
        }

        public void setTotalPoints(int totalPoints) {
            this.totalPoints = totalPoints;
        }

        public int getTotalRebounds() {
            return totalRebounds;
        }

        public void setTotalRebounds(int totalRebounds) {
            this.totalRebounds = totalRebounds;
        }

        public int getTotalAssists() {
            return totalAssists;
        }

        public void setTotalAssists(int totalAssists) {
            this.totalAssists = totalAssists;
        }

        public int getTotalSteals() {
            return totalSteals;
        }

        public void setTotalSteals(int totalSteals) {
            this.totalSteals = totalSteals;
        }

        public int getTotalBlocks() {
            return totalBlocks;
        }

        public void setTotalBlocks(int totalBlocks) {
            this.totalBlocks = totalBlocks;
        }

        /**
         * Returns the stored list itself, not a copy, so callers that add or sort games change
         * this UserData.
         */
        public ArrayList<UserDataGameInfo> getGameStats() {
            return gameStats;
        }

        /**
         * Keeps the caller's list reference, so later changes the caller makes to that list show
         * up here too.
         */
        public void setGameStats(ArrayList<UserDataGameInfo> gameStats) {
            this.gameStats = gameStats;
        }
    }
}
