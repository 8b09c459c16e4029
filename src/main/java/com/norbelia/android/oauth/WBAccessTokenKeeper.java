/*
 * Persists one Weibo OAuth token in the "accounts" SharedPreferences under four wb_ keys, so it
 * survives restarts. writeAccessToken saves the token, readAccessToken rebuilds it and clear
 * removes it. For a null context, all three do nothing, and readAccessToken returns null.
 */
package com.norbelia.android.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WBAccessTokenKeeper {
    private static final String PREFERENCES_NAME = "accounts";

    private static final String KEY_UID = "wb_uid";
    private static final String KEY_ACCESS_TOKEN = "wb_token";
    private static final String KEY_EXPIRES_IN = "wb_expirsetime";
    private static final String KEY_REFRESH_TOKEN = "wb_refresh_token";
    
    public static void writeAccessToken(Context context, Oauth2AccessToken token){
        // A null token leaves the stored one unchanged.
        if (null == context || null == token) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
        editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        // commit writes synchronously, so a readAccessToken call afterwards sees the new values.
        editor.commit();
    }
    
    public static Oauth2AccessToken readAccessToken(Context context){
        if (null == context) {
            return null;
        }
        
        // Missing keys fall back to defaults and an expiry of 0, so a read before any write still
        // returns a token object rather than null.
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        
        return token;
    }
    
    public static void clear(Context context){
        if (null == context) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Removes only the wb_ keys, leaving the rest of "accounts" untouched.
        editor.remove(KEY_UID);
        editor.remove(KEY_ACCESS_TOKEN);
        editor.remove(KEY_EXPIRES_IN);
        editor.remove(KEY_REFRESH_TOKEN);
        editor.commit();
    }
}
