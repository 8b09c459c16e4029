package com.norbelia.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;

import com.norbelia.android.R;
import com.norbelia.android.widget.LoadingDialog;

/**
 * App-wide helpers: the SharedPreferences store ("data_token", "data_server_time", ...), repeat-tap
 * guard, confirm dialog and a shared loading dialog.
 */
public class Util {
    private static final String PREFERENCES_NAME = "BallData";
    private static long lastClickTime = -1000;
    private static LoadingDialog loadingDialog;

    /** The stored string, or null when the key was never written or was written as null. */
    public static String getBallData(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    /** A null value removes the key. */
    public static void setBallData(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    /** True when the previous call came less than 500 ms ago. */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Shows a confirm dialog. The confirm button sends what == 1 to handler, the cancel button
     * (shown when buttonCount is 2) what == 0. view, sureText and cancelText may be null.
     */
    public static void showDialog(Context context, String title, String message, View view, int buttonCount,
                                  String sureText, String cancelText, final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (view != null) {
            builder.setView(view);
        }
        builder.setPositiveButton(sureText == null ? "确定" : sureText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
        if (buttonCount > 1) {
            builder.setNegativeButton(cancelText == null ? "取消" : cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }
        builder.show();
    }

    public static void showLoadingDialog(Context context, String text) {
        disLoadingDialog();
        loadingDialog = new LoadingDialog(context, R.style.dialog);
        loadingDialog.setLoadingText(text);
        loadingDialog.show();
    }

    public static void disLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /** The theme's action bar height in px, 0 when the theme has none. */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
