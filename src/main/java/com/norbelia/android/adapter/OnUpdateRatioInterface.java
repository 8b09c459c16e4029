/*
 * Callback that receives an updated float ratio.
 */
package com.norbelia.android.adapter;

public interface OnUpdateRatioInterface {
    public void onUpdate(float ratio);
}
