/*
 * Models the game state the server returns: a code and a memo wrapping one State. That State holds
 * the clock, the quarter, the pause and mode flags, the active PointMapping and two StateTeamInfo
 * objects, and each team carries its list of StatePlayerInfo. State, StatePlayerInfo and
 * StateTeamInfo are non-static inner classes, so each instance is created from an existing
 * StateInfo (for example info.new State()) and keeps a hidden reference to it. That reference is
 * part of the object, so Java serialization of a State, team or player also writes the enclosing
 * StateInfo, which works because StateInfo also implements Serializable.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器返回的状态
 */
public class StateInfo implements Serializable {

    /**
     * 代码
     */
    private int code;
    /**
     * 备忘
     */
    private String memo;
    /**
     * 状态对象
     */
    private State value;
    /**
     * Fixed at 1; a serialized StateInfo is read back only by a class declaring the same value, so
     * changing it makes earlier streams unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Leaves code at 0 and memo and value null, so value must be set before any getter on the
     * nested state is called, or a NullPointerException follows.
     */
    public StateInfo() {
    }

    /**
     * 构造函数
     * @param code
     * @param memo
     * @param value
     */
    public StateInfo(int code, String memo, State value) {
        this.code = code;
        this.memo = memo;
        // Stores the given State by reference, so later changes made through that State object
        // show up here too.
        this.value = value;
    }

