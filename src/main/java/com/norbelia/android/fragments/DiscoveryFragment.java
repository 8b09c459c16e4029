/*
 * Shows a discovery screen with two horizontal lists, one of teams and one of players, under a
 * header that shrinks as the page scrolls. On first becoming visible, and on each pull-to-refresh,
 * it requests the first ten teams through getData. The handler routes each response by the method
 * name returned from getMethod, and a team response starts the player request. Each response
 * either builds its list adapter with click listeners or pushes new data into the adapter that
 * already exists. Header and button clicks open search, full-list, team and profile screens.
 * Actions that need an account send a login broadcast instead when no user is logged in.
 */
package com.norbelia.android.fragments;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.norbelia.android.R;
import com.norbelia.android.adapter.DiscoryPlayerItemAdapter;
import com.norbelia.android.adapter.DiscoryTeamItemAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PlayerInfo;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.DiscoryAll;
import com.norbelia.android.ui.MyTeamSelect;
import com.norbelia.android.ui.SearchAll;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.ui.TeamMembersActivity;
import com.norbelia.android.ui.UserProfile;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class DiscoveryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ImageView right_btn;
    /**
     * Cleared only inside the delayed first-load runnable, so later visibility changes do not
     * refetch; after that, data is reloaded only by pull-to-refresh.
     */
    private boolean firstLoad = true;
    private DiscoryTeamItemAdapter teamItemAdapter;
    private DiscoryPlayerItemAdapter playerItemAdapter;
    private TextView tv_tab_1;
    private HListView horizontal_listview_team;
    private HListView horizontal_listview_player;
    private TeamInfo mTeamInfo;
    private PlayerInfo mPlayerInfo;
    private View rootView;
    private FadingActionBarHelper mFadingHelper;
    private SwipeRefreshLayout mPullToRefreshLayout;
    /**
     * Index of the team whose join button last opened TeamMembersActivity; onActivityResult uses
     * it for request 101 to mark that team as joined. Stays -1 until such a click.
     */
    private int actionPosition = -1;
    /**
     * Set only through newInstance; when it is null, onResume and onPause skip registration, and
     * onEventMainViewPager never fires.
     */
    private EventBus mEventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The bus goes straight into a field rather than the argument bundle, so it is held only by
     * this fragment object.
     */
    public static DiscoveryFragment newInstance(EventBus eventBus) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.mEventBus = eventBus;
        return fragment;
    }

    /**
     * The fading helper is built only when the host is an AppCompatActivity, and onCreateView
     * dereferences it, so the fragment needs such a host. The helper pairs the discovery head and
     * body layouts, with no parallax effect.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppCompatActivity activity = null;
        if(context instanceof AppCompatActivity) {
            activity = (AppCompatActivity)context;
        }
        if(activity != null) {
            mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                    .actionBarBackground(R.drawable.base_color_d)
                    .headerLayout(R.layout.index_discovery_head)
                    .contentLayout(R.layout.index_discovery_body)
                    .parallax(false)
                    .headerUpper(true)
                    .setContext(getActivity());
            // A custom height of 32dp is passed to the helper.
            mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 32));
            mFadingHelper.setScrollListener(mScrollListener);
        }
    }

    /**
     * Of the four callbacks, only onScroll does anything: it passes the helper's scroll ratio to
     * updateHeaderViews to resize the header.
     */
    private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {
        @Override
        public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(float ratio) {
            updateHeaderViews(ratio);
        }

        @Override
        public void onScrollViewScrollEnd(boolean isScrollEnd) {

        }
    };

    /**
     * The view comes from the fading helper rather than the inflater directly. Adapters that exist
     * from an earlier load are reattached here, so a recreated view shows the old data at once,
     * without waiting for a new response.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = mFadingHelper.createView(inflater);
        tv_tab_1 = (TextView) rootView.findViewById(R.id.tv_tab_1);
        right_btn = (ImageView) rootView.findViewById(R.id.right_btn);
        right_btn.setOnClickListener(this);
        horizontal_listview_team = (HListView) rootView.findViewById(R.id.horizontal_listview_team);
        horizontal_listview_player = (HListView) rootView.findViewById(R.id.horizontal_listview_player);
        if (teamItemAdapter != null) {
            horizontal_listview_team.setAdapter(teamItemAdapter);
        }
        if (playerItemAdapter != null) {
            horizontal_listview_player.setAdapter(playerItemAdapter);
        }
        rootView.findViewById(R.id.team_header_all).setOnClickListener(this);
        rootView.findViewById(R.id.player_header_all).setOnClickListener(this);
        // The swipe layout is owned by the helper; its listener routes pull gestures to onRefresh.
        mPullToRefreshLayout = mFadingHelper.getSwipeRefreshLayout();
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        // The spinner starts at 64dp and ends 100 raw pixels lower; only the 64dp part is
        // converted from dp.
        mPullToRefreshLayout.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 64), StringUtils.dip2px(getActivity(), 64) + 100);
        return rootView;
    }

    /**
     * Shrinks the title and the right button linearly with the scroll ratio, down to fixed floors.
     * At ratio 0 the title is 36sp with a 2dp bottom margin, and the button is 36dp with 14dp
     * margins. At ratio 0.5 the title is 18sp, the margin is floored at 1dp, the button would be
     * 18dp but is raised to 22dp, and its margins are 7dp. For any ratio of 0.5 or more, every
     * value sits at its floor.
     */
    private void updateHeaderViews(float transformation) {
        Logger.d(TAG, "ratio : " + transformation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_tab_1.getLayoutParams();
        int tempbottomMargin = Math.round(StringUtils.dip2px(getActivity(), 2) * (1 - transformation));
        if (tempbottomMargin <= StringUtils.dip2px(getActivity(), 1)) {
            tempbottomMargin = StringUtils.dip2px(getActivity(), 1);
        }
        layoutParams.bottomMargin = tempbottomMargin;
        tv_tab_1.setLayoutParams(layoutParams);
        float textSize = 36 * (1 - transformation);
        tv_tab_1.setTextSize(textSize > 18 ? textSize : 18);
        RelativeLayout.LayoutParams layoutParamsBtn = (RelativeLayout.LayoutParams) right_btn.getLayoutParams();
        int btnWidth = Math.round(StringUtils.dip2px(getActivity(), 36) * (1 - transformation));
        if (btnWidth <= StringUtils.dip2px(getActivity(), 22)) {
            btnWidth = StringUtils.dip2px(getActivity(), 22);
        }
        int btnMargin = Math.round(StringUtils.dip2px(getActivity(), 14) * (1 - transformation));
        if (btnMargin <= StringUtils.dip2px(getActivity(), 7)) {
            btnMargin = StringUtils.dip2px(getActivity(), 7);
        }
        layoutParamsBtn.width = btnWidth;
        layoutParamsBtn.height = btnWidth;
        layoutParamsBtn.setMargins(btnMargin,btnMargin,btnMargin,btnMargin);
        right_btn.setLayoutParams(layoutParamsBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // TAG is reset on each resume so that log lines carry this class name.
        TAG = DiscoveryFragment.class.getSimpleName();
        if (mEventBus != null) {
            // Registration here pairs with unregistration in onPause, so bus events reach the
            // fragment only while it is resumed.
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
     * One handler instance receives both the team and the player responses.
     */
    private final DataHandler myHandler = new DataHandler(this);

    /**
     * Holds the fragment weakly, so a queued response does not keep a destroyed fragment alive;
     * such a message is then dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<DiscoveryFragment> mFragment;

        public DataHandler(DiscoveryFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscoveryFragment fragment = mFragment.get();
            if (fragment != null) {
                // Every message stops the refresh spinner before any dispatch, whatever its what
                // code.
                if (fragment.mPullToRefreshLayout != null) {
                    if (fragment.mPullToRefreshLayout != null && fragment.mPullToRefreshLayout.isRefreshing()) {
                        fragment.mPullToRefreshLayout.setRefreshing(false);
                    }
                }
                // Only what == 1 is treated as data. The stored method name tells which request
                // the stored result string belongs to.
                switch (msg.what) {
                    case 1:
                        String dataType = fragment.getMethod();
                        if (dataType.equals("listTeams")) {
                            fragment.processingDataTeam(fragment.getResultStr());
                        } else if (dataType.equals("listBallers")) {
                            fragment.processingDataPlayer(fragment.getResultStr());
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * First step of the refresh chain. The player request is queued before the team JSON is
     * parsed, so teams and players are always loaded one after the other.
     */
    private void processingDataTeam(String str) {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }
        getData(myHandler, "listBallers", DataParamsUtil.params(getActivity(), "\"firstResult\":0,\"maxResults\":10"));
        Logger.d(TAG, "team: " + str);
        Gson gson = new Gson();
        mTeamInfo = gson.fromJson(str, TeamInfo.class);
        // The first result creates the adapter and its listeners; later results only replace its
        // data, leaving the listeners in place.
        if (teamItemAdapter == null) {
            toTeamAdapter();
        } else {
            teamItemAdapter.setData(mTeamInfo.getValue());
        }
    }

    /**
     * Last step of the chain; it issues no further request.
     */
    private void processingDataPlayer(String str) {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }
        Logger.d(TAG, "player: " + str);
        Gson gson = new Gson();
        mPlayerInfo = gson.fromJson(str, PlayerInfo.class);
        if (playerItemAdapter == null) {
            toPlayerAdapter();
        } else {
            playerItemAdapter.setData(mPlayerInfo.getValue());
        }
    }

    /**
     * The first visible call schedules the initial load. Becoming hidden stops any running
     * spinner. The super call comes last, after these checks.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.d(TAG, "isVisibleToUser:" + isVisibleToUser);
        if (isVisibleToUser) {
            if (firstLoad) {
                // The 100ms delay lets the spinner and the load run after the visibility change;
                // by then the view may exist, hence the null check.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPullToRefreshLayout != null) {
                            mPullToRefreshLayout.setRefreshing(true);
                        }
                        loadDataNet();
                        firstLoad = false;
                    }
                }, 100);
            }
        }
        if (!isVisibleToUser) {
            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.setRefreshing(false);
            }
        }
        if (isVisibleToUser) {
            TAG = DiscoveryFragment.class.getSimpleName();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * While the pager event asks to disallow touch interception, swipe-to-refresh is disabled, so
     * its gesture does not compete with the pager's.
     */
    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
        }
    }

    /**
     * Entry point for both the first load and pull-to-refresh. It always asks for results from
     * offset 0, up to 10 items.
     */
    private void loadDataNet() {
        getData(myHandler, "listTeams", DataParamsUtil.params(getActivity(), "\"firstResult\":0,\"maxResults\":10"));
    }

    /**
     * Must run after mTeamInfo is parsed, because both the adapter and the click listeners read
     * its value list by position.
     */
    private void toTeamAdapter() {
        teamItemAdapter = new DiscoryTeamItemAdapter(getActivity(), mTeamInfo.getValue(), mApplication);
        // Handles the join button on each team item.
        teamItemAdapter.setOnClickInterface(new OnClickInterface() {

            @Override
            public void onClick(View view, int position) {
                // Without a login it only sends the login-dialog broadcast and opens nothing.
                if (!Util.isFastDoubleClick()) {
                    if (!mApplication.isLogin()) {
                        Intent intent = new Intent();
                        intent.setAction("com.norbelia.android.logindialog");
                        getActivity().sendBroadcast(intent);
                    } else {
                        // The position is stored before the activity starts, so the result handler
                        // knows which list item to update.
                        actionPosition = position;
                        Intent intent = new Intent(getActivity(), TeamMembersActivity.class);
                        intent.putExtra("memberType", 256);
                        intent.putExtra("teamId", ((TeamInfo.Team) mTeamInfo.getValue().get(position)).getId());
                        intent.putExtra("needVerify", ((TeamInfo.Team) mTeamInfo.getValue().get(position)).isNeedVerify());
                        startActivityForResult(intent, 101);
                    }
                }
            }
        });
        // Opening team details needs no login, unlike joining.
        teamItemAdapter.setOnItemClickInterface(new OnClickInterface() {

            @Override
            public void onClick(View view, int position) {
                if (!Util.isFastDoubleClick()) {
                    Intent intent = new Intent(getActivity(), TeamDetail.class);
                    intent.putExtra("teamName", ((TeamInfo.Team) mTeamInfo.getValue().get(position)).getName());
                    intent.putExtra("teamId", ((TeamInfo.Team) mTeamInfo.getValue().get(position)).getId());
                    getActivity().startActivity(intent);
                }
            }
        });
        horizontal_listview_team.setAdapter(teamItemAdapter);
    }

    /**
     * Only RESULT_OK results are handled. For request 101, a true "data" extra marks the team at
     * actionPosition as joined, and the adapter is refreshed to show it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    boolean joined = data.getBooleanExtra("data", false);
                    if (joined) {
                        ((TeamInfo.Team) mTeamInfo.getValue().get(actionPosition)).setJoined(true);
                        teamItemAdapter.setData(mTeamInfo.getValue());
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Mirrors toTeamAdapter for players, reading from mPlayerInfo, which must be parsed first.
     */
    private void toPlayerAdapter() {
        playerItemAdapter = new DiscoryPlayerItemAdapter(getActivity(), mPlayerInfo.getValue(), mApplication);
        playerItemAdapter.setOnClickInterface(new OnClickInterface() {

            @Override
            public void onClick(View view, int position) {
                // The action button opens MyTeamSelect with the user id and the whole UserInfo
                // passed as Serializable; without a login it sends the login broadcast instead.
                if (!Util.isFastDoubleClick()) {
                    if (!mApplication.isLogin()) {
                        Intent intent = new Intent();
                        intent.setAction("com.norbelia.android.logindialog");
                        getActivity().sendBroadcast(intent);
                    } else {
                        Intent intent3 = new Intent(getActivity(), MyTeamSelect.class);
                        intent3.putExtra("userId", ((UserInfo) mPlayerInfo.getValue().get(position)).getUserId());
                        intent3.putExtra("userInfo", (Serializable) mPlayerInfo.getValue().get(position));
                        getActivity().startActivity(intent3);
                    }
                }
            }
        });
        // The profile view opens without a login check.
        playerItemAdapter.setOnItemClickInterface(new OnClickInterface() {

            @Override
            public void onClick(View view, int position) {
                if (!Util.isFastDoubleClick()) {
                    Intent intent3 = new Intent(getActivity(), UserProfile.class);
                    intent3.putExtra("userId", ((UserInfo) mPlayerInfo.getValue().get(position)).getUserId());
                    getActivity().startActivity(intent3);
                }
            }
        });
        horizontal_listview_player.setAdapter(playerItemAdapter);
    }

    /**
     * Adds two items with ids 0 and 1; onContextItemSelected passes every selection on to the
     * superclass.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, "1");
        menu.add(0, 1, 0, "2");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Pull-to-refresh reruns the same team-then-player chain as the first load.
     */
    @Override
    public void onRefresh() {
        loadDataNet();
    }

    @Override
    public void onClick(View v) {
        // The double-click guard keeps a rapid second tap from starting a second activity.
        if (!Util.isFastDoubleClick()) {
            int id = v.getId();
            switch (id) {
                // The search screen is opened with type 4; the two "all" headers open DiscoryAll
                // with index 0 for teams and index 1 for players.
                case R.id.right_btn:
                    Intent intentOne = new Intent(getActivity(), SearchAll.class);
                    intentOne.putExtra("type", 4);
                    getActivity().startActivity(intentOne);
                    break;
                case R.id.team_header_all:
                    Intent intentTwo = new Intent(getActivity(), DiscoryAll.class);
                    intentTwo.putExtra("index", 0);
                    getActivity().startActivity(intentTwo);
                    break;
                case R.id.player_header_all:
                    Intent intentThree = new Intent(getActivity(), DiscoryAll.class);
                    intentThree.putExtra("index", 1);
                    getActivity().startActivity(intentThree);
                    break;
            }

        }
    }

}
