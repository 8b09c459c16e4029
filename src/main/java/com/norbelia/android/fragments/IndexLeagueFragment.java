/*
 * Shows a paged list of public leagues with pull-to-refresh, growing the list 20 items at a time
 * as the user nears the bottom. onAttach builds a FadingActionBarHelper, and onCreateView then
 * uses that helper to create the whole view, so attach must succeed first. Every request goes from
 * loadDataNet to getData, and the reply comes back on DataHandler, which clears the loading state
 * and passes the JSON to processingData to replace or extend info and refresh the adapter. The
 * scroll listener, the refresh callback and the handler share the flags isloading, isFoot and
 * hasData: a scroll-triggered load waits while a request is pending, and paging stops after a
 * short page. Header scroll ratios are passed up to the parent through OnUpdateRatioInterface.
 */
package com.norbelia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.norbelia.android.R;
import com.norbelia.android.adapter.LeagueItemAdapter;
import com.norbelia.android.adapter.OnUpdateRatioInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.LeagueAllInfo;
import com.norbelia.android.domain.LeagueInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.LeagueDetail;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import java.lang.ref.WeakReference;

/**
 * 首页:联赛
 */
public class IndexLeagueFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /**
     * Leagues shown so far. A first-page reply replaces the object and a next-page reply appends
     * to its list. It stays null until the first reply arrives.
     */
    private LeagueAllInfo info;

    /**
     * Stays true until the first time the page becomes visible and the initial load is posted.
     */
    private boolean firstLoad = true;

    /**
     * 处理进行中事件标识
     */
    private boolean isloading = true;

    /**
     * 底部是否往上拉标识
     */
    private boolean isFoot = false;

    /**
     * 是否还有更多标识
     */
    private boolean hasData = true;

    /**
     * Created by toAdapter on the first reply; later replies only pass it new data.
     */
    private LeagueItemAdapter leagueItemAdapter;
    /**
     * Supplied by newInstance; it is registered only between onResume and onPause.
     */
    private EventBus mEventBus;

    private ListView listView;

    /**
     * Built in onAttach only when the context is an AppCompatActivity; onCreateView and
     * setScrollTop call it without a null check.
     */
    private FadingActionBarHelper mFadingHelper;

    /**
     * {@link Fragment}布局
     */
    private View rootView;
    private View head_empty_view;

    private LinearLayout empty_ll;

    /**
     * Parent callback that receives the header scroll ratio.
     */
    private OnUpdateRatioInterface mOnUpdateRatioInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the shared bus and ratio callback directly on the new instance rather than through an
     * arguments Bundle.
     */
    public static IndexLeagueFragment newInstance(EventBus mEventBus, OnUpdateRatioInterface mOnUpdateRatioInterface) {
        IndexLeagueFragment fragment = new IndexLeagueFragment();
        fragment.mEventBus = mEventBus;
        fragment.mOnUpdateRatioInterface = mOnUpdateRatioInterface;
        return fragment;
    }

    /**
     * 下拉刷新布局
     */
    private SwipeRefreshLayout mPullToRefreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppCompatActivity currentActivity = null;
        if (context instanceof AppCompatActivity) {
            currentActivity = (AppCompatActivity) context;
        }
        if (currentActivity != null) {
            // The empty header layout sits above the list content, with parallax turned off.
            mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                    .actionBarBackground(R.drawable.base_color_d)
                    .headerLayout(R.layout.index_main_empty_head)
                    .contentLayout(R.layout.fragment_index_league).parallax(false).headerUpper(true)
                    .setContext(getActivity());
            mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 32));
            // Field initializers run at construction, so mScrollListener is already set when it is
            // handed to the helper here.
            mFadingHelper.setScrollListener(mScrollListener);
        }
    }

    /**
     * listview滑动更新监听
     */
    private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {

        @Override
        public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
            // Paging starts only once at least 20 items are loaded and the last visible row is
            // within one of the end. For example, with 20 items, first visible 12 and 7 visible,
            // 19 >= 19 triggers a load.
            if (totalItemCount >= 20) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    if (hasData) {
                        if (isloading == false) {
                            isloading = true;
                            isFoot = true;
                            // The start time of the last loaded league is the cursor for the next
                            // page. With no data it falls back to 0, which loadDataNet treats as a
                            // first-page request and which resets hasData.
                            if (info != null && info.getValue() != null && info.getValue().size() > 0) {
                                loadDataNet(info.getValue().get(info.getValue().size() - 1).getStartTime());
                            } else {
                                loadDataNet(0);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollViewScrollEnd(boolean needResetTranslation) {
        }

        @Override
        public void onScroll(float ratio) {
            updateHeaderViews(ratio);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * 列表滚动到底部时加载更多
     */
    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Applies the same paging rule as the helper's listener, folded into a single
            // condition.
            if (totalItemCount >= 20 && firstVisibleItem + visibleItemCount >= totalItemCount - 1 && hasData
                    && !isloading) {
                isloading = true;
                isFoot = true;
                if (info != null && info.getValue() != null && info.getValue().size() > 0) {
                    loadDataNet(info.getValue().get(info.getValue().size() - 1).getStartTime());
                } else {
                    loadDataNet(0);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * 更新控件
     */
    private void updateHeaderViews(float ratio) {
        Logger.d(TAG, "ratio : " + ratio);
        // The ratio is forwarded only after onCreateView has found the header view and a parent
        // callback exists.
        if (head_empty_view != null && mOnUpdateRatioInterface != null) {
            mOnUpdateRatioInterface.onUpdate(ratio);
        }
    }

    /**
     * 回到顶部
     */
    public void setScrollTop() {
        Logger.d(TAG, "setScrollTop..............");
        // Depends on mFadingHelper, so this works only after onAttach with an AppCompatActivity.
        mFadingHelper.addParallaxEffect(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper inflates both the header and content layouts, so the ids below are looked up
        // in its view.
        rootView = mFadingHelper.createView(inflater);
        head_empty_view = rootView.findViewById(R.id.head_empty_view);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        // The spinner runs from 64dp down to 64dp plus 100px, so it appears below the 64dp header.
        mPullToRefreshLayout.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 64),
                StringUtils.dip2px(getActivity(), 64) + 100);
        empty_ll = (LinearLayout) rootView.findViewById(R.id.empty_ll);
        ((MyImageView) rootView.findViewById(R.id.empty_image)).setImageResource(R.drawable.ic_no_data_league);
        ((TextView) rootView.findViewById(R.id.empty_text)).setText("暂无联赛");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared log tag so log lines from here carry this class's name.
        TAG = IndexLeagueFragment.class.getSimpleName();
        if (mEventBus != null) {
            // Paired with unregister in onPause, so bus events reach this fragment only while it
            // is resumed.
            mEventBus.register(this);
        }
        if (mPullToRefreshLayout != null) {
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

    /**
     * 处理数据通过Gson转换
     */
    private void processingData(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "str:" + str);
        Gson mGson = new Gson();
        // isFoot marks a next-page reply, whose leagues are appended to info. A page shorter than
        // 20 (for example 7 items) or a missing list means there is no more, so hasData goes false
        // and scroll paging stops.
        if (isFoot) {
            isFoot = false;
            LeagueAllInfo infoNew = mGson.fromJson(str, LeagueAllInfo.class);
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
            // A first-page reply replaces info entirely, which also drops any pages appended
            // before.
            info = mGson.fromJson(str, LeagueAllInfo.class);
            // A replacing reply with no value list is shown as empty and ends paging.
            if (info.getValue() == null || info.getValue().size() < 20) {
                hasData = false;
            }
        }
        // The adapter is created on the first reply only. The empty view's visibility is set on
        // every reply.
        if (leagueItemAdapter == null) {
            toAdapter();
        } else {
            // The list is refreshed from info after both kinds of reply, since appended items live
            // in the same list.
            leagueItemAdapter.setData(info.getValue());
            empty_ll.setVisibility(info.getValue() == null || info.getValue().size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.d(TAG, "isVisibleToUser:" + isVisibleToUser);
        // The first time the page becomes visible, the initial load is posted 100 ms later with
        // the spinner showing; firstLoad is cleared inside that posted task.
        if (isVisibleToUser && firstLoad) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(true);
                    loadDataNet(0);
                    firstLoad = false;
                }
            }, 100);
        }
        // Hiding the page stops the spinner, even if a request is still pending.
        if (!isVisibleToUser && mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }
        if (isVisibleToUser) {
            TAG = IndexLeagueFragment.class.getSimpleName();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * While the event asks the list to keep the touch stream, pull-to-refresh is disabled so the
     * gesture is not taken as a refresh.
     */
    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        listView.requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());
        mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
    }

    /**
     * 加载数据网络请求参数
     */
    private void loadDataNet(long startTime) {
        String params;
        // 0 asks for the first page and resets hasData. Any other value is sent as a cursor; for
        // example, startTime 1500 gives "startTime":1500,"maxResults":20.
        if (startTime == 0) {
            params = "\"maxResults\":20";
            hasData = true;
        } else {
            params = "\"startTime\":" + startTime + "," + "\"maxResults\":20";
        }
        // The reply arrives on myHandler, which checks the method name before parsing.
        getData(myHandler, "listPublicLeagues", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * 绑定列表适配器
     */
    private void toAdapter() {
        // Built from the first reply's list, which may be null or empty; the empty view is set
        // below.
        leagueItemAdapter = new LeagueItemAdapter(getActivity(), info.getValue(), mApplication);
        listView.setAdapter(leagueItemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LeagueDetail.class);
                // Position is reduced by one before indexing info, so list row 1 opens the first
                // league.
                intent.putExtra("leagueId", info.getValue().get(position - 1).getId());
                intent.putExtra("leagueName", info.getValue().get(position - 1).getName());
                getActivity().startActivity(intent);
            }
        });
        if (info.getValue() == null || info.getValue().size() == 0) {
            empty_ll.setVisibility(View.VISIBLE);
        } else {
            empty_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds two items with ids 0 and 1; selection is left to the base class.
        menu.add(0, 0, 0, "1");
        menu.add(0, 1, 0, "2");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /*
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Refresh always reloads the first page, even while another request is pending, and sets
        // isloading so scroll paging waits for it.
        isloading = true;
        loadDataNet(0);
    }

    private final DataHandler myHandler = new DataHandler(this);

    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep it reachable;
     * once the reference is cleared the message is dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<IndexLeagueFragment> mFragment;

        public DataHandler(IndexLeagueFragment fragment) {
            mFragment = new WeakReference<IndexLeagueFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            IndexLeagueFragment fragment = mFragment.get();
            if (fragment != null) {
                // Every reply, whatever its code, stops the spinner and releases isloading, so
                // after a failed page the user can scroll again to retry.
                if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                fragment.isloading = false;
                switch (msg.what) {
                    // Only code 1 for the listPublicLeagues method is parsed; any other reply just
                    // ends the loading state.
                    case 1:
                        if (fragment.getMethod().equals("listPublicLeagues")) {
                            fragment.processingData(fragment.getResultStr());
                        }
                        break;
                    default:
                        break;
                }
                // Cleared after processing, so the next reply is treated as a first page unless a
                // scroll sets the flag again.
                fragment.isFoot = false;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Util.isFastDoubleClick filters out quick repeat taps before the id switch.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }
}
