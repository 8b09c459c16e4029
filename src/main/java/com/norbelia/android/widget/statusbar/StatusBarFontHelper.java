/*
 * Switches the status bar between dark and light text by toggling SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
 * on the window's decor view and keeps its other flags. Below Android 6.0 it changes nothing and
 * returns false.
 */
package com.norbelia.android.widget.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏字体颜色：dark 为 true 时用深色字（Android 6.0 起）。
 */
public class StatusBarFontHelper implements IStatusBarFontHelper {

	public static boolean setStatusBarMode(Activity activity, boolean dark) {
		return new StatusBarFontHelper().setStatusBarLightMode(activity, dark);
	}

	@Override
	public boolean setStatusBarLightMode(Activity activity, boolean dark) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		View decor = activity.getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		return true;
	}
}
