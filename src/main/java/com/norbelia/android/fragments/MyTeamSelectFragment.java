/*
 * Lists the teams the user owns, twenty at a time through the "listOwnedTeams" request, and opens
 * InviteToMyTeam for a tapped team with the UserInfo given to newInstance. loadDataNet calls
 * getData with myHandler, and DataHandler hands the result string to processingDataTeam, which
 * replaces or extends mTeamInfo before toAdapterTeam shows it. The handler also routes
 * "inviteJoinTeam" replies to processingDataTeamAdd, which reports the outcome and closes the
 * activity on success. The scroll listener and pending requests share the isloading, isFoot and
 * hasDataTeam flags, and isFoot must be set before a request so that its reply is appended.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.adapter.DiscoryAllTeamItemAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.InviteToMyTeam;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

/**
 * 邀请加入我的球队
 */
public class MyTeamSelectFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

   private SwipeRefreshLayout mPullToRefreshLayout;
    private View rootView;
    private ListView listView;

    private DiscoryAllTeamItemAdapter teamItemAdapter;
    /**
     * True while a request is pending. It starts true so scrolling waits for the first reply, and
     * only DataHandler clears it.
     */
    private boolean isloading = true;
    private boolean isFoot = false;//是否为加载更多的请求
    private boolean hasDataTeam = true;
    private TeamInfo mTeamInfo;
    /**
     * Forwarded to InviteToMyTeam as the userInfo extra.
     */
    private UserInfo userInfo ;
    public MyTeamSelectFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static MyTeamSelectFragment newInstance(UserInfo userInfo) {
        MyTeamSelectFragment fragment = new MyTeamSelectFragment();
        fragment.userInfo = userInfo;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_index_league, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setOnScrollListener(ScrollLis);
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        // A whole-row tap and the adapter's child-view callback both lead to toInviteActivity,
        // where Util.isFastDoubleClick gates the launch.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mTeamInfo as it stands when tapped, including appended
                // pages.
                long teamId = mTeamInfo.getValue().get(position).getId();
                toInviteActivity(teamId);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested after the view exists, because loadDataNet uses
        // mPullToRefreshLayout.
        loadDataNet(0);
    }
    @Override
    public void onResume() {
        super.onResume();
        // TAG is set here, so logging before the first resume uses whatever TAG BaseFragment
        // holds.
        TAG = MyTeamSelectFragment.class.getSimpleName();
        if(mPullToRefreshLayout!=null) {
            mPullToRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }
    /**
     *球队信息
     */
    private void processingDataTeam(String result){
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "team:" + result);
        Gson gson = new Gson();
        // Load-more reply: the page's teams are appended. For example, 20 then 5 leaves 25 teams,
        // and because 5 < 20 no further pages are requested.
        if (isFoot) {
            isFoot = false;
            TeamInfo infoNew = gson.fromJson(result, TeamInfo.class);
            if(infoNew.getValue()!=null){
                for(int i=0;i<infoNew.getValue().size();i++) {
                    mTeamInfo.getValue().add(infoNew.getValue().get(i));
                }
                if(infoNew.getValue().size()<20){
                    hasDataTeam = false;
                }
            }else{
                hasDataTeam = false;
            }
        } else {
            // A first-page reply replaces the list and turns paging back on unless the value list
            // is missing or shorter than 20. For example, 12 owned teams end paging after one
            // request.
            mTeamInfo = gson.fromJson(result, TeamInfo.class);
            hasDataTeam = true;
            if(mTeamInfo.getValue()==null||mTeamInfo.getValue().size()<20){
                hasDataTeam = false;
            }
        }
        if (mTeamInfo != null) {
            toAdapterTeam();
        }

    }
    /**
     * 发送入队邀请
     */
    private void processingDataTeamAdd(String result){
        dismissLoadingDialog();
        Logger.d(TAG, "team:" + result);
        Gson gson = new Gson();
        // The TypeToken names the raw PostMessage type; only its code and memo are read.
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        final PostMessage<Integer> mPostMessage = gson.fromJson(result, mType);

        // A positive code shows the returned memo and keeps the screen open. Zero or negative
        // counts as success: it shows a confirmation and finishes the hosting activity.
        if(mPostMessage.getCode()>0){
            toast(mPostMessage.getMemo());
        }else {
            toast("已发送入队邀请");
            getActivity().finish();
        }
    }
    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        // While the event asks to keep touches, the list claims them and pull-to-refresh is
        // disabled.
        listView.requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());
        mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
    }

    public void loadDataNet(long position){
        // Offset 0 clears isFoot and shows the spinner; hasDataTeam is decided again only when the
        // first-page reply arrives.
        if (position == 0) {
            mPullToRefreshLayout.setRefreshing(true);
            isFoot = false;
        }
        // For example, offset 40 gives "firstResult":40,"maxResults":20, with no user field.
        String params = "\"firstResult\":"+position+",\"maxResults\":20";
        getData(myHandler, "listOwnedTeams", DataParamsUtil.params(getActivity(),params));
    }
    /**
     * Reaches the fragment through a WeakReference, so a reply does not keep a discarded fragment
     * alive and is dropped once it is collected.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<MyTeamSelectFragment> mFragment;

        public DataHandler(MyTeamSelectFragment fragment) {
            mFragment = new WeakReference<MyTeamSelectFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            MyTeamSelectFragment fragment = mFragment.get();
            if (fragment != null) {
                // Every reply stops the spinner and clears isloading before dispatch, whichever
                // request it answers.
                if(fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                fragment.isloading = false;
                switch (msg.what) {
                    case 1:
                        // The fragment's current method name decides which parser receives the
                        // result text.
                        String dataType =  fragment.getMethod();
                        if (dataType.equals("listOwnedTeams")) {
                            fragment.processingDataTeam(fragment.getResultStr());
                        }
                        else if (dataType.equals("inviteJoinTeam")) {
                            fragment.processingDataTeamAdd(fragment.getResultStr());
                        }

                        break;
                }
            }

        }
    }
    /**
     * Built during construction, so the no-argument Handler binds to the constructing thread's
     * looper.
     */
    private final DataHandler myHandler = new DataHandler(this);


    private AbsListView.OnScrollListener ScrollLis=new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Fires only for lists of 20 or more rows, when the last or second-to-last row is
            // visible and no request is pending.
            if(totalItemCount>=20&&(firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)&& !isloading) {
                if (hasDataTeam) {//球队还有更多数据要加载
                    isloading = true;
                    isFoot = true;
                    if (mTeamInfo != null && mTeamInfo.getValue() != null && mTeamInfo.getValue().size() > 0) {
                        // The next offset is the current row count, e.g. 20 after one full page.
                        // With no teams held, loadDataNet(0) clears isFoot and reloads from the
                        // start.
                        loadDataNet(totalItemCount);
                    } else {
                        loadDataNet(0);
                    }
                }
            }
        }
    };

    private void toAdapterTeam() {

        // Once created, the adapter is reused and only receives the current list through setData.
        if(teamItemAdapter!=null) {
            teamItemAdapter.setData(mTeamInfo.getValue());
        }else {
            teamItemAdapter = new DiscoryAllTeamItemAdapter(getActivity(),
                    mTeamInfo.getValue(),mApplication,DiscoryAllTeamItemAdapter.TEAM_INVITE);
            // The adapter's child-view callback resolves the team from mTeamInfo by position, as a
            // row tap does.
            teamItemAdapter.setOnClickInterface(new OnClickInterface() {
                @Override
                public void onClick(View childView, int position) {
                    long teamId = mTeamInfo.getValue().get(position).getId();
                    toInviteActivity(teamId);
                }
            });
            listView.setAdapter(teamItemAdapter);
        }
    }

    private void toInviteActivity(long teamId) {
        // Util.isFastDoubleClick lets a rapid second tap be skipped rather than opening another
        // invite screen.
        if (!Util.isFastDoubleClick()) {
            Intent intent = new Intent(getActivity(), InviteToMyTeam.class);
            intent.putExtra("userInfo",userInfo);
            intent.putExtra("teamId",teamId);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Marking isloading first stops the scroll listener from adding a load-more while the
        // reload is pending.
        isloading = true;
        loadDataNet(0);
    }

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {

            default:
                break;
        }
    }
}
