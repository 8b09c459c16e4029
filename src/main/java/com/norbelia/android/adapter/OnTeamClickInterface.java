/*
 * Callback for a click tied to a game, with an isOnlyStart flag and a selection count.
 */
package com.norbelia.android.adapter;

import android.view.View;

import com.norbelia.android.domain.GameInfo;

public interface OnTeamClickInterface {
    public void onClick(View v, GameInfo gameInfo, boolean isOnlyStart, int selectCount);
}
