/*
 * Models a message-page reply in three nested levels: MessageInfo holds a status code, memo text
 * and a list of MessageValue entries, and each entry holds its own metadata and one MessageData
 * payload. Every class has only the implicit no-argument constructor, so each field stays at its
 * Java default (0, false or null) until a setter runs. All three classes and ArrayList are
 * Serializable, so writing a MessageInfo writes the whole tree, and each toString prints its
 * children through their own toString.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Server reply holding a page of messages.
 */
public class MessageInfo implements Serializable {
    /**
     * Fixed at 1 rather than computed from the class shape, so adding a field keeps earlier
     * serialized copies readable; renaming a field drops its value, and retyping one makes reading
     * fail.
     */
    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    /**
     * Null until setValue is called, so callers must handle a missing list as well as an empty
     * one.
     */
    private ArrayList<MessageValue> value;

    @Override
    public String toString() {
        // Null fields print as the word null, and the list prints through ArrayList.toString,
        // which calls MessageValue.toString on each entry, so the output grows with the page size.
        return "MessageInfo{" +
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

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this reply.
     */
    public ArrayList<MessageValue> getValue() {
        return value;
    }

    public void setValue(ArrayList<MessageValue> value) {
        this.value = value;
    }

    /**
     * Static, so it can be created and serialized without an enclosing MessageInfo.
     */
    public static class MessageValue implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * id and occurTime are long, and type and category are int; all four are stored as given
         * with no checks.
         */
        private long id;
        private int type;
        private int category;
        private long occurTime;
        /**
         * The two flags are independent, and nothing here stops handled being true while
         * enableHandle is false.
         */
        private boolean enableHandle;
        private boolean handled;
        private MessageData data;

        @Override
        public String toString() {
            return "MessageValue{" +
                    "id=" + id +
                    ", type=" + type +
                    ", category=" + category +
                    ", occurTime=" + occurTime +
                    ", enableHandle=" + enableHandle +
                    ", handled=" + handled +
                    ", data=" + data +
                    '}';
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public long getOccurTime() {
            return occurTime;
        }

        public void setOccurTime(long occurTime) {
            this.occurTime = occurTime;
        }

        public boolean isEnableHandle() {
            return enableHandle;
        }

        public void setEnableHandle(boolean enableHandle) {
            this.enableHandle = enableHandle;
        }

        public boolean isHandled() {
            return handled;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }

        public MessageData getData() {
            return data;
        }

        public void setData(MessageData data) {
            this.data = data;
        }
    }

    /**
     * Nothing here checks or requires any field, so the Strings may be null and the long ids 0.
     */
    public static class MessageData implements Serializable {
        private static final long serialVersionUID = 1L;
        private String content;
        /**
         * leagueId and teamId are long while userId is a String, so user ids must be compared with
         * equals, not ==.
         */
        private long leagueId;
        private String leagueName;
        private String userId;
        private String userName;
        private String avatar;
        private long teamId;
        private String teamName;
        private String logo;
        private String targetUserName;

        @Override
        public String toString() {
            // String fields are wrapped in single quotes and numbers are not, so a null name
            // prints as 'null' and a zero id prints as 0.
            return "MessageData{" +
                    "content='" + content + '\'' +
                    ", leagueId=" + leagueId +
                    ", leagueName='" + leagueName + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", teamId=" + teamId +
                    ", teamName='" + teamName + '\'' +
                    ", logo='" + logo + '\'' +
                    ", targetUserName='" + targetUserName + '\'' +
                    '}';
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getLeagueId() {
            return leagueId;
        }

        public void setLeagueId(long leagueId) {
            this.leagueId = leagueId;
        }

        public String getLeagueName() {
            return leagueName;
        }

        public void setLeagueName(String leagueName) {
            this.leagueName = leagueName;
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

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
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

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getTargetUserName() {
            return targetUserName;
        }

        public void setTargetUserName(String targetUserName) {
            this.targetUserName = targetUserName;
        }
    }
}
