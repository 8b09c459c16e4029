// Small replacement for the sephiroth HListView library, which can't be had here: a horizontally
// scrolling row of all the adapter's item views, rebuilt when the adapter's data changes.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {
    private final Row items;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new Row(context);
        addView(items, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    private void fill() {
        items.removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getView(i, null, items));
        }
        // A list binds its rows (and so sets this adapter) while it measures them: a layout request
        // from there would start another pass, and so on. When a pass is due, mark the way up.
        // The row itself is marked too: its new cards are measured only if it is measured anew.
        if (getRootView().isLayoutRequested()) {
            for (View v = items; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                v.forceLayout();
            }
        } else {
            items.requestLayout();
        }
    }

    private static class Row extends LinearLayout {
        Row(Context context) {
            super(context);
        }

        void add(View child) {
            LayoutParams params = child.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) child.getLayoutParams() : generateDefaultLayoutParams();
            addViewInLayout(child, -1, params, true);
        }
    }
}
