package com.norbelia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * System bar sizes for screens drawn under the status bar, and a tint view behind a translucent
 * status bar (API 19-20).
 */
public class SystemBarTintManager {
    private final SystemBarConfig config;
    private final Context context;
    private View statusBarTintView;

    public SystemBarTintManager(Context context) {
        this.context = context;
        config = new SystemBarConfig(context);
    }

    /** Adds (once) a status-bar-high view at the top of the activity's window and shows or hides it. */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (statusBarTintView == null && enabled && context instanceof Activity) {
            statusBarTintView = new View(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
            params.gravity = Gravity.TOP;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(statusBarTintView, params);
        }
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundResource(res);
        }
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    /**
     * Status bar and action bar heights, and the navigation bar height when the window lets content
     * run under a translucent navigation bar (else 0), all in px.
     */
    public static class SystemBarConfig {
        private final int statusBarHeight;
        private final int actionBarHeight;
        private final int pixelInsetBottom;

        private SystemBarConfig(Context context) {
            Resources res = context.getResources();
            statusBarHeight = getDimen(res, "status_bar_height");
            TypedValue tv = new TypedValue();
            actionBarHeight = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
                    ? TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics()) : 0;
            boolean translucentNavigation = context instanceof Activity
                    && (((Activity) context).getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
            pixelInsetBottom = translucentNavigation ? getDimen(res, "navigation_bar_height") : 0;
        }

        private static int getDimen(Resources res, String name) {
            int id = res.getIdentifier(name, "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public int getActionBarHeight() {
            return actionBarHeight;
        }

        public int getPixelInsetBottom() {
            return pixelInsetBottom;
        }
    }
}
