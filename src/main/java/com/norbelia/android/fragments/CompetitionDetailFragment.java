/*
 * Shows one game: a header with both teams' logos, names and scores, and a body that switches
 * among game info, game stats and a shot chart by detailType, which the segment control sets. Each
 * load passes myHandler and a method name to getData. On a message with what 1, DataHandler reads
 * getMethod() and getResultStr() back from the fragment and routes the reply to a processing
 * method, which parses it with Gson and redraws. competitionDetail holds the newest info or stats
 * reply, competitionDetailInfo only the newest info reply, while the chart filters and
 * quartersInfo feed the popups and the next chart request. mFadingHelper, built in onAttach, must
 * exist before onCreateView and onPause run.
 */
package com.norbelia.android.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.Constants;
import com.norbelia.android.R;
import com.norbelia.android.adapter.OnUpdateRatioInterface;
import com.norbelia.android.data.BLDBManager;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CompetitionDetail;
import com.norbelia.android.domain.CompetitionQuartersInfo;
import com.norbelia.android.domain.GameInfoStar;
import com.norbelia.android.domain.GameInfoTeamStats;
import com.norbelia.android.domain.GameShootChartInfo;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StateInfoAuth;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.event.CompetitionDetailEvent;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.CompetitionPlayerData;
import com.norbelia.android.ui.CompetitionStateSetting;
import com.norbelia.android.ui.StateMain;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.AutoLengthTextView;
import com.norbelia.android.widget.BabyDialogBuilder;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.android.widget.SegmentControlView;
import com.norbelia.android.widget.ShootPositionImageView;
import com.norbelia.android.widget.competition.QuarterTableView;
import com.norbelia.android.widget.competition.ScoreQuartersAdapter;
import com.norbelia.android.widget.competition.TeamStateAdapter;
import com.norbelia.android.widget.competition.TeamStateTableView;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

/**
 * Serves as the pull-to-refresh listener and as the one click listener for the header icons, the
 * info and stats rows, the star cards and the shot chart popup rows, telling them apart first by
 * view id, then by view class and tags.
 */
