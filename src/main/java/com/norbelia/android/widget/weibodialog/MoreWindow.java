/*
 * PopupWindow subclass that only passes the context to the base constructor.
 */
package com.norbelia.android.widget.weibodialog;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 首页“更多”弹出窗口（MainActivity 只保留了这个字段，弹出内容在 MainActivity 里自己画）。
 */
public class MoreWindow extends PopupWindow {

	public MoreWindow(Context context) {
		super(context);
	}
}
