/*
 * Lets the last child be dragged left through ViewDragHelper, over a range equal to the first
 * child's width, then settles it open or closed. Touches go through the helper only while swiping
 * is allowed. computeScroll keeps driving the settle animation frame by frame until it ends.
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 列表条目的左滑菜单：第一个子 View 是藏在后面的菜单（靠右），最后一个子 View 是条目本身，
 * 向左拖动条目露出菜单，松手时按拖过一半与否打开或合上。setCanSwipe(false) 关闭滑动。
 */
public class SwipeListLayout extends FrameLayout {

	private final ViewDragHelper mDragHelper;
	private boolean canSwipe = true;

	public SwipeListLayout(Context context) {
		this(context, null);
	}

	public SwipeListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the last child can be grabbed, and only when another child lies beneath it.
				return canSwipe && getChildCount() > 1 && child == getChildAt(getChildCount() - 1);
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return menuWidth();
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Keeps the item between minus the menu width (open) and 0 (closed), so it never
				// moves right. With a 120px menu, a drag to -200 stops at -120.
				return Math.max(-menuWidth(), Math.min(0, left));
			}

			@Override
			public void onViewCaptured(View capturedChild, int activePointerId) {
				// Stops a scrolling parent from taking over the gesture once the drag has begun.
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onViewReleased(View child, float xvel, float yvel) {
				// The choice is made by position, not fling speed. With a 120px menu, left -61
				// opens and -60 closes.
				boolean open = child.getLeft() < -menuWidth() / 2;
				mDragHelper.settleCapturedViewAt(open ? -menuWidth() : 0, child.getTop());
				ViewCompat.postInvalidateOnAnimation(SwipeListLayout.this);
			}
		});
	}

	private int menuWidth() {
		return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
	}

	public void setCanSwipe(boolean canSwipe) {
		this.canSwipe = canSwipe;
		if (!canSwipe) {
			// A new layout pass puts the children back at their laid-out positions, closing an
			// open item.
			requestLayout();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canSwipe && mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canSwipe) {
			return super.onTouchEvent(event);
		}
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the helper receiving the rest of the gesture.
		return true;
	}

	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
}
