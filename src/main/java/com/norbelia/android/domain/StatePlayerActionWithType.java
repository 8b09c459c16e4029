/*
 * Pairs an int action type with one StateInfo.StatePlayerInfo, so a player action travels together
 * with its kind. It is not Serializable, and the no-argument constructor leaves type at 0 and
 * player null.
 */
package com.norbelia.android.domain;

/**
 * 带类型的球员操作
 */
public class StatePlayerActionWithType {

    /**
     * 操作类型
     */
    private int type;
    /**
     * 状态球员
     */
    private StateInfo.StatePlayerInfo player;

    /**
     * 构造函数
     */
    public StatePlayerActionWithType() {
    }

    /**
     * 构造函数
     * @param type
     * @param player
     */
    public StatePlayerActionWithType(int type, StateInfo.StatePlayerInfo player) {
        this.type = type;
        // The player is kept by reference, so later edits to that player show through this object.
        this.player = player;
    }


    @Override
    public String toString() {
        return "StatePlayerActionWithType{" +
                "type=" + type +
                ", player=" + player +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public StateInfo.StatePlayerInfo getPlayer() {
        return player;
    }

    public void setPlayer(StateInfo.StatePlayerInfo player) {
        this.player = player;
    }
}
