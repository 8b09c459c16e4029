/*
 * Makes a content view's height follow the window's visible frame. Each global layout pass
 * recomputes the usable height. When that height has changed, it is written into the view's cached
 * layout params and a new layout is requested. The object keeps no reference to itself; it stays
 * alive through the listener it registers on the view's tree observer.
 */
package com.norbelia.android.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 根据可见区域高度调整内容视图的高度
 */
public class AndroidBug54971Workaround {
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass applies a height unless the computed height is itself
     * 0.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;
    private Context appContext;

    /**
     * The new instance is not stored; the global layout listener registered in the constructor is
     * what keeps it reachable.
     */
    public static void assistActivity(Context context, View content) {
        new AndroidBug54971Workaround(context, content);
    }

    private AndroidBug54971Workaround(Context context, View content) {
        this.appContext = context;
        mChildOfContent = content;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        // Only the height field of this same LayoutParams object is written later, so replacing
        // the view's params would stop resizing.
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // requestLayout causes another layout pass and another callback; comparing with the last
        // height lets that second pass end the cycle.
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        int statusHeight = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(appContext);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            statusHeight = config.getStatusBarHeight();
        }
        Rect r = new Rect();
        // Example: a frame with top 75 and bottom 1200, plus a 75-pixel status bar, gives 1200.
        mChildOfContent.getWindowVisibleDisplayFrame(r);

        // 可见区域高度加上状态栏高度
        return (r.bottom - r.top) + statusHeight;
    }

}
