/*
 * Carries the reply for one player's game statistics: its code, its memo and a PlayerData value.
 * PlayerData holds the player's identity, both teams with their scores, shooting figures and
 * totals. Each getter and setter reads or writes one field unchanged, and no field is derived from
 * another.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

/**
 * One player's box score in one game (loadGamePlayerStats).
 */
public class CompetitionPlayerInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized bytes still load after compatible edits to the
     * class, such as an added field; changing the number makes bytes written before the change
     * fail to load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * code and memo form the status envelope; value holds the payload and stays null until it is
     * set.
     */
    private int code;
    private String memo;
    private PlayerData value;

    @Override
    public String toString() {
        return "CompetitionPlayerInfo{" +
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

    public PlayerData getValue() {
        return value;
    }

    public void setValue(PlayerData value) {
        this.value = value;
    }

    /**
     * Static nested, so a PlayerData exists without a CompetitionPlayerInfo and serializes on its
     * own.
     */
    public static class PlayerData implements Serializable {
        private static final long serialVersionUID = 1L;
        private String nickName;
        /**
         * Number fields left unset read as 0 and string fields as null, so a jersey number of 0
         * cannot be told apart from an absent one.
         */
        private int jerseyNumber;
        private String position;
        private String teamName;
        private String avatar;
        private String hostName;
        private String guestName;
        /**
         * hostScore pairs with hostName and guestScore with guestName; the class does not check
         * either against totalPoints.
         */
        private int hostScore;
        private int guestScore;
        /**
         * The three goal figures are floats stored as given; they are not computed from the counts
         * below, so nothing here keeps them in step.
         */
        private float twoPtsFieldGoad;
        private float threePtsFieldGoad;
        private float freeThrowFieldGoad;
        /**
         * The counts come in pairs: totalTwoPtsMade with totalTwoPoints, totalThreePtsMade with
         * totalThreePoints, and totalFreeThrowMade with totalFreeThrows. No rule here ties one
         * count of a pair to the other.
         */
        private int totalTwoPtsMade;
        private int totalTwoPoints;
        private int totalThreePtsMade;
        private int totalThreePoints;
        private int totalFreeThrowMade;
        private int totalFreeThrows;
        /**
         * totalPoints is stored, not summed from the made counts, so changing one count leaves it
         * as it was.
         */
        private int totalPoints;
        private int totalRebounds;
        private int totalAssists;
        private int totalSteals;
        private int totalBlocks;
        /**
         * glories stays null when absent; the array holds bare int codes.
         */
        private int[] glories;

        /**
         * Prints every field for logs; glories goes through Arrays.toString so its numbers show,
         * and a null array prints "null".
         */
        @Override
        public String toString() {
            return "PlayerData{" +
                    "nickName='" + nickName + '\'' +
                    ", jerseyNumber=" + jerseyNumber +
                    ", position='" + position + '\'' +
                    ", teamName='" + teamName + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", hostName='" + hostName + '\'' +
                    ", guestName='" + guestName + '\'' +
                    ", hostScore=" + hostScore +
                    ", guestScore=" + guestScore +
                    ", twoPtsFieldGoad=" + twoPtsFieldGoad +
                    ", threePtsFieldGoad=" + threePtsFieldGoad +
                    ", freeThrowFieldGoad=" + freeThrowFieldGoad +
                    ", totalTwoPtsMade=" + totalTwoPtsMade +
                    ", totalTwoPoints=" + totalTwoPoints +
                    ", totalThreePtsMade=" + totalThreePtsMade +
                    ", totalThreePoints=" + totalThreePoints +
                    ", totalFreeThrowMade=" + totalFreeThrowMade +
                    ", totalFreeThrows=" + totalFreeThrows +
                    ", totalPoints=" + totalPoints +
                    ", totalRebounds=" + totalRebounds +
                    ", totalAssists=" + totalAssists +
                    ", totalSteals=" + totalSteals +
                    ", totalBlocks=" + totalBlocks +
                    ", glories=" + java.util.Arrays.toString(glories) +
                    '}';
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getJerseyNumber() {
            return jerseyNumber;
        }

        public void setJerseyNumber(int jerseyNumber) {
            this.jerseyNumber = jerseyNumber;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getHostName() {
            return hostName;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        public String getGuestName() {
            return guestName;
        }

        public void setGuestName(String guestName) {
            this.guestName = guestName;
        }

        public int getHostScore() {
            return hostScore;
        }

        public void setHostScore(int hostScore) {
            this.hostScore = hostScore;
        }

        public int getGuestScore() {
            return guestScore;
        }

        public void setGuestScore(int guestScore) {
            this.guestScore = guestScore;
        }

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
         * Returns the stored array itself, so a caller writing into it changes this object;
         * setGlories likewise keeps the caller's array.
         */
        public int[] getGlories() {
            return glories;
        }

        public void setGlories(int[] glories) {
            this.glories = glories;
        }
    }
}
