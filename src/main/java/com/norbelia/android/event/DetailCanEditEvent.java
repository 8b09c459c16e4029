/*
 * Event that carries one canEdit flag, fixed at construction; the constructor also logs the value
 * it receives.
 */
package com.norbelia.android.event;

import com.norbelia.android.log.Logger;

public class DetailCanEditEvent {
    private boolean canEdit = false;

    public DetailCanEditEvent(boolean canEdit) {
        Logger.i("DetailCanEditEvent : " + canEdit);
        this.canEdit = canEdit;
    }

    public boolean isCanEdit() {
        return canEdit;
    }
}
