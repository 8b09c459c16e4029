/*
 * Holds one player's line in a game: identity fields (type, userId, userName, position, avatar,
 * jerseyNumber, teamId, teamName) followed by counting fields such as totalPoints, totalMade,
 * totalShoot, free-throw, rebound and assist totals, turns and fouls. The constructor takes all
 * nineteen values in declaration order and stores them unchanged. Getters and setters then access
 * one field each, and toString prints the whole record.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

/**
 * No equals or hashCode override, so two stars with the same userId are still different objects to
 * collections.
 */
public class GameInfoStar implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * type is an int with no range check; no member of this class interprets its value.
     */
    private int type;
    /**
     * userId is a String while teamId is a long, so comparing user ids needs equals rather than
     * ==.
     */
    private String userId;
    private String userName;
    private String position;
    private String avatar;
    /**
     * jerseyNumber is a plain int; zero and negative values are accepted.
     */
    private int jerseyNumber;
    private long teamId;
    private String teamName;
    /**
     * The counting fields are independent ints: no code checks that totalMade stays at or below
     * totalShoot or that totalFreeThrowMade stays at or below totalFreeThrows.
     */
    private int totalPoints;
    private int totalMade;
    private int totalShoot;
    private int totalFreeThrowMade;
    private int totalFreeThrows;
    private int totalDefRebounds;
    private int totalOffRebounds;
    /**
     * totalRebounds is stored rather than computed, so 3 defensive and 4 offensive rebounds with
     * totalRebounds 9 are kept exactly as given.
     */
    private int totalRebounds;
    private int totalAssists;
    private int turns;
    private int fouls;

    /**
     * Parameter order matches field order; many adjacent ints share a type, so swapping, say,
     * totalMade and totalShoot compiles and silently stores the wrong totals.
     */
    public GameInfoStar(int type, String userId, String userName, String position, String avatar, int jerseyNumber, long teamId, String teamName, int totalPoints, int totalMade, int totalShoot, int totalFreeThrowMade, int totalFreeThrows, int totalDefRebounds, int totalOffRebounds, int totalRebounds, int totalAssists, int turns, int fouls) {
        this.type = type;
        this.userId = userId;
        this.userName = userName;
        this.position = position;
        this.avatar = avatar;
        this.jerseyNumber = jerseyNumber;
        this.teamId = teamId;
        this.teamName = teamName;
        this.totalPoints = totalPoints;
        this.totalMade = totalMade;
        this.totalShoot = totalShoot;
        this.totalFreeThrowMade = totalFreeThrowMade;
        this.totalFreeThrows = totalFreeThrows;
        this.totalDefRebounds = totalDefRebounds;
        this.totalOffRebounds = totalOffRebounds;
        this.totalRebounds = totalRebounds;
        this.totalAssists = totalAssists;
        this.turns = turns;
        this.fouls = fouls;
    }

    @Override
    public String toString() {
        // String fields are quoted, so a null avatar prints as avatar='null', while the ints and
        // teamId print as bare numbers, e.g. jerseyNumber=23.
        return "GameInfoStar{" +
                "type=" + type +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", position='" + position + '\'' +
                ", avatar='" + avatar + '\'' +
                ", jerseyNumber=" + jerseyNumber +
                ", teamId=" + teamId +
                ", teamName='" + teamName + '\'' +
                ", totalPoints=" + totalPoints +
                ", totalMade=" + totalMade +
                ", totalShoot=" + totalShoot +
                ", totalFreeThrowMade=" + totalFreeThrowMade +
                ", totalFreeThrows=" + totalFreeThrows +
                ", totalDefRebounds=" + totalDefRebounds +
                ", totalOffRebounds=" + totalOffRebounds +
                ", totalRebounds=" + totalRebounds +
                ", totalAssists=" + totalAssists +
                ", turns=" + turns +
                ", fouls=" + fouls +
                '}';
    }

    /**
     * Returns 1, the value compared when a serialized GameInfoStar is read back.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getJerseyNumber() {
        return jerseyNumber;
    }

    public void setJerseyNumber(int jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * Returned as stored, not summed from the shot or free-throw fields.
     */
    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getTotalMade() {
        return totalMade;
    }

    public void setTotalMade(int totalMade) {
        this.totalMade = totalMade;
    }

    public int getTotalShoot() {
        return totalShoot;
    }

    public void setTotalShoot(int totalShoot) {
        this.totalShoot = totalShoot;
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

    /**
     * Replacing totalRebounds does not touch the defensive or offensive counts, nor the other way
     * round.
     */
    public void setTotalRebounds(int totalRebounds) {
        this.totalRebounds = totalRebounds;
    }

    public int getTotalAssists() {
        return totalAssists;
    }

    public void setTotalAssists(int totalAssists) {
        this.totalAssists = totalAssists;
    }

    public int getTurns() {
        return turns;
    }

    public void setTurns(int turns) {
        this.turns = turns;
    }

    public int getFouls() {
        return fouls;
    }

    /**
     * Accepts any int, including negatives; no limit on fouls is enforced.
     */
    public void setFouls(int fouls) {
        this.fouls = fouls;
    }
}
