/*
 * Shows a list of competitions that the user can switch between pending and not pending, refresh
 * by pulling down, and extend by scrolling near the end. Loading starts the first time the
 * fragment becomes visible. loadDataNet sends a "loadGames" request through getData with
 * myHandler, and DataHandler passes the result string to processingData, which either replaces
 * info or appends a page to it and then feeds the adapter. The flags isloading, isFoot and hasData
 * are shared by the scroll listener, the handler and processingData so that only one load-more
 * request runs at a time and paging stops after a short page. Header scroll ratios go to the
 * OnUpdateRatioInterface callback.
 */
package com.norbelia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.norbelia.android.R;
import com.norbelia.android.adapter.CompetitionHomeMainAdapter;
import com.norbelia.android.adapter.OnUpdateRatioInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CompetitionInfo;
import com.norbelia.android.domain.CompetitionMain;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.CompetitionAll;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.android.widget.MyListview;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import java.lang.ref.WeakReference;

/**
 * 比赛首页
 */
public class IndexCompetitionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {


    /**
     * parallax
     */
    private FadingActionBarHelper mFadingHelper;

    /**
     * Holds the list shown by the adapter: replaced on a first-page response, grown in place when
     * a further page arrives.
     */
    private CompetitionInfo info;

    /**
     * Cleared only inside the delayed Runnable posted by setUserVisibleHint, so the automatic
     * first load is scheduled from the first visible call.
     */
    private boolean firstLoad = true;

    private View head_empty_view;

    private LinearLayout empty_ll;

    private OnUpdateRatioInterface mOnUpdateRatioInterface;

    private EventBus mEventBus;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Assigns the shared bus and ratio callback straight to the new instance's fields; onResume
     * and updateHeaderViews check them for null before use.
     */
    public static IndexCompetitionFragment newInstance(EventBus mEventBus, OnUpdateRatioInterface mOnUpdateRatioInterface) {
        IndexCompetitionFragment fragment = new IndexCompetitionFragment();
        fragment.mEventBus = mEventBus;
        fragment.mOnUpdateRatioInterface = mOnUpdateRatioInterface;
        return fragment;
    }

    /**
     * parallax
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppCompatActivity activity = null;
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }

        // The fading header helper is built only when the context is an AppCompatActivity;
        // onCreateView and setScrollTop use mFadingHelper afterwards.
        if (null != activity) {
            mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                    .actionBarBackground(R.drawable.base_color_d)
                    .headerLayout(R.layout.index_main_empty_head)
                    .contentLayout(R.layout.fragment_index_competition).parallax(false).headerUpper(true).setContext(getActivity());

            // Converts 32 dp to pixels for the helper's custom height, so the result scales with
            // screen density.
            mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 32));
            mFadingHelper.setScrollListener(mScrollListener);
        }
    }

    /**
     * parallax fadingListener
     */
    private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(float ratio) {
            // Forwards the header fade ratio reported by the helper to the parent through
            // updateHeaderViews.
            updateHeaderViews(ratio);
        }

