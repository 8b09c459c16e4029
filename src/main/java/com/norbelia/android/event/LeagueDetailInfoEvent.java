/*
 * Event that wraps one LeagueDetailInfo passed at construction, read back unchanged through
 * getmLeagueDetailInfo, which may return null.
 */
package com.norbelia.android.event;

import com.norbelia.android.domain.LeagueDetailInfo;

public class LeagueDetailInfoEvent {
    private LeagueDetailInfo mLeagueDetailInfo = null;

    public LeagueDetailInfoEvent(LeagueDetailInfo leagueDetailInfo) {
        this.mLeagueDetailInfo = leagueDetailInfo;
    }

    public LeagueDetailInfo getmLeagueDetailInfo() {
        return mLeagueDetailInfo;
    }

}
