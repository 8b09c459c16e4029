/*
 * Event that says whether a view should disallow touch interception; the constructor logs the flag
 * and stores it, replacing the default of true.
 */
package com.norbelia.android.event;

import com.norbelia.android.log.Logger;

public class MainViewPagerEvent {
    private boolean mDisallowInterceptTouch = true;

    public MainViewPagerEvent(boolean disallowInterceptTouch) {
        Logger.i("MainViewPagerEvent : " + disallowInterceptTouch);
        mDisallowInterceptTouch = disallowInterceptTouch;
    }

    public boolean getDisallowInterceptTouch() {
        return mDisallowInterceptTouch;
    }
}
