/*
 * Callback reporting that an item moved from one position to another.
 */
package com.norbelia.android.widget.recyclerview.helper;

public interface OnItemMoveListener {

  /**
   * Item数据交换
   */
  void onItemMove(int fromPosition, int toPosition);
}
