/*
 * Holds one entered name, position and jersey number for a new team member, built through its
 * constructor and changed through plain setters.
 */
package com.norbelia.android.domain;


/**
 * One row of the add-players form (createTeamMembers); client side only.
 */
public class TeamCreateMembersInfo {
    private String userName;
    private String position;
    /**
     * Plain int with no range check, so negative numbers, or numbers repeated across rows, are
     * stored as given.
     */
    private int jerseyNumber;

    /**
     * Stores the arguments as passed, null strings included, and is the only constructor.
     */
    public TeamCreateMembersInfo(String userName, String position, int jerseyNumber) {
        this.userName = userName;
        this.position = position;
        this.jerseyNumber = jerseyNumber;
    }

    @Override
    public String toString() {
        return "TeamCreateMembersInfo{" +
                "userName='" + userName + '\'' +
                ", position='" + position + '\'' +
                ", jerseyNumber=" + jerseyNumber +
                '}';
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

    public int getJerseyNumber() {
        return jerseyNumber;
    }

    public void setJerseyNumber(int jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }
}
