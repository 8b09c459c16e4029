// Stand-in for the Baidu push SDK, which can't be had here: push is never started, so no message
// ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
