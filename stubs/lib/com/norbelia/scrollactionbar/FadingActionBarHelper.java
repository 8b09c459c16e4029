// Small replacement for the maker's scrollactionbar module, which is absent here: the header sits
// above the content (its @android:id/list, else a ScrollView around it), which scrolls under it;
// the scroll is reported as a 0..1 ratio, and after initActionBar the action bar's background
// fades in with it.
package com.norbelia.scrollactionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.norbelia.android.R;

public class FadingActionBarHelper {
    private Context context;
    private int actionBarBackgroundRes;
    private int headerRes;
    private int contentRes;
    private int customizeHeight;
    private boolean actionBarFade = true;
    private float ratio;
    private int scrolled = -1;
    private boolean atEnd;
    private Drawable actionBarDrawable;
    private OnListViewScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private ScrollView scrollView;

    public FadingActionBarHelper actionBarBackground(int drawableRes) {
        actionBarBackgroundRes = drawableRes;
        return this;
    }

    public FadingActionBarHelper headerLayout(int layoutRes) {
        headerRes = layoutRes;
        return this;
    }

    public FadingActionBarHelper contentLayout(int layoutRes) {
        contentRes = layoutRes;
        return this;
    }

    /** No parallax here: the header stays put while the content scrolls under it. */
    public FadingActionBarHelper parallax(boolean parallax) {
        return this;
    }

    /** The header always sits above the content here. */
    public FadingActionBarHelper headerUpper(boolean headerUpper) {
        return this;
    }

    public FadingActionBarHelper setContext(Context context) {
        this.context = context;
        return this;
    }

    /** No parallax here, so there is nothing to switch off. */
    public void setCanParallaxEffect(boolean canParallax) {
    }

    public void setCustomizeHeight(int height) {
        customizeHeight = height;
    }

    public void setScrollListener(OnListViewScrollListener listener) {
        scrollListener = listener;
    }

    public void initActionBar(AppCompatActivity activity) {
        actionBarDrawable = ContextCompat.getDrawable(activity, actionBarBackgroundRes).mutate();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(actionBarDrawable);
        }
        setAlpha();
    }

    /** true: the background fades in with the scroll; false: it is shown in full. */
    public void setActionBarFade(boolean fade) {
        actionBarFade = fade;
        setAlpha();
    }

    public View createView(LayoutInflater inflater) {
        FrameLayout root = new FrameLayout(context);
        View content = inflater.inflate(contentRes, root, false);
        View scrolling = content;
        final View spacer = new View(context);
        View list = content.findViewById(android.R.id.list);
        if (list instanceof ListView) {
            listView = (ListView) list;
            spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            listView.addHeaderView(spacer, null, false);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollListener != null) {
                        scrollListener.onScrollStateChanged(view, scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (scrollListener != null) {
                        scrollListener.onListViewScroll(view, first, visible, total);
                    }
                    View top = view.getChildAt(0);
                    report(top == null ? 0 : first == 0 ? -top.getTop() : Integer.MAX_VALUE);
                }
            });
        } else {
            scrollView = new ScrollView(context);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(spacer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            column.addView(content);
            scrollView.addView(column);
            scrolling = scrollView;
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                    report(y);
                    boolean end = !v.canScrollVertically(1);
                    if (end != atEnd && scrollListener != null) {
                        scrollListener.onScrollViewScrollEnd(end);
                    }
                    atEnd = end;
                }
            });
        }
        // A content layout may hold its own SwipeRefreshLayout (id swip); otherwise one wraps it.
        View ownSwipe = content.findViewById(R.id.swip);
        if (ownSwipe instanceof SwipeRefreshLayout) {
            swipeRefreshLayout = (SwipeRefreshLayout) ownSwipe;
            root.addView(scrolling);
        } else {
            swipeRefreshLayout = new SwipeRefreshLayout(context);
            swipeRefreshLayout.setId(R.id.swip);
            swipeRefreshLayout.addView(scrolling);
            swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                    return (listView != null ? listView : scrollView).canScrollVertically(-1);
                }
            });
            root.addView(swipeRefreshLayout);
        }
        View header = inflater.inflate(headerRes, root, false);
        root.addView(header);
        // The content starts below the header: the spacer keeps the header's tallest height.
        header.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                final ViewGroup.LayoutParams params = spacer.getLayoutParams();
                if (b - t > params.height) {
                    params.height = b - t;
                    spacer.post(new Runnable() {
                        @Override
                        public void run() {
                            spacer.setLayoutParams(params);
                        }
                    });
                }
            }
        });
        return root;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public ListView getListView() {
        return listView;
    }

    /** Scrolls the content to y (0: the top); the content's scroll listener reports the ratio. */
    public void addParallaxEffect(int y) {
        if (listView != null) {
            // A list already there (as last reported) is left alone: a new selection lays it out again.
            if (y != scrolled) {
                listView.setSelectionFromTop(0, -y);
            }
        } else if (scrollView != null) {
            scrollView.scrollTo(0, y);
        }
    }

    /** true scrolls the content back to the top. */
    public void setScrollViewScroll(boolean toTop) {
        if (toTop) {
            addParallaxEffect(0);
        }
    }

    /** Reports only a change: a list calls its scroll listener on every layout. */
    private void report(int scrolled) {
        if (scrolled == this.scrolled) {
            return;
        }
        this.scrolled = scrolled;
        ratio = Math.max(0f, Math.min(1f, scrolled / (float) Math.max(1, customizeHeight)));
        setAlpha();
        if (scrollListener != null) {
            scrollListener.onScroll(ratio);
        }
    }

    private void setAlpha() {
        if (actionBarDrawable != null) {
            actionBarDrawable.setAlpha(actionBarFade ? Math.round(255 * ratio) : 255);
        }
    }
}
