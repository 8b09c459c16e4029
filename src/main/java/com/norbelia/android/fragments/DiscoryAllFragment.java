/*
 * Shows a paged list of either teams or players in a ListView, fetched 20 rows at a time through
 * the base fragment's getData with the method name "listTeams" or "listBallers". The first page
 * loads when the view is created and again on pull-to-refresh; scrolling near the end asks for the
 * next page at an offset equal to the rows already shown. Answers reach DataHandler, which uses
 * getMethod() to pick a parser; isFoot tells the parser whether to append or replace, and the
 * hasData flags stop paging after a short page. Row and button taps open detail, invite or member
 * screens, and a shared EventBus toggles touch interception.
 */
package com.norbelia.android.fragments;

import android.app.Activity;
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

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.adapter.DiscoryAllPlayerItemAdapter;
import com.norbelia.android.adapter.DiscoryAllTeamItemAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PlayerInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.InviteToMyTeam;
import com.norbelia.android.ui.MyTeamSelect;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.ui.TeamMembersActivity;
import com.norbelia.android.ui.UserProfile;
import com.norbelia.android.utils.Util;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class DiscoryAllFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    private ListView listView;
    private View rootView;
    private TeamInfo mTeamInfo;
    private PlayerInfo mPlayerInfo;
    private DiscoryAllTeamItemAdapter teamItemAdapter;
    private DiscoryAllPlayerItemAdapter playerItemAdapter;

    private EventBus mEventBus;
    /**
     * Chooses which list is requested and parsed; set by the factories and by the public
     * loadDataNet overload.
     */
    private boolean isTeam = true;
    /**
     * Offset of the latest request; toAdapterTeam and toAdapterPlayer treat any value above zero
     * as a next page and reuse the existing adapter.
     */
    private long position;
    /**
     * Stays zero with the two-argument factory; a value above zero sends player taps straight to
     * InviteToMyTeam for this team instead of MyTeamSelect.
     */
    private long teamId;

    /**
     * Row index saved before TeamMembersActivity starts, so onActivityResult knows which team to
     * mark as joined.
     */
    private int actionPosition = -1;//点击下标
    /**
     * Starts true so the scroll listener cannot ask for more before the first answer arrives;
     * DataHandler clears it on every message.
     */
    private boolean isloading = true; // 是否正在加载
    /**
     * True only for a next-page request, which makes the parsers append the page to the existing
     * list instead of replacing it.
     */
    private boolean isFoot = false;
    /**
     * Cleared when a team page comes back empty or shorter than 20 rows, which stops further
     * scroll loads until an offset-0 load sets it again.
     */
    private boolean hasDataTeam = true;
    private boolean hasDataPlayer = true;

    private SwipeRefreshLayout mPullToRefreshLayout; // 下拉刷新

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fields are assigned directly on the new instance; teamId stays zero.
     */
    public static DiscoryAllFragment newInstance(EventBus mEventBus, boolean isTeam) {
        DiscoryAllFragment f = new DiscoryAllFragment();
        f.isTeam = isTeam;
        f.mEventBus = mEventBus;
        return f;
    }

    public static DiscoryAllFragment newInstance(EventBus mEventBus, boolean isTeam, long teamId) {
        DiscoryAllFragment f = new DiscoryAllFragment();
        f.isTeam = isTeam;
        f.teamId = teamId;
        f.mEventBus = mEventBus;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The ListView must use the android.R.id.list id and the refresh layout the swip id in
        // this layout.
        rootView = inflater.inflate(R.layout.fragment_index_league, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        // 滑动监听
        listView.setOnScrollListener(ScrollLis);
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TAG = DiscoryAllFragment.class.getSimpleName();
        // Shows the spinner and requests the first page once the views exist, since loadDataNet
        // touches mPullToRefreshLayout.
        mPullToRefreshLayout.setRefreshing(true);
        loadDataNet(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        TAG = DiscoryAllFragment.class.getSimpleName();
        // Registration here and unregistration in onPause must stay paired, because Guava's
        // EventBus throws when unregistering an object that is not registered.
        if (mEventBus != null) {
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
            mEventBus.unregister(this);// 注销
        }
    }

    /**
     * 球队加载数据
     */
    private void processingDataTeam(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "team:" + str);
        Gson gson = new Gson();
        // The append branch relies on mTeamInfo already holding a non-empty list, which the scroll
        // listener checks before it sets isFoot.
        if (isFoot) {
            isFoot = false;
            TeamInfo page = gson.fromJson(str, TeamInfo.class);
            if (page.getValue() != null) {
                for (int i = 0; i < page.getValue().size(); i++) {
                    mTeamInfo.getValue().add(page.getValue().get(i));
                }
                // 20 rows were requested, so a page of, say, 13 means the server has no more.
                if (page.getValue().size() < 20) {
                    hasDataTeam = false;
                }
            } else {
                hasDataTeam = false;
            }
        } else {
            // First page or refresh: the whole model is replaced, and an empty or short result
            // ends paging right away.
            mTeamInfo = gson.fromJson(str, TeamInfo.class);
            if (mTeamInfo.getValue() == null || mTeamInfo.getValue().size() < 20) {
                hasDataTeam = false;
            }
        }
        if (mTeamInfo != null) {
            toAdapterTeam();
        }
    }

    /**
     * 球员加载数据
     */
    private void processingDataPlayer(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "str:" + str);
        Gson gson = new Gson();
        // Same append-or-replace rule as the team parser, applied to mPlayerInfo and
        // hasDataPlayer.
        if (isFoot) {
            isFoot = false;
            PlayerInfo mPlayer = gson.fromJson(str, PlayerInfo.class);
            if (mPlayer.getValue() != null) {
                for (int i = 0; i < mPlayer.getValue().size(); i++) {
                    mPlayerInfo.getValue().add(mPlayer.getValue().get(i));
                }
                if (mPlayer.getValue().size() < 20) {
                    hasDataPlayer = false;
                }
            } else {
                hasDataPlayer = false;
            }
        } else {
            mPlayerInfo = gson.fromJson(str, PlayerInfo.class);
            if (mPlayerInfo.getValue() == null || mPlayerInfo.getValue().size() < 20) {
                hasDataPlayer = false;
            }
        }
        if (mPlayerInfo != null) {
            toAdapterPlayer();
        }
    }

    /**
     * 入队邀请结果
     */
    private void processingDataTeamAdd(String str) {
        dismissLoadingDialog();
        Logger.d(TAG, "team:" + str);
        Gson gson = new Gson();
        // A code above zero is treated as failure and shows the server memo; otherwise a fixed
        // confirmation is shown.
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        PostMessage<Integer> mPostMessage = gson.fromJson(str, mType);
        if (mPostMessage.getCode() > 0) {
            toast(mPostMessage.getMemo());
        } else {
            toast("已发送入队邀请");
        }
    }

    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        // While the event asks to keep touches, the list blocks parent interception and
        // pull-to-refresh is disabled; the opposite value restores both.
        listView.requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());
        mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
    }

    /**
     * 加载数据
     * isTeam true 球队 false 球员
     *
     * @param position 下标
     */
    public void loadDataNet(long position, boolean isTeam) {
        // Switches between the team and player lists before loading, e.g. loadDataNet(0, false)
        // reloads players from the start.
        this.isTeam = isTeam;
        loadDataNet(position);
    }

    private void loadDataNet(long position) {
        this.position = position;
        // Offset 0 means a fresh list, so both end-of-data flags are reset.
        if (position == 0) {
            mPullToRefreshLayout.setRefreshing(true);
            hasDataPlayer = true;
            hasDataTeam = true;
        }
        // For offset 40 the fragment is "firstResult":40,"maxResults":20, wrapped by
        // DataParamsUtil.params.
        String params = "\"firstResult\":" + position + ",\"maxResults\":20";
        if (isTeam) {//球队
            // The method name sent here is what DataHandler later compares against getMethod().
            getData(myHandler, "listTeams", DataParamsUtil.params(getActivity(), params));
        } else {//球员
            getData(myHandler, "listBallers", DataParamsUtil.params(getActivity(), params));
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; messages for a collected
     * fragment are dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<DiscoryAllFragment> mFragment;

        public DataHandler(DiscoryAllFragment fragment) {
            mFragment = new WeakReference<DiscoryAllFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscoryAllFragment fragment = mFragment.get();
            if (fragment != null) {
                // Spinner and isloading are reset for every message, including ones whose what is
                // not 1, so a failed request does not block later loads.
                if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                fragment.isloading = false;
                switch (msg.what) {
                    case 1:
                        // The name of the last request decides which parser receives the result
                        // string.
                        String dataType = fragment.getMethod();
                        if (dataType.equals("listTeams")) {
                            fragment.processingDataTeam(fragment.getResultStr());
                        } else if (dataType.equals("listBallers")) {
                            fragment.processingDataPlayer(fragment.getResultStr());
                        } else if (dataType.equals("inviteJoinTeam")) {
                            fragment.processingDataTeamAdd(fragment.getResultStr());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Built in the field initializer, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    private final DataHandler myHandler = new DataHandler(this);

    private void toAdapterTeam() {
        // After a next page the appended list is pushed to the existing adapter; otherwise a new
        // adapter and new listeners are installed.
        if (position > 0 && teamItemAdapter != null) {
            teamItemAdapter.setData(mTeamInfo.getValue());
        } else {
            teamItemAdapter = new DiscoryAllTeamItemAdapter(getActivity(), mTeamInfo.getValue(), mApplication);
            teamItemAdapter.setOnClickInterface(new OnClickInterface() {

                @Override
                public void onClick(View view, int position) {
                    // Ignores rapid repeat taps; without login it broadcasts the login dialog
                    // action instead of opening the screen.
                    if (!Util.isFastDoubleClick()) {
                        if (!mApplication.isLogin()) {
                            Intent intent = new Intent();
                            intent.setAction("com.norbelia.android.logindialog");
                            getActivity().sendBroadcast(intent);
                        } else {
                            // 记录点击的球队，返回时更新其加入状态
                            actionPosition = position;
                            Intent intent = new Intent(getActivity(), TeamMembersActivity.class);
                            intent.putExtra("memberType", 256);
                            intent.putExtra("teamId", mTeamInfo.getValue().get(position).getId());
                            intent.putExtra("needVerify", mTeamInfo.getValue().get(position).isNeedVerify());
                            // Request code 101 is the one matched in onActivityResult to update
                            // the joined state.
                            startActivityForResult(intent, 101);
                        }
                    }
                }
            });
            listView.setAdapter(teamItemAdapter);
            // The row index is used directly as an index into mTeamInfo's list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position2, long arg3) {
                    // 跳转到球队详情
                    Intent intent = new Intent(getActivity(), TeamDetail.class);
                    intent.putExtra("teamName", mTeamInfo.getValue().get(position2).getName());
                    intent.putExtra("teamId", mTeamInfo.getValue().get(position2).getId());
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a true "data" extra marks the remembered team as joined and
        // refreshes the adapter.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    boolean bool = data.getBooleanExtra("data", false);
                    if (bool) {
                        // 标记为已加入
                        mTeamInfo.getValue().get(actionPosition).setJoined(true);
                        teamItemAdapter.setData(mTeamInfo.getValue());
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void toAdapterPlayer() {
        // Same reuse rule as toAdapterTeam, for the player adapter.
        if (position > 0 && playerItemAdapter != null) {
            playerItemAdapter.setData(mPlayerInfo.getValue());
        } else {
            playerItemAdapter = new DiscoryAllPlayerItemAdapter(getActivity(), mPlayerInfo.getValue(), mApplication);
            listView.setAdapter(playerItemAdapter);
            playerItemAdapter.setOnClickInterface(new OnClickInterface() {

                @Override
                public void onClick(View view, int position) {
                    if (!Util.isFastDoubleClick()) {
                        if (!mApplication.isLogin()) {
                            Intent intent = new Intent();
                            intent.setAction("com.norbelia.android.logindialog");
                            getActivity().sendBroadcast(intent);
                        } else if (teamId > 0) {
                            // 邀请加入当前球队
                            Intent intent = new Intent(getActivity(), InviteToMyTeam.class);
                            intent.putExtra("userInfo", (Serializable) mPlayerInfo.getValue().get(position));
                            intent.putExtra("teamId", teamId);
                            getActivity().startActivity(intent);
                        } else {
                            // 选择要邀请加入的球队
                            Intent intent = new Intent(getActivity(), MyTeamSelect.class);
                            // List items are cast to UserInfo for the user id and passed whole as
                            // a Serializable extra.
                            intent.putExtra("userId", ((UserInfo) mPlayerInfo.getValue().get(position)).getUserId());
                            intent.putExtra("userInfo", (Serializable) mPlayerInfo.getValue().get(position));
                            getActivity().startActivity(intent);
                        }
                    }
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position2, long arg3) {
                    // 跳转到个人主页
                    Intent intent = new Intent(getActivity(), UserProfile.class);
                    // Opens the tapped player's profile by user id.
                    intent.putExtra("userId", ((UserInfo) mPlayerInfo.getValue().get(position2)).getUserId());
                    getActivity().startActivity(intent);
                }
            });

        }
    }

    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires once at least one full page is shown and the last visible row reaches the
            // second-last row: with 20 rows, first 14 and 5 visible, 19 >= 19 triggers.
            if (totalItemCount >= 20 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
                    && !isloading) {
                //load more
                if (isTeam) {//球队
                    if (hasDataTeam) {
                        isloading = true;
                        isFoot = true;
                        // Appending needs a non-empty model; without one the listener falls back
                        // to a fresh offset-0 load and clears isFoot.
                        if (mTeamInfo != null && mTeamInfo.getValue() != null && mTeamInfo.getValue().size() > 0) {
                            // The next offset is the row count, e.g. 40 rows shown requests rows
                            // from 40 onward.
                            loadDataNet(totalItemCount);
                        } else {
                            isFoot = false;
                            loadDataNet(0);
                        }
                    }

                } else {//球员
                    if (hasDataPlayer) {
                        isloading = true;
                        isFoot = true;
                        if (mPlayerInfo != null && mPlayerInfo.getValue() != null && mPlayerInfo.getValue().size() > 0) {
                            loadDataNet(totalItemCount);
                        } else {
                            isFoot = false;
                            loadDataNet(0);

                        }
                    }
                }
            }

        }
    };

    @Override
    public void onRefresh() {
        // Blocks the scroll listener until the refreshed first page arrives.
        isloading = true;
        loadDataNet(0);
    }

    @Override
    public void onClick(View v) {
        // Repeat taps are filtered, but no view id is acted on.
        if (!Util.isFastDoubleClick()) {
            v.getId();
        }
    }
}
