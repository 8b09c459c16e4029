/*
 * A FrameLayout with no behaviour of its own beyond its constructors, plus a listener type that
 * reports a view and its position.
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 横向翻页容器的类型，只供 FlowIndicator 绑定用（工程里没有布局用到它）。
 */
public class ViewFlow extends FrameLayout {

	/** 当前显示的 View 切换时回调。 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