        @Override
        public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
            //上啦加载
            if (totalItemCount >= 20 && (firstVisibleItem
                    + visibleItemCount >= totalItemCount - 1) && hasData && !isloading) {
                // Sets isloading first so further scroll callbacks are ignored until DataHandler
                // clears it. Example: 20 rows, first visible 15, 5 visible gives 20 >= 19 and
                // triggers a load.
                isloading = true;
                isFoot = true;
                // The next page starts from the day of the last loaded item; with no items it
                // falls back to date 0, which builds first-page parameters but is still appended
                // because isFoot is set.
                if (info != null && info.getValue() != null && info.getValue().size() > 0) {
                    loadDataNet(((CompetitionMain) info.getValue().get(info.getValue().size() - 1)).getDay(), isPending);
                } else {
                    loadDataNet(0, isPending);
                }
            }
        }

        @Override
        public void onScrollViewScrollEnd(boolean isScrollEnd) {
        }

    };

    private void updateHeaderViews(float ratio) {
        Logger.d(TAG, "ratio : " + ratio);
        // head_empty_view is only set in onCreateView, so ratios that arrive before the view
        // exists are logged and dropped.
        if (head_empty_view != null && mOnUpdateRatioInterface != null) {
            mOnUpdateRatioInterface.onUpdate(ratio);
        }
    }

    /**
     * parallax
     */
    public void setScrollTop() {
        Logger.d(TAG, "setScrollTop..............");
        mFadingHelper.addParallaxEffect(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper inflates the header and content layouts together; the list, refresh layout
        // and tab views below are looked up in that combined view.
        rootView = mFadingHelper.createView(inflater);

        listView = (MyListview) rootView.findViewById(android.R.id.list);
        listView.setEventBus(mEventBus);

        head_empty_view = rootView.findViewById(R.id.head_empty_view);

        // Must run after listView is found, because initHeadView adds its header to it, and before
        // toAdapter sets the adapter.
        initHeadView();

        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        // Places the refresh spinner below a 64 dp offset, with its end position 100 pixels lower
        // than its start.
        mPullToRefreshLayout.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 64), StringUtils.dip2px(getActivity(), 64) + 100);

        status_pending_no = (TextView) rootView.findViewById(R.id.status_pending_no);
        status_pending_no.setOnClickListener(this);
        status_pending_yes = (TextView) rootView.findViewById(R.id.status_pending_yes);
        status_pending_yes.setOnClickListener(this);

        empty_ll = (LinearLayout) rootView.findViewById(R.id.empty_ll);
        ((MyImageView) rootView.findViewById(R.id.empty_image)).setImageResource(R.drawable.ic_no_data_competition);
        ((TextView) rootView.findViewById(R.id.empty_text)).setText("暂无比赛");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        TAG = IndexCompetitionFragment.class.getSimpleName();

        if (mEventBus != null) {
            // Registration lasts from onResume to onPause, so MainViewPagerEvent posts reach this
            // fragment only while it is resumed.
            mEventBus.register(this);
        }

        if (mPullToRefreshLayout != null) {
            // Re-enables pull-to-refresh in case a MainViewPagerEvent turned it off before the
            // pause.
            mPullToRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    private View lvHeader;

    private TextView status_pending_yes;
    private TextView status_pending_no;
    /**
     * Current tab filter; loadDataNet stores the value it is given here, so refreshes and later
     * pages keep the last chosen tab.
     */
    private boolean isPending = false;

    private void initHeadView() {
        lvHeader = View.inflate(getActivity(), R.layout.item_competition_header, null);

        TextView competition_header_name = (TextView) lvHeader.findViewById(R.id.competition_header_name);
        TextView competition_header_all = (TextView) lvHeader.findViewById(R.id.competition_header_all);
        competition_header_name.setText("比赛");
        competition_header_all.setOnClickListener(this);

        listView.addHeaderView(lvHeader);
    }

    /**
     * Marks the response expected next as an appended page; set by the scroll listener and cleared
     * after DataHandler processes a message.
     */
    private boolean isFoot = false;

    /**
     * 处理数据
     */
    private void processingData(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "str:" + str);
        Gson gson = new Gson();

        // Appended pages are copied one by one onto info; a page shorter than 20 or with no value
        // list ends paging.
        if (isFoot) {
            isFoot = false;

            CompetitionInfo infoNew = gson.fromJson(str, CompetitionInfo.class);

            if (infoNew.getValue() != null) {
                for (int i = 0; i < infoNew.getValue().size(); i++) {
                    info.getValue().add(infoNew.getValue().get(i));
                }
                if (infoNew.getValue().size() < 20) {
                    hasData = false;
                }
            } else {
                hasData = false;
            }
        } else {
            CompetitionInfo infoNew = gson.fromJson(str, CompetitionInfo.class);
            // A positive code is treated as a server error. The message is shown and the previous
            // info and adapter contents are kept.
            if (infoNew.getCode() > 0) {
                toast(infoNew.getMemo());
                return;
            } else {
                info = infoNew;
                // Pages are 20 rows, so a full first page of 20 keeps paging enabled while 13 rows
                // turns it off.
                hasData = info.getValue().size() >= 20;
            }
        }

        // The adapter is created on the first successful response and later receives the updated
        // info through setData.
        if (competitionHomeMainAdapter == null) {
            toAdapter();
        } else {
            competitionHomeMainAdapter.setData(info);
        }

        // Shows the empty layout with its no-competitions text and image whenever the resulting
        // list has no items.
        if (info.getValue().size() == 0) {
            empty_ll.setVisibility(View.VISIBLE);
        } else {
            empty_ll.setVisibility(View.GONE);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.d(TAG, "isVisibleToUser:" + isVisibleToUser);

        if (isVisibleToUser && firstLoad) {
            // Posts to the calling thread's looper with a 100 ms delay before showing the spinner
            // and loading the first page for the current tab.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(true);
                    loadDataNet(0, isPending);

                    firstLoad = false;
                }
            }, 100);
        }

        // Hiding the fragment stops the refresh spinner without cancelling any request already
        // sent.
        if (!isVisibleToUser) {
            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.setRefreshing(false);
            }
        }

        if (isVisibleToUser) {
            TAG = IndexCompetitionFragment.class.getSimpleName();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 适配
     */
    private CompetitionHomeMainAdapter competitionHomeMainAdapter;

    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        // While the event asks to keep touch events, the list keeps them from its parents and
        // pull-to-refresh is off; a false flag restores both.
        listView.requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());
        mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
    }

    private void loadDataNet(long date, boolean isPending) {
        // Stored before the request so changeStatusText and later loads read the new filter.
        this.isPending = isPending;

        String params;

        // Date 0 means a first page: the spinner is shown and no startDate is sent. For example,
        // false and 0 give "\"isPending\":false,\"maxRowCount\":20,\"maxResults\":20".
        if (date == 0) {
            mPullToRefreshLayout.setRefreshing(true);
            params = "\"isPending\":" + isPending + ",\"maxRowCount\":20,\"maxResults\":20";
        } else {
            params = "\"startDate\":" + date + ",\"isPending\":" + isPending + ",\"maxRowCount\":20,\"maxResults\":20";
        }

        // The reply comes back on myHandler; DataHandler only parses it when the method recorded
        // for it is "loadGames".
        getData(myHandler, "loadGames", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Starts true so no load-more request can fire before the first response clears it.
     */
    private boolean isloading = true;

    /**
     * Set from the size of each response; load-more runs only while this is true.
     */
    private boolean hasData = true;

    private void toAdapter() {
        competitionHomeMainAdapter = new CompetitionHomeMainAdapter(getActivity(), info, mApplication);
        listView.setAdapter(competitionHomeMainAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the first page for the tab already selected.
        loadDataNet(0, isPending);
    }

    @Override
    public void onClick(View v) {
        // Clicks that Util.isFastDoubleClick reports as repeated are ignored.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.status_pending_yes:
                tabToIndex(true);
                break;
            case R.id.status_pending_no:
                tabToIndex(false);
                break;
            case R.id.competition_header_all:
                Intent intent = new Intent(getActivity(), CompetitionAll.class);
                // Opens the full competition list with the same pending filter as the current tab.
                intent.putExtra("isPending", isPending);
                getActivity().startActivity(intent);
                break;
        }
    }

    public void tabToIndex(boolean pend) {
        // loadDataNet must run first because it updates isPending, which changeStatusText reads to
        // pick the highlighted tab.
        loadDataNet(0, pend);
        changeStatusText();
    }

    private void changeStatusText() {
        // The selected tab gets base_color and the other light_gray.
        if (isPending) {
            status_pending_no.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
            status_pending_yes.setTextColor(getActivity().getResources().getColor(R.color.base_color));
        } else {
            status_pending_no.setTextColor(getActivity().getResources().getColor(R.color.base_color));
            status_pending_yes.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
        }
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it reachable; a
     * message that arrives after it is gone is dropped.
     */
    private static class DataHandler extends Handler {

        private final WeakReference<IndexCompetitionFragment> mFragment;

        public DataHandler(IndexCompetitionFragment fragment) {
            mFragment = new WeakReference<IndexCompetitionFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            IndexCompetitionFragment fragment = mFragment.get();
            if (fragment != null) {
                // Every message, success or not, stops the spinner and clears isloading so paging
                // can be tried again.
                if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }

                fragment.isloading = false;

                switch (msg.what) {
                    case 1:
                        // Only what == 1 is parsed; other codes still reset the loading flags but
                        // leave the list unchanged.
                        if (fragment.getMethod().equals("loadGames")) {
                            fragment.processingData(fragment.getResultStr());
                        }
                        break;
                }
                // Cleared after processingData so the next response is treated as a first page
                // unless the scroll listener sets it again.
                fragment.isFoot = false;
            }
        }
    }

    private MyListview listView;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private final DataHandler myHandler = new DataHandler(this);

    /**
     * Applies the same load-more rule as mScrollListener.onListViewScroll, using the standard
     * AbsListView scroll callback.
     */
    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                                int visibleItemCount, int totalItemCount) {
            //上啦加载
            if (totalItemCount >= 20 && (firstVisibleItem
                    + visibleItemCount >= totalItemCount - 1) && hasData && !isloading) {
                isloading = true;
                isFoot = true;
                if (info != null && info.getValue() != null && info.getValue().size() > 0) {
                    loadDataNet(((CompetitionMain) info.getValue().get(info.getValue().size() - 1)).getDay(), isPending);
                } else {
                    loadDataNet(0, isPending);
                }
            }
        }
    };
}
