/*
 * Shows one team's page: a fading header with the team logo, name, city, member count, join button
 * and team code, above a list that switches between a stats view, the team's games and its member
 * stats. Each load goes through getData with myHandler. DataHandler routes each reply by the
 * method name from getMethod to one processing method, then schedules a delayed message that hides
 * the loading dialog, stops the refresh spinner and clears isloading. Stats and member loads need
 * a point mapping. When none is known, listPointMappings is fetched first, its first entry becomes
 * the default, and that reply triggers the stats or members request. The games and members lists
 * page 20 rows at a time through the scroll listener: isFoot marks an appended page, and
 * hasDataGame or hasDataMember stops paging once a page comes back short.
 */
package com.norbelia.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.adapter.CompetitionAllItemAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.adapter.OnTeamClickInterface;
import com.norbelia.android.adapter.OnUpdateRatioInterface;
import com.norbelia.android.adapter.TeamDetailInfoAdapter;
import com.norbelia.android.adapter.TeamMemberAdapter;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CompetitionAllInfo;
import com.norbelia.android.domain.GameInfo;
import com.norbelia.android.domain.PointMappingsInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamMembersInfo;
import com.norbelia.android.domain.TeamStatsInfo;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.CompetitionDetail;
import com.norbelia.android.ui.DiscoveryUser;
import com.norbelia.android.ui.TeamCreateMembersActivity;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.ui.TeamDetailInfo;
import com.norbelia.android.ui.TeamEditMemberActivity;
import com.norbelia.android.ui.TeamMembersActivity;
import com.norbelia.android.ui.UserProfile;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.BabyDialogBuilder;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.SegmentControlView;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

/**
 * <p>
 * 球队Fragment
 */
