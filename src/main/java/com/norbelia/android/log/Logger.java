/*
 * Static helpers that forward debug, info, warning and error messages and stack traces to
 * android.util.Log, using the shared tag when the caller gives none.
 */
package com.norbelia.android.log;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Calls without a tag log under "norbelia".
 */
public class Logger {
    private static final String TAG = "norbelia";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable e) {
        printStackTrace(TAG, e);
    }

    public static void printStackTrace(String tag, Throwable e) {
        // The throwable's toString becomes the message, and Log appends its stack trace.
        Log.e(tag, String.valueOf(e), e);
    }
}
