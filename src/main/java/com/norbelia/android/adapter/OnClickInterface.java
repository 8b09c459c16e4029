/*
 * Callback for a click on a view, reporting the row position it belongs to.
 */
package com.norbelia.android.adapter;

import android.view.View;

public interface OnClickInterface {
    public void onClick(View v, int position);
}