public class TeamDetailFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    /**
     * Built in onAttach; onCreateView, shootScreen and every list reload that calls
     * addParallaxEffect use it.
     */
    private FadingActionBarHelper mFadingHelper;
    private SwipeRefreshLayout mPullToRefreshLayout;
    /**
     * Set only through newInstance. processingDataInfo posts a MainViewPagerEvent on it carrying
     * whether the current user owns the team.
     */
    private EventBus mEventBus;

    /**
     * Gets the logo through mApplication.loadImageBlur, while the round team_header_img gets it
     * through loadImage.
     */
    private FrameLayout team_header_fl;
    private CircularImageView team_header_img;
    private TextView team_header_name; // 球队名称
    private TextView team_header_info; // 城市/成员数
    private TextView team_header_add; // 申请/已加入
    private TextView team_header_code; // 球队口令
    private LinearLayout team_header_main_seg_ll; // 粘性导航
    private SegmentControlView team_header_main_seg; // 导航器
    private ListView list_item; // 内容区域
    private RelativeLayout header_view_rl;

    /**
     * Last parsed loadTeamStats reply, null until the first one arrives. loadDataMembers fetches
     * it first while it is null, because the member adapter and the jersey click read isOwner from
     * it.
     */
    private TeamStatsInfo mTeamStatsInfo;
    /**
     * Holds the games list. A fresh reply replaces it, a paged reply appends to its value, and the
     * scroll listener reads the last game's start time from it as the next page cursor.
     */
    private CompetitionAllInfo mGames;
    /**
     * Holds the member list. Only the first group's data list is shown, appended to, edited and
     * read by the click handlers.
     */
    private TeamMembersInfo mTeamMembersInfo;

    /**
     * Filled from newInstance's leagueId argument and sent in every stats, games, members and code
     * request.
     */
    private long teamId; // 球队ID
    /**
     * Shown in the header. getSessionWhitCode sets it to a non-empty entered code before the
     * server answers, and processingDataTeamCode shows it once the update reply reports success.
     */
    private String teamCode; // 球队口令
    /**
     * Passed through to the team info screen opened from the header logo.
     */
    private boolean canEdited = false;
    /**
     * When true, onCreateView selects tab 2 before the first stats reply arrives.
     */
    private boolean fromMessage = false;
    /**
     * Added to the 110dp header height given to the fading helper in onAttach.
     */
    private int actionBarHeight = 0;
    /**
     * Zero-based indicator tab inside the members list; member requests send it plus one in the
     * tabs array.
     */
    private int tabIndex = 0;
    /**
     * Set true only by an indicator click inside the member list. A fresh members reply then swaps
     * data into the existing adapter instead of building a new one.
     */
    private boolean tabIndexChanged = false;
    /**
     * Receives the header scroll ratio from mScrollListener.onScroll, which calls it without a
     * null check.
     */
    private OnUpdateRatioInterface mOnUpdateRatioInterface;

    private CompetitionAllItemAdapter competitionAllItemAdapter;
    private TeamMemberAdapter teamMemberAdapter;
    /**
     * Games filter sent as isPending. The games adapter's segment callback sets it: position 0
     * gives true and position 1 gives false.
     */
    private boolean isPending = true;
    /**
     * Stops the scroll listener from starting another page. It starts true, is set by onRefresh
     * and each page request, and only the handler's delayed 101 message clears it.
     */
    private boolean isloading = true;
    /**
     * Marks the next games or members reply as an appended page. The scroll listener sets it, and
     * a fresh load or the parsing of that reply resets it.
     */
    private boolean isFoot = false;
    /**
     * Cleared when a games page brings fewer than 20 rows, which stops paging until a fresh load
     * sets it again; hasDataMember works the same way for members.
     */
    private boolean hasDataGame = true;
    private boolean hasDataMember = true;
    /**
     * Current top segment: 0 stats, 1 games, 2 members. It decides which loader onResume,
     * onRefresh, the scroll listener and the point mapping replies run.
     */
    private int selectedPosition = 0;
    /**
     * Index in the first member group's data of the member whose jersey edit is open.
     * onActivityResult writes the returned UserInfo back at this index.
     */
    private int editPosition = 0;
    /**
     * Request code for the jersey edit screen, matched in onActivityResult next to the join
     * request code 101.
     */
    private static final int EDIT_JERSERY_NUMBER = 1002;
    /**
     * Set by onMemberClick before opening a member management screen, so that the next onResume on
     * tab 2 reloads the members once.
     */
    private boolean canMemberRefresh = false;
    /**
     * Short name of the chosen point mapping, sent with stats and member requests when not empty.
     * The display name below is shown by the adapters, and while it is empty loadDataMembers first
     * fetches the mappings.
     */
    private String pointMappingShortName = "";
    private String pointMappingDisplayName = "";
    /**
     * Rebuilt on each stats reply shown on tab 0; the point mapping chooser pushes the new display
     * name into it.
     */
    private TeamDetailInfoAdapter teamDetailInfoAdapter;
    /**
     * True only while the next listPointMappings reply should open the chooser rather than pick
     * the first mapping as default.
     */
    private boolean isPointMapSelect = false; // 是否为积分规则菜单被选中

    public static TeamDetailFragment newInstance(EventBus mEventBus,
                                                 long leagueId, boolean canEdited, boolean fromMessage,
                                                 int actionBarHeight, OnUpdateRatioInterface mOnUpdateRatioInterface) {
        // Stores the arguments straight into fields rather than a Bundle; the leagueId value
        // becomes teamId.
        TeamDetailFragment fragment = new TeamDetailFragment();
        fragment.mEventBus = mEventBus;
        fragment.teamId = leagueId;
        fragment.canEdited = canEdited;
        fragment.fromMessage = fromMessage;
        fragment.actionBarHeight = actionBarHeight;
        fragment.mOnUpdateRatioInterface = mOnUpdateRatioInterface;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fading header is built only when the host is an AppCompatActivity; onCreateView
        // calls createView on the helper built here.
        AppCompatActivity activity = null;
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
        if (null != activity) {
            mFadingHelper = new FadingActionBarHelper();
            // Configures header and content layouts, a white bar background, no parallax and the
            // header drawn above the content.
            mFadingHelper.actionBarBackground(R.drawable.ic_actionbar_bg_white)
                    .headerLayout(R.layout.item_team_detail_header)
                    .contentLayout(R.layout.item_team_detail_main).parallax(false)
                    .headerUpper(true).setContext(getActivity());
            mFadingHelper.initActionBar(activity);
            mFadingHelper
                    .setActionBarFade(true);
            // Custom header height is the dip2px value for 110 plus the actionBarHeight given to
            // newInstance.
            mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 110) + actionBarHeight);
            // mScrollListener drives both the paged loads and the ratio passed to
            // mOnUpdateRatioInterface.
            mFadingHelper.setScrollListener(mScrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // TAG is assigned here, so log lines written before the first onResume use whatever TAG
        // held before.
        TAG = TeamDetailFragment.class.getSimpleName();
        // Re-enables pull to refresh in case it was disabled while the fragment was away.
        if (null != mPullToRefreshLayout) {
            mPullToRefreshLayout.setEnabled(true);
        }
        // Each branch below either sends a request, whose reply queues the delayed 101 message
        // that dismisses this dialog, or dismisses the dialog itself.
        showLoadingDialog();
        switch (selectedPosition) {
            case 0:
                isPointMapSelect = false;
                // Tab 0 starts from the point mappings; that reply picks the first mapping and
                // then requests the stats.
                loadDataPointMappings();
                break;
            case 1:
                loadDataGames(0);
                break;
            case 2:
                // Members reload only after a management screen opened from this list, and that
                // reload starts at indicator tab 0 with a new adapter.
                if (canMemberRefresh) {
                    canMemberRefresh = false;
                    tabIndex = 0;
                    tabIndexChanged = false;
                    loadDataMembers(0);
                } else {
                    // No request goes out on this path, so no reply would dismiss the dialog shown
                    // above.
                    dismissLoadingDialog();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs mFadingHelper from onAttach; the helper inflates the header and content layouts
        // that the lookups below search.
        rootView = mFadingHelper.createView(inflater);
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swip);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        // Moves the refresh spinner below the header: it starts at the dip2px value for 206 and
        // ends 100 pixels lower.
        mPullToRefreshLayout.setProgressViewOffset(false,
                StringUtils.dip2px(getActivity(), 26 + 180), StringUtils.dip2px(getActivity(), 26 + 180) + 100);
        team_header_fl = (FrameLayout) rootView
                .findViewById(R.id.team_header_fl);
        team_header_img = (CircularImageView) rootView
                .findViewById(R.id.team_header_img);
        team_header_name = (TextView) rootView
                .findViewById(R.id.team_header_name);
        team_header_info = (TextView) rootView
                .findViewById(R.id.team_header_info);
        team_header_add = (TextView) rootView.findViewById(R.id.team_header_add);
        team_header_code = (TextView) rootView.findViewById(R.id.team_header_code);
        // The logo opens the team info screen through onClick; the team code gets this listener
        // later, and only for owners.
        team_header_img.setOnClickListener(this);

        team_header_main_seg_ll = (LinearLayout) rootView.findViewById(R.id.team_header_main_seg_ll);
        team_header_main_seg = (SegmentControlView) rootView.findViewById(R.id.team_header_main_seg);
        list_item = (ListView) rootView.findViewById(android.R.id.list);
        header_view_rl = (RelativeLayout) rootView.findViewById(R.id.header_view_rl);
        // Switching segments stores the new tab before loading, because the replies and the scroll
        // listener branch on selectedPosition.
        team_header_main_seg
                .setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
                    @Override
                    public void onSegmentChanged(int newSelectedIndex) {
                        showLoadingDialog();
                        Logger.d(TAG, "league_header_main_seg : "
                                + newSelectedIndex);
                        selectedPosition = newSelectedIndex;
                        switch (newSelectedIndex) {
                            case 0:
                                isPointMapSelect = false;
                                loadDataPointMappings();
                                break;
                            case 1:
                                loadDataGames(0);
                                break;
                            case 2:
                                // Resetting tabIndexChanged makes the members reply build a new
                                // adapter showing indicator tab 0.
                                tabIndex = 0;
                                tabIndexChanged = false;
                                loadDataMembers(0);
                                break;
                            default:
                                break;
                        }
                    }
                });
        // Opened from a message, the page starts on the members segment. processingDataInfo also
        // sends the first stats reply to the members list while fromMessage is set.
        if (fromMessage) {
            selectedPosition = 2;
            team_header_main_seg.setSelectedIndex(selectedPosition);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void shootScreen() {
        // Prefers the external cache directory and falls back to the internal one when external
        // storage is unavailable.
        File cacheDir = getActivity().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getActivity().getCacheDir();
        }
        // The file name is the current time in milliseconds, for example 1700000000000.png, so
        // each shot gets a new file.
        String path = cacheDir.getAbsolutePath()
                + File.separator + System.currentTimeMillis() + ".png";
        // Captures the helper's list view together with header_view_rl; completion is reported to
        // the listener set through setShootScreenListener.
        ScrollScreenShot.getInstance().shootListView(
                mFadingHelper.getListView(), header_view_rl, path);
    }

    public void setShootScreenListener(ScrollScreenShot.OnShootFinished mOnShootFinished) {
        // Registers the listener on the instance returned by ScrollScreenShot.getInstance(), the
        // same one shootScreen uses.
        ScrollScreenShot.getInstance().setOnShootFinished(mOnShootFinished);
    }

    public void reloadData() {
        // Only moves the segment control back to the first tab; any reload comes from the segment
        // listener registered in onCreateView.
        team_header_main_seg.setSelectedIndex(0);
    }

    /**
     * 加载头部信息
     */
    public void loadDataInfo() {
        // The point mapping part is added only when a short name is known. For teamId 7 and short
        // name std the params read "teamId":7,"pointMappingShortName":"std".
        String pointMap = "";
        if (!StringUtils.isEmpty(pointMappingShortName)) {
            pointMap = ",\"pointMappingShortName\":\"" + pointMappingShortName
                    + "\"";
        }
        String params = "\"teamId\":" + teamId + pointMap;
        // The reply comes back through myHandler and goes to processingDataInfo.
        getData(myHandler, "loadTeamStats",
                DataParamsUtil.params(getActivity(), params));
    }

    public TeamStatsInfo getTeamMembersInfo() {
        // Returns the last parsed team stats, or null before the first loadTeamStats reply.
        return mTeamStatsInfo;
    }

    /**
     * 加载列表信息
     */
    public void loadDataGames(long date) {
        String params;
        // A date of 0 means a fresh first page: it shows the spinner, allows paging again and
        // makes the reply replace the list rather than append to it.
        if (date == 0) {
            mPullToRefreshLayout.setRefreshing(true);
            hasDataGame = true;
            isFoot = false;
            // For teamId 7 with pending games the params read
            // "teamId":7,"isPending":true,"maxResults":20.
            params = "\"teamId\":" + teamId + ",\"isPending\":" + isPending
                    + ",\"maxResults\":20";
        } else {
            // Paged loads add startTime, taken by the scroll listener from the last game already
            // shown.
            params = "\"teamId\":" + teamId + ",\"startTime\":" + date
                    + ",\"isPending\":" + isPending + ",\"maxResults\":20";
        }
        getData(myHandler, "listTeamGames",
                DataParamsUtil.params(getActivity(), params));
    }

    /**
     * 加载球队成员数据
     */
    public void loadDataMembers(long position) {
        // Position 0 means a fresh first page; other values are the firstResult offset for an
        // appended page.
        if (position == 0) {
            hasDataMember = true;
            isFoot = false;
            mPullToRefreshLayout.setRefreshing(true);
        }
        // Prerequisites are fetched first. The stats reply calls back here when tab 2 is selected,
        // and so does the point mapping reply.
        if (mTeamStatsInfo == null) {
            loadDataInfo();
        } else if (StringUtils.isEmpty(pointMappingDisplayName)) {
            // Clearing isPointMapSelect makes the mapping reply pick the first mapping as default
            // instead of opening the chooser.
            isPointMapSelect = false;
            loadDataPointMappings();
        } else {
            String pointMap = "";
            if (!StringUtils.isEmpty(pointMappingShortName)) {
                pointMap = ",\"pointMappingShortName\":\""
                        + pointMappingShortName + "\"";
            }
            // For teamId 7, position 20, tabIndex 0 and short name std this gives
            // "teamId":7,"firstResult":20,"maxResults":20,"tabs":[1],"pointMappingShortName":"std".
            String params = "\"teamId\":" + teamId
                    + ",\"firstResult\":" + position + ",\"maxResults\":20"
                    + ",\"tabs\":[" + (tabIndex + 1) + "]" + pointMap;
            getData(myHandler, "listTeamMemberStats",
                    DataParamsUtil.params(getActivity(), params));
        }
    }

    /**
     * 处理头部信息
     *
     * @param json
     */
    private void processingDataInfo(String json) {
        Logger.d("info", json);
        Gson gson = new Gson();
        // A positive code marks a failed reply; its memo is shown and the header stays unchanged.
        mTeamStatsInfo = gson.fromJson(json, TeamStatsInfo.class);
        if (mTeamStatsInfo != null) {
            if (mTeamStatsInfo.getCode() > 0) {
                toast(mTeamStatsInfo.getMemo());
            } else {
                // Tells listeners on the shared EventBus whether the current user owns this team.
                if (mTeamStatsInfo.getValue().isOwner()) {
                    mEventBus.post(new MainViewPagerEvent(true));
                } else {
                    mEventBus.post(new MainViewPagerEvent(false));
                }
                mApplication.loadImageBlur(team_header_fl, mTeamStatsInfo
                                .getValue().getLogo()

                );
                mApplication.loadImage(team_header_img, mTeamStatsInfo
                                .getValue().getLogo()

                );
                team_header_name.setText(mTeamStatsInfo.getValue().getName());
                // Shows the city and member count, for example Paris/成员：12人 for a team of 12 in
                // Paris.
                team_header_info.setText(mTeamStatsInfo.getValue().getCity()
                        + "/成员：" + mTeamStatsInfo.getValue().getMemberCount()
                        + "人");
                // Keeps the server's code so the header and the code dialog start from it.
                teamCode = mTeamStatsInfo.getValue().getCode();
                team_header_code.setText("球队口令："
                        + teamCode);
                // Only owners get a click listener on the code, which opens the code edit dialog.
                if (mTeamStatsInfo.getValue().isOwner()) {
                    team_header_code.setOnClickListener(this);
                }
                // Joined teams get a gray accepted button with no click action; otherwise the
                // button offers a join request.
                if (mTeamStatsInfo.getValue().isJoined()) {
                    team_header_add
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_accept_gray, 0, 0, 0);
                    team_header_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_gray);
                    team_header_add
                            .setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                    team_header_add.setText("已加入");
                    team_header_add.setOnClickListener(null);
                } else {
                    team_header_add
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_add_base_color, 0, 0, 0);
                    team_header_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
                    team_header_add
                            .setTextColor(getActivity().getResources().getColor(R.color.base_color));
                    team_header_add.setText("申请加入");
                    team_header_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Util.isFastDoubleClick drops rapid repeat taps so only one screen
                            // opens.
                            if (!Util.isFastDoubleClick()) {
                                Logger.d(TAG, "申请加入："
                                        + mTeamStatsInfo.getValue().getName());
                                // Logged in users open the member screen for result 101, passing
                                // whether joining needs verification; other users trigger a
                                // broadcast with the login dialog action instead.
                                if (mApplication.isLogin()) {
                                    Intent intent = new Intent(getActivity(), TeamMembersActivity.class);
                                    intent.putExtra("memberType", 256);
                                    intent.putExtra("teamId", teamId);
                                    intent.putExtra("needVerify", mTeamStatsInfo.getValue().isNeedVerify());
                                    startActivityForResult(intent, 101);
                                } else {
                                    Intent intentLogin = new Intent();
                                    intentLogin.setAction("com.norbelia.android.logindialog");
                                    getActivity().sendBroadcast(intentLogin);
                                }

                            }
                        }
                    });
                }
                // fromMessage is used once. The first stats response opens the members list
                // instead of the info list. Later stats loads show the members list while tab 2
                // is selected and the info list otherwise.
                if (fromMessage || selectedPosition == 2) {
                    fromMessage = false;
                    tabIndex = 0;
                    tabIndexChanged = false;
                    loadDataMembers(0);
                } else {
                    // A new info adapter is built on every stats reply for tab 0, with the current
                    // mapping display name, and list row clicks are cleared.
                    teamDetailInfoAdapter = new TeamDetailInfoAdapter(getActivity(),
                            mTeamStatsInfo, mApplication, pointMappingDisplayName);
                    list_item.setAdapter(teamDetailInfoAdapter);
                    list_item.setOnItemClickListener(null);
                    // Tapping the mapping label fetches the mappings again with isPointMapSelect
                    // set, so the reply opens the chooser.
                    teamDetailInfoAdapter.setOnPointMappingClickListener(new OnClickInterface() {
                        @Override
                        public void onClick(View view, int position) {
                            isPointMapSelect = true;
                            loadDataPointMappings();
                        }
                    });
                    // Called after each adapter change here, as in the games and members paths.
                    mFadingHelper.addParallaxEffect(0);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super.onActivityResult runs only for them.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // The join screen returns a data flag. When it is true the button switches to
                    // the joined look without reloading the stats.
                    boolean joined = data.getBooleanExtra("data", false);
                    if (joined) {
                        team_header_add
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_accept_base_color, 0, 0, 0);
                        team_header_add.setBackgroundResource(R.drawable.transparent);
                        team_header_add
                                .setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                        team_header_add.setText("已加入");
                        team_header_add.setOnClickListener(null);
                    }
                    break;
                case EDIT_JERSERY_NUMBER:
                    // The edit screen returns the updated member, which replaces the entry at
                    // editPosition and is pushed into the existing adapter.
                    UserInfo userInfo = (UserInfo) data.getSerializableExtra("userInfo");
                    Logger.d(TAG, "userInfo : " + userInfo);
                    mTeamMembersInfo.getValue().get(0).getData()
                            .set(editPosition, userInfo);
                    teamMemberAdapter.setData(mTeamMembersInfo.getValue().get(
                            0).getData());
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 处理列表信息
     *
     * @param json
     */
    private void processingDataGames(String json) {
        Logger.d("mGames", json);
        Gson gson = new Gson();
        // An appended page adds the new games to mGames and keeps the current adapter, so the list
        // position is not reset.
        if (isFoot) {
            isFoot = false;
            CompetitionAllInfo infoNew = gson.fromJson(json,
                    CompetitionAllInfo.class);
            // A missing value on an appended page also ends paging.
            if (infoNew != null && infoNew.getValue() != null) {
                for (int i = 0; i < infoNew.getValue().size(); i++) {
                    mGames.getValue().add(
                            (GameInfo) infoNew.getValue().get(i));
                }
                // A page shorter than 20 rows is taken as the last one; with maxResults 20,
                // getting 13 rows stops further paging.
                if (infoNew.getValue().size() < 20) {
                    hasDataGame = false;
                }
            } else {
                hasDataGame = false;
            }
            competitionAllItemAdapter.setData(mGames.getValue());
        } else {
            CompetitionAllInfo gamesNew = gson.fromJson(json, CompetitionAllInfo.class);
            // A fresh reply with a positive code only shows its memo and leaves the previous list
            // in place.
            if (gamesNew.getCode() > 0) {
                toast(gamesNew.getMemo());
            } else {
                mGames = gamesNew;
                // A fresh page with no value or fewer than 20 games disables paging at once.
                if (mGames.getValue() == null || mGames.getValue().size() < 20) {
                    hasDataGame = false;
                }
                // Each fresh load builds a new adapter, passing the current isPending so its
                // filter matches the request.
                competitionAllItemAdapter = new CompetitionAllItemAdapter(
                        getActivity(), mGames.getValue(), true, mApplication);
                competitionAllItemAdapter.setPending(isPending);
                competitionAllItemAdapter
                        .setOnTeamClickInterface(onTeamClickInterface);
                competitionAllItemAdapter
                        .setOnSegmentChangedListener(new OnClickInterface() {
                            @Override
                            public void onClick(View view, int position) {
                                if (!Util.isFastDoubleClick()) {
                                    switch (position) {
                                        case 0:
                                            isPending = true;
                                            break;
                                        case 1:
                                            isPending = false;
                                            break;
                                    }
                                    loadDataGames(0);
                                }
                            }
                        });
                list_item.setAdapter(competitionAllItemAdapter);
                list_item.setOnItemClickListener(null);
                mFadingHelper.addParallaxEffect(0);
            }
        }
    }

    /**
     * 处理球队成员数据
     *
     * @param json
     */
    private void processingDataMembers(String json) {
        Logger.d("members", json);
        Gson gson = new Gson();
        // An appended page adds rows to the first group of the current member list and refreshes
        // the existing adapter.
        if (isFoot) {
            isFoot = false;
            TeamMembersInfo infoNew = gson.fromJson(json,
                    TeamMembersInfo.class);
            // A reply without value ends paging and leaves the list unchanged.
            if (infoNew.getValue() != null) {
                if (infoNew.getValue() != null
                        && infoNew.getValue().size() > 0
                        && infoNew.getValue().get(0).getData() != null) {
                    for (int i = 0; i < infoNew.getValue().get(0).getData()
                            .size(); i++) {
                        mTeamMembersInfo.getValue().get(0).getData()
                                .add(infoNew.getValue().get(0).getData().get(i));
                    }
                }
                // Empty groups, a missing data list or fewer than 20 rows mark the last page.
                if (infoNew.getValue().size() == 0
                        || infoNew.getValue().get(0).getData() == null
                        || infoNew.getValue().get(0).getData().size() < 20) {
                    hasDataMember = false;
                }
            } else {
                hasDataMember = false;
            }
            // The adapter is refreshed only when the current list has a first group to show.
            if (mTeamMembersInfo.getValue() != null && mTeamMembersInfo.getValue().size() > 0) {
                teamMemberAdapter.setData(mTeamMembersInfo.getValue().get(0).getData());
            }
        } else {
            TeamMembersInfo membersNew = gson.fromJson(json,
                    TeamMembersInfo.class);
            // A fresh reply with a positive code shows its memo and keeps the previous list.
            if (membersNew.getCode() > 0) {
                toast(membersNew.getMemo());
            } else {
                mTeamMembersInfo = membersNew;
                // Same last-page rule as for appended pages, applied to the first page.
                if (mTeamMembersInfo.getValue() == null
                        || mTeamMembersInfo.getValue().size() == 0
                        || mTeamMembersInfo.getValue().get(0).getData() == null
                        || mTeamMembersInfo.getValue().get(0).getData().size() < 20) {
                    hasDataMember = false;
                }
                if (mTeamMembersInfo.getValue() != null && mTeamMembersInfo.getValue().size() > 0) {
                    // After an indicator click only the data changes, so the adapter and its
                    // indicator state stay; any other fresh load builds a new adapter.
                    if (teamMemberAdapter != null && tabIndexChanged) {
                        teamMemberAdapter.setData(mTeamMembersInfo.getValue().get(0).getData());
                    } else {
                        // Reads isOwner from mTeamStatsInfo, which loadDataMembers makes sure is
                        // loaded before it requests members.
                        teamMemberAdapter = new TeamMemberAdapter(getActivity(),
                                mTeamMembersInfo.getValue().get(0).getData(),
                                mTeamStatsInfo.getValue().isOwner(), mApplication, pointMappingDisplayName);
                        teamMemberAdapter.setOnPointMappingClickListener(new OnClickInterface() {
                            @Override
                            public void onClick(View view, int position) {
                                isPointMapSelect = true;
                                loadDataPointMappings();
                            }
                        });
                        // An indicator tap stores the tab and reloads from the first page with
                        // tabIndexChanged set, so the reply reuses this adapter.
                        teamMemberAdapter
                                .setOnIndicatorItemClick(new OnClickInterface() {
                                    @Override
                                    public void onClick(View view, int p) {
                                        Logger.i(TAG, "tabIndex : " + tabIndex);
                                        tabIndexChanged = true;
                                        tabIndex = p;
                                        loadDataMembers(0);
                                    }
                                });
                        // Management buttons in the list go through onMemberClick, which also arms
                        // canMemberRefresh.
                        teamMemberAdapter
                                .setOnManagerItemClick(new OnClickInterface() {
                                    @Override
                                    public void onClick(View view, int position) {
                                        if (!Util.isFastDoubleClick()) {
                                            onMemberClick(view);
                                        }
                                    }
                                });
                        // Only owners open the jersey editor; other users' taps do nothing.
                        teamMemberAdapter
                                .setOnMemberJerseryClick(new OnClickInterface() {
                                    @Override
                                    public void onClick(View view, int p) {
                                        if (mTeamStatsInfo.getValue().isOwner()) {
                                            // The adapter's position is one ahead of the data
                                            // index, so p of 1 edits the first member.
                                            editPosition = p - 1;
                                            Intent intent = new Intent(getActivity(),
                                                    TeamEditMemberActivity.class);
                                            intent.putExtra("teamId", teamId);
                                            intent.putExtra("fromDetail", true);
                                            intent.putExtra("userInfo", mTeamMembersInfo
                                                    .getValue().get(0).getData()
                                                    .get(editPosition));
                                            startActivityForResult(intent,
                                                    EDIT_JERSERY_NUMBER);
                                        }
                                    }
                                });
                        list_item.setAdapter(teamMemberAdapter);
                        // List positions are shifted by two before indexing the members, so
                        // tapping position 2 opens the first member's profile.
                        list_item
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View itemView, int position, long id) {
                                        Intent intent = new Intent(
                                                getActivity(),
                                                UserProfile.class);
                                        intent.putExtra("userId", mTeamMembersInfo
                                                .getValue().get(0).getData()
                                                .get(position - 2).getUserId());
                                        getActivity().startActivity(intent);
                                    }
                                });
                        mFadingHelper.addParallaxEffect(0);
                    }
                }
            }
        }
    }

    /**
     * 处理点击事件
     */
    private OnTeamClickInterface onTeamClickInterface = new OnTeamClickInterface() {
        // Shared by every games adapter: a tap on a team logo opens that team's page, and any
        // other view opens the game at position.
        @Override
        public void onClick(View view, GameInfo mGameInfo, boolean isHost,
                            int position) {
            if (!Util.isFastDoubleClick()) {
                // isHost picks the host or the guest team's id and name for the team page.
                if (view instanceof CircularImageView) {
                    Intent intent = new Intent(getActivity(),
                            TeamDetail.class);
                    if (isHost) {
                        intent.putExtra("teamId", mGameInfo.getHostId());
                        intent.putExtra("teamName", mGameInfo.getHostName());
                    } else {
                        intent.putExtra("teamId", mGameInfo.getGuestId());
                        intent.putExtra("teamName",
                                mGameInfo.getGuestName());
                    }
                    getActivity().startActivity(intent);
                } else {
                    // Reads the game by position from mGames, which backs the adapter the tap came
                    // from.
                    GameInfo gi = mGames.getValue().get(position);
                    Intent intent = new Intent(getActivity(),
                            CompetitionDetail.class);
                    intent.putExtra("id", gi.getId());
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    /**
     * 列表滚动操作
     */
    private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {

        @Override
        public void onListViewScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
            // Paging is considered only once the list holds at least 20 items; shorter lists are
            // already complete.
            if (totalItemCount >= 20) {
                Logger.d(TAG, "firstVisibleItem : " + firstVisibleItem
                        + " , visibleItemCount : " + visibleItemCount
                        + " , totalItemCount : " + totalItemCount);
                if (selectedPosition == 1) {
                    // Loads when the last visible row reaches the next to last item: with first
                    // 15, visible 6 and total 22, 21 reaches 21 and a page is requested.
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)
                            && hasDataGame && !isloading) {
                        isloading = true;
                        isFoot = true;
                        if (mGames != null && mGames.getValue() != null
                                && mGames.getValue().size() > 0) {
                            // The last game's start time is the cursor for the next games page.
                            loadDataGames(mGames.getValue()
                                    .get(mGames.getValue().size() - 1).getStartTime());
                        } else {
                            loadDataGames(0);
                        }
                    }
                } else if (selectedPosition == 2) {
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)
                            && hasDataMember && !isloading) {
                        isloading = true;
                        isFoot = true;
                        if (mTeamMembersInfo != null
                                && mTeamMembersInfo.getValue() != null
                                && mTeamMembersInfo.getValue().size() > 0
                                && mTeamMembersInfo.getValue().get(0)
                                .getData() != null
                                && mTeamMembersInfo.getValue().get(0)
                                .getData().size() > 0) {
                            // The offset is the item count minus header views minus one; with 22
                            // items and one header view the next page starts at 20.
                            loadDataMembers(totalItemCount
                                    - list_item.getHeaderViewsCount() - 1);
                        } else {
                            loadDataMembers(0);
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollViewScrollEnd(boolean isScrollEnd) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(float ratio) {
            // Forwards the header fade ratio to the host callback set in newInstance.
            mOnUpdateRatioInterface.onUpdate(ratio);
        }

    };

    /**
     * Every request in this fragment passes this handler to getData, and all replies are handled
     * through it.
     */
    private final DataHandler myHandler = new DataHandler(this);

    /**
     * Holds the fragment only weakly, so queued messages do nothing once the fragment has been
     * collected.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<TeamDetailFragment> mFragment;

        public DataHandler(TeamDetailFragment fragment) {
            mFragment = new WeakReference<TeamDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TeamDetailFragment fragment = mFragment.get();
            if (fragment != null) {
                // Each message queues a 101 message 300ms later. When 101 itself is handled, the
                // removeMessages call below drops the copy just queued, so it does not repeat.
                sendEmptyMessageDelayed(101, 300);
                switch (msg.what) {
                    case 1:
                        // The reply type is read from getMethod, so replies are matched to the
                        // method name of the request that produced them.
                        String dataType = fragment.getMethod();
                        if (dataType.equals("loadTeamStats")) {
                            fragment.processingDataInfo(fragment.getResultStr());
                        } else if (dataType.equals("listTeamGames")) {
                            fragment.processingDataGames(fragment
                                    .getResultStr());
                        } else if (dataType.equals("listTeamMemberStats")) {
                            fragment.processingDataMembers(fragment
                                    .getResultStr());
                        } else if (dataType.equals("listPointMappings")) {
                            fragment.processingDataListPointMappings(fragment
                                    .getResultStr());
                        } else if (dataType.equals("updateTeamInfo")) {
                            fragment.processingDataTeamCode(fragment
                                    .getResultStr());
                        }
                        break;
                    case 101:
                        // Also clears extra 101 messages queued by replies that arrived close
                        // together, so one cleanup covers them.
                        removeMessages(101);
                        fragment.dismissLoadingDialog();
                        if (fragment.mPullToRefreshLayout.isRefreshing())
                            fragment.mPullToRefreshLayout.setRefreshing(false);
                        // Clearing isloading here, 300ms after a reply, is what lets the scroll
                        // listener request the next page.
                        fragment.isloading = false;
                        break;
                }

            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always reloads lists rather than opening the mapping chooser, and isloading
        // blocks paging until the reply's cleanup runs.
        isPointMapSelect = false;
        isloading = true;
        switch (selectedPosition) {
            case 0:
                // Tab 0 refreshes the stats with the mapping already chosen instead of fetching
                // the mappings again.
                loadDataInfo();
                break;
            case 1:
                loadDataGames(0);
                break;
            case 2:
                loadDataMembers(0);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            // Handles the header logo and code clicks; the member management cases behave like
            // onMemberClick but without setting canMemberRefresh.
            int id = v.getId();
            switch (id) {
                case R.id.team_member_setting:
                    Intent intent = new Intent(getActivity(),
                            TeamMembersActivity.class);
                    intent.putExtra("memberType", 258);
                    intent.putExtra("teamId", teamId);
                    getActivity().startActivity(intent);
                    break;
                case R.id.team_member_discovery:
                    Intent intent1 = new Intent(getActivity(),
                            DiscoveryUser.class);
                    intent1.putExtra("teamId", teamId);
                    getActivity().startActivity(intent1);
                    break;
                case R.id.team_member_add:
                    Intent intent2 = new Intent(getActivity(),
                            TeamCreateMembersActivity.class);
                    intent2.putExtra("teamId", teamId);
                    getActivity().startActivity(intent2);
                    break;
                // The team info screen receives the whole stats object and the edit permission.
                case R.id.team_header_img:
                    Intent intent3 = new Intent(getActivity(),
                            TeamDetailInfo.class);
                    intent3.putExtra("mTeamStatsInfo", mTeamStatsInfo);
                    intent3.putExtra("canEdited", canEdited);
                    getActivity().startActivity(intent3);
                    break;
                case R.id.team_header_code:
                    // Reads the id from the stats reply; this listener is only attached once that
                    // reply has arrived.
                    showCodeDialog(mTeamStatsInfo.getValue().getId());
                    break;
            }
        }
    }

    /**
     * 显示口令弹窗
     */
    public void showCodeDialog(final long teamId) {
        // Pre-fills the current code, limits input to 4 characters and sends the update only on
        // accept.
        View mView = View.inflate(getActivity(),
                R.layout.item_edit_competition_code, null);
        final EditText editText = (EditText) mView
                .findViewById(R.id.item_edit_competition_code);
        editText.setHint("请输入球队口令");
        editText.setText(mTeamStatsInfo.getValue().getCode());

        InputFilter[] filters = {new InputFilter.LengthFilter(4)};
        editText.setFilters(filters);

        BabyDialogBuilder bb = new BabyDialogBuilder(getActivity());
        bb.setTitle("修改球队口令");
        bb.setView(mView);
        bb.setCanceledOnTouchOutside(false);
        // Accept passes the raw text; the cancel button closes the dialog and the soft keyboard.
        bb.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                getSessionWhitCode(teamId, editText.getText().toString());
            }

        });
        bb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                closeInputMethod();
            }
        });
        bb.show();
        // Cleared after show so the dialog window can take input from the soft keyboard for the
        // EditText.
        bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void getSessionWhitCode(long teamId, String code) {
        // An empty entry leaves teamCode as it was, though the request still sends the empty code.
        if (!StringUtils.isEmpty(code))
            teamCode = code;
        showLoadingDialog();
        // 转义口令中的特殊字符，避免破坏请求的JSON结构
        String escapedCode = code == null ? null
                : code.replace("\\", "\\\\").replace("\"", "\\\"");
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled again; ab"c becomes ab\"c inside "code":"...".
        String params = "\"code\":\"" + escapedCode
                + "\",\"teamId\":" + teamId;
        // The reply goes to processingDataTeamCode, which shows teamCode in the header only when
        // the update succeeds.
        getData(myHandler, "updateTeamInfo",
                DataParamsUtil.params(getActivity(), params));
    }

    /**
     * 球队成员点击事件
     *
     * @param v
     */
    private void onMemberClick(View v) {
        // Each management screen sets canMemberRefresh before opening, so returning to the members
        // tab reloads the list in onResume.
        if (!Util.isFastDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.team_member_setting:
                    canMemberRefresh = true;
                    Intent intent = new Intent(getActivity(),
                            TeamMembersActivity.class);
                    intent.putExtra("memberType", 258);
                    intent.putExtra("teamId", teamId);
                    getActivity().startActivity(intent);
                    break;
                case R.id.team_member_discovery:
                    canMemberRefresh = true;
                    Intent intent1 = new Intent(getActivity(),
                            DiscoveryUser.class);
                    intent1.putExtra("teamId", teamId);
                    getActivity().startActivity(intent1);
                    break;
                case R.id.team_member_add:
                    canMemberRefresh = true;
                    Intent intent2 = new Intent(getActivity(),
                            TeamCreateMembersActivity.class);
                    intent2.putExtra("teamId", teamId);
                    getActivity().startActivity(intent2);
                    break;
            }
        }
    }

    /**
     * 获取积分规则列表
     */
    public void loadDataPointMappings() {
        // Shows the loading dialog itself because it is also called from adapter callbacks, which
        // show none.
        showLoadingDialog();
        // Requests up to 100 mappings from offset 0, with no team id.
        String params = "\"firstResult\":0,\"maxResults\":100";
        getData(myHandler, "listPointMappings",
                DataParamsUtil.params(getActivity(), params));
    }

    /**
     * 解析积分规则列表json
     *
     * @param json
     */
    private void processingDataListPointMappings(String json) {
        Logger.d("ListPointMappings", json);
        Gson gson = new Gson();
        // The TypeToken gives Gson the target type; for this plain class it has the same effect as
        // passing the class.
        Type mType = new TypeToken<PointMappingsInfo>() {
        }.getType();
        PointMappingsInfo pointMappingsInfo = gson.fromJson(json, mType);
        // Unlike the other replies, success here is a code of exactly 0; any other code shows the
        // memo.
        if (pointMappingsInfo.getCode() == 0) {
            // When the chooser was asked for, the user picks the mapping; otherwise the first
            // entry becomes the default.
            if (isPointMapSelect) {
                displayPointMappingsSelector(pointMappingsInfo);
            } else {
                if (pointMappingsInfo.getValue() != null
                        && pointMappingsInfo.getValue().size() > 0) {
                    // Setting both names here means the next loadDataMembers call sends the member
                    // request instead of fetching mappings again.
                    pointMappingShortName = pointMappingsInfo.getValue().get(0).getShortName();
                    pointMappingDisplayName = pointMappingsInfo.getValue().get(0).getDisplayName();
                    // Only the stats and members tabs depend on a mapping, so the games tab starts
                    // no reload.
                    if (selectedPosition == 0) {
                        loadDataInfo();
                    } else if (selectedPosition == 2) {
                        loadDataMembers(0);
                    }
                }
            }
        } else {
            toast(pointMappingsInfo.getMemo());
        }
    }

    /**
     * 解析修改球队口令json
     *
     * @param json
     */
    private void processingDataTeamCode(String json) {
        // A positive code shows the server memo; otherwise the header shows the code stored in
        // teamCode.
        Logger.d("processingDataTeamCode", json);
        Logger.d("update", json);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        PostMessage postMessage = gson.fromJson(json, mType);
        if (postMessage.getCode() > 0) {
            toast(postMessage.getMemo());
        } else {
            toast("球队口令修改成功");
            team_header_code.setText("球队口令："
                    + teamCode);
        }
    }

    /**
     * 弹出积分规则菜单
     */
    private void displayPointMappingsSelector(final PointMappingsInfo pointMappingsInfo) {
        // An empty list only shows a notice; otherwise the chooser lists the display names in
        // reply order, with the current choice passed in.
        int pointCount = pointMappingsInfo.getValue().size();
        if (pointCount == 0) {
            toast("暂无计分规则");
        } else {
            String[] teamNameArray = new String[pointCount];
            for (int i = 0; i < pointCount; i++) {
                teamNameArray[i] = pointMappingsInfo.getValue().get(i)
                        .getDisplayName();
            }
            ChooseOneUtil cityUtil = new ChooseOneUtil();
            cityUtil.createDialog(getActivity(), teamNameArray,
                    pointMappingDisplayName, new ChooseOneInterface() {
                        @Override
                        public void sure(String info, int id) {
                            pointMappingDisplayName = info;
                            // The chooser's id is treated as one-based, so id 1 selects the first
                            // mapping's short name.
                            pointMappingShortName = pointMappingsInfo.getValue()
                                    .get(id - 1).getShortName();
                            Logger.d(TAG, "pointMappingShortName : "
                                    + pointMappingShortName);
                            // Only the current tab's adapter gets the new display name before its
                            // data is reloaded with the new mapping.
                            if (selectedPosition == 0) {
                                teamDetailInfoAdapter.setPointMappingDisplayName(pointMappingDisplayName);
                                loadDataInfo();
                            } else if (selectedPosition == 2) {
                                teamMemberAdapter.setPointMappingDisplayName(pointMappingDisplayName);
                                loadDataMembers(0);
                            }
                        }
                    });
        }
    }

}
