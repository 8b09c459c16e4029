package com.norbelia.android.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a screen draw under a transparent status bar.
 */
public class StatusBarUtil {

    /** Transparent status bar over the content, light icons. */
    public static void transparencyBar(Activity activity) {
        setTransparent(activity, 0);
    }

    /** Transparent status bar over the content, dark icons (API 23+) for light backgrounds. */
    public static void StatusBarLightModeFullScreen(Activity activity) {
        setTransparent(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }

    private static void setTransparent(Activity activity, int extraFlags) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | extraFlags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
