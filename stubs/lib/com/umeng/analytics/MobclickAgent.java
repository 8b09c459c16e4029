// Stand-in for the Umeng analytics SDK, which can't be had here: nothing is recorded or sent.
package com.umeng.analytics;

public class MobclickAgent {
    public static void openActivityDurationTrack(boolean enabled) {
    }
}
