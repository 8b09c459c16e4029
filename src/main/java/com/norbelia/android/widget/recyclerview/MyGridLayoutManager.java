/*
 * A GridLayoutManager that only forwards the context and span count to the base constructor and
 * adds no behaviour.
 */
package com.norbelia.android.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 球员、动作网格用的 GridLayoutManager。
 */
public class MyGridLayoutManager extends GridLayoutManager {

	public MyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
}
