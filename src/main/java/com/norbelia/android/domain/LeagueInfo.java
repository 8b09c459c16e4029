/*
 * Describes one league as a flat Serializable record with identity and display fields, start and
 * end times, numeric codes for state, versus mode and type, a team count and three boolean flags.
 * Nothing is derived or checked: each field holds exactly what the constructor or a setter stored.
 * LeagueAllInfo and LeagueDetailInfo both carry this type, so changing its fields changes what
 * those wrappers serialize and print.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

public class LeagueInfo implements Serializable {
    /**
     * Kept at 1L. Changing it makes objects serialized with the old value fail to load, including
     * those nested inside LeagueAllInfo and LeagueDetailInfo.
     */
    private static final long serialVersionUID = 1L;
    private long id;
    private String logo;
    private String name;
    private String city;
    /**
     * leagueState, versusMode and leagueType are bare ints. This class defines no allowed values
     * for them and checks none, so any int is stored.
     */
    private int leagueState;
    /**
     * startTime and endTime are raw longs with no unit fixed here, and nothing requires endTime to
     * be at or after startTime.
     */
    private long startTime;
    private long endTime;
    private String description;
    private String founder;
    /**
     * Stored as given; this class holds no list of teams to keep it in step with.
     */
    private int teamCount;
    private int versusMode;
    private int leagueType;
    private boolean enableEdit;
    private boolean enableManage;
    private boolean fullCourt;

    /**
     * Takes fifteen positional arguments: five Strings, four ints, three longs and three booleans.
     * Swapping two arguments of the same type compiles and silently stores values in the wrong
     * fields, so every call site must keep this exact order.
     */
    public LeagueInfo(long id, String logo, String name, String city,
                      int leagueState, long startTime, long endTime,
                      String description, String founder, int teamCount,
                      int versusMode, int leagueType, boolean enableEdit,
                      boolean enableManage, boolean fullCourt) {
        super();
        this.id = id;
        this.logo = logo;
        this.name = name;
        this.city = city;
        this.leagueState = leagueState;
        this.startTime = startTime;
        this.endTime = endTime;
        this.description = description;
        this.founder = founder;
        this.teamCount = teamCount;
        this.versusMode = versusMode;
        this.leagueType = leagueType;
        this.enableEdit = enableEdit;
        this.enableManage = enableManage;
        this.fullCourt = fullCourt;
    }

    @Override
    public String toString() {
        // Quotes the five string fields, so a null string prints as 'null' and looks the same as
        // the literal text null.
        return "LeagueInfo{" +
                "id=" + id +
                ", logo='" + logo + '\'' +
                ", name='" + name + '\'' +
                ", city='" + city + '\'' +
                ", leagueState=" + leagueState +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", description='" + description + '\'' +
                ", founder='" + founder + '\'' +
                ", teamCount=" + teamCount +
                ", versusMode=" + versusMode +
                ", leagueType=" + leagueType +
                ", enableEdit=" + enableEdit +
                ", enableManage=" + enableManage +
                ", fullCourt=" + fullCourt +
                '}';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getLeagueState() {
        return leagueState;
    }

    public void setLeagueState(int leagueState) {
        this.leagueState = leagueState;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFounder() {
        return founder;
    }

    public void setFounder(String founder) {
        this.founder = founder;
    }

    public int getTeamCount() {
        return teamCount;
    }

    public void setTeamCount(int teamCount) {
        this.teamCount = teamCount;
    }

    public int getVersusMode() {
        return versusMode;
    }

    public void setVersusMode(int versusMode) {
        this.versusMode = versusMode;
    }

    public int getLeagueType() {
        return leagueType;
    }

    public void setLeagueType(int leagueType) {
        this.leagueType = leagueType;
    }

    public boolean isEnableEdit() {
        return enableEdit;
    }

    public void setEnableEdit(boolean enableEdit) {
        this.enableEdit = enableEdit;
    }

    public boolean isEnableManage() {
        return enableManage;
    }

    public void setEnableManage(boolean enableManage) {
        this.enableManage = enableManage;
    }

    public boolean isFullCourt() {
        return fullCourt;
    }

    public void setFullCourt(boolean fullCourt) {
        this.fullCourt = fullCourt;
    }
}
