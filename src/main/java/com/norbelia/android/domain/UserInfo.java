/*
 * Holds one user or roster player's profile, contact, team-membership and stats text as plain
 * fields with getters and setters. It has only the implicit no-argument constructor, so unset
 * Strings are null, ints 0 and booleans false. No field is derived from another, so name, userName
 * and nickName can each differ or be null.
 */
package com.norbelia.android.domain;

import java.io.Serializable;

/**
 * A user or roster player as the server sends it. birth is a millisecond timestamp kept as text.
 * Serializable because screens pass it in Intents as "userInfo".
 */
public class UserInfo implements Serializable {
    /**
     * Fixed id, so adding a field leaves earlier serialized copies readable, while changing a
     * field's type makes reading them fail.
     */
    private static final long serialVersionUID = 1L;
    private String userId;
    private String nickName;
    /**
     * These are three separate name fields with no fallback among them, so code that shows a name
     * must pick one and handle null itself.
     */
    private String name;
    private String userName;
    private String avatar;
    private String position;
    private String location;
    private int length;
    private int weight;
    /**
     * Bare int, so 0 is both the default and whatever 0 means to the sender; an unset value and a
     * value set to 0 look the same.
     */
    private int gender;
    /**
     * Kept as text, so turning it into a time needs parsing, and parsing fails on null or
     * non-numeric text.
     */
    private String birth;
    private String mobile;
    private String wxName;
    /**
     * 0 until set, so a player with no number cannot be told apart from one wearing 0.
     */
    private int jerseyNumber;
    private boolean bind;
    private boolean owner;
    /**
     * average and total are Strings, not numbers, so they are shown as given and any arithmetic
     * needs parsing first.
     */
    private String average;
    private String total;

    @Override
    public String toString() {
        // Prints all eighteen fields, mobile and wxName included, so any log line built from this
        // object contains them.
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", name='" + name + '\'' +
                ", userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", position='" + position + '\'' +
                ", location='" + location + '\'' +
                ", length=" + length +
                ", weight=" + weight +
                ", gender=" + gender +
                ", birth='" + birth + '\'' +
                ", mobile='" + mobile + '\'' +
                ", wxName='" + wxName + '\'' +
                ", jerseyNumber=" + jerseyNumber +
                ", bind=" + bind +
                ", owner=" + owner +
                ", average='" + average + '\'' +
                ", total='" + total + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWxName() {
        return wxName;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    public int getJerseyNumber() {
        return jerseyNumber;
    }

    public void setJerseyNumber(int jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
