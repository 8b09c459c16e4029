// Stand-in for the Sina Weibo SDK, which can't be had here: holds the app's sign-in settings.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
