/*
 * Event that carries one CompetitionDetail, set at construction and read back through the getter;
 * it may hold null.
 */
package com.norbelia.android.event;

import com.norbelia.android.domain.CompetitionDetail;

public class CompetitionDetailEvent {
    private CompetitionDetail mCompetitionDetail = null;

    public CompetitionDetailEvent(CompetitionDetail competitionDetail) {
        this.mCompetitionDetail = competitionDetail;
    }

    public CompetitionDetail getCompetitionDetail() {
        return mCompetitionDetail;
    }
}
