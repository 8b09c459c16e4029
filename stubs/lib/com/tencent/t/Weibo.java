// Stand-in for the Tencent QQ SDK (Tencent Weibo), which can't be had here: never reached, so no
// user is returned.
package com.tencent.t;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class Weibo {
    public Weibo(Context context, QQToken token) {
    }

    public void getWeiboInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "Tencent Weibo is not reachable", null));
    }
}
