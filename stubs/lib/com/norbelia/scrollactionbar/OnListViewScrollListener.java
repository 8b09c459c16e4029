// Small replacement for the maker's scrollactionbar module, which is absent here: what
// FadingActionBarHelper reports as its content scrolls.
package com.norbelia.scrollactionbar;

import android.widget.AbsListView;

public interface OnListViewScrollListener {
    /** The content list's scroll state, as AbsListView.OnScrollListener reports it. */
    void onScrollStateChanged(AbsListView view, int scrollState);

    /** The content list's scroll, as AbsListView.OnScrollListener reports it. */
    void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /** 0 with the content at the top, rising to 1 once it has scrolled the customized height. */
    void onScroll(float ratio);

    /** The scroll view reached (true) or left (false) its bottom. */
    void onScrollViewScrollEnd(boolean isScrollEnd);
}
