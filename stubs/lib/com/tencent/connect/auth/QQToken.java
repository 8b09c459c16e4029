// Stand-in for the Tencent QQ SDK, which can't be had here: a sign-in token, never filled.
package com.tencent.connect.auth;

public class QQToken {
}
