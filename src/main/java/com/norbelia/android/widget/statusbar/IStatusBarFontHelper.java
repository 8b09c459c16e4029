/*
 * Contract for switching an activity's status bar text between light and dark styles.
 */
package com.norbelia.android.widget.statusbar;

import android.app.Activity;

/**
 * 状态栏字体颜色辅助类
 */
public interface IStatusBarFontHelper {

  boolean setStatusBarLightMode(Activity activity, boolean dark);
}
