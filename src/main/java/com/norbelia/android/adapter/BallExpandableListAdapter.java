package com.norbelia.android.adapter;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

/**
 * Base of the expandable list adapters; subclasses set context in their constructors.
 */
public abstract class BallExpandableListAdapter extends BaseExpandableListAdapter {
	protected Context context;
}
