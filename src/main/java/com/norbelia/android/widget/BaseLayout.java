/*
 * A FrameLayout whose canTouch flag, when false, makes both touch hooks return true, so the layout
 * claims every gesture and consumes it itself.
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Fragment 容器：setCanTouch(false) 时拦截并吞掉所有触摸，子 View 收不到。
 */
public class BaseLayout extends FrameLayout {

	private boolean canTouch = true;

	public BaseLayout(Context context) {
		super(context);
	}

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting sends the rest of the gesture to onTouchEvent below. With canTouch true,
		// the FrameLayout default decides.
		return !canTouch || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !canTouch || super.onTouchEvent(event);
	}
}
