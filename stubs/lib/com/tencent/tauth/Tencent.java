// Stand-in for the Tencent QQ SDK, which can't be had here: QQ is never reached, so sign-in and
// sharing end in onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel,
                            String installChannel, String businessId) {
        listener.onError(new UiError(-1, "QQ is not reachable", null));
        return -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not reachable", null));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not reachable", null));
    }
}
