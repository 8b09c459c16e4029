/*
 * Callback for a click in an expandable list, reporting group and child positions.
 */
package com.norbelia.android.adapter;

import android.view.View;

public interface OnExpandableClickInterface {
    public void onClick(View v, int groupPosition, int childPosition);
}
