/*
 * Holds one game as a flat set of fields: host and guest names, ids, logos and scores, timing
 * values, court, league and group data, several boolean flags, and lists of GameInfoScores,
 * GameInfoStar and GameInfoTeamStats. Its single constructor takes every field in declaration
 * order and stores each argument as given, without validation or copying. Getters and setters then
 * read and replace one field at a time, and toString writes all of them.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * There is no equals or hashCode override, so two GameInfo objects with identical fields still
 * compare unequal and count as distinct keys in sets and maps.
 */
public class GameInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Host and guest data live in parallel fields (hostName/guestName, hostId/guestId,
     * hostLogo/guestLogo, hostScore/guestScore); no check here keeps the pairs consistent, for
     * instance that hostId and guestId differ.
     */
    private String guestName;
    /**
     * The two scores are plain ints stored as set; no code here derives them from or checks them
     * against the scores list.
     */
    private int guestScore;
    private int hostScore;
    /**
     * startTime and day are longs whose unit this class does not fix; they are stored and printed
     * as raw numbers.
     */
    private long startTime;
    private long id;
    private long hostId;
    private long guestId;
    private String hostLogo;
    private String description;
    private String name;
    private String period;
    /**
     * pending and stating are independent flags, and the class lets both be true at once.
     */
    private boolean pending;
    private boolean stating;
    private String hostName;
    private long day;
    private String guestLogo;
    /**
     * The two point-mapping names are independent strings; either may be null, which toString
     * prints as 'null'.
     */
    private String pointMappingDisplayName;
    private String pointMappingShortName;
    /**
     * courtId and court are separate fields, so changing one does not update the other.
     */
    private long courtId;
    private long leagueId;
    private String court;
    /**
     * versusMode is an int kept as given; no range is checked.
     */
    private int versusMode;
    private boolean enableEdit;
    private boolean league;
    private boolean fullCourt;
    private long groupId;
    private String groupName;
    private boolean enableStats;
    private boolean displayStatsCode;
    private boolean owner;
    /**
     * statsCode is neither hidden nor cleared by displayStatsCode or enableStats here, and
     * toString always prints it.
     */
    private String statsCode;
    /**
     * The three lists hold whatever references the constructor or setters receive, including null;
     * serializing a GameInfo succeeds only if the lists and their elements are serializable.
     */
    private ArrayList<GameInfoScores> scores = new ArrayList<GameInfoScores>();
    private ArrayList<GameInfoStar> stars = new ArrayList<GameInfoStar>();
    private ArrayList<GameInfoTeamStats> teamStats = new ArrayList<GameInfoTeamStats>();

    /**
     * Arguments map one-to-one onto fields in declaration order; many adjacent long, String and
     * boolean parameters share a type, so swapping two at a call site, such as hostId and id,
     * compiles without complaint.
     */
    public GameInfo(String guestName, int guestScore, int hostScore, long startTime, long id, long hostId, long guestId, String hostLogo, String description, String name, String period, boolean pending, boolean stating, String hostName, long day, String guestLogo, String pointMappingDisplayName, String pointMappingShortName, long courtId, long leagueId, String court, int versusMode, boolean enableEdit, boolean league, boolean fullCourt, long groupId, String groupName, boolean enableStats, boolean displayStatsCode, boolean owner, String statsCode, ArrayList<GameInfoScores> scores, ArrayList<GameInfoStar> stars, ArrayList<GameInfoTeamStats> teamStats) {
        this.guestName = guestName;
        this.guestScore = guestScore;
        this.hostScore = hostScore;
        this.startTime = startTime;
        this.id = id;
        this.hostId = hostId;
        this.guestId = guestId;
        this.hostLogo = hostLogo;
        this.description = description;
        this.name = name;
        this.period = period;
        this.pending = pending;
        this.stating = stating;
        this.hostName = hostName;
        this.day = day;
        this.guestLogo = guestLogo;
        this.pointMappingDisplayName = pointMappingDisplayName;
        this.pointMappingShortName = pointMappingShortName;
        this.courtId = courtId;
        this.leagueId = leagueId;
        this.court = court;
        this.versusMode = versusMode;
        this.enableEdit = enableEdit;
        this.league = league;
        this.fullCourt = fullCourt;
        this.groupId = groupId;
        this.groupName = groupName;
        this.enableStats = enableStats;
        this.displayStatsCode = displayStatsCode;
        this.owner = owner;
        this.statsCode = statsCode;
        // Assigns the caller's lists directly, so changes the caller makes to them afterwards are
        // visible through getScores, getStars and getTeamStats.
        this.scores = scores;
        this.stars = stars;
        this.teamStats = teamStats;
    }

    /**
     * Returns 1, the value Java serialization compares when reading a GameInfo back; changing the
     * field makes older serialized forms fail to load with InvalidClassException.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public int getGuestScore() {
        return guestScore;
    }

    public void setGuestScore(int guestScore) {
        this.guestScore = guestScore;
    }

    public int getHostScore() {
        return hostScore;
    }

    public void setHostScore(int hostScore) {
        this.hostScore = hostScore;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public long getGuestId() {
        return guestId;
    }

    public void setGuestId(long guestId) {
        this.guestId = guestId;
    }

    public String getHostLogo() {
        return hostLogo;
    }

    public void setHostLogo(String hostLogo) {
        this.hostLogo = hostLogo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Reports the stating flag exactly as stored; it is not derived from pending or startTime.
     */
    public boolean isStating() {
        return stating;
    }

    public void setStating(boolean stating) {
        this.stating = stating;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public String getGuestLogo() {
        return guestLogo;
    }

    public void setGuestLogo(String guestLogo) {
        this.guestLogo = guestLogo;
    }

    public String getPointMappingDisplayName() {
        return pointMappingDisplayName;
    }

    public void setPointMappingDisplayName(String pointMappingDisplayName) {
        this.pointMappingDisplayName = pointMappingDisplayName;
    }

    public String getPointMappingShortName() {
        return pointMappingShortName;
    }

    public void setPointMappingShortName(String pointMappingShortName) {
        this.pointMappingShortName = pointMappingShortName;
    }

    public long getCourtId() {
        return courtId;
    }

    public void setCourtId(long courtId) {
        this.courtId = courtId;
    }

    public long getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(long leagueId) {
        this.leagueId = leagueId;
    }

    public String getCourt() {
        return court;
    }

    public void setCourt(String court) {
        this.court = court;
    }

    public int getVersusMode() {
        return versusMode;
    }

    public void setVersusMode(int versusMode) {
        this.versusMode = versusMode;
    }

    /**
     * Only returns the stored flag; every setter on this object works whatever enableEdit holds,
     * so the flag does not lock any field.
     */
    public boolean isEnableEdit() {
        return enableEdit;
    }

    public void setEnableEdit(boolean enableEdit) {
        this.enableEdit = enableEdit;
    }

    public boolean isLeague() {
        return league;
    }

    public void setLeague(boolean league) {
        this.league = league;
    }

    public boolean isFullCourt() {
        return fullCourt;
    }

    public void setFullCourt(boolean fullCourt) {
        this.fullCourt = fullCourt;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isEnableStats() {
        return enableStats;
    }

    public void setEnableStats(boolean enableStats) {
        this.enableStats = enableStats;
    }

    public boolean isDisplayStatsCode() {
        return displayStatsCode;
    }

    public void setDisplayStatsCode(boolean displayStatsCode) {
        this.displayStatsCode = displayStatsCode;
    }

    /**
     * owner is a stored flag only; no member of this class reads it.
     */
    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public String getStatsCode() {
        return statsCode;
    }

    public void setStatsCode(String statsCode) {
        this.statsCode = statsCode;
    }

    /**
     * Returns the live list, so adding to it changes this GameInfo without calling setScores.
     */
    public ArrayList<GameInfoScores> getScores() {
        return scores;
    }

    public void setScores(ArrayList<GameInfoScores> scores) {
        this.scores = scores;
    }

    public ArrayList<GameInfoStar> getStars() {
        return stars;
    }

    public void setStars(ArrayList<GameInfoStar> stars) {
        this.stars = stars;
    }

    public ArrayList<GameInfoTeamStats> getTeamStats() {
        return teamStats;
    }

    public void setTeamStats(ArrayList<GameInfoTeamStats> teamStats) {
        this.teamStats = teamStats;
    }

    @Override
    public String toString() {
        // String fields print inside single quotes, so a null hostName shows as hostName='null',
        // while numbers and booleans print bare and the lists print through each element's
        // toString.
        return "GameInfo{" +
                "guestName='" + guestName + '\'' +
                ", guestScore=" + guestScore +
                ", hostScore=" + hostScore +
                ", startTime=" + startTime +
                ", id=" + id +
                ", hostId=" + hostId +
                ", guestId=" + guestId +
                ", hostLogo='" + hostLogo + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", period='" + period + '\'' +
                ", pending=" + pending +
                ", stating=" + stating +
                ", hostName='" + hostName + '\'' +
                ", day=" + day +
                ", guestLogo='" + guestLogo + '\'' +
                ", pointMappingDisplayName='" + pointMappingDisplayName + '\'' +
                ", pointMappingShortName='" + pointMappingShortName + '\'' +
                ", courtId=" + courtId +
                ", leagueId=" + leagueId +
                ", court='" + court + '\'' +
                ", versusMode=" + versusMode +
                ", enableEdit=" + enableEdit +
                ", league=" + league +
                ", fullCourt=" + fullCourt +
                ", groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", enableStats=" + enableStats +
                ", displayStatsCode=" + displayStatsCode +
                ", owner=" + owner +
                ", statsCode='" + statsCode + '\'' +
                ", scores=" + scores +
                ", stars=" + stars +
                ", teamStats=" + teamStats +
                '}';
    }
}
