// Stand-in for the Sina Weibo SDK, which can't be had here: no user is ever parsed or made up.
package com.sina.weibo.sdk.openapi.models;

public class User {
    public static User parse(String json) {
        return null;
    }
}