public class CompetitionDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    /**
     * View returned by mFadingHelper.createView; header views are looked up in it and every tab
     * body is placed into data_ll inside it.
     */
    private View rootView;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private SegmentControlView data_bar_seg;
    private RelativeLayout header_view_rl;

    /**
     * Game id sent as gameId in every request and passed on to the player, setting and stats
     * screens; only newInstance sets it.
     */
    private long id;

    /**
     * 数据类型
     * 0：比赛信息
     * 1：比赛统计
     * 2：投篮分布
     */
    private int detailType = 0;
    /**
     * Shot chart filters, reset by clearShootChat on each switch to tab 2 and read by
     * loadDataShootChart. The two flags pick madeType, shootChartTeam is a team id (0 until
     * initShootChatData fills in the host), shootChartQuarter 0 means the whole game and a null
     * shootChartUserId means the whole team.
     */
    private boolean shootChartMadeActive = true;
    private boolean shootChartMadeNoActive = true;
    private long shootChartTeam = 0;
    private int shootChartQuarter = 0;
    private String shootChartUserId = null;

    private CircularImageView team_01_logo;
    private CircularImageView team_02_logo;
    private TextView team_01_name;
    private TextView team_02_name;
    private LinearLayout team_ll;
    private TextView team_time;
    private TextView team_status;
    private TextView team_host_score;
    private TextView team_guest_score;

    // 比赛信息
    private TextView competition_time;
    private TextView competition_position;
    private TextView competition_mode;
    private TextView competition_description;
    private TextView competition_point_map_tip;
    private TextView competition_point_map;
    private TextView competition_code_tip;
    private TextView competition_code;
    private View competition_code_line;

    // 未开始统计
    private RelativeLayout competition_state_code_rl;
    private TextView competition_state_code;
    private Button competition_state_code_add;
    private TextView competition_state_code_copy;

    // 比赛进行中，比赛统计
    private QuarterTableView tableView_quarter;
    private TextView quarter_team_host;
    private TextView quarter_team_guest;
    private SimpleTableHeaderAdapter simpleTableHeaderAdapter;

    // 投篮分布
    private TextView shoot_chart_team;
    private TextView shoot_chart_player;
    private TextView shoot_chart_quarter;
    private TextView shoot_chart_made;
    private TextView shoot_chart_made_no;
    private FrameLayout data_ll;
    private View filling_view;
    private ShootPositionImageView shoot_chart_image;
    private ImageButton team_status_icon;

    /**
     * Newest parsed reply of either loadGameInfo or loadGameStats; header drawing, click handlers
     * and the popups all read it.
     */
    private CompetitionDetail competitionDetail;
    /**
     * Newest loadGameInfo reply only; cleared in onPause so that the next stats or chart reply
     * fetches info again, and preferred by getCompetitionDetail when present.
     */
    private CompetitionDetail competitionDetailInfo;
    /**
     * Quarter and player lists from listGameQuarters, fetched after the first successful chart
     * reply and kept afterwards; the player and quarter popups and their row clicks index into it.
     */
    private CompetitionQuartersInfo quartersInfo;
    private GameShootChartInfo gameShootChartInfo;

    /**
     * Bus supplied by newInstance; each successful info reply is posted on it as a
     * CompetitionDetailEvent.
     */
    private EventBus mEventBus;
    /**
     * Created in onCreate and registered only between onResume and onPause, so
     * onEventMainViewPager is subscribed only while the fragment is resumed.
     */
    private EventBus mEventBusMainViewPager;

    /**
     * Latest filter popup; replaced on each showActionMore call and dismissed by a row click or by
     * getIsPopUpShow.
     */
    private PopupWindow popUp;

    /**
     * Receives the header scroll ratio from mScrollListener; may be null, in which case ratios are
     * dropped.
     */
    private OnUpdateRatioInterface mOnUpdateRatioInterface;
    /**
     * Notified with every parsed info reply, whatever its code, and with each successful stats
     * reply.
     */
    private OnCompetitionInfo mOnCompetitionInfo;

    public void setOnCompetitionInfo(OnCompetitionInfo mOnCompetitionInfo) {
        this.mOnCompetitionInfo = mOnCompetitionInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bus named mainViewPager, owned by this fragment and subscribed to in onResume.
        mEventBusMainViewPager = new EventBus("mainViewPager");

    }

    /**
     * Builds and owns the fading header layout. It is created in onAttach only when the context is
     * an AppCompatActivity, and onCreateView, onPause, redraws and screenshots dereference it.
     */
    private FadingActionBarHelper mFadingHelper;
    /**
     * When true the fragment opens on the stats tab (1) instead of the info tab (0).
     */
    private boolean formFinish = false;
    /**
     * Pixel height added to the 105 dp custom header height in onAttach; set by newInstance, so
     * newInstance must run before the fragment is attached.
     */
    private int actionBarHeight = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppCompatActivity activity = null;
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
        if (activity != null) {
            // Header layout sits above the body layout without parallax; the header background
            // image is used for the action bar.
            mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                    .actionBarBackground(R.drawable.ic_actionbar_bg_white)
                    .headerLayout(R.layout.fragment_competition_detail_head)
                    .contentLayout(R.layout.fragment_competition_detail_body).parallax(false)
                    .headerUpper(true).setContext(getActivity());
            mFadingHelper.initActionBar(activity);
            mFadingHelper.setActionBarFade(true);
            // Fade height is 105 dp, converted by dip2px, plus actionBarHeight; mScrollListener
            // then receives the scroll ratio.
            mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 105) + actionBarHeight);
            mFadingHelper.setScrollListener(mScrollListener);
        }
    }

    /**
     * Assigns fields directly on the new instance. formFinish picks the starting tab: true gives
     * detailType 1 (stats), false gives 0 (info).
     */
    public static CompetitionDetailFragment newInstance(EventBus mEventBus, long id, boolean formFinish, int actionBarHeight,
                                                        OnUpdateRatioInterface mOnUpdateRatioInterface) {
        CompetitionDetailFragment fragment = new CompetitionDetailFragment();
        fragment.mEventBus = mEventBus;
        fragment.id = id;
        fragment.formFinish = formFinish;
        fragment.actionBarHeight = actionBarHeight;
        fragment.mOnUpdateRatioInterface = mOnUpdateRatioInterface;
        if (formFinish) {
            fragment.detailType = 1;
        } else {
            fragment.detailType = 0;
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // createView inflates the header and body layouts given in onAttach and supplies the
        // SwipeRefreshLayout, so onAttach must have built mFadingHelper.
        rootView = mFadingHelper.createView(inflater);
        mPullToRefreshLayout = mFadingHelper.getSwipeRefreshLayout();
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        // Spinner starts 256 dp down and ends 100 px further, so it appears below the header
        // instead of at the top edge.
        mPullToRefreshLayout.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 256), StringUtils.dip2px(getActivity(), 256) + 100);

        team_ll = (LinearLayout) rootView.findViewById(R.id.team_ll);
        team_01_logo = (CircularImageView) rootView.findViewById(R.id.team_01_logo);
        team_01_name = (TextView) rootView.findViewById(R.id.team_01_name);
        team_02_logo = (CircularImageView) rootView.findViewById(R.id.team_02_logo);
        team_02_name = (TextView) rootView.findViewById(R.id.team_02_name);
        team_time = (TextView) rootView.findViewById(R.id.team_time);
        team_status = (TextView) rootView.findViewById(R.id.team_status);
        team_host_score = (TextView) rootView.findViewById(R.id.team_host_score);
        team_guest_score = (TextView) rootView.findViewById(R.id.team_guest_score);
        team_status_icon = (ImageButton) rootView.findViewById(R.id.team_status_icon);

        data_bar_seg = (SegmentControlView) rootView.findViewById(R.id.data_bar_seg);
        team_status_icon.setOnClickListener(this);
        team_01_logo.setOnClickListener(this);
        team_02_logo.setOnClickListener(this);
        // Same tab choice as in newInstance, now also shown on the segment control.
        if (formFinish) {
            data_bar_seg.setSelectedIndex(1);
            detailType = 1;
        } else {
            data_bar_seg.setSelectedIndex(0);
            detailType = 0;
        }
        data_bar_seg.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // A network type of 0 only shows the no-network toast and leaves detailType
                // unchanged. Otherwise a loading dialog covers the request until DataHandler's 101
                // cleanup closes it.
                if (mApplication.getNetworkType() == 0) {
                    toast(R.string.text_no_network);
                } else {
                    showLoadingDialog();
                    Logger.d(TAG, "newSelectedIndex : " + newSelectedIndex);
                    detailType = newSelectedIndex;
                    switchDataLoad();
                }
            }
        });
        data_ll = (FrameLayout) rootView.findViewById(R.id.data_ll);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TAG = CompetitionDetailFragment.class.getSimpleName();

        // First load runs 100 ms after the view exists, with the refresh spinner shown, on the tab
        // that detailType picks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.setRefreshing(true);
                switchDataLoad();
            }
        }, 100);

    }

    @Override
    public void onResume() {
        super.onResume();
        TAG = CompetitionDetailFragment.class.getSimpleName();
        if (mEventBusMainViewPager != null) {
            mEventBusMainViewPager.register(this);
        }
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(true);
        }
        // competitionDetail is still null on the first resume, since the delayed first load has
        // not returned, so only later resumes reload the current tab here.
        if (competitionDetail != null) {
            showLoadingDialog();
            switchDataLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the info reply makes getCompetitionDetail fall back to competitionDetail and
        // makes the next stats or chart reply fetch game info again.
        competitionDetailInfo = null;

        if (mEventBusMainViewPager != null) {
            mEventBusMainViewPager.unregister(this);
        }
        mFadingHelper.addParallaxEffect(0);
    }

    public void shootScreen() {
        // Each capture gets a new file named by the current time in milliseconds, in the external
        // cache directory, or the internal one when there is no external one. The result is
        // reported to the listener set with setShootScreenListener.
        File cacheDir = getActivity().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getActivity().getCacheDir();
        }
        String path = cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png";
        ScrollScreenShot.getInstance().shootScrollView(mFadingHelper.getScrollView(), rootView
                .findViewById(R.id.competition_head_ll), path);
    }

    public void showCodeAddAfterShare(boolean visible) {
        if (competition_state_code_add == null) {
        }
    }

    /**
     * Listener goes to the object returned by ScrollScreenShot.getInstance(), the same one
     * shootScreen uses.
     */
    public void setShootScreenListener(ScrollScreenShot.OnShootFinished mOnShootFinished) {
        ScrollScreenShot.getInstance().setOnShootFinished(mOnShootFinished);
    }

    /**
     * Dismisses the popup when it is showing and reports whether it was, so two calls in a row
     * return true then false.
     */
    public boolean getIsPopUpShow() {
        boolean isShow;
        if (popUp != null && popUp.isShowing()) {
            popUp.dismiss();
            isShow = true;
        } else {
            isShow = false;
        }
        return isShow;
    }

    /**
     * Dispatches a load by detailType: 0 game info, 1 game stats, 2 shot chart; other values load
     * nothing. Tab 2 first resets the filters, then inflates its layout, which sets the team to
     * the host, and only then requests, so each visit starts from the host's whole game.
     */
    private void switchDataLoad() {
        switch (detailType) {
            case 0:
                loadDataInfo();
                // filling_view belongs to the chart layout and stays null until tab 2 has been
                // shown once.
                if (filling_view != null) {
                    filling_view.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                loadDataStats();
                if (filling_view != null) {
                    filling_view.setVisibility(View.VISIBLE);
                }

                break;
            case 2:
                clearShootChat();
                initLayoutShootChart();
                loadDataShootChart();
                break;
        }
    }

    /**
     * Restores the defaults: both shot kinds checked, no team, whole game, whole team.
     */
    private void clearShootChat() {
        shootChartMadeActive = true;
        shootChartMadeNoActive = true;
        shootChartTeam = 0;
        shootChartQuarter = 0;
        shootChartUserId = null;
    }

    /**
     * Prefers the info reply; after onPause or before any info reply it returns the newest stats
     * reply, and null before any reply at all.
     */
    public CompetitionDetail getCompetitionDetail() {
        return competitionDetailInfo == null ? competitionDetail : competitionDetailInfo;
    }

    /**
     * Parses an info reply into both fields. The listener is called before the code check, so it
     * also sees error replies. A code above 0 only shows the memo; otherwise the event is posted
     * and toDetailViewInfo draws the header.
     */
    private void processingData(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "str:" + str);
        Gson gson = new Gson();
        Type mType = new TypeToken<CompetitionDetail>() {
        }.getType();
        competitionDetailInfo = competitionDetail = gson.fromJson(str, mType);
        if (mOnCompetitionInfo != null) {
            mOnCompetitionInfo.competitionInfo(competitionDetailInfo);
        }
        if (competitionDetail.getCode() > 0) {
            toast(competitionDetail.getMemo());
        } else {
            mEventBus.post(new CompetitionDetailEvent(competitionDetail));
            toDetailViewInfo();
        }
    }

    /**
     * Handles a stats reply; an empty string only stops the spinner. It replaces competitionDetail
     * but not competitionDetailInfo, calls the listener only on success, then toDetail draws the
     * header and the stats body.
     */
    private void processingDataState(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "str:" + str);
        if (!StringUtils.isEmpty(str)) {
            Gson gson = new Gson();
            Type mType = new TypeToken<CompetitionDetail>() {
            }.getType();
            competitionDetail = gson.fromJson(str, mType);
            if (competitionDetail.getCode() > 0) {
                toast(competitionDetail.getMemo());
            } else {
                if (mOnCompetitionInfo != null) {
                    mOnCompetitionInfo.competitionInfo(competitionDetail);
                }
                toDetail();
                // Without a stored info reply, game info is requested 600 ms later; its
                // processingData redraws the header but leaves the stats body, because detailType
                // is then 1.
                if (competitionDetailInfo == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDataInfo();
                        }
                    }, 600);
                }
            }
        }
    }


    /**
     * Draws a successful chart. The first time, it also requests the quarter and player lists;
     * once those exist, it requests game info only when onPause has cleared it.
     */
    private void processingDataShootChart(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "str:" + str);
        Gson gson = new Gson();
        gameShootChartInfo = gson.fromJson(str, GameShootChartInfo.class);
        if (gameShootChartInfo.getCode() > 0) {
            toast(gameShootChartInfo.getMemo());
        } else {
            layoutShootChartData();

            if (quartersInfo == null) {
                getData(myHandler, "listGameQuarters", DataParamsUtil.params(
                        getActivity(), "\"gameId\":" + id));
            } else {
                if (competitionDetailInfo == null) {
                    loadDataInfo();
                }
            }
        }
    }

    /**
     * Stores the reply even when its code is above 0, in which case the memo is shown; the popups
     * read its value later.
     */
    private void processingDataGameQuarters(String str) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "game_quarters:" + str);
        Gson gson = new Gson();
        quartersInfo = gson.fromJson(str, CompetitionQuartersInfo.class);
        if (quartersInfo.getCode() > 0) {
            toast(quartersInfo.getMemo());
        }
    }

    /**
     * Passes the pager's touch-intercept flag to the header's scroll view while subscribed.
     */
    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        mFadingHelper.getScrollView().requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());
    }

    /**
     * Handler given to every getData call; DataHandler reaches the fragment only through its weak
     * reference.
     */
    private final DataHandler myHandler = new DataHandler(this);

    /**
     * Static, holding a weak reference, so queued messages do not keep a destroyed fragment
     * reachable; messages that arrive after the fragment is collected are ignored.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<CompetitionDetailFragment> mFragment;

        public DataHandler(CompetitionDetailFragment fragment) {
            mFragment = new WeakReference<CompetitionDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final CompetitionDetailFragment fragment = mFragment.get();
            if (fragment != null) {
                // Every message queues a what-101 message 300 ms later. When the message being
                // handled is itself 101, the branch below removes the one just queued, so cleanup
                // runs once per burst of results instead of repeating forever.
                sendEmptyMessageDelayed(101, 300);
                switch (msg.what) {
                    case 1:
                        // Method names not listed below are ignored, though the 101 cleanup is
                        // still queued.
                        String dataType = fragment.getMethod();
                        if (dataType.equals("loadGameInfo")) {
                            fragment.processingData(fragment.getResultStr());
                        } else if (dataType.equals("loadGameStats")) {
                            fragment.processingDataState(fragment.getResultStr());
                        } else if (dataType.equals("loadGameShootChart")) {
                            fragment.processingDataShootChart(fragment.getResultStr());
                        } else if (dataType.equals("listGameQuarters")) {
                            fragment.processingDataGameQuarters(fragment.getResultStr());
                        } else if (dataType.equals("statsAuth") ||
                                dataType.equals("applyStatsCode")) {
                            fragment.processingDataTeam(fragment.getResultStr());
                        }
                        break;
                    case 101:
                        // Cleanup after results: removes other pending 101 messages, hides the
                        // loading dialog, re-enables the segment control and stops the spinner.
                        fragment.myHandler.removeMessages(101);
                        fragment.dismissLoadingDialog();
                        fragment.data_bar_seg.setEnabled(true);
                        if (fragment.mPullToRefreshLayout.isRefreshing()) {
                            fragment.mPullToRefreshLayout.setRefreshing(false);
                        }
                        break;
                }
            }
        }
    }

    /**
     * For game 42 the params are "gameId":42, passed through DataParamsUtil.params; the reply
     * reaches processingData.
     */
    public void loadDataInfo() {
        String params = "\"gameId\":" + id;
        getData(myHandler, "loadGameInfo", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Same params as loadDataInfo; the reply reaches processingDataState.
     */
    private void loadDataStats() {
        String params = "\"gameId\":" + id;
        getData(myHandler, "loadGameStats", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Builds the chart request from the filters. With user u7, quarter 3, game 42, team 9 and both
     * boxes checked, params become
     * "targetUserId":"u7","quarterId":3,"gameId":42,"teamId":9,"madeType":1. Only the made box
     * gives madeType 2, only the other box gives 3.
     */
    private void loadDataShootChart() {
        String params;

        String userId = "";
        if (!StringUtils.isEmpty(shootChartUserId)) {
            userId = "\"targetUserId\":\"" + shootChartUserId + "\",";
        }
        String quarter = "";
        if (shootChartQuarter > 0) {
            quarter = "\"quarterId\":" + shootChartQuarter + ",";
        }
        String madeType;
        if (shootChartMadeActive && shootChartMadeNoActive) {
            madeType = "1";
        } else if (shootChartMadeActive) {
            madeType = "2";
        } else if (shootChartMadeNoActive) {
            madeType = "3";
        } else {
            dismissLoadingDialog();
            if (shoot_chart_image != null) {
                shoot_chart_image.setGameShootCharts(null);
            }
            return;
        }
        params = userId + quarter + "\"gameId\":" + id + ",\"teamId\":" + shootChartTeam + ",\"madeType\":" + madeType;

        getData(myHandler, "loadGameShootChart", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Draws the header from competitionDetail: blurred host logo behind team_ll, both logos and
     * names, then scores or status. toDetail draws the header the same way.
     */
    private void toDetailViewInfo() {
        mApplication.loadImageBlur(team_ll, competitionDetail.getValue().getHostLogo());
        mApplication.loadImage(team_01_logo, competitionDetail.getValue().getHostLogo());
        mApplication.loadImage(team_02_logo, competitionDetail.getValue().getGuestLogo());
        team_01_name.setText(competitionDetail.getValue().getHostName());
        team_02_name.setText(competitionDetail.getValue().getGuestName());
        int hostScore = competitionDetail.getValue().getHostScore();
        int guestScore = competitionDetail.getValue().getGuestScore();
        // isStating with isPending: both scores in light gray. isStating without isPending: the
        // higher score is dark and a tie counts for the host, so 50 to 50 shows the host dark and
        // the guest light.
        if (competitionDetail.getValue().isStating()) {
            if (competitionDetail.getValue().isPending()) {
                showScore(true);
                team_host_score.setText(hostScore + "");
                team_guest_score.setText(guestScore + "");
                team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                team_host_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                team_guest_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
            } else {
                showScore(true);
                team_host_score.setText(hostScore + "");
                team_guest_score.setText(guestScore + "");
                if (hostScore >= guestScore) {
                    team_host_score.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
                    team_guest_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                    team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    team_host_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                    team_guest_score.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
                    team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        } else {
            // Not stating: the not-started label and start time replace the scores, unless
            // isPending is false, in which case the scores come back with the same winner colors.
            showScore(false);
            team_status.setText("未开始");
            team_time.setText(StringUtils.friendly_time_time(competitionDetail.getValue().getStartTime()));
            if (!competitionDetail.getValue().isPending()) {
                showScore(true);
                team_host_score.setText(hostScore + "");
                team_guest_score.setText(guestScore + "");
                if (hostScore >= guestScore) {
                    team_host_score.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
                    team_guest_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                    team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    team_host_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                    team_guest_score.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
                    team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
        // Body is rebuilt only while the info tab is selected, so a late info reply does not
        // replace the stats or chart body.
        if (detailType == 0) {
            initLayoutInfo();
            toDetailInfo();
            mFadingHelper.addParallaxEffect(0);
        }
    }

    /**
     * Same header drawing as toDetailViewInfo, followed by the stats body.
     */
    private void toDetail() {
        mApplication.loadImageBlur(team_ll, competitionDetail.getValue().getHostLogo());
        mApplication.loadImage(team_01_logo, competitionDetail.getValue().getHostLogo());
        mApplication.loadImage(team_02_logo, competitionDetail.getValue().getGuestLogo());
        team_01_name.setText(competitionDetail.getValue().getHostName());
        team_02_name.setText(competitionDetail.getValue().getGuestName());
        int hostScore = competitionDetail.getValue().getHostScore();
        int guestScore = competitionDetail.getValue().getGuestScore();
        if (competitionDetail.getValue().isStating()) {  // 进行中
            if (competitionDetail.getValue().isPending()) {
                showScore(true);
                team_host_score.setText(hostScore + "");
                team_guest_score.setText(guestScore + "");
                team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                team_host_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                team_guest_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
            } else {
                showScore(true);
                team_host_score.setText(hostScore + "");
                team_guest_score.setText(guestScore + "");
                if (hostScore >= guestScore) {
                    team_host_score.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
                    team_guest_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                    team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    team_host_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                    team_guest_score.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
                    team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        } else {  // 未开始
            showScore(false);
            team_status.setText("未开始");
            team_time.setText(StringUtils.friendly_time_time(competitionDetail.getValue().getStartTime()));
            if (!competitionDetail.getValue().isPending()) {
                showScore(true);
                team_host_score.setText(hostScore + "");
                team_guest_score.setText(guestScore + "");
                if (hostScore >= guestScore) {
                    team_host_score.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
                    team_guest_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                    team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    team_host_score.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                    team_guest_score.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
                    team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
        // isPending without isStating shows the not-started view with the stats code; every other
        // combination shows the full stats tables.
        if (competitionDetail.getValue().isPending()) {
            if (competitionDetail.getValue().isStating()) {
                initLayoutStats();
            } else {
                initLayoutStatsNo();
                toDetailStatsNo();
            }
        } else {
            initLayoutStats();
        }
        mFadingHelper.addParallaxEffect(0);
    }

    /**
     * Scores and the status and time pair are exclusive: showing one pair hides the other.
     */
    private void showScore(boolean show) {
        if (show) {
            team_host_score.setVisibility(View.VISIBLE);
            team_guest_score.setVisibility(View.VISIBLE);
            team_status.setVisibility(View.GONE);
            team_time.setVisibility(View.GONE);
        } else {
            team_host_score.setVisibility(View.GONE);
            team_guest_score.setVisibility(View.GONE);
            team_status.setVisibility(View.VISIBLE);
            team_time.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call inflates a fresh info view and replaces what data_ll held, so these field
     * references now point into the new view.
     */
    private void initLayoutInfo() {
        View mView = View.inflate(getActivity(), R.layout.fragment_competition_detail_info, null);
        competition_time = (TextView) mView.findViewById(R.id.competition_time);
        competition_position = (TextView) mView.findViewById(R.id.competition_position);
        competition_mode = (TextView) mView.findViewById(R.id.competition_mode);
        competition_description = (TextView) mView.findViewById(R.id.competition_description);
        competition_point_map_tip = (TextView) mView.findViewById(R.id.competition_point_map_tip);
        competition_point_map = (TextView) mView.findViewById(R.id.competition_point_map);
        competition_code_tip = (TextView) mView.findViewById(R.id.competition_code_tip);
        competition_code = (TextView) mView.findViewById(R.id.competition_code);
        competition_code_line = mView.findViewById(R.id.competition_code_line);

        competition_point_map_tip.setOnClickListener(this);


        data_ll.removeAllViews();
        data_ll.addView(mView);
    }

    /**
     * Mode text is full or half court plus COMPETITION_MODE_ARRAY[versusMode - 1], so versusMode 1
     * reads entry 0 and versusMode must be at least 1. Only the owner sees the stats code row.
     */
    private void toDetailInfo() {
        competition_time.setText(StringUtils.friendly_time_date(competitionDetail.getValue().getStartTime()) + " " +
                StringUtils.friendly_time_time(competitionDetail.getValue().getStartTime()));
        competition_position.setText(competitionDetail.getValue().getCourt());
        competition_mode.setText((competitionDetail.getValue().isFullCourt() ? "全场" : "半场") + Constants.COMPETITION_MODE_ARRAY[competitionDetail.getValue().getVersusMode() - 1]);
        competition_description.setText(competitionDetail.getValue().getDescription());
        competition_point_map.setText(competitionDetail.getValue().getPointMappingDisplayName());
        competition_code.setText(competitionDetail.getValue().getStatsCode());

        if (competitionDetail.getValue().isOwner()) {
            competition_code_line.setVisibility(View.VISIBLE);
            competition_code.setVisibility(View.VISIBLE);
            competition_code_tip.setVisibility(View.VISIBLE);
        } else {
            competition_code_line.setVisibility(View.GONE);
            competition_code.setVisibility(View.GONE);
            competition_code_tip.setVisibility(View.GONE);
        }
    }

    /**
     * Not-started view: copy button wired, add button wired but hidden; replaces data_ll's
     * content.
     */
    private void initLayoutStatsNo() {
        View mView = View.inflate(getActivity(), R.layout.fragment_competition_detail_state_no, null);
        competition_state_code_rl = (RelativeLayout) mView.findViewById(R.id.competition_state_code_rl);
        competition_state_code = (TextView) mView.findViewById(R.id.competition_state_code);
        competition_state_code_add = (Button) mView.findViewById(R.id.competition_state_code_add);
        competition_state_code_copy = (TextView) mView.findViewById(R.id.competition_state_code_copy);

        competition_state_code_copy.setOnClickListener(this);


        competition_state_code_add.setOnClickListener(this);
        competition_state_code_add.setVisibility(View.GONE);

        data_ll.removeAllViews();
        data_ll.addView(mView);
    }

    /**
     * Code row appears only when isDisplayStatsCode is true.
     */
    private void toDetailStatsNo() {
        if (competitionDetail.getValue().isDisplayStatsCode()) {
            competition_state_code_rl.setVisibility(View.VISIBLE);
            competition_state_code.setText(competitionDetail.getValue().getStatsCode());
        } else {
            competition_state_code_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the stats tab: a quarter score table, the star cards and one player table per team,
     * then replaces data_ll's content.
     */
    private void initLayoutStats() {
        View mView = View.inflate(getActivity(), R.layout.fragment_competition_detail_state, null);
        tableView_quarter = (QuarterTableView) mView.findViewById(R.id.tableView_quarter);
        quarter_team_host = (TextView) mView.findViewById(R.id.quarter_team_host);
        quarter_team_guest = (TextView) mView.findViewById(R.id.quarter_team_guest);
        competition_state_code_add = (Button) mView.findViewById(R.id.competition_state_code_add);
        competition_state_code_add.setOnClickListener(this);
        competition_state_code_add.setVisibility(View.GONE);

        // Row names come from the scores list when it has exactly two entries, otherwise from the
        // host and guest names.
        if (competitionDetail.getValue().getScores().size() == 2) {
            quarter_team_host.setText(competitionDetail.getValue().getScores().get(0).getName());
            quarter_team_guest.setText(competitionDetail.getValue().getScores().get(1).getName());
        } else {
            quarter_team_host.setText(competitionDetail.getValue().getHostName());
            quarter_team_guest.setText(competitionDetail.getValue().getGuestName());
        }
        // The first scores entry decides the quarter count, so at least one entry is required. At
        // least five columns are laid out: 4 quarters give max(5, 5) = 5, 6 quarters give max(7,
        // 5) = 7.
        int quarterNum = competitionDetail.getValue().getScores().get(0).getQuarters().size();
        final int quarterNumMax = Math.max(quarterNum + 1, 5);
        Logger.e(TAG, "quarterNumMax : " + quarterNumMax + " , quarterNum : " + quarterNum);

        // Each column is a fifth of the screen width less 100 dp. With a 1080 px screen and dip2px
        // turning 100 dp into 300 px, a column is 156 px, and 7 columns give 1092 px.
        final int quarterWidth = (int) ((StringUtils.getScreenWidthPixels(getActivity()) - StringUtils.dip2px(getActivity(), 100)) * 1.0f / 5.0f * quarterNumMax);
        // Three rows of 36 dp each, the height given to every header cell below.
        final int quarterHeight = StringUtils.dip2px(getActivity(), 36) * 3;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tableView_quarter.getLayoutParams();
        params.height = quarterHeight;
        params.width = quarterWidth;
        tableView_quarter.setLayoutParams(params);
        tableView_quarter.setMinimumWidth(quarterWidth);

        // Up to four quarters the header is fixed at 1 to 4 plus the total column, matching the
        // five-column minimum; more quarters get one numbered header each plus the total, so 6
        // quarters give 1 to 6 and the total.
        if (quarterNum <= 4) {
            simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(getActivity(), "1", "2", "3",
                    "4", "总分");
        } else {
            String[] quarter = new String[quarterNum + 1];
            for (int i = 0; i < quarterNum; i++) {
                quarter[i] = "" + (i + 1);
            }
            quarter[quarterNum] = "总分";
            simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(getActivity(), quarter);
        }

        simpleTableHeaderAdapter.setTextColor(ContextCompat.getColor(getActivity(), R.color.table_header_text));
        simpleTableHeaderAdapter.setTextSize(12);
        simpleTableHeaderAdapter.setTextViewMinHeight(StringUtils.dip2px(getActivity(), 36));
        simpleTableHeaderAdapter.setTextViewBackground(R.drawable.bg_border_corner_tableview);
        TableColumnWeightModel tableColumnWeightModel = new TableColumnWeightModel(quarterNumMax);

        for (int i = 0; i < quarterNumMax; i++) {
            tableColumnWeightModel.setColumnWeight(i, 1);
        }
        tableView_quarter.setColumnModel(tableColumnWeightModel);
        ViewTreeObserver vto = tableView_quarter.getViewTreeObserver();
        // Header adapter is attached on the first layout pass and the listener then removes
        // itself, so it is set once per inflated view.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tableView_quarter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tableView_quarter.setHeaderAdapter(simpleTableHeaderAdapter);
            }
        });
        ScoreQuartersAdapter scoreQuartersAdapter = new ScoreQuartersAdapter(getActivity(),
                competitionDetail.getValue().getScores(), tableView_quarter);
        tableView_quarter.setDataAdapter(scoreQuartersAdapter);

        tableView_quarter.setSwipeToRefreshEnabled(false);
        // 得分榜、篮板榜、助攻榜

        layoutTeamStars(mView);

        // Player name columns are built beside each table: a header cell, then one 36 dp cell per
        // player, matching the table rows that layoutTeamState sizes to (players + 1) × 36 dp.
        TeamStateTableView tableView_team_one = (TeamStateTableView) mView.findViewById(R.id.tableView_team_one);
        TeamStateTableView tableView_team_two = (TeamStateTableView) mView.findViewById(R.id.tableView_team_two);

        TextView state_team_host = (TextView) mView.findViewById(R.id.state_team_host);
        TextView state_team_guest = (TextView) mView.findViewById(R.id.state_team_guest);
        LinearLayout data_date_ll_host = (LinearLayout) mView.findViewById(R.id.data_date_ll_host);
        LinearLayout data_date_ll_guest = (LinearLayout) mView.findViewById(R.id.data_date_ll_guest);
        data_date_ll_host.removeAllViews();
        data_date_ll_guest.removeAllViews();
        int teamNum = competitionDetail.getValue().getTeamStats().size();
        // Only the first two teamStats entries are drawn. Entry 0 fills the host-side views and
        // entry 1 the guest-side ones whatever their isHost, while the colored suffix and
        // DataClickListener follow isHost.
        for (int i = 0; i < teamNum; i++) {
            GameInfoTeamStats team = competitionDetail.getValue().getTeamStats().get(i);
            if (i == 0) {
                state_team_host.setText(Html.fromHtml(team.getTeamName() + "<font color='#FA6C06'>" + (team.isHost() ? "（主队）" : "（客队）") + "</font>"));

                int ballerStatsNum = team.getBallerStats().size();
                for (int ii = 0; ii < ballerStatsNum + 1; ii++) {
                    if (ii == 0) {
                        addDataDateLayoutTextView(true, data_date_ll_host, "球员", "", 0, true);
                    } else {
                        addDataDateLayoutTextView(true, data_date_ll_host, team.getBallerStats().get(ii - 1).getUserName() + "/" + team.getBallerStats().get(ii - 1).getJerseyNumber() + "号",
                                team.getBallerStats().get(ii - 1).getUserId(), team.getBallerStats().get(ii - 1).getJerseyNumber(), false);
                    }
                }

                layoutTeamState(tableView_team_one, team);

            }
            if (i == 1) {
                state_team_guest.setText(Html.fromHtml(team.getTeamName() + "<font color='#FA6C06'>" + (team.isHost() ? "（主队）" : "（客队）") + "</font>"));

                int ballerStatsNum = team.getBallerStats().size();
                for (int ii = 0; ii < ballerStatsNum + 1; ii++) {
                    if (ii == 0) {
                        addDataDateLayoutTextView(false, data_date_ll_guest, "球员", "", 0, true);
                    } else {

                        addDataDateLayoutTextView(false, data_date_ll_guest, team.getBallerStats().get(ii - 1).getUserName() + "/" + team.getBallerStats().get(ii - 1).getJerseyNumber() + "号",
                                team.getBallerStats().get(ii - 1).getUserId(), team.getBallerStats().get(ii - 1).getJerseyNumber(), false);
                    }
                }

                layoutTeamState(tableView_team_two, team);

            }
        }

        data_ll.removeAllViews();
        data_ll.addView(mView);
    }

    /**
     * Adds one card per star and hides the section title when the list is null or empty. Each card
     * carries the tags that onClick's default branch reads to open the player screen.
     */
    private void layoutTeamStars(View mView) {
        LinearLayout star_ll = (LinearLayout) mView.findViewById(R.id.star_ll);
        TextView star_ll_tip = (TextView) mView.findViewById(R.id.star_ll_tip);
        star_ll.removeAllViews();
        if (competitionDetail.getValue().getStars() != null && competitionDetail.getValue().getStars().size() != 0) {
            star_ll_tip.setVisibility(View.VISIBLE);
            final int starNum = competitionDetail.getValue().getStars().size();
            for (int i = 0; i < starNum; i++) {
                final GameInfoStar gameInfoStar = competitionDetail.getValue().getStars().get(i);
                Logger.i(TAG, gameInfoStar.toString());
                View mStar = View.inflate(getActivity(), R.layout.fragment_competition_detail_state_star_item, null);
                CircularImageView star_logo = (CircularImageView) mStar.findViewById(R.id.star_logo);
                TextView star_name = (TextView) mStar.findViewById(R.id.star_name);
                final AutoLengthTextView star_team_name = (AutoLengthTextView) mStar.findViewById(R.id.star_team_name);
                TextView star_position = (TextView) mStar.findViewById(R.id.star_position);
                TextView star_total_point = (TextView) mStar.findViewById(R.id.star_total_point);
                MyImageView star_king_logo = (MyImageView) mStar.findViewById(R.id.star_king_logo);
                TextView star_king_text = (TextView) mStar.findViewById(R.id.star_king_text);

                // Matches the length of the /N号 suffix set below: 3 characters for jersey 7, 4 for
                // jersey 12.
                star_team_name.setRightTextLength(gameInfoStar.getJerseyNumber() > 9 ? 4 : 3);

                mStar.setTag(R.id.competition_player_user_id, gameInfoStar.getUserId());
                mStar.setTag(R.id.competition_player_game_id, id);
                mStar.setTag(R.id.competition_player_game_date, competitionDetail.getValue().getStartTime());
                mStar.setTag(R.id.competition_player_team_id, gameInfoStar.getTeamId());
                mStar.setTag(R.id.competition_player_host_logo, competitionDetail.getValue().getHostLogo());
                mStar.setTag(R.id.competition_player_guest_logo, competitionDetail.getValue().getGuestLogo());

                mStar.setOnClickListener(this);
                star_ll.addView(mStar);

                // Team and jersey text is set on the first layout pass of that view, after which
                // the listener removes itself.
                star_team_name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        star_team_name.setText(gameInfoStar.getTeamName() + "/" + gameInfoStar.getJerseyNumber() + "号");
                        star_team_name.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                mApplication.loadImage(star_logo, gameInfoStar.getAvatar());
                star_name.setText(gameInfoStar.getUserName());
                star_position.setText(gameInfoStar.getPosition());

                // Types 1, 2 and 3 are points, rebounds and assists; any other type leaves the
                // stat line, icon and label unset.
                switch (gameInfoStar.getType()) {
                    case 1:
                        // 得分
                        star_total_point.setText(Html.fromHtml("<font color='#FA6C06'>" + gameInfoStar.getTotalPoints() + "</font>得分   " +
                                "<font color='#FA6C06'>" + gameInfoStar.getTotalMade() + "/" + gameInfoStar.getTotalShoot() + "</font>出手   " +
                                "<font color='#FA6C06'>" + gameInfoStar.getTotalFreeThrowMade() + "/" + gameInfoStar.getTotalFreeThrows() + "</font>罚球"));
                        star_king_logo.setImageResource(R.drawable.ic_star_king_point);
                        star_king_text.setText("本场得分王");
                        break;
                    case 2:
                        star_total_point.setText(Html.fromHtml("<font color='#FA6C06'>" + gameInfoStar.getTotalRebounds() + "</font>篮板   " +
                                "<font color='#FA6C06'>" + gameInfoStar.getTotalOffRebounds() + "</font>前板   " +
                                "<font color='#FA6C06'>" + gameInfoStar.getTotalDefRebounds() + "</font>后板"));
                        star_king_logo.setImageResource(R.drawable.ic_star_king_rebound);
                        star_king_text.setText("本场篮板王");
                        break;
                    case 3:
                        // 助攻
                        star_total_point.setText(Html.fromHtml("<font color='#FA6C06'>" + gameInfoStar.getTotalAssists() + "</font>助攻   " +
                                "<font color='#FA6C06'>" + gameInfoStar.getTurns() + "</font>失误   " +
                                "<font color='#FA6C06'>" + gameInfoStar.getFouls() + "</font>犯规"));
                        star_king_logo.setImageResource(R.drawable.ic_star_king_asset);
                        star_king_text.setText("本场助攻王");
                        break;
                }
            }
        } else {
            star_ll_tip.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes a team table to (players + 1) × 36 dp high, so 8 players give 9 × 36 = 324 dp, and 14
     * × 60 dp wide, then sets twelve equal columns, the header and the row adapter.
     */
    private void layoutTeamState(TeamStateTableView tableView_team, GameInfoTeamStats team) {
        int ps = team.getBallerStats().size();
        FrameLayout.LayoutParams params_one = (FrameLayout.LayoutParams) tableView_team.getLayoutParams();
        int height_one = (ps + 1) * StringUtils.dip2px(getActivity(),
                36);
        params_one.height = height_one;
        params_one.width = StringUtils.dip2px(getActivity(), 60) * 14;
        tableView_team.setLayoutParams(params_one);
        tableView_team.setMinimumWidth(StringUtils.dip2px(getActivity(), 60) * 14);

        String[] headerTitles = {"得分", "篮板", "助攻", "2分", "3分", "罚球", "抢断", "盖帽", "前板", "后板",
                "失误", "犯规"};
        SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(getActivity(),
                headerTitles);
        simpleTableHeaderAdapter.setTextColor(ContextCompat.getColor(getActivity(), R.color.table_header_text));
        simpleTableHeaderAdapter.setTextSize(11);
        simpleTableHeaderAdapter.setTextViewMinHeight(StringUtils.dip2px(getActivity(), 36));
        simpleTableHeaderAdapter.setTextViewBackground(R.drawable.bg_border_corner_tableview);
        TableColumnWeightModel tableColumnWeightModel = new TableColumnWeightModel(12);
        tableColumnWeightModel.setColumnWeight(0, 1);
        tableColumnWeightModel.setColumnWeight(1, 1);
        tableColumnWeightModel.setColumnWeight(2, 1);
        tableColumnWeightModel.setColumnWeight(3, 1);
        tableColumnWeightModel.setColumnWeight(4, 1);
        tableColumnWeightModel.setColumnWeight(5, 1);
        tableColumnWeightModel.setColumnWeight(6, 1);
        tableColumnWeightModel.setColumnWeight(7, 1);
        tableColumnWeightModel.setColumnWeight(8, 1);
        tableColumnWeightModel.setColumnWeight(9, 1);
        tableColumnWeightModel.setColumnWeight(10, 1);
        tableColumnWeightModel.setColumnWeight(11, 1);
        tableView_team.setColumnModel(tableColumnWeightModel);
        ViewTreeObserver vto = tableView_team.getViewTreeObserver();
        // Same deferred, one-time header attachment as in the quarter table.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tableView_team.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tableView_team.setHeaderAdapter(simpleTableHeaderAdapter);
            }
        });
        TeamStateAdapter teamStateAdapter = new TeamStateAdapter(getActivity(),
                team.getBallerStats(), tableView_team);
        tableView_team.setDataAdapter(teamStateAdapter);

        // Row clicks open the player screen with this team's host or guest id.
        tableView_team.addDataClickListener(new DataClickListener(team.isHost()));
        tableView_team.setSwipeToRefreshEnabled(false);
    }

    /**
     * Opens the player data screen for a clicked table row; isHost picks which team id from
     * competitionDetail is sent.
     */
    private class DataClickListener implements TableDataClickListener<GameInfoTeamStats.BallerStats> {

        private boolean isHost = true;

        public DataClickListener(boolean isHost) {
            this.isHost = isHost;
        }

        @Override
        public void onDataClicked(int rowIndex, GameInfoTeamStats.BallerStats clickedData) {
            Intent intent = new Intent(getActivity(), CompetitionPlayerData.class);
            intent.putExtra("targetUserId", clickedData.getUserId());
            intent.putExtra("gameId", id);
            intent.putExtra("teamId", isHost ? competitionDetail.getValue().getHostId() : competitionDetail.getValue().getGuestId());
            intent.putExtra("gameDate", competitionDetail.getValue().getStartTime());
            intent.putExtra("hostLogo", competitionDetail.getValue().getHostLogo());
            intent.putExtra("guestLogo", competitionDetail.getValue().getGuestLogo());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Appends one cell to a name column. Header cells get a colored background and white text.
     * Player cells carry userId, so a click opens the player screen, while the header's empty
     * userId makes its click do nothing.
     */
    private void addDataDateLayoutTextView(final boolean isHost, LinearLayout v, String text, final String userId, final int jerseyNumber, boolean isHead) {
        AutoLengthTextView textView = new AutoLengthTextView(getContext());
        textView.setMinHeight(StringUtils.dip2px(getContext(), 36));
        if (isHead) {
            textView.setBackgroundResource(R.drawable.bg_border_corner_tableview_base_color);
            textView.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            textView.setBackgroundResource(R.drawable.bg_border_corner_tableview_gray);
            textView.setTextColor(getContext().getResources().getColor(R.color.black));
        }

        textView.setRightTextLength(jerseyNumber > 9 ? 4 : 3);
        textView.setText(text);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);

        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, StringUtils.dip2px(getContext(), 36));
        v.addView(textView, layoutParams);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(userId)) {
                    Intent intent = new Intent(getActivity(), CompetitionPlayerData.class);
                    intent.putExtra("targetUserId", userId);
                    intent.putExtra("gameId", id);
                    intent.putExtra("teamId", isHost ? competitionDetail.getValue().getHostId() : competitionDetail.getValue().getGuestId());
                    intent.putExtra("gameDate", competitionDetail.getValue().getStartTime());
                    intent.putExtra("hostLogo", competitionDetail.getValue().getHostLogo());
                    intent.putExtra("guestLogo", competitionDetail.getValue().getGuestLogo());
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Inflates the chart tab into data_ll, wires the five filter controls, fills their labels from
     * the current state and hides filling_view 200 ms later.
     */
    private void initLayoutShootChart() {
        View mView = View.inflate(getActivity(), R.layout.fragment_competition_detail_shoot_chart, null);
        data_ll.removeAllViews();
        data_ll.addView(mView);
        mFadingHelper.addParallaxEffect(0);
        shoot_chart_team = (TextView) mView.findViewById(R.id.shoot_chart_team);
        shoot_chart_player = (TextView) mView.findViewById(R.id.shoot_chart_player);
        shoot_chart_quarter = (TextView) mView.findViewById(R.id.shoot_chart_quarter);
        filling_view = mView.findViewById(R.id.filling_view);
        shoot_chart_made = (TextView) mView.findViewById(R.id.shoot_chart_made);
        shoot_chart_made_no = (TextView) mView.findViewById(R.id.shoot_chart_made_no);
        shoot_chart_image = (ShootPositionImageView) mView.findViewById(R.id.shoot_chart_image);

        shoot_chart_team.setOnClickListener(this);
        shoot_chart_player.setOnClickListener(this);
        shoot_chart_quarter.setOnClickListener(this);
        shoot_chart_made.setOnClickListener(this);
        shoot_chart_made_no.setOnClickListener(this);

        initShootChatData();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                filling_view.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Runs only once the chart views exist. The team becomes the host of competitionDetail, then
     * of competitionDetailInfo when that is set, so the info reply wins; with neither, it stays 0
     * after clearShootChat. Player and quarter labels reset, and each checkbox is drawn from its
     * flag.
     */
    private void initShootChatData() {
        if (shoot_chart_team != null) {
            Logger.i(TAG, "initShootChatData--" + "shootChartTeam:" + shootChartTeam);
            if (competitionDetail != null && competitionDetail.getValue() != null) {
                shootChartTeam = competitionDetail.getValue().getHostId();
                shoot_chart_team.setText(competitionDetail.getValue().getHostName());
            }

            if (competitionDetailInfo != null && competitionDetailInfo.getValue() != null) {
                shootChartTeam = competitionDetailInfo.getValue().getHostId();
                shoot_chart_team.setText(competitionDetailInfo.getValue().getHostName());
            }

            shoot_chart_player.setText("全队");
            shoot_chart_quarter.setText("全场");

            if (shootChartMadeActive) {
                shoot_chart_made.setTextColor(getActivity().getResources().getColor(R.color.base_color));
                shoot_chart_made.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_shoot_checked, 0, 0, 0);
            } else {
                shoot_chart_made.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                shoot_chart_made.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_shoot, 0, 0, 0);
            }

            if (shootChartMadeNoActive) {
                shoot_chart_made_no.setTextColor(getActivity().getResources().getColor(R.color.base_color));
                shoot_chart_made_no.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_shoot_checked, 0, 0, 0);
            } else {
                shoot_chart_made_no.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                shoot_chart_made_no.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_shoot, 0, 0, 0);
            }
        }
    }

    /**
     * Skipped until the chart view exists; hands the reply's value to the chart view.
     */
    private void layoutShootChartData() {
        if (shoot_chart_image != null) {
            shoot_chart_image.setGameShootCharts(gameShootChartInfo.getValue());
        }
    }

    /**
     * Asks whether stats may start for this game; the reply goes to processingDataTeam.
     */
    private void getSessionAuth() {
        showLoadingDialog();
        String params = "\"gameId\":" + id;
        getData(myHandler, "statsAuth", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Sends a stats code; an empty code only shows a prompt. For code abc and game 42 the params
     * are "code":"abc","gameId":42, and the reply goes to processingDataTeam.
     */
    private void getSessionWhitCode(String code) {
        if (StringUtils.isEmpty(code)) {
            toast("请输入比赛代码");
        } else {
            showLoadingDialog();
            String params = "\"code\":\"" + code + "\",\"gameId\":" + id;
            getData(myHandler, "applyStatsCode", DataParamsUtil.params(getActivity(), params));
        }
    }

    /**
     * Handles both statsAuth and applyStatsCode replies, with three outcomes: a code is needed, so
     * a dialog asks for it and resubmits; initial settings are needed, so the setting screen
     * opens; or the stats screen opens with a session chosen after a local sync.
     */
    private void processingDataTeam(String str) {
        Logger.d(TAG, "team:" + str);
        Gson gson = new Gson();
        final StateInfoAuth info = gson.fromJson(str, StateInfoAuth.class);
        if (info.getCode() > 0) {
            toast(info.getMemo());
        } else {
            if (info.getValue().isNeedCode()) {
                View mView = View.inflate(getActivity(), R.layout.item_edit_competition_code, null);
                final EditText editText = (EditText) mView.findViewById(R.id.item_edit_competition_code);
                BabyDialogBuilder bb = new BabyDialogBuilder(getActivity());
                bb.setCanceledOnTouchOutside(true);
                bb.setTitle("比赛代码");
                bb.setView(mView);
                bb.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Double taps are filtered; the entered text goes to getSessionWhitCode,
                        // which only prompts again when it is empty.
                        if (!Util.isFastDoubleClick()) {
                            getSessionWhitCode(editText.getText().toString());
                        }
                    }
                });
                bb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeInputMethod();
                    }
                });
                bb.show();
                // Clearing this flag after show lets the dialog's EditText bring up the soft
                // keyboard.
                bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } else if (info.getValue().isNeedInitialSettings()) {
                Intent intent = new Intent(getActivity(), CompetitionStateSetting.class);
                intent.putExtra("id", id);
                intent.putExtra("competitionInfo", competitionDetail);
                getActivity().startActivity(intent);
            } else {
                // completion uses the local session when needUseLocalSession is true, else the
                // server session. Either way, a session no longer pending shows a game-over toast
                // and reloads the current tab instead of opening StateMain.
                BLDBManager.getInstance(getActivity().getApplicationContext()).setOnCompletionListener(new BLDBManager.OnCompletionListener() {
                    @Override
                    public void completion(boolean needUseLocalSession, StateInfo.State session) {
                        Intent intent = new Intent(getActivity(), StateMain.class);
                        intent.putExtra("id", info.getValue().getSession().getGameId());

                        if (needUseLocalSession) {
                            if (!session.isPending()) {
                                toast("比赛已结束");
                                switchDataLoad();
                                return;
                            }
                            intent.putExtra("gameSession", session);
                        } else {
                            if (!info.getValue().getSession().isPending()) {
                                toast("比赛已结束");
                                switchDataLoad();
                                return;
                            }
                            intent.putExtra("gameSession", info.getValue().getSession());
                        }
                        startActivity(intent);
                    }
                });
                BLDBManager.getInstance(getActivity().getApplicationContext()).syncCheckStatGameWithGameStatAuth(info);
            }
        }
    }

    /**
     * Copies the stats code from competitionDetail as plain text and confirms with a toast.
     */
    private void copyStateCode() {
        ClipboardManager mClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", competitionDetail.getValue().getStatsCode());
        mClipboard.setPrimaryClip(clip);
        toast("成功复制到剪切板");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds two items, ids 0 and 1, titled 1 and 2; selection falls through to the default
        // handling.
        super.onCreateContextMenu(menu, v, menuInfo);

        // 添加菜单项
        menu.add(0, 0, 0, "1");
        menu.add(0, 1, 0, "2");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Pull-to-refresh reloads the current tab; on the chart tab this also resets every filter.
     */
    @Override
    public void onRefresh() {
        switchDataLoad();
    }

    /**
     * Only onScroll does work, forwarding the header fade ratio to mOnUpdateRatioInterface.
     */
    private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {
        @Override
        public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollViewScrollEnd(boolean isBottom) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(float ratio) {
            if (mOnUpdateRatioInterface != null) {
                mOnUpdateRatioInterface.onUpdate(ratio);
            }
        }
    };


    /**
     * Opens a filter popup under the anchor for type 0 team, 1 player or 2 quarter. Height is 20
     * dp plus 30 dp per row: two team rows, five rows for players whatever their count, or one row
     * per quarter plus the whole-game row, so 4 quarters give 20 + 5 × 30 = 170 dp.
     */
    private void showActionMore(View pView, int type) {
        if (mApplication.getNetworkType() == 0) {
            toast(R.string.text_no_network);
        } else {
            View layout = View.inflate(getActivity(), R.layout.item_competition_detail_more, null);
            LinearLayout competition_more_ll = (LinearLayout) layout.findViewById(R.id.competition_more_ll);

            int popUpHeight = StringUtils.dip2px(getActivity(), 20);

            switch (type) {
                case 0:
                    addActionMoreTeam(competition_more_ll);
                    popUpHeight += StringUtils.dip2px(getActivity(), 30) * 2;
                    break;
                case 1:
                    addActionMorePlayer(competition_more_ll);
                    if (shootChartTeam == competitionDetail.getValue().getHostId()) {
                        popUpHeight += StringUtils.dip2px(getActivity(), 30) * 5;
                    } else {
                        popUpHeight += StringUtils.dip2px(getActivity(), 30) * 5;
                    }
                    break;
                case 2:
                    addActionMoreQuarter(competition_more_ll);
                    // Quarter count comes from quartersInfo, which the first successful chart
                    // reply requests.
                    popUpHeight += StringUtils.dip2px(getActivity(), 30) * (quartersInfo.getValue().getQuarters().size() + 1);
                    break;
            }
            popUp = new PopupWindow(layout, StringUtils.dip2px(getActivity(), 100), popUpHeight);
            // Shifts the 100 dp popup by half the gap between 88 dp and the anchor width; an
            // anchor 60 dp wide gives 14 dp.
            int xOff = (StringUtils.dip2px(getActivity(), 88) - pView.getWidth()) / 2;
            popUp.showAsDropDown(pView, xOff, 0);
        }
    }

    /**
     * Two rows tagged type 0, each holding its team id; clicks return to onClick.
     */
    private void addActionMoreTeam(LinearLayout view) {
        TextView textView = new TextView(getActivity());
        setTextViewStyle(textView);
        textView.setText(competitionDetail.getValue().getHostName());
        textView.setTag(R.id.competition_shoot_chat_type, 0);
        textView.setTag(R.id.competition_shoot_chat_id, competitionDetail.getValue().getHostId());
        textView.setOnClickListener(this);
        view.addView(textView);

        TextView textView2 = new TextView(getActivity());
        setTextViewStyle(textView2);
        textView2.setText(competitionDetail.getValue().getGuestName());
        textView2.setTag(R.id.competition_shoot_chat_type, 0);
        textView2.setTag(R.id.competition_shoot_chat_id, competitionDetail.getValue().getGuestId());
        textView2.setOnClickListener(this);
        view.addView(textView2);
    }

    /**
     * A whole-team row with position -1, then one row per player of the selected team from
     * quartersInfo, tagged with user id and list position so onClick can read the name back.
     */
    private void addActionMorePlayer(LinearLayout view) {
        TextView textView = new TextView(getActivity());
        setTextViewStyle(textView);
        textView.setText("全队");
        textView.setTag(R.id.competition_shoot_chat_type, 1);
        textView.setTag(R.id.competition_shoot_chat_id, 0);
        textView.setTag(R.id.competition_shoot_chat_position, -1);
        textView.setOnClickListener(this);
        view.addView(textView);

        UserInfo info;
        int count;
        boolean isTeamHost;
        if (shootChartTeam == competitionDetail.getValue().getHostId()) {
            count = quartersInfo.getValue().getHostPlayers().size();
            isTeamHost = true;
        } else {
            count = quartersInfo.getValue().getGuestPlayers().size();
            isTeamHost = false;
        }
        for (int i = 0; i < count; i++) {
            if (isTeamHost) {
                info = quartersInfo.getValue().getHostPlayers().get(i);
            } else {
                info = quartersInfo.getValue().getGuestPlayers().get(i);
            }
            TextView textViewItem = new TextView(getActivity());
            setTextViewStyle(textViewItem);
            textViewItem.setText(info.getUserName());
            textViewItem.setTag(R.id.competition_shoot_chat_type, 1);
            textViewItem.setTag(R.id.competition_shoot_chat_id, info.getUserId());
            textViewItem.setTag(R.id.competition_shoot_chat_position, i);
            textViewItem.setOnClickListener(this);
            view.addView(textViewItem);
        }
    }

    /**
     * A whole-game row with id 0 and position -1, then one row per quarter tagged with its id and
     * position; without quarter data only the first row is added.
     */
    private void addActionMoreQuarter(LinearLayout view) {
        TextView textView = new TextView(getActivity());
        setTextViewStyle(textView);
        textView.setText("全场");
        textView.setTag(R.id.competition_shoot_chat_type, 2);
        textView.setTag(R.id.competition_shoot_chat_id, 0);
        textView.setTag(R.id.competition_shoot_chat_position, -1);
        textView.setOnClickListener(this);
        view.addView(textView);

        if (quartersInfo != null && quartersInfo.getValue() != null) {
            CompetitionQuartersInfo.CompetitionQuarter quarter;
            int count = quartersInfo.getValue().getQuarters().size();
            for (int i = 0; i < count; i++) {
                quarter = quartersInfo.getValue().getQuarters().get(i);
                TextView textViewItem = new TextView(getActivity());
                setTextViewStyle(textViewItem);
                textViewItem.setText("第" + quarter.getNumber() + "节");
                textViewItem.setTag(R.id.competition_shoot_chat_type, 2);
                textViewItem.setTag(R.id.competition_shoot_chat_id, quarter.getId());
                textViewItem.setTag(R.id.competition_shoot_chat_position, i);
                textViewItem.setOnClickListener(this);
                view.addView(textViewItem);
            }
        }
    }

    /**
     * Rows are 30 dp high, the per-row height showActionMore adds to the popup.
     */
    private void setTextViewStyle(TextView textView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, StringUtils.dip2px(getActivity(), 30));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(14);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
        textView.setLayoutParams(layoutParams);

    }

    /**
     * Same branching as the header status icon: without a stored code, ask for authorization;
     * otherwise submit the stored code. Does nothing before the first reply.
     */
    public void competition_state_code_add_click() {
        if (competitionDetail != null) {
            if (StringUtils.isEmpty(competitionDetail.getValue().getStatsCode())) {
                getSessionAuth();
            } else {
                getSessionWhitCode(competitionDetail.getValue().getStatsCode());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that Util.isFastDoubleClick reports as too quick are dropped.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                // 比赛信息
                case R.id.team_status_icon:
                    if (competitionDetail == null) {
                        break;
                    }
                    // Without a stored code the server is asked whether a code is needed;
                    // otherwise the stored code is submitted.
                    if (StringUtils.isEmpty(competitionDetail.getValue().getStatsCode())) {
                        getSessionAuth();
                    } else {
                        getSessionWhitCode(competitionDetail.getValue().getStatsCode());
                    }
                    break;
                case R.id.team_01_logo:
                    // Logo clicks open the team screen with id and name, and do nothing before the
                    // first reply.
                    if (competitionDetail == null) {
                        break;
                    }
                    // 主队信息
                    Intent intent01 = new Intent(getActivity(), TeamDetail.class);
                    intent01.putExtra("teamId", competitionDetail.getValue().getHostId());
                    intent01.putExtra("teamName", competitionDetail.getValue().getHostName());
                    getActivity().startActivity(intent01);
                    break;
                case R.id.team_02_logo:
                    if (competitionDetail == null) {
                        break;
                    }
                    // 客队信息

                    Intent intent02 = new Intent(getActivity(), TeamDetail.class);
                    intent02.putExtra("teamId", competitionDetail.getValue().getGuestId());
                    intent02.putExtra("teamName", competitionDetail.getValue().getGuestName());
                    getActivity().startActivity(intent02);
                    break;
                case R.id.competition_point_map_tip:
                    Intent intent = new Intent();
                    // Sends a broadcast with this action; no view changes here.
                    intent.setAction("com.norbelia.android.competition.point.tip");
                    getActivity().sendBroadcast(intent);
                    break;
                // 投篮分布
                case R.id.shoot_chart_team:
                    showActionMore(v, 0);
                    break;
                case R.id.shoot_chart_player:
                    showActionMore(v, 1);
                    break;
                case R.id.shoot_chart_quarter:
                    showActionMore(v, 2);
                    break;
                case R.id.shoot_chart_made:
                    // Toggling a box redraws it and reloads the chart at once; with both boxes off
                    // loadDataShootChart clears the chart instead.
                    if (shootChartMadeActive) {
                        shootChartMadeActive = false;
                        shoot_chart_made.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                        shoot_chart_made.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_shoot, 0, 0, 0);
                    } else {
                        shootChartMadeActive = true;
                        shoot_chart_made.setTextColor(getActivity().getResources().getColor(R.color.base_color));
                        shoot_chart_made.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_shoot_checked, 0, 0, 0);
                    }
                    showLoadingDialog();
                    loadDataShootChart();
                    break;
                case R.id.shoot_chart_made_no:
                    if (shootChartMadeNoActive) {
                        shootChartMadeNoActive = false;
                        shoot_chart_made_no.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                        shoot_chart_made_no.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_shoot, 0, 0, 0);
                    } else {
                        shootChartMadeNoActive = true;
                        shoot_chart_made_no.setTextColor(getActivity().getResources().getColor(R.color.base_color));
                        shoot_chart_made_no.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_shoot_checked, 0, 0, 0);
                    }
                    showLoadingDialog();
                    loadDataShootChart();
                    break;
                case R.id.competition_state_code_add:
                    competition_state_code_add_click();
                    break;
                case R.id.competition_state_code_copy:
                    copyStateCode();
                    break;
                default:
                    // Clicks with no listed id. A RelativeLayout is read as a star card and needs
                    // every competition_player tag set in layoutTeamStars, with the game id, team
                    // id and date tags holding Long values for the casts.
                    if (v instanceof RelativeLayout) {
                        Intent intentPlayerData = new Intent(getActivity(), CompetitionPlayerData.class);
                        intentPlayerData.putExtra("targetUserId", (String) v.getTag(R.id.competition_player_user_id));
                        intentPlayerData.putExtra("gameId", (long) v.getTag(R.id.competition_player_game_id));
                        intentPlayerData.putExtra("teamId", (long) v.getTag(R.id.competition_player_team_id));
                        intentPlayerData.putExtra("gameDate", (long) v.getTag(R.id.competition_player_game_date));
                        intentPlayerData.putExtra("hostLogo", (String) v.getTag(R.id.competition_player_host_logo));
                        intentPlayerData.putExtra("guestLogo", (String) v.getTag(R.id.competition_player_guest_logo));
                        getActivity().startActivity(intentPlayerData);
                    } else if (v instanceof TextView) {
                        if (popUp != null && popUp.isShowing()) {
                            popUp.dismiss();
                        }
                        int clickType = (int) v.getTag(R.id.competition_shoot_chat_type);
                        Logger.d(TAG, "clickType : " + clickType);
                        // isTeamHost reflects the team before this click; only the team case
                        // recomputes it after changing the team.
                        boolean isTeamHost;
                        if (shootChartTeam == competitionDetail.getValue().getHostId()) {
                            isTeamHost = true;
                        } else {
                            isTeamHost = false;
                        }
                        switch (clickType) {
                            // Choosing a team resets player and quarter to whole team and whole
                            // game.
                            case 0:// 选球队
                                shoot_chart_player.setText("全队");
                                shoot_chart_quarter.setText("全场");
                                shootChartUserId = null;
                                shootChartQuarter = 0;
                                shootChartTeam = (long) v.getTag(R.id.competition_shoot_chat_id);
                                if (shootChartTeam == competitionDetail.getValue().getHostId()) {
                                    isTeamHost = true;
                                } else {
                                    isTeamHost = false;
                                }
                                shoot_chart_team.setText(isTeamHost ? competitionDetail.getValue().getHostName() : competitionDetail.getValue().getGuestName());
                                break;
                            case 1:// 选球员
                                // Choosing a player keeps the team and resets the quarter; the
                                // name is looked up by position in the current team's list.
                                shootChartQuarter = 0;
                                shoot_chart_quarter.setText("全场");
                                int position = (int) v.getTag(R.id.competition_shoot_chat_position);
                                if (position == -1) {
                                    shootChartUserId = null;
                                    shoot_chart_player.setText("全队");
                                } else {
                                    shootChartUserId = (String) v.getTag(R.id.competition_shoot_chat_id);
                                    if (isTeamHost) {
                                        shoot_chart_player.setText(quartersInfo.getValue().getHostPlayers().get(position).getUserName());
                                    } else {
                                        shoot_chart_player.setText(quartersInfo.getValue().getGuestPlayers().get(position).getUserName());
                                    }
                                }
                                break;
                            case 2:// 选节
                                // The quarter id goes into the request, and the label uses that
                                // quarter's number by position.
                                position = (int) v.getTag(R.id.competition_shoot_chat_position);
                                if (position == -1) {
                                    shootChartQuarter = 0;
                                    shoot_chart_quarter.setText("全场");
                                } else {
                                    shootChartQuarter = (int) v.getTag(R.id.competition_shoot_chat_id);
                                    shoot_chart_quarter.setText("第" + quartersInfo.getValue().getQuarters().get(position).getNumber() + "节");
                                }
                                break;
                        }
                        // Reloads with the new filters; unlike the checkbox toggles, no loading
                        // dialog is shown here.
                        loadDataShootChart();
                    }
                    break;
            }
        }
    }

    /**
     * Callback set through setOnCompetitionInfo and fed by processingData and processingDataState.
     */
    public interface OnCompetitionInfo {
        void competitionInfo(CompetitionDetail info);
    }
}
