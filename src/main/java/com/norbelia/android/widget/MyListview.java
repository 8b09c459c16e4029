/*
 * A ListView measured tall enough for all its rows, so a scrolling parent holds the whole list.
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.google.common.eventbus.EventBus;

/**
 * 按全部内容高度测量的 ListView（嵌在可滚动的父布局里时全部展开）。
 */
public class MyListview extends ListView {

	private EventBus mEventBus;

	public MyListview(Context context) {
		super(context);
	}

	public MyListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEventBus(EventBus eventBus) {
		mEventBus = eventBus;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is replaced by AT_MOST with a huge bound. The value is shifted
		// right by two because a measure spec keeps its top two bits for the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