    @Override
    public String toString() {
        // Built by concatenation, so a null memo prints as 'null'. value expands through
        // State.toString into both teams and every player, which can make the string long.
        return "StateInfo{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * 获取serialVersionUID
     * @return
     */
    public static long getSerialVersionUID() {
        // Returns the class constant, which is 1.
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

    /**
     * Returns the same State object held here, not a copy, so setters called on it change this
     * StateInfo's content.
     */
    public State getValue() {
        return value;
    }

    public void setValue(State value) {
        this.value = value;
    }

    /**
     * A snapshot of one game: identity, clock, quarter, pause and mode flags, the scoring scheme
     * and both teams. It is an inner class, so it can only be built through a StateInfo instance,
     * and StateInfoAuth and StateServerSession also hold objects of this type.
     */
    public class State implements Serializable {

        /**
         * 比赛ID
         */
        private long gameId;
        /**
         * 比赛时间
         */
        private int pastTime;
        /**
         * 节数
         */
        private int quarterNumber;
        /**
         * 暂停者
         */
        private int  pausedBy;
        /**
         * 是否暂停
         */
        private boolean pausing;
        /**
         * 比赛模式
         */
        private int versusMode;
        /**
         * 正在进行游戏
         */
        private boolean stating;
        /**
         * 挂起
         */
        private boolean pending;
        /**
         * 是否需要指定首发阵容
         */
        private boolean needInitialLineup;
        /**
         * 激活投篮表
         */
        private boolean activeShootingChart;
        /**
         * 自定义积分系统设置
         */
        private PointMappingsInfo.PointMapping pointMapping;
        /**
         * 主队
         */
        private StateTeamInfo hostTeam;
        /**
         * 客队
         */
        private StateTeamInfo guestTeam;
        /**
         * 已在离线模式中的修改
         */
        private boolean hasModifyedInOffline;
        /**
         * State carries its own version constant. A serialized State is written together with its
         * enclosing StateInfo, so both constants must match when the stream is read back.
         */
        private static final long serialVersionUID = 1L;


        /**
         * Leaves every number at 0, every flag false and pointMapping and both teams null until
         * setters fill them.
         */
        public State() {
        }

        /**
         * 构造函数
         * @param gameId
         * @param pastTime
         * @param quarterNumber
         * @param pausedBy
         * @param pausing
         * @param versusMode
         * @param stating
         * @param pending
         * @param needInitialLineup
         * @param activeShootingChart
         * @param pointMapping
         * @param hostTeam
         * @param guestTeam
         * @param hasModifyedInOffline
         */
        public State(long gameId, int pastTime, int quarterNumber, int pausedBy, boolean pausing, int versusMode, boolean stating, boolean pending, boolean needInitialLineup, boolean activeShootingChart, PointMappingsInfo.PointMapping pointMapping, StateTeamInfo hostTeam, StateTeamInfo guestTeam, boolean hasModifyedInOffline) {
            // Copies all fourteen arguments in declaration order with no checks, so negative times
            // or counts and null teams are stored as given.
            this.gameId = gameId;
            this.pastTime = pastTime;
            this.quarterNumber = quarterNumber;
            this.pausedBy = pausedBy;
            this.pausing = pausing;
            this.versusMode = versusMode;
            this.stating = stating;
            this.pending = pending;
            this.needInitialLineup = needInitialLineup;
            this.activeShootingChart = activeShootingChart;
            // Keeps the PointMapping reference, which is itself an inner object of some
            // PointMappingsInfo, so serializing this State also writes that PointMappingsInfo.
            this.pointMapping = pointMapping;
            this.hostTeam = hostTeam;
            this.guestTeam = guestTeam;
            // The offline-modification flag is taken from the last argument and stored unchanged;
            // nothing in this class sets it on its own.
            this.hasModifyedInOffline = hasModifyedInOffline;
        }

        @Override
        public String toString() {
            // Prints pointMapping and both teams through their own toString, so a null team shows
            // as null rather than throwing.
            return "State{" +
                    "gameId=" + gameId +
                    ", pastTime=" + pastTime +
                    ", quarterNumber=" + quarterNumber +
                    ", pausedBy=" + pausedBy +
                    ", pausing=" + pausing +
                    ", versusMode=" + versusMode +
                    ", stating=" + stating +
                    ", pending=" + pending +
                    ", needInitialLineup=" + needInitialLineup +
                    ", activeShootingChart=" + activeShootingChart +
                    ", pointMapping=" + pointMapping +
                    ", hostTeam=" + hostTeam +
                    ", guestTeam=" + guestTeam +
                    ", hasModifyedInOffline=" + hasModifyedInOffline +
                    '}';
        }

        public long getGameId() {
            return gameId;
        }

        public void setGameId(long gameId) {
            this.gameId = gameId;
        }

        /**
         * Returns the stored clock value as given; no unit or range is enforced here.
         */
        public int getPastTime() {
            return pastTime;
        }

        public void setPastTime(int pastTime) {
            this.pastTime = pastTime;
        }

        /**
         * Any int, including 0 or a negative number, is returned exactly as stored.
         */
        public int getQuarterNumber() {
            return quarterNumber;
        }

        public void setQuarterNumber(int quarterNumber) {
            this.quarterNumber = quarterNumber;
        }

        /**
         * pausedBy is an int code separate from the pausing flag. Nothing here keeps the two
         * consistent, so clearing pausing leaves pausedBy holding its old value.
         */
        public int getPausedBy() {
            return pausedBy;
        }

        public void setPausedBy(int pausedBy) {
            this.pausedBy = pausedBy;
        }

        public boolean isPausing() {
            return pausing;
        }

        public void setPausing(boolean pausing) {
            this.pausing = pausing;
        }

        public int getVersusMode() {
            return versusMode;
        }

        public void setVersusMode(int versusMode) {
            this.versusMode = versusMode;
        }

        /**
         * The getter keeps the field's spelling, so bean-style mappers see the property as
         * stating.
         */
        public boolean isStating() {
            return stating;
        }

        public void setStating(boolean stating) {
            this.stating = stating;
        }

        public boolean isPending() {
            return pending;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        public boolean isNeedInitialLineup() {
            return needInitialLineup;
        }

        public void setNeedInitialLineup(boolean needInitialLineup) {
            this.needInitialLineup = needInitialLineup;
        }

        public boolean isActiveShootingChart() {
            return activeShootingChart;
        }

        public void setActiveShootingChart(boolean activeShootingChart) {
            this.activeShootingChart = activeShootingChart;
        }

        /**
         * Returns the live PointMapping. Its free-throw, two-point and three-point values are read
         * from that object and are not copied into State.
         */
        public PointMappingsInfo.PointMapping getPointMapping() {
            return pointMapping;
        }

        public void setPointMapping(PointMappingsInfo.PointMapping pointMapping) {
            this.pointMapping = pointMapping;
        }

        /**
         * Returns the host team object itself, so changing its score or roster through it changes
         * this State.
         */
        public StateTeamInfo getHostTeam() {
            return hostTeam;
        }

        public void setHostTeam(StateTeamInfo hostTeam) {
            this.hostTeam = hostTeam;
        }

        public StateTeamInfo getGuestTeam() {
            return guestTeam;
        }

        public void setGuestTeam(StateTeamInfo guestTeam) {
            this.guestTeam = guestTeam;
        }

        /**
         * These accessors keep the field's spelling, so bean-style tools see the property as
         * hasModifyedInOffline.
         */
        public boolean isHasModifyedInOffline() {
            return hasModifyedInOffline;
        }

        public void setHasModifyedInOffline(boolean hasModifyedInOffline) {
            this.hasModifyedInOffline = hasModifyedInOffline;
        }
    }

    /**
     * One player's record in the game: identity, jersey number, fouls, spot, lineup and court
     * flags, a modify time and sync flags. It is an inner class of StateInfo, so it is created as
     * info.new StatePlayerInfo(...), and a serialized player carries its StateInfo with it.
     */
    public class  StatePlayerInfo implements Serializable{
        /**
         * 用户Id
         */
        private String userId;
        /**
         * 姓名
         */
        private String name;
        /**
         * 球衣号码
         */
        private int jerseyNumber;
        /**
         *犯规
         */
        private int fouls;
        /**
         * 球员位置
         */
        private int spot;
        /**
         * 是否在场上
         */
        private boolean onCourt;
        /**
         * 是否在主队中
         */
        private boolean isInHostTeam;
        /**
         * 是否出现在比赛
         */
        private boolean appeared;
        /**
         * 首发阵容
         */
        private boolean startLineup;
        /**
         * Version constant for player objects written with serialization; changing it makes
         * players written earlier unreadable.
         */
        private static final long serialVersionUID = 1L;
        /**
         * 修改时间
         */
        private long modifyTime;
        /**
         * 是否临时用户
         */
        private boolean is_temp=false;

        /**
         * 是否主队
         */
        private boolean inHost;
        /**
         * 是否同步到团队
         */
        private boolean syncToTeam;
        /**
         * 用户名
         */
        private String userName;
        /**
         * 位置
         */
        private String position;

        /**
         * Leaves strings null, numbers 0 and flags false; is_temp is also false, from its field
         * initializer.
         */
        public StatePlayerInfo() {
        }

        /**
         * 构造函数
         * @param userId 用户Id
         * @param name 姓名
         * @param jerseyNumber 球衣号码
         * @param fouls 犯规
         * @param spot 球员位置
         * @param onCourt 是否在场上
         * @param isInHostTeam 是否在主队中
         * @param appeared 是否出现在比赛
         * @param startLineup 首发阵容
         * @param modifyTime 修改时间
         * @param is_temp 是否临时用户
         * @param inHost 是否主队
         * @param syncToTeam 是否同步到团队
         * @param userName 用户名
         * @param position 位置
         */
        public StatePlayerInfo(String userId, String name, int jerseyNumber, int fouls, int spot, boolean onCourt, boolean isInHostTeam, boolean appeared, boolean startLineup, long modifyTime, boolean is_temp, boolean inHost, boolean syncToTeam, String userName, String position) {
            // Assigns all fifteen arguments as given. The is_temp initializer runs first and is
            // then overwritten by the argument.
            this.userId = userId;
            this.name = name;
            this.jerseyNumber = jerseyNumber;
            this.fouls = fouls;
            this.spot = spot;
            this.onCourt = onCourt;
            // isInHostTeam and inHost are separate fields filled from separate arguments. Nothing
            // here makes them agree, so reading one says nothing about how the other was set.
            this.isInHostTeam = isInHostTeam;
            this.appeared = appeared;
            this.startLineup = startLineup;
            // modifyTime is a long stored as passed; no clock is read here, so the caller supplies
            // the value.
            this.modifyTime = modifyTime;
            this.is_temp = is_temp;
            this.inHost = inHost;
            this.syncToTeam = syncToTeam;
            this.userName = userName;
            this.position = position;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getJerseyNumber() {
            return jerseyNumber;
        }

        public void setJerseyNumber(int jerseyNumber) {
            this.jerseyNumber = jerseyNumber;
        }

        public int getFouls() {
            return fouls;
        }

        public void setFouls(int fouls) {
            this.fouls = fouls;
        }

        public int getSpot() {
            return spot;
        }

        public void setSpot(int spot) {
            this.spot = spot;
        }

        public boolean isOnCourt() {
            return onCourt;
        }

        public void setOnCourt(boolean onCourt) {
            this.onCourt = onCourt;
        }

        /**
         * The field name already starts with "is", so this getter has the same name as the field
         * it returns.
         */
        public boolean isInHostTeam() {
            return isInHostTeam;
        }

        public void setInHostTeam(boolean inHostTeam) {
            // The parameter name differs from the field name, so the plain assignment reaches the
            // field without this.
            isInHostTeam = inHostTeam;
        }

        public boolean isAppeared() {
            return appeared;
        }

        public void setAppeared(boolean appeared) {
            this.appeared = appeared;
        }

        public boolean isStartLineup() {
            return startLineup;
        }

        public void setStartLineup(boolean startLineup) {
            this.startLineup = startLineup;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        /**
         * The method shares the field's name rather than the isX bean form, so callers read the
         * flag through is_temp() directly.
         */
        public boolean is_temp() {
            return is_temp;
        }

        public void setIs_temp(boolean is_temp) {
            this.is_temp = is_temp;
        }

        public boolean isInHost() {
            return inHost;
        }

        public void setInHost(boolean inHost) {
            this.inHost = inHost;
        }

        public boolean isSyncToTeam() {
            return syncToTeam;
        }

        public void setSyncToTeam(boolean syncToTeam) {
            this.syncToTeam = syncToTeam;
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

        @Override
        public String toString() {
            // Strings are wrapped in quotes, so a null name prints as 'null', while numbers and
            // flags are printed unquoted.
            return "StatePlayerInfo{" +
                    "userId='" + userId + '\'' +
                    ", name='" + name + '\'' +
                    ", jerseyNumber=" + jerseyNumber +
                    ", fouls=" + fouls +
                    ", spot=" + spot +
                    ", onCourt=" + onCourt +
                    ", isInHostTeam=" + isInHostTeam +
                    ", appeared=" + appeared +
                    ", startLineup=" + startLineup +
                    ", modifyTime=" + modifyTime +
                    ", is_temp=" + is_temp +
                    ", inHost=" + inHost +
                    ", syncToTeam=" + syncToTeam +
                    ", userName='" + userName + '\'' +
                    ", position='" + position + '\'' +
                    '}';
        }
    }

    /**
     * One team's side of the game: id, name, foul and timeout counts, score, colour and logo
     * strings, and the roster of StatePlayerInfo. It is also an inner class of StateInfo and is
     * created through an existing StateInfo.
     */
    public class StateTeamInfo implements Serializable{

        /**
         * 团队ID
         */
        private long id;
        /**
         * 团队名称
         */
        private String name;
        /**
         * 犯规
         */
        private  int  fouls;
        /**
         * 暂停
         */
        private int timeouts;
        /**
         * 累计犯规
         */
        private int totalFouls;
        /**
         * 累计暂停
         */
        private int totalTimeouts;
        /**
         * 得分
         */

        private int score;

        /**
         * 颜色
         */
        private String color;

        /**
         * 图标
         */
        private String logo;

        /**
         * 球员
         */
        private ArrayList<StatePlayerInfo> players = new ArrayList<StatePlayerInfo>();
        /**
         * Version constant for serialized team objects.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Keeps the empty players list from the field initializer, so getPlayers() returns an
         * empty list, not null, until a setter replaces it.
         */
        public StateTeamInfo() {
        }

        /**
         * 构造函数
         * @param id 团队ID
         * @param name 团队名称
         * @param fouls 犯规
         * @param timeouts 暂停
         * @param totalFouls 累计犯规
         * @param totalTimeouts 累计暂停
         * @param score 得分
         * @param color 颜色
         * @param logo 图标
         * @param players 球员
         */
        public StateTeamInfo(long id, String name, int fouls, int timeouts, int totalFouls, int totalTimeouts, int score, String color, String logo, ArrayList<StatePlayerInfo> players) {
            // Assigns ten arguments as given. fouls and totalFouls, and timeouts and
            // totalTimeouts, are independent fields, and nothing here derives one from the other.
            this.id = id;
            this.name = name;
            this.fouls = fouls;
            this.timeouts = timeouts;
            this.totalFouls = totalFouls;
            this.totalTimeouts = totalTimeouts;
            // The score is stored as passed; nothing in this class adds up points from players or
            // from the PointMapping.
            this.score = score;
            this.color = color;
            this.logo = logo;
            // Replaces the default empty list with the caller's list. Passing null leaves players
            // null, and later changes to the caller's list show up in this team.
            this.players = players;
        }

        @Override
        public String toString() {
            // Prints the whole roster through each player's toString, so the output grows with
            // team size.
            return "StateTeamInfo{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", fouls=" + fouls +
                    ", timeouts=" + timeouts +
                    ", totalFouls=" + totalFouls +
                    ", totalTimeouts=" + totalTimeouts +
                    ", score=" + score +
                    ", color='" + color + '\'' +
                    ", logo='" + logo + '\'' +
                    ", players=" + players +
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

        public int getFouls() {
            return fouls;
        }

        public void setFouls(int fouls) {
            this.fouls = fouls;
        }

        public int getTimeouts() {
            return timeouts;
        }

        public void setTimeouts(int timeouts) {
            this.timeouts = timeouts;
        }

        public int getTotalFouls() {
            return totalFouls;
        }

        public void setTotalFouls(int totalFouls) {
            this.totalFouls = totalFouls;
        }

        public int getTotalTimeouts() {
            return totalTimeouts;
        }

        public void setTotalTimeouts(int totalTimeouts) {
            this.totalTimeouts = totalTimeouts;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        /**
         * Returns the held list itself, so adding or removing players through it changes this team
         * directly.
         */
        public ArrayList<StatePlayerInfo> getPlayers() {
            return players;
        }

        /**
         * Swaps in a new list reference; a null argument is accepted and stored.
         */
        public void setPlayers(ArrayList<StatePlayerInfo> players) {
            this.players = players;
        }
    }

}
