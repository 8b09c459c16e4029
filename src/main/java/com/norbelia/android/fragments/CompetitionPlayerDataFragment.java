/*
 * Shows one player's statistics for one game under a header that moves its views as the content
 * scrolls. The factory stores the player, game and team ids. onAttach builds the fading helper,
 * onCreateView inflates through that helper and binds the views, and onViewCreated starts the
 * first load. Each request goes through getData with DataHandler, which picks a parser by the
 * request's method name: the player-stats parser fills the page and then requests the shot chart,
 * whose parser requests the quarter list once. The made/missed toggles and the quarter popup
 * change shared filter fields and reload only the shot chart.
 */
package com.norbelia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CompetitionPlayerInfo;
import com.norbelia.android.domain.CompetitionQuartersInfo;
import com.norbelia.android.domain.GameShootChartInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.UserProfile;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircleProgress;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.android.widget.ShootPositionImageView;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * Acts as its own refresh and click listener. A pull on the refresh layout reloads everything,
 * while clicks from the filter labels, the avatar and the popup rows all go through onClick.
 */
public class CompetitionPlayerDataFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private RelativeLayout header_view_rl;
    /**
     * Holds the last parsed loadGamePlayerStats result, replaced on each parse, including ones
     * whose code reports an error.
     */
    private CompetitionPlayerInfo mUserDataInfo;
    private FadingActionBarHelper mFadingHelper;
    /**
     * Assigned only by newInstance. It is sent in the stats and shot-chart requests and passed to
     * UserProfile when the avatar is tapped.
     */
    private String targetUserId = null;
    /**
     * gameId and teamId go into requests; gameDate is only formatted into the date label and never
     * sent.
     */
    private long gameId = 0, teamId = 0, gameDate = 0;
    private TextView user_name, user_info, user_position, user_date, user_text_01, user_text_01_hint, user_text_02, user_text_02_hint, user_text_03, user_text_03_hint, user_text_04, user_text_04_hint, user_text_05, user_text_05_hint, user_text_06, user_text_06_hint;
    private MyImageView header_image_bg, star_king_point, star_king_asset, star_king_rebound;
    private CircularImageView header_user_logo;
    private TextView avg_point_text, avg_three_point_text, avg_rebounds_text;
    private TextView avg_point_text_score, avg_three_point_text_score, avg_rebounds_text_score;
    private TextView avg_point_text_hint, avg_three_point_text_hint, avg_rebounds_text_hint;
    private TextView star_king_point_tx, star_king_asset_tx, star_king_rebound_tx;
    private CircleProgress avg_point, avg_three_point, avg_rebounds;
    /**
     * Team logos supplied by the caller, loaded as given once stats arrive rather than read from
     * the stats response.
     */
    private String hostLogo = null, guestLogo = null;
    private TextView score_info, host_name, guest_name;
    private CircularImageView host_logo, guest_logo;

    /**
     * Quarter-picker popup, created anew on each tap of the quarter label and closed by a row
     * click or by getIsPopUpShow.
     */
    private PopupWindow popUp;
    private TextView shoot_chart_quarter, shoot_chart_made, shoot_chart_made_no;
    private ShootPositionImageView shoot_chart_image;

    /**
     * Added to the 110dp collapse height in onAttach, so newInstance must set it before the
     * fragment attaches.
     */
    private int actionBarHeight = 0;
    /**
     * Made and missed filters of the shot chart. Both start on, and loadDataShootChart maps the
     * pair to a madeType, sending no request when both are off.
     */
    private boolean shootChartMadeActive = true, shootChartMadeNoActive = true;
    /**
     * 0 selects the whole game and leaves quarterId out of the request. Any other value is a
     * quarter id taken from a popup row tag, not the quarter number.
     */
    private int shootChartQuarter = 0;
    /**
     * Latest shot-chart response; its value is handed to shoot_chart_image.
     */
    private GameShootChartInfo gameShootChartInfo;
    /**
     * Stays null until the first successful shot chart triggers listGameQuarters. While it is
     * null, the popup offers only the whole-game row.
     */
    private CompetitionQuartersInfo quartersInfo;

    /**
     * Shared by all three requests. It holds the fragment through a WeakReference, so queued
     * messages don't keep a destroyed fragment reachable.
     */
    private final DataHandler myHandler = new DataHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the fading helper here so that onCreateView finds it ready. The helper gets the
     * header and content layouts and this fragment's scroll listener, and parallax is turned off.
     * The helper is built only when the context is an AppCompatActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppCompatActivity activity = null;
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
        if (activity != null) {
            mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                    .actionBarBackground(R.drawable.base_color_d)
                    .headerLayout(R.layout.fragment_competition_player_header)
                    .contentLayout(R.layout.fragment_competition_player_data)
                    .headerUpper(true)
                    .setContext(getActivity());
            // The collapse height is 110dp plus the bar height passed in. If dip2px gives 330 for
            // 110 and the bar is 168px, the height is 498px.
            mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 110) + actionBarHeight);
            mFadingHelper.setScrollListener(mScrollListener);
            mFadingHelper.setCanParallaxEffect(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // TAG is reassigned on every resume; the parsers and onClick log with it.
        TAG = CompetitionPlayerDataFragment.class.getSimpleName();
    }

    /**
     * Only onScroll acts here; the other callbacks are empty.
     */
    private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {

        @Override
        public void onListViewScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onScrollViewScrollEnd(boolean isScrollToBottom) {
        }

        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
        }

        // Each call recomputes every header margin and size from the given ratio alone, so the
        // layout depends only on the latest ratio.
        @Override
        public void onScroll(float fadingBarRatio) {
            updateHeaderViews(fadingBarRatio);
        }
    };

    //update the header views for the current scroll ratio
    private void updateHeaderViews(final float fadingBarRatio) {
        //change the view according to this ratio
        int mScreenWidth = StringUtils.getScreenWidthPixels(getActivity()) - StringUtils.dip2px(getActivity(), 40);

        // The usable width is the screen width minus 40dp. The name, team and position labels
        // slide from centred at ratio 0 to the left edge at ratio 1. With a usable width of 1000px
        // and a 200px label, the left margin is 400 at ratio 0, 200 at 0.5 and 0 at 1. Measured
        // widths come from the last layout pass.
        RelativeLayout.LayoutParams layoutParamsUserInfo = (RelativeLayout.LayoutParams) user_info.getLayoutParams();
        // ALIGN_PARENT_LEFT makes leftMargin count from the parent's left edge, which the formulas
        // below assume.
        layoutParamsUserInfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        int leftUserInfo = (int) Math.round((mScreenWidth - user_info.getMeasuredWidth()) / 2.0 * (1.0 - fadingBarRatio));
        // Only user_info gets this top margin. It grows from 66dp at ratio 0 to 99dp at ratio 1,
        // because the factor runs from 1 to 1.5.
        int topUserName = Math.round(StringUtils.dip2px(getActivity(), 66) * (1 + fadingBarRatio / 2));
        layoutParamsUserInfo.leftMargin = leftUserInfo;
        layoutParamsUserInfo.topMargin = topUserName;
        user_info.setLayoutParams(layoutParamsUserInfo);

        RelativeLayout.LayoutParams layoutParamsUserName = (RelativeLayout.LayoutParams) user_name.getLayoutParams();
        layoutParamsUserName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        int leftUserName = (int) Math.round((mScreenWidth - user_name.getMeasuredWidth()) / 2.0 * (1.0 - fadingBarRatio));
        layoutParamsUserName.leftMargin = leftUserName;
        user_name.setLayoutParams(layoutParamsUserName);

        RelativeLayout.LayoutParams layoutParamsUserPosition = (RelativeLayout.LayoutParams) user_position.getLayoutParams();
        layoutParamsUserPosition.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        int leftUserPosition = (int) Math.round((mScreenWidth - user_position.getMeasuredWidth()) / 2.0 * (1.0 - fadingBarRatio));
        layoutParamsUserPosition.leftMargin = leftUserPosition;
        user_position.setLayoutParams(layoutParamsUserPosition);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header_user_logo.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The avatar moves the other way, from centred at ratio 0 to the right edge at ratio 1.
        // With a usable width of 1000px and a 258px avatar, 742 / 2 = 371, plus 371 times the
        // ratio, gives 371 and then 742. The first term uses integer division, so an odd
        // difference is truncated.
        int leftUserLogo = (int) Math.round((mScreenWidth - header_user_logo.getMeasuredWidth()) / 2 + (mScreenWidth - header_user_logo.getMeasuredWidth()) / 2.0 * fadingBarRatio);
        // The avatar shrinks from 86dp at ratio 0 to 60dp at ratio 1, while its bottom margin
        // grows from 0 to 30dp. The left margin above uses the width measured before this resize.
        layoutParams.width = Math.round(StringUtils.dip2px(getActivity(), 86) - StringUtils.dip2px(getActivity(), 26) * fadingBarRatio);
        layoutParams.height = Math.round(StringUtils.dip2px(getActivity(), 86) - StringUtils.dip2px(getActivity(), 26) * fadingBarRatio);
        layoutParams.leftMargin = leftUserLogo;
        layoutParams.bottomMargin = Math.round(StringUtils.dip2px(getActivity(), 30) * fadingBarRatio);

        header_user_logo.setLayoutParams(layoutParams);
    }

    /**
     * Stores its arguments straight into fields. onAttach reads actionBarHeight, and the loaders
     * and the stats parser read the ids, date and logos.
     */
    public static CompetitionPlayerDataFragment newInstance(String targetUserId, long gameId, long teamId, long gameDate, String hostLogo, String guestLogo, int actionBarHeight) {
        CompetitionPlayerDataFragment mCompetitionPlayerDataFragment = new CompetitionPlayerDataFragment();

        mCompetitionPlayerDataFragment.targetUserId = targetUserId;
        mCompetitionPlayerDataFragment.gameId = gameId;
        mCompetitionPlayerDataFragment.teamId = teamId;
        mCompetitionPlayerDataFragment.gameDate = gameDate;
        mCompetitionPlayerDataFragment.hostLogo = hostLogo;
        mCompetitionPlayerDataFragment.guestLogo = guestLogo;
        mCompetitionPlayerDataFragment.actionBarHeight = actionBarHeight;

        return mCompetitionPlayerDataFragment;
    }

    /**
     * Depends on mFadingHelper from onAttach, which inflates both layouts and supplies the refresh
     * layout. The refresh indicator is placed 260dp down, below the header, and travels 100px
     * further.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = mFadingHelper.createView(inflater);
        mPullToRefreshLayout = mFadingHelper.getSwipeRefreshLayout();
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        mPullToRefreshLayout.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 260), StringUtils.dip2px(getActivity(), 260) + 100);
        header_view_rl = (RelativeLayout) rootView.findViewById(R.id.header_view_rl);

        user_name = (TextView) rootView.findViewById(R.id.header_user_name);
        user_position = (TextView) rootView.findViewById(R.id.header_user_position);
        user_info = (TextView) rootView.findViewById(R.id.header_user_info);
        header_user_logo = (CircularImageView) rootView.findViewById(R.id.header_user_logo);
        header_image_bg = (MyImageView) rootView.findViewById(R.id.header_image_bg);
        avg_point = (CircleProgress) rootView.findViewById(R.id.avg_point);
        avg_three_point = (CircleProgress) rootView.findViewById(R.id.avg_three_point);
        avg_rebounds = (CircleProgress) rootView.findViewById(R.id.avg_rebounds);
        avg_point_text = (TextView) rootView.findViewById(R.id.avg_point_text);
        avg_three_point_text = (TextView) rootView.findViewById(R.id.avg_three_point_text);
        avg_rebounds_text = (TextView) rootView.findViewById(R.id.avg_rebounds_text);
        avg_point_text_score = (TextView) rootView.findViewById(R.id.avg_point_text_score);
        avg_three_point_text_score = (TextView) rootView.findViewById(R.id.avg_three_point_text_score);
        avg_rebounds_text_score = (TextView) rootView.findViewById(R.id.avg_rebounds_text_score);
        avg_point_text_hint = (TextView) rootView.findViewById(R.id.avg_point_text_hint);
        avg_three_point_text_hint = (TextView) rootView.findViewById(R.id.avg_three_point_text_hint);
        avg_rebounds_text_hint = (TextView) rootView.findViewById(R.id.avg_rebounds_text_hint);

        user_text_01_hint = (TextView) rootView.findViewById(R.id.user_text_01_hint);
        user_text_01 = (TextView) rootView.findViewById(R.id.user_text_01);
        user_text_02_hint = (TextView) rootView.findViewById(R.id.user_text_02_hint);
        user_text_02 = (TextView) rootView.findViewById(R.id.user_text_02);
        user_text_03_hint = (TextView) rootView.findViewById(R.id.user_text_03_hint);
        user_text_03 = (TextView) rootView.findViewById(R.id.user_text_03);
        user_text_04_hint = (TextView) rootView.findViewById(R.id.user_text_04_hint);
        user_text_04 = (TextView) rootView.findViewById(R.id.user_text_04);
        user_text_05_hint = (TextView) rootView.findViewById(R.id.user_text_05_hint);
        user_text_05 = (TextView) rootView.findViewById(R.id.user_text_05);
        user_text_06_hint = (TextView) rootView.findViewById(R.id.user_text_06_hint);
        user_text_06 = (TextView) rootView.findViewById(R.id.user_text_06);

        user_date = (TextView) rootView.findViewById(R.id.user_date);
        host_name = (TextView) rootView.findViewById(R.id.host_name);
        guest_name = (TextView) rootView.findViewById(R.id.guest_name);
        score_info = (TextView) rootView.findViewById(R.id.score_info);
        host_logo = (CircularImageView) rootView.findViewById(R.id.host_logo);
        guest_logo = (CircularImageView) rootView.findViewById(R.id.guest_logo);
        star_king_point = (MyImageView) rootView.findViewById(R.id.star_king_point);
        star_king_asset = (MyImageView) rootView.findViewById(R.id.star_king_asset);
        star_king_rebound = (MyImageView) rootView.findViewById(R.id.star_king_rebound);
        star_king_point_tx = (TextView) rootView.findViewById(R.id.star_king_point_tx);
        star_king_asset_tx = (TextView) rootView.findViewById(R.id.star_king_asset_tx);
        star_king_rebound_tx = (TextView) rootView.findViewById(R.id.star_king_rebound_tx);

        // The avatar, the quarter label and both filter labels all share this fragment's onClick.
        header_user_logo.setOnClickListener(this);

        shoot_chart_quarter = (TextView) rootView.findViewById(R.id.shoot_chart_quarter);
        shoot_chart_made = (TextView) rootView.findViewById(R.id.shoot_chart_made);
        shoot_chart_made_no = (TextView) rootView.findViewById(R.id.shoot_chart_made_no);
        shoot_chart_image = (ShootPositionImageView) rootView.findViewById(R.id.shoot_chart_image);
        shoot_chart_quarter.setOnClickListener(this);
        shoot_chart_made.setOnClickListener(this);
        shoot_chart_made_no.setOnClickListener(this);

        // Paints the filter labels from the current flags before any data arrives.
        initShootChatData();

        return rootView;
    }

    /**
     * The spinner goes on before the first request; DataHandler turns it off when any result comes
     * back.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshLayout.setRefreshing(true);
        loadData();
    }

    /**
     * Builds the JSON members for loadGamePlayerStats. With player u1, game 5 and team 7, the text
     * is "targetUserId":"u1","gameId":5,"teamId":7, and DataParamsUtil.params receives it.
     */
    private void loadData() {
        String params = "\"targetUserId\":\"" + targetUserId + "\",\"gameId\":" + gameId + ",\"teamId\":" + teamId;
        // This method name must match the string DataHandler compares against, or the result is
        // never parsed.
        getData(myHandler, "loadGamePlayerStats", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Saves a shot of the scroll view together with header_view_rl to a PNG named by the current
     * time in milliseconds. It prefers the external cache and falls back to the internal cache
     * when the external one is null. The listener from setShootScreenListener sits on the same
     * ScrollScreenShot instance.
     */
    public void shootScreen() {
        File cacheDir = getActivity().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getActivity().getCacheDir();
        }
        String path = cacheDir.getAbsolutePath() +
                File.separator + System.currentTimeMillis() + ".png";
        ScrollScreenShot.getInstance().shootScrollView(mFadingHelper.getScrollView(),
                header_view_rl, path);
    }

    public void setShootScreenListener(ScrollScreenShot.OnShootFinished mOnShootFinished) {
        ScrollScreenShot.getInstance().setOnShootFinished(mOnShootFinished);
    }

    /**
     * Pull-to-refresh reruns the whole chain: stats first, then the shot chart with the current
     * filters.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Parses a loadGamePlayerStats result. A code above zero only toasts the memo and leaves the
     * views as they were. Otherwise it fills the header, score line, rates, totals and badges,
     * then requests the shot chart.
     */
    private void processingData(String str) {
        Logger.d("token", str);
        Gson gson = new Gson();
        mUserDataInfo = gson.fromJson(str, CompetitionPlayerInfo.class);
        if (mUserDataInfo.getCode() > 0) {
            toast(mUserDataInfo.getMemo());
        } else {
            user_name.setText(mUserDataInfo.getValue().getNickName());
            // Jersey number, the 号 suffix, a slash and the position, for example 23号/F.
            user_position.setText(mUserDataInfo.getValue().getJerseyNumber() + "号/" + mUserDataInfo.getValue().getPosition());
            user_info.setText(mUserDataInfo.getValue().getTeamName());
            if (!StringUtils.isEmpty(mUserDataInfo.getValue().getAvatar())) {
                mApplication.loadImage(header_user_logo, mUserDataInfo.getValue().getAvatar());
            }

            // The date shown is the one passed to newInstance, not a value from the response.
            user_date.setText(StringUtils.friendly_time_date_time(gameDate));
            host_name.setText(mUserDataInfo.getValue().getHostName());
            guest_name.setText(mUserDataInfo.getValue().getGuestName());
            score_info.setText(mUserDataInfo.getValue().getHostScore() + ":" + mUserDataInfo.getValue().getGuestScore());
            mApplication.loadImage(host_logo, hostLogo);
            mApplication.loadImage(guest_logo, guestLogo);

            // Each rate is a fraction times 100, rounded half up to one decimal; for example,
            // 0.4567 becomes 45.67 and then 45.7. avgRebounds holds the free-throw value read from
            // getFreeThrowFieldGoad.
            float avgPoints = mUserDataInfo.getValue().getTwoPtsFieldGoad() * 100;
            float avgThreePoints = mUserDataInfo.getValue().getThreePtsFieldGoad() * 100;
            float avgRebounds = mUserDataInfo.getValue().getFreeThrowFieldGoad() * 100;
            // new BigDecimal(float) widens to double and keeps the exact binary value, so rounding
            // acts on that value rather than on a decimal string.
            BigDecimal bigDecimalPoints = new BigDecimal(avgPoints);
            bigDecimalPoints = bigDecimalPoints.setScale(1, BigDecimal.ROUND_HALF_UP);
            avgPoints = bigDecimalPoints.floatValue();
            bigDecimalPoints = new BigDecimal(avgThreePoints);
            bigDecimalPoints = bigDecimalPoints.setScale(1, BigDecimal.ROUND_HALF_UP);
            avgThreePoints = bigDecimalPoints.floatValue();
            bigDecimalPoints = new BigDecimal(avgRebounds);
            bigDecimalPoints = bigDecimalPoints.setScale(1, BigDecimal.ROUND_HALF_UP);
            avgRebounds = bigDecimalPoints.floatValue();
            avg_point_text.setText("" + avgPoints);
            avg_three_point_text.setText("" + avgThreePoints);
            avg_rebounds_text.setText("" + avgRebounds);

            // The same rounded numbers feed the labels and the rings, so text and ring fill agree.
            avg_point.setMainProgress(avgPoints);
            avg_three_point.setMainProgress(avgThreePoints);
            avg_rebounds.setMainProgress(avgRebounds);

            // Colour bands, applied the same way to all three rings: up to 30 is co_blue, above 50
            // is co_progress_red, and anything between, such as 45.7, is co_progress_ori. Each
            // band colours the ring, the value and its hint together.
            if (avgPoints <= 30) {
                avg_point.setMainColor(getActivity().getResources().getColor(R.color.co_blue));
                avg_point_text.setTextColor(getActivity().getResources().getColor(R.color.co_blue));
                avg_point_text_hint.setTextColor(getActivity().getResources().getColor(R.color.co_blue));
            } else if (avgPoints > 50) {
                avg_point.setMainColor(getActivity().getResources().getColor(R.color.co_progress_red));
                avg_point_text.setTextColor(getActivity().getResources().getColor(R.color.co_progress_red));
                avg_point_text_hint.setTextColor(getActivity().getResources().getColor(R.color.co_progress_red));
            } else {
                avg_point.setMainColor(getActivity().getResources().getColor(R.color.co_progress_ori));
                avg_point_text.setTextColor(getActivity().getResources().getColor(R.color.co_progress_ori));
                avg_point_text_hint.setTextColor(getActivity().getResources().getColor(R.color.co_progress_ori));
            }
            if (avgRebounds <= 30) {
                avg_rebounds.setMainColor(getActivity().getResources().getColor(R.color.co_blue));
                avg_rebounds_text.setTextColor(getActivity().getResources().getColor(R.color.co_blue));
                avg_rebounds_text_hint.setTextColor(getActivity().getResources().getColor(R.color.co_blue));
            } else if (avgRebounds > 50) {
                avg_rebounds.setMainColor(getActivity().getResources().getColor(R.color.co_progress_red));
                avg_rebounds_text.setTextColor(getActivity().getResources().getColor(R.color.co_progress_red));
                avg_rebounds_text_hint.setTextColor(getActivity().getResources().getColor(R.color.co_progress_red));
            } else {
                avg_rebounds.setMainColor(getActivity().getResources().getColor(R.color.co_progress_ori));
                avg_rebounds_text.setTextColor(getActivity().getResources().getColor(R.color.co_progress_ori));
                avg_rebounds_text_hint.setTextColor(getActivity().getResources().getColor(R.color.co_progress_ori));
            }
            if (avgThreePoints <= 30) {
                avg_three_point.setMainColor(getActivity().getResources().getColor(R.color.co_blue));
                avg_three_point_text.setTextColor(getActivity().getResources().getColor(R.color.co_blue));
                avg_three_point_text_hint.setTextColor(getActivity().getResources().getColor(R.color.co_blue));
            } else if (avgThreePoints > 50) {
                avg_three_point.setMainColor(getActivity().getResources().getColor(R.color.co_progress_red));
                avg_three_point_text.setTextColor(getActivity().getResources().getColor(R.color.co_progress_red));
                avg_three_point_text_hint.setTextColor(getActivity().getResources().getColor(R.color.co_progress_red));
            } else {
                avg_three_point.setMainColor(getActivity().getResources().getColor(R.color.co_progress_ori));
                avg_three_point_text.setTextColor(getActivity().getResources().getColor(R.color.co_progress_ori));
                avg_three_point_text_hint.setTextColor(getActivity().getResources().getColor(R.color.co_progress_ori));
            }
            // Made/attempted counts beside each ring, for example 12/25.
            avg_point_text_score.setText(mUserDataInfo.getValue().getTotalTwoPtsMade() + "/" + mUserDataInfo.getValue().getTotalTwoPoints());
            avg_three_point_text_score.setText(mUserDataInfo.getValue().getTotalThreePtsMade() + "/" + mUserDataInfo.getValue().getTotalThreePoints());
            avg_rebounds_text_score.setText(mUserDataInfo.getValue().getTotalFreeThrowMade() + "/" + mUserDataInfo.getValue().getTotalFreeThrows());

            avg_point.startCartoon(1);
            avg_rebounds.startCartoon(1);
            avg_three_point.startCartoon(1);

            user_text_01.setText("" + mUserDataInfo.getValue().getTotalPoints());
            user_text_02.setText("" + mUserDataInfo.getValue().getTotalRebounds());
            user_text_03.setText("" + mUserDataInfo.getValue().getTotalAssists());
            user_text_04.setText("" + mUserDataInfo.getValue().getTotalThreePtsMade());
            user_text_05.setText("" + mUserDataInfo.getValue().getTotalSteals());
            user_text_06.setText("" + mUserDataInfo.getValue().getTotalBlocks());

            // Each glory code lights one badge image and darkens its caption. Code 1 lights the
            // points badge, 2 the rebound badge, and any other code the assist badge, so [1, 3]
            // lights points and assists.
            for (int i = 0; i < mUserDataInfo.getValue().getGlories().length; i++) {
                int glory = mUserDataInfo.getValue().getGlories()[i];
                if (glory == 1) {
                    star_king_point.setImageResource(R.drawable.ic_star_king_point);
                    star_king_point_tx.setTextColor(getResources().getColor(R.color.black));
                } else if (glory == 2) {
                    star_king_rebound.setImageResource(R.drawable.ic_star_king_rebound);
                    star_king_rebound_tx.setTextColor(getResources().getColor(R.color.black));
                } else {
                    star_king_asset.setImageResource(R.drawable.ic_star_king_asset);
                    star_king_asset_tx.setTextColor(getResources().getColor(R.color.black));
                }
            }
            // The shot chart is requested only after a successful stats parse, so the two requests
            // run one after the other.
            loadDataShootChart();
        }
    }

    /**
     * Stores the quarter list even when its code signals an error, so the null check in
     * processingDataShootChart doesn't request it again; the error is only toasted.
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
     * Builds the shot-chart request from the shared filters. madeType is 1 for made and missed, 2
     * for made only and 3 for missed only. With quarter id 12, made only, player u1, game 5 and
     * team 7, the members are
     * "targetUserId":"u1","quarterId":12,"gameId":5,"teamId":7,"madeType":2.
     */
    private void loadDataShootChart() {
        String targetUserIdStr = "";
        // The targetUserId member is left out entirely when the id is empty.
        if (!StringUtils.isEmpty(targetUserId)) {
            targetUserIdStr = "\"targetUserId\":\"" + targetUserId + "\",";
        }
        String isTotalStr = "";
        if (shootChartQuarter > 0) {
            isTotalStr = "\"quarterId\":" + shootChartQuarter + ",";
        }
        int madeType;
        if (shootChartMadeActive && shootChartMadeNoActive) {
            madeType = 1;
        } else if (shootChartMadeActive) {
            madeType = 2;
        } else if (shootChartMadeNoActive) {
            madeType = 3;
        } else {
            // No request goes out on this path, so the loading dialog shown by onClick is closed
            // here instead of by DataHandler. The chart is cleared by passing null.
            dismissLoadingDialog();
            if (null != shoot_chart_image) {
                shoot_chart_image.setGameShootCharts(null);
            }
            return;
        }
        String params = targetUserIdStr + isTotalStr + "\"gameId\":" + gameId + ",\"teamId\":" + teamId + ",\"madeType\":" + madeType;
        getData(myHandler, "loadGameShootChart", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Parses a loadGameShootChart result and draws it on success. On a success while quartersInfo
     * is still null, it also requests the quarter list for the popup.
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
            if (null == quartersInfo) {
                getData(myHandler, "listGameQuarters", DataParamsUtil.params(getActivity(), "\"gameId\":" + gameId));
            }
        }
    }

    /**
     * Uses Handler's no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<CompetitionPlayerDataFragment> mFragment;

        public DataHandler(CompetitionPlayerDataFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        /**
         * Drops the message if the fragment is gone or not added. Otherwise it first closes the
         * loading dialog and the refresh spinner. Only for what == 1 does it pick a parser by the
         * name from getMethod and pass it getResultStr; any other what only ends the indicators.
         */
        @Override
        public void handleMessage(Message msg) {
            CompetitionPlayerDataFragment fragment = mFragment.get();
            if (null != fragment && fragment.isAdded()) {
                fragment.dismissLoadingDialog();
                if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                switch (msg.what) {
                    case 1:
                        String strType = fragment.getMethod();
                        if (strType.equals("loadGamePlayerStats")) {
                            fragment.processingData(fragment.getResultStr());
                        } else if (strType.equals("loadGameShootChart")) {
                            fragment.processingDataShootChart(fragment.getResultStr());
                        } else if (strType.equals("listGameQuarters")) {
                            fragment.processingDataGameQuarters(fragment.getResultStr());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Hands the parsed chart value to shoot_chart_image when that view exists.
     */
    private void layoutShootChartData() {
        if (null != shoot_chart_image) {
            shoot_chart_image.setGameShootCharts(gameShootChartInfo.getValue());
        }
    }

    /**
     * Sets the quarter label to the whole-game text matching shootChartQuarter 0. Each filter
     * label gets base_color and the checked icon when on, or light_gray and the plain icon when
     * off, the same styling onClick applies on a toggle.
     */
    private void initShootChatData() {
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

    /**
     * Closes the quarter popup if it is showing and reports whether it did, so a caller can treat
     * the close as having handled the event.
     */
    public boolean getIsPopUpShow() {
        if (null != popUp && popUp.isShowing()) {
            popUp.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Opens the quarter picker under the anchor, or only toasts when the network type is 0.
     * viewType 2 is the only case that adds rows; any other value gives an empty popup 20dp high.
     */
    private void showActionMore(View v, int viewType) {
        if (mApplication.getNetworkType() == 0) {
            toast(R.string.text_no_network);
        } else {
            View layContentView = View.inflate(getActivity(), R.layout.item_competition_detail_more, null);
            LinearLayout competition_more_ll = (LinearLayout) layContentView.findViewById(R.id.competition_more_ll);
            int popUpHeight = StringUtils.dip2px(getActivity(), 20);
            switch (viewType) {
                case 2:
                    addActionMoreQuarter(competition_more_ll);
                    // quarters may not be loaded yet; only the full-game row is shown then
                    int quarterCount = (null != quartersInfo && null != quartersInfo.getValue()) ? quartersInfo.getValue().getQuarters().size() : 0;
                    // Each row is 30dp, the height setTextViewStyle gives it, and one extra row is
                    // the whole-game row. With four quarters the height is 20 + 30 × 5 = 170dp.
                    popUpHeight += StringUtils.dip2px(getActivity(), 30) * (quarterCount + 1);
                    break;
            }
            popUp = new PopupWindow(layContentView, StringUtils.dip2px(getActivity(), 100), popUpHeight);

            // Shifts the 100dp-wide popup right by half of 88dp minus the anchor width. If 88dp is
            // 264px and the anchor is 200px wide, the offset is 32px; a wider anchor gives a
            // leftward shift.
            int xOff = (StringUtils.dip2px(getActivity(), 88) - v.getWidth()) / 2;
            popUp.showAsDropDown(v, xOff, 0);
        }
    }

    /**
     * Adds a whole-game row, then one row per loaded quarter, all with this fragment as click
     * listener. Each row carries three tags that onClick reads: type 2, the quarter id (0 for the
     * whole game) and the list position (-1 for the whole game).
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
        if (null != quartersInfo && null != quartersInfo.getValue()) {
            int count = quartersInfo.getValue().getQuarters().size();
            for (int i = 0; i < count; i++) {
                CompetitionQuartersInfo.CompetitionQuarter mCompetitionQuarter = quartersInfo.getValue().getQuarters().get(i);
                TextView textView1 = new TextView(getActivity());
                setTextViewStyle(textView1);
                // Shows the quarter number. The id tag, not this number, is what is sent as
                // quarterId.
                textView1.setText("第" + mCompetitionQuarter.getNumber() + "节");
                textView1.setTag(R.id.competition_shoot_chat_type, 2);
                textView1.setTag(R.id.competition_shoot_chat_id, mCompetitionQuarter.getId());
                textView1.setTag(R.id.competition_shoot_chat_position, i);
                textView1.setOnClickListener(this);
                view.addView(textView1);
            }
        }
    }

    /**
     * Styles a row as full width and 30dp high, with one centred line of 14sp text that ends in an
     * ellipsis. showActionMore sizes the popup with the same 30dp per row.
     */
    private void setTextViewStyle(TextView textView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                StringUtils.dip2px(getActivity(), 30));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(14);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Handles every click this fragment registered, ignoring a fast second click. Each filter
     * toggle flips its flag, restyles its label, shows the loading dialog and reloads the chart.
     * The avatar opens UserProfile with the player id, and any other TextView is treated as a
     * popup row.
     */
    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.shoot_chart_quarter) {
            showActionMore(v, 2);
        } else if (i == R.id.shoot_chart_made) {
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

        } else if (i == R.id.shoot_chart_made_no) {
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
        } else if (i == R.id.header_user_logo) {
            Intent intent = new Intent(getActivity(), UserProfile.class);
            intent.putExtra("userId", targetUserId);
            getActivity().startActivity(intent);
        } else {
            if (v instanceof TextView) {
                if (null != popUp && popUp.isShowing()) {
                    popUp.dismiss();
                }

                // Every view reaching this branch must carry the type tag, as each popup row does,
                // because the cast unboxes it.
                int clickType = (int) v.getTag(R.id.competition_shoot_chat_type);
                Logger.d(TAG, "clickType : " + clickType);

                switch (clickType) {
                    case 2:
                        int position = (int) v.getTag(R.id.competition_shoot_chat_position);
                        // Position -1 marks the whole-game row and resets the filter to 0.
                        // Otherwise the row's quarter id becomes the filter, and its position
                        // indexes quartersInfo to build the label.
                        if (position == -1) {
                            shootChartQuarter = 0;
                            shoot_chart_quarter.setText("全场");
                        } else {
                            shootChartQuarter = (int) v.getTag(R.id.competition_shoot_chat_id);
                            shoot_chart_quarter.setText("第" + quartersInfo.getValue().getQuarters().get(position).getNumber() + "节");
                        }
                        break;
                }
                // Reloads after any popup row click, without the loading dialog that the filter
                // toggles show.
                loadDataShootChart();

            }
        }
    }
}
