/*
 * Wraps a list of StateInfo.StatePlayerInfo as the server's player-set reply; unlike the other
 * replies, it has no code or memo fields.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器返回的状态球员集合
 */
public class StatePlayerSetInfo implements Serializable {


    /**
     * 球员信息集合
     * @see StateInfo.StatePlayerInfo 状态球员
     */
    ArrayList<StateInfo.StatePlayerInfo> playerInfos = new ArrayList<StateInfo.StatePlayerInfo>();
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     */
    public StatePlayerSetInfo() {
    }

    /**
     * 构造函数
     * @param playerInfos
     */
    public StatePlayerSetInfo(ArrayList<StateInfo.StatePlayerInfo> playerInfos) {
        // Replaces the default empty list; a null argument is stored as null.
        this.playerInfos = playerInfos;
    }


    @Override
    public String toString() {
        return "StatePlayerSetInfo{" +
                "playerInfos=" + playerInfos +
                '}';
    }

    /**
     * 获取serialVersionUID
     * @return
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * playerInfos has no access modifier, so classes in this package can read or replace it
     * without this getter. The getter returns the list itself, not a copy.
     */
    public ArrayList<StateInfo.StatePlayerInfo> getPlayerInfos() {
        return playerInfos;
    }

    public void setPlayerInfos(ArrayList<StateInfo.StatePlayerInfo> playerInfos) {
        this.playerInfos = playerInfos;
    }
}
