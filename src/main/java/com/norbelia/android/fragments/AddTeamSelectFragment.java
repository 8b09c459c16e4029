/*
 * Shows the user's teams in a pull-to-refresh list, 20 per page, and adds a tapped team to the
 * league whose id newInstance stored. listTeams and addLeagueTeam requests go through getData with
 * DataHandler. On each reply the handler stops the spinner, clears isloading and routes the result
 * by method name. Team pages either replace the list on a refresh or are appended when the scroll
 * listener has set isFoot, and hasDataTeam stops paging once a short page arrives. A successful
 * add finishes the host activity.
 */
package com.norbelia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.adapter.LeagueDetailTeamItemAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

/**
 * 选择球队加入赛事
 */
public class AddTeamSelectFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private View rootView;
    private ListView listView;
    private SwipeRefreshLayout mPullToRefreshLayout;
    /**
     * Parsed listTeams reply. Click positions are looked up in its value list, and appended pages
     * are added to that list before it is handed to the adapter again.
     */
    private TeamInfo mTeamInfo;
    private LeagueDetailTeamItemAdapter teamItemAdapter;
    /**
     * League that the chosen team joins; it is set only by newInstance, so a fragment built any
     * other way sends 0.
     */
    private long leagueId = 0;
    /**
     * Starts true so scrolling cannot request a page before the first reply arrives; the handler
     * clears it on every message, and the scroll listener sets it again for each page request.
     */
    private boolean isloading = true;
    /**
     * Tells processingDataTeam that the next team reply is an extra page to append rather than a
     * fresh list.
     */
    private boolean isFoot = false;
    /**
     * Turns false once a page brings fewer than 20 teams, and until a refresh brings a full page
     * scrolling loads nothing more.
     */
    private boolean hasDataTeam = true;

    private final DataHandler myHandler = new DataHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static AddTeamSelectFragment newInstance(long leagueId) {
        AddTeamSelectFragment mAddTeamSelectFragment = new AddTeamSelectFragment();
        mAddTeamSelectFragment.leagueId = leagueId;
        return mAddTeamSelectFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_index_league, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setOnScrollListener(ScrollLis);
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested as soon as the view exists, with firstResult 0 so that it
        // replaces any existing list.
        loadDataNet(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.TAG = AddTeamSelectFragment.class.getSimpleName();
        if (mPullToRefreshLayout != null)
            mPullToRefreshLayout.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 球队列表数据
     *
     * @param str
     */
    private void processingDataTeam(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "team:" + str);
        Gson andGson = new Gson();
        // Example: pages of 20, 20 and 7 give 47 rows, and the page of 7 sets hasDataTeam to
        // false; a null page or a null list does the same.
        if (isFoot) {
            isFoot = false;
            TeamInfo infoNew = andGson.fromJson(str, TeamInfo.class);
            if (infoNew != null && infoNew.getValue() != null) {
                for (int i = 0; i < infoNew.getValue().size(); i++) {
                    mTeamInfo.getValue().add(infoNew.getValue().get(i));
                }
                if (infoNew.getValue().size() < 20) {
                    hasDataTeam = false;
                }
            } else {
                hasDataTeam = false;
            }
        } else {
            // A refresh replaces the whole list and re-enables paging only when a full page of 20
            // arrives.
            mTeamInfo = andGson.fromJson(str, TeamInfo.class);
            hasDataTeam = true;
            if (mTeamInfo == null || mTeamInfo.getValue() == null || mTeamInfo.getValue().size() < 20) {
                hasDataTeam = false;
            }
        }
        // toAdapterTeam is skipped when the reply could not be parsed, so the rows already shown
        // stay in place.
        if (mTeamInfo != null) {
            toAdapterTeam();
        }
    }

    /**
     * 添加球队结果
     *
     * @param str
     */
    private void processingDataTeamAdd(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "team:" + str);
        Gson andGson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        PostMessage<Integer> mPostMessage = andGson.fromJson(str, mType);

        // A server code above 0 is a failure shown through the memo; otherwise a success toast
        // appears and the host activity is finished if getActivity is not null.
        if (mPostMessage.getCode() > 0) {
            toast(mPostMessage.getMemo());
        } else {
            toast("添加球队成功");
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        // While a child view claims the touch, the list keeps its events and pull-to-refresh is
        // disabled; releasing the claim reverses both.
        listView.requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());
        mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
    }

    /**
     * 请求球队列表
     */
    public void loadDataNet(long firstResult) {
        // Only a first-page request shows the refresh spinner; page requests load without it.
        if (firstResult == 0) {
            mPullToRefreshLayout.setRefreshing(true);
        }
        // The parameters are JSON members without braces; for example, firstResult 40 gives
        // "firstResult":40,"maxResults":20, with 20 as the fixed page size.
        String params = "\"firstResult\":" + firstResult + ",\"maxResults\":20";

        getData(myHandler, "listTeams", DataParamsUtil.params(getActivity(), params));
    }

    private void toAdapterTeam() {
        // An existing adapter gets the current list through setData; only the first call builds
        // the adapter and attaches the click listener.
        if (teamItemAdapter != null) {
            teamItemAdapter.setData(mTeamInfo.getValue());
        } else {
            teamItemAdapter = new LeagueDetailTeamItemAdapter(getActivity(), mTeamInfo.getValue(), mApplication, true);
            listView.setAdapter(teamItemAdapter);
            teamItemAdapter.setOnClickInterface(new OnClickInterface() {
                @Override
                public void onClick(View v, int position) {

                    // Rapid repeat taps are ignored, so one tap sends one addLeagueTeam request
                    // with this league and the tapped team's id.
                    if (!Util.isFastDoubleClick()) {
                        String params = "\"leagueId\":" + leagueId + ",\"teamId\":" + mTeamInfo.getValue().get(position).getId();
                        getData(myHandler, "addLeagueTeam", DataParamsUtil.params(getActivity(), params));
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        loadDataNet(0);
    }

    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }

    /**
     * 滚动到底部时加载更多
     */
    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A list shorter than 20 rows never pages, which fits a first page that already came
            // back short.
            if (totalItemCount < 20) {
                return;
            }
            // A page loads when the last visible row is within one of the end, no request is
            // pending and more data is expected. For example, firstVisibleItem 34 plus 5 visible
            // reaches 39 with 40 rows. The next page starts at the current row count.
            if ((firstVisibleItem + visibleItemCount >= totalItemCount - 1) && !isloading && hasDataTeam) {
                // 进行加载更多的请求
                isloading = true;
                isFoot = true;
                if (mTeamInfo != null && mTeamInfo.getValue() != null && mTeamInfo.getValue().size() > 0) {
                    loadDataNet(totalItemCount);
                } else {
                    loadDataNet(0);
                }
            }
        }
    };

    /**
     * Holds the fragment weakly so a pending reply does not keep it alive; replies that arrive
     * after it has been collected are dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<AddTeamSelectFragment> mFragment;

        public DataHandler(AddTeamSelectFragment fragment) {
            mFragment = new WeakReference<AddTeamSelectFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AddTeamSelectFragment fragment = mFragment.get();
            if (fragment != null) {
                // Every message clears the spinner and isloading first, so a failed or unrelated
                // reply still lets the user refresh or scroll again.
                if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                fragment.isloading = false;

                switch (msg.what) {
                    case 1:
                        // Replies are routed by the method name that getMethod reports; names
                        // other than listTeams and addLeagueTeam are ignored.
                        String dataType = fragment.getMethod();
                        if (dataType.equals("listTeams")) {//获取球队列表
                            fragment.processingDataTeam(fragment.getResultStr());
                        } else if (dataType.equals("addLeagueTeam")) {//添加球队
                            fragment.processingDataTeamAdd(fragment.getResultStr());
                        }
                        break;
                }
            }
        }
    }
}
