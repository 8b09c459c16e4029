/*
 * Shows a paged list of leagues, optionally for one target user, fetched through the base
 * fragment's getData call with the method name "listBallerLeagues". loadDataNet sends the request:
 * date 0 starts again from the first page, and a nonzero date asks for the page after that start
 * time. DataHandler receives each reply, clears the loading flags and passes the result string to
 * processingData. processingData either replaces info or appends to it, depending on isFoot, and
 * then updates the empty view and the adapter. A page holds 20 items, and any page shorter than
 * that ends paging. While the fragment is resumed, MainViewPagerEvent posts on the shared EventBus
 * switch touch interception and the swipe refresh on or off.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.norbelia.android.R;
import com.norbelia.android.adapter.LeagueItemAdapter;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.LeagueAllInfo;
import com.norbelia.android.domain.LeagueInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.LeagueDetail;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyLeagueFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * The handler is a static nested class that holds the fragment through a WeakReference, so
     * queued replies do not keep a discarded fragment alive.
     */
    private final DataHandler myHandler = new DataHandler(this);
    private ListView listView;
    private LeagueItemAdapter leagueItemAdapter;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private View rootView;
    private LeagueAllInfo info;
    private boolean firstLoad = true;
    /**
     * Starts true, so the scroll listener cannot ask for a next page before the first reply
     * arrives; DataHandler sets it to false on every message.
     */
    private boolean isloading = true;// 是否加载中
    /**
     * Marks the pending request as a next-page request, so processingData appends the reply
     * instead of replacing info.
     */
    private boolean isFoot = false;// 是否滚动到底部
    /**
     * Cleared once a page comes back with fewer than 20 items or with no list; set again by every
     * reload from date 0.
     */
    private boolean hasData = true;// 是否还有更多数据

    private EventBus mEventBus;
    private LinearLayout empty_ll;
    private String targetUserId = null;
    private boolean canEdited = false;
    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // 滚动到底部
            if (totalItemCount >= 20 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                if (hasData && !isloading) {
                    isloading = true;
                    isFoot = true;
                    // The start time of the last loaded item is the cursor for the next page; with
                    // nothing loaded this falls back to a full reload from date 0.
                    if (info != null && info.getValue() != null && info.getValue().size() > 0) {
                        loadDataNet(info.getValue().get(info.getValue().size() - 1).getStartTime());
                    } else {
                        loadDataNet(0);
                    }

                }
            }
        }
    };

    public MyLeagueFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The arguments are stored straight into fields; mEventBus may be null, in which case onResume
     * and onPause skip registration.
     */
    public static MyLeagueFragment newInstance(String targetUserId, boolean canEdited, EventBus mEventBus) {
        MyLeagueFragment fragment = new MyLeagueFragment();
        fragment.mEventBus = mEventBus;
        fragment.canEdited = canEdited;
        fragment.targetUserId = targetUserId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_index_league, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setOnScrollListener(ScrollLis);
        // The adapter outlives a recreated view, so it is bound again to the new ListView; it
        // exists only after a reply has set info.
        if (leagueItemAdapter != null) {
            toAdapter();
        }


        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);

        empty_ll = (LinearLayout) rootView.findViewById(R.id.empty_ll);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each time the view is created, a first-page load starts.
        loadDataNet(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        TAG = MyLeagueFragment.class.getSimpleName();
        if (mEventBus != null) {
            // Registration here is paired with unregistration in onPause, so events arrive only
            // while the fragment is resumed.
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
     * 处理数据
     */
    private void processingData(String json) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "str:" + json);
        Gson gson = new Gson();
        // This is the next-page path: the new items are appended to the list already in info,
        // which an earlier first-page reply must have set.
        if (isFoot) {
            isFoot = false;
            LeagueAllInfo infoNew = gson.fromJson(json, LeagueAllInfo.class);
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
            // This is the first-page path: info is replaced, and a short or missing list means
            // there is nothing more to page.
            info = gson.fromJson(json, LeagueAllInfo.class);
            if (info.getValue() == null || info.getValue().size() < 20) {
                hasData = false;
            }
        }

        // The empty view shows when the merged list is null or empty.
        if (info.getValue() == null || info.getValue().size() == 0) {
            empty_ll.setVisibility(View.VISIBLE);
        } else {
            empty_ll.setVisibility(View.GONE);
        }
        // The first reply creates the adapter and binds the click handler; later replies only hand
        // the current list to setData.
        if (leagueItemAdapter == null) {
            toAdapter();
        } else {
            leagueItemAdapter.setData(info.getValue() != null ? info.getValue() : new ArrayList<LeagueInfo>());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.d(TAG, "isVisibleToUser:" + isVisibleToUser);
        // The first time the page becomes visible, a spinner and a reload run after 100 ms. The
        // runnable returns early if the view or activity is not there yet, and firstLoad is only
        // cleared once the runnable has actually loaded.
        if (isVisibleToUser && firstLoad) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPullToRefreshLayout == null || getActivity() == null) {
                        return;
                    }
                    mPullToRefreshLayout.setRefreshing(true);
                    loadDataNet(0);
                    firstLoad = false;
                }
            }, 100);
        }
        // Hiding the page stops the spinner.
        if (!isVisibleToUser) {
            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.setRefreshing(false);
            }
        }
        if (isVisibleToUser) {
            TAG = MyLeagueFragment.class.getSimpleName();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }


    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        // When the event asks the list to keep touches, its parent may not intercept them and
        // swipe refresh is disabled; otherwise both are allowed again.
        listView.requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());
        mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
    }

    /**
     * 加载网络数据
     */
    private void loadDataNet(long date) {
        // The params are bare JSON members without braces, handed to DataParamsUtil.params. For
        // example, targetUserId "u1" with date 1500 gives
        // "targetUserId":"u1","startTime":1500,"maxResults":20.
        String user = "";
        if (!StringUtils.isEmpty(targetUserId)) {
            user = "\"targetUserId\":\"" + targetUserId + "\",";
        }
        String params = "";
        // A zero date resets paging so that a reload can page again after an earlier short page.
        if (date == 0) {
            hasData = true;
            isFoot = false;
            mPullToRefreshLayout.setRefreshing(true);
            params = user + "\"maxResults\":20";
        } else {

            params = user + "\"startTime\":" + date + ",\"maxResults\":20";
        }
        getData(myHandler, "listBallerLeagues", DataParamsUtil.params(getActivity(), params));
    }

    private void toAdapter() {
        // info must be non-null here, since the adapter is built over its list, or over an empty
        // list when the reply had none.
        leagueItemAdapter = new LeagueItemAdapter(getActivity(), info.getValue() != null ? info.getValue() : new ArrayList<LeagueInfo>(), mApplication);
        listView.setAdapter(leagueItemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(), LeagueDetail.class);
                // The clicked item is read from info by position, which matches the rows because
                // the adapter is given the same list.
                intent.putExtra("leagueId", info.getValue().get(position).getId());
                intent.putExtra("leagueName", info.getValue().get(position).getName());
                intent.putExtra("canEdited", canEdited);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Two context menu items with ids 0 and 1 are added; handling a selection is left to the
        // superclass.
        menu.add(0, 0, 0, "1");
        menu.add(0, 1, 0, "2");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from the first page.
        loadDataNet(0);
    }

    @Override
    public void onClick(View v) {
        // Clicks that follow each other too quickly are ignored.
        if (!Util.isFastDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.competition_header_all:
                    ToastUtils.showToast("显示全部");
                    break;
            }
        }
    }

    private static class DataHandler extends Handler {
        private final WeakReference<MyLeagueFragment> mFragment;

        public DataHandler(MyLeagueFragment fragment) {

            mFragment = new WeakReference<MyLeagueFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            MyLeagueFragment fragment = mFragment.get();
            if (fragment != null) {
                // Every message stops the spinner and clears isloading, but only what == 1 for
                // "listBallerLeagues" is parsed.
                if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                fragment.isloading = false;
                switch (msg.what) {
                    case 1:
                        if (fragment.getMethod().equals("listBallerLeagues")) {
                            fragment.processingData(fragment.getResultStr());
                        }
                        break;
                }
            }
        }
    }
}
