package com.norbelia.android.event;

import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.log.Logger;

/**
 * Event pairing an action code with a player; the sender decides what the action values mean. Each
 * one is logged when created.
 */
public class StatePlayerActionEvent {
    private int action = 0;
    private StateInfo.StatePlayerInfo player = null;

    public StatePlayerActionEvent(int action, StateInfo.StatePlayerInfo player) {
        Logger.i("StatePlayerActionEvent : " + action);
        this.action = action;
        this.player = player;
    }

    public StateInfo.StatePlayerInfo getPlayer() {
        return player;
    }

    public int getPlayerAction() {
        return action;
    }

}
