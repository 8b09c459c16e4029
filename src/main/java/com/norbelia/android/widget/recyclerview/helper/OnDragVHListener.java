/*
 * Callbacks an item receives when drag selection starts and when dragging ends.
 */
package com.norbelia.android.widget.recyclerview.helper;

public interface OnDragVHListener {

    /**
     * Item被选中时候回调
     */
    void onItemSelected();

    /**
     * 拖动结束
     */
    void onItemFinish();
}
