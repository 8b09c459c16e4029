// Stand-in for the Tencent QQ SDK, which can't be had here: never signed in.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public boolean isSessionValid() {
        return false;
    }

    public QQToken getQQToken() {
        return new QQToken();
    }
}
