/*
 * Shows a player's statistics page: a header with name, position, avatar and win/lose counts,
 * three percentage rings, a six-value summary that switches between averages and totals, and a
 * table of recent games with a matching date column. Loading is chained. First the list of point
 * mappings is requested. Its response either picks the first mapping and requests the stats, or,
 * after a tap on the mapping label, opens a chooser whose choice requests the stats. Each response
 * reaches DataHandler, which routes it by method name to one of three parsers. The left and right
 * arrows page the table five games at a time. The scroll ratio reported by FadingActionBarHelper
 * moves and resizes the header views.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PointMappingsInfo;
import com.norbelia.android.domain.UserDataGameInfo;
import com.norbelia.android.domain.UserDataInfo;
import com.norbelia.android.domain.UserSateDataInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.CompetitionDetail;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircleProgress;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.android.widget.SegmentControlView;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;
import com.norbelia.android.widget.userdatatable.GameInfoAdapter;
import com.norbelia.android.widget.userdatatable.SortableGameTableView;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

/**
 * Works as its own refresh listener and click listener. Every network call passes myHandler to the
 * inherited getData, so all UI updates after a request happen in DataHandler.handleMessage.
 */
public class MyDataFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
        , View.OnClickListener {


    private View rootView;

    private SwipeRefreshLayout mPullToRefreshLayout;
    private FadingActionBarHelper mFadingHelper;
    private MyImageView header_image_bg;
    private TextView user_name, user_position, user_info, user_win, user_lose, competition_point_map;
    private CircularImageView header_user_logo;
    private CircleProgress avg_point, avg_three_point, avg_rebounds;
    private TextView avg_point_text, avg_point_text_hint, avg_point_text_score, avg_three_point_text, avg_three_point_text_hint
            , avg_three_point_text_score, avg_rebounds_text, avg_rebounds_text_hint, avg_rebounds_text_score;
    private SegmentControlView data_bar_seg;
    private TextView user_text_01_hint, user_text_01, user_text_02_hint, user_text_02
            , user_text_03_hint, user_text_03, user_text_04_hint, user_text_04
            , user_text_05_hint, user_text_05, user_text_06_hint, user_text_06;
    private TextView user_table_left, user_table_right;
    private RelativeLayout header_view_rl;
    private LinearLayout data_date_ll;
    private SortableGameTableView tableView;
    /**
     * Holds the most recent loadBallerStats response. setInfoData reads it again each time the
     * segment control changes, so it must stay set after processingData runs.
     */
    private UserDataInfo mUserDataInfo;
    /**
     * When this is null or empty, neither request includes a targetUserId key.
     */
    private String targetUserId = null;
    /**
     * Zero-based page of the game table. loadDataState sends firstResult = statePage * 5, so page
     * 2 asks for rows from offset 10.
     */
    private int statePage = 0;
    /**
     * hasStateData is true when the last page came back with 5 or more rows, and it gates the
     * right arrow. clickLeftRight turns true on the first arrow tap and is never cleared, which
     * stops initTableData from calling setScrollViewScroll after that.
     */
    private boolean hasStateData = true, clickLeftRight = false;
    /**
     * Rows that back both the table adapter and the date column. Each response replaces the whole
     * list.
     */
    private ArrayList<UserDataGameInfo> gameStats = new ArrayList<>();
    /**
     * Added to the 110dp header height in onAttach, so it must be set (through newInstance) before
     * the fragment is attached.
     */
    private int actionBarHeight = 0;
    /**
     * Sent as pointMappingShortName with loadBallerStats when it is not empty. It is set either
     * from the first mapping or from the chooser.
     */
    private String pointMappingShortName = null;
    /**
     * Decides what processingDataListPointMappings does with a mapping list: true opens the
     * chooser, false auto-selects entry 0 and loads the stats.
     */
    private boolean isPointMapSelect = false;

    private final MyDataFragment.DataHandler myHandler = new MyDataFragment.DataHandler(this);
    /**
     * A single instance is kept so that initTableData can remove it and add it again on every
     * reload and the table never holds two registrations.
     */
    private final DataClickListener dataClickListener = new DataClickListener();

    /**
     * Holds the fragment only weakly, so a pending response does not keep a destroyed fragment
     * alive. If the fragment has already been collected, the message is dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<MyDataFragment> mFragment;

        public DataHandler(MyDataFragment fragment) {
            mFragment = new WeakReference<MyDataFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyDataFragment fragment = mFragment.get();
            if (fragment != null) {
                // Runs before the switch for every message, whatever its what value, so the
                // loading dialog and the pull-to-refresh spinner end even when nothing is parsed.
                fragment.dismissLoadingDialog();
                if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }

                switch (msg.what) {
                    // Only what == 1 leads to parsing. Any other value only clears the loading
                    // indicators.
                    case 1:
                        // The parser is chosen by comparing the string from getMethod with the
                        // three method names this fragment passes to getData.
                        String dataType = fragment.getMethod();
                        if(dataType.equals("loadBallerStats")){
                            fragment.processingData(fragment.getResultStr());
                        }else if(dataType.equals("scrollBallerGameStats")){
                            fragment.processingDataState(fragment.getResultStr());
                        }else if(dataType.equals("listPointMappings")){
                            fragment.processingDataListPointMappings(fragment.getResultStr());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        AppCompatActivity activity = null;

        // The fading helper is only built when the context is an AppCompatActivity. onCreateView
        // calls mFadingHelper.createView, so it relies on this branch having run.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
        if (activity != null) {
            mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                    .actionBarBackground(R.drawable.base_color_d)
                    .headerLayout(R.layout.fragment_my_data_header)
                    .contentLayout(R.layout.fragment_my_data)
                    .headerUpper(true).setContext(getActivity());

            // The header height is 110dp converted with dip2px, plus the action bar height passed
            // to newInstance.
            mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 110) + actionBarHeight);

            mFadingHelper.setScrollListener(mScrollListener);
            mFadingHelper.setCanParallaxEffect(false);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Assigns the inherited TAG that the Logger calls in this fragment use.
        TAG = MyDataFragment.class.getSimpleName();
    }

    /**
     * Sets both fields on the new instance directly. actionBarHeight has to be in place before
     * onAttach reads it.
     */
    public static MyDataFragment newInstance(String targetUserId, int actionBarHeight) {
        MyDataFragment fragment = new MyDataFragment();
        fragment.targetUserId = targetUserId;
        fragment.actionBarHeight = actionBarHeight;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The helper inflates the header and content layouts named in onAttach. Every findViewById
        // below searches this combined view.
        rootView = mFadingHelper.createView(inflater);

        mPullToRefreshLayout = (SwipeRefreshLayout) mFadingHelper.getSwipeRefreshLayout();
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        // The spinner's start offset is 260dp. Its end offset is that same value plus 100 raw
        // pixels, because the 100 is added after the dp conversion.
        mPullToRefreshLayout.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 260)
                , StringUtils.dip2px(getActivity(), 260) + 100);
        header_view_rl = (RelativeLayout) rootView.findViewById(R.id.header_view_rl);
        user_name = (TextView) rootView.findViewById(R.id.header_user_name);
        user_position = (TextView) rootView.findViewById(R.id.header_user_position);
        user_info = (TextView) rootView.findViewById(R.id.header_user_info);
        header_user_logo = (CircularImageView) rootView.findViewById(R.id.header_user_logo);
        header_image_bg = (MyImageView) rootView.findViewById(R.id.header_image_bg);
        user_win = (TextView) rootView.findViewById(R.id.user_win);
        user_lose = (TextView) rootView.findViewById(R.id.user_lose);
        competition_point_map = (TextView) rootView.findViewById(R.id.competition_point_map);
        // A tap on the mapping label goes through onClick, which sets isPointMapSelect and reloads
        // the mapping list to show the chooser.
        competition_point_map.setOnClickListener(this);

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

        data_bar_seg = (SegmentControlView) rootView.findViewById(R.id.data_bar_seg);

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

        user_table_left = (TextView) rootView.findViewById(R.id.user_table_left);
        user_table_right = (TextView) rootView.findViewById(R.id.user_table_right);

        user_table_left.setOnClickListener(this);
        user_table_right.setOnClickListener(this);
        data_date_ll = (LinearLayout) rootView.findViewById(R.id.data_date_ll);
        tableView = (SortableGameTableView) rootView.findViewById(R.id.tableView);

        data_bar_seg.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // Taps that Util.isFastDoubleClick rejects are ignored. Index 0 shows averages and
                // any other index shows totals.
                if (!Util.isFastDoubleClick()) {
                    Logger.d(TAG, "newSelectedIndex : " + newSelectedIndex);
                    setInfoData(newSelectedIndex);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner starts at once, but the first request is for the mapping list. The stats
        // request follows only after that response yields at least one mapping. With an empty
        // list, no stats are requested.
        mPullToRefreshLayout.setRefreshing(true);
        isPointMapSelect = false;
        loadDataPointMappings();
    }

    /**
     * Saves an image of the helper's scroll view, with header_view_rl passed along, to a PNG file
     * whose name is the current time in milliseconds. Completion is reported through the callback
     * registered with setShootScreenListener.
     */
    public void shootScreen() {

        // The file is named after the current time in milliseconds, inside the external cache
        // directory, or the internal one when there is no external one.
        File cacheDir = getActivity().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getActivity().getCacheDir();
        }
        String path = cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png";

        ScrollScreenShot.getInstance().shootScrollView(mFadingHelper.getScrollView()
                , header_view_rl, path);
    }

    /**
     * Stores the callback on the same ScrollScreenShot.getInstance() object that shootScreen uses,
     * so it should be registered before shootScreen is called.
     */
    public void setShootScreenListener(ScrollScreenShot.OnShootFinished mOnShootFinished) {
        ScrollScreenShot.getInstance().setOnShootFinished(mOnShootFinished);
    }

    /**
     * Builds the body of a JSON object without braces and passes it to DataParamsUtil.params. With
     * targetUserId "u1" and mapping "std", the body is
     * "targetUserId":"u1","maxResults":5,"pointMappingShortName":"std". The trailing comma on the
     * user part and the leading comma on the mapping part keep the separators right when either
     * part is absent. This method shows no loading dialog, so it relies on the refresh spinner.
     */
    private void loadData() {
        String user = "";
        String pointMap = "";
        if (!StringUtils.isEmpty(targetUserId)) {
            user = "\"targetUserId\":\"" + targetUserId + "\",";
        }
        if (!StringUtils.isEmpty(pointMappingShortName)) {
            pointMap = ",\"pointMappingShortName\":\"" + pointMappingShortName + "\"";
        }
        String params = user + "\"maxResults\":5" + pointMap;
        getData(myHandler, "loadBallerStats", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Requests one page of games for the table. For example, statePage 1 sends
     * "maxResults":5,"firstResult":5. This request carries no pointMappingShortName.
     */
    private void loadDataState() {
        showLoadingDialog();
        String user = "";
        if (!StringUtils.isEmpty(targetUserId)) {
            user = "\"targetUserId\":\"" + targetUserId + "\",";
        }
        String params = user + "\"maxResults\":5,\"firstResult\":" + statePage * 5;
        getData(myHandler, "scrollBallerGameStats", DataParamsUtil.params(getActivity(), params));
    }

    private void processingDataListPointMappings(String json) {
        Logger.d("ListPointMappings", json);
        Gson gson = new Gson();
        Type mType = new TypeToken<PointMappingsInfo>() {
        }.getType();
        PointMappingsInfo pointMappingsInfo = gson.fromJson(json, mType);
        // A code of 0 means the list is used. Any other code shows the response's memo as a toast,
        // and nothing else changes.
        if (pointMappingsInfo.getCode() == 0) {
            if (isPointMapSelect) {
                displayPointMappingsSelector(pointMappingsInfo);
            } else {
                // When no chooser was asked for, the first mapping becomes the selection: its
                // short name is stored, its display name goes on the label, and the stats are
                // requested. An empty or null list does nothing here.
                if (pointMappingsInfo.getValue() != null && pointMappingsInfo.getValue().size() > 0) {
                    pointMappingShortName = pointMappingsInfo.getValue().get(0).getShortName();
                    competition_point_map.setText(pointMappingsInfo.getValue().get(0).getDisplayName());
                    loadData();
                }
            }
        } else {
            toast(pointMappingsInfo.getMemo());
        }
    }

    /**
     * Lists the display names of all mappings, in order, and opens a single-choice dialog with the
     * label's current text passed as the current value. An empty list shows a toast instead.
     */
    private void displayPointMappingsSelector(final PointMappingsInfo pointMappingsInfo) {
        int pointCount = pointMappingsInfo.getValue().size();
        if (pointCount == 0) {
            toast("暂无计分规则");
        } else {
            String[] teamNameArray = new String[pointCount];
            for (int i = 0; i < pointCount; i++) {
                teamNameArray[i] = pointMappingsInfo.getValue().get(i).getDisplayName();
            }
            ChooseOneUtil cityUtil = new ChooseOneUtil();
            String teamTypeStr = competition_point_map.getText().toString();

            cityUtil.createDialog(
                    getActivity(),
                    teamNameArray,
                    teamTypeStr,
                    new ChooseOneInterface() {
                        @Override
                        public void sure(String newSelected, int newSelectedId) {
                            competition_point_map.setText(newSelected);
                            // newSelectedId is treated as one-based: an id of 3 reads entry 2 of
                            // the mapping list. The stats are then reloaded with the new mapping.
                            pointMappingShortName = pointMappingsInfo.getValue().get(newSelectedId - 1).getShortName();
                            Logger.d(TAG, "pointMappingShortName : " + pointMappingShortName);
                            loadData();
                        }
                    });
        }
    }

    /**
     * Requests up to 100 mappings from offset 0. What happens to the response depends on
     * isPointMapSelect, which each caller sets before calling.
     */
    public void loadDataPointMappings() {
        showLoadingDialog();
        String params = "\"firstResult\":0,\"maxResults\":100";
        getData(myHandler, "listPointMappings", DataParamsUtil.params(getActivity(), params));
    }

    @Override
    public void onRefresh() {
        // The flag is cleared so a mapping response that arrives late auto-selects instead of
        // opening the chooser. statePage is reset to the first page.
        isPointMapSelect = false;
        statePage = 0;
        // Reloads the stats with the mapping already selected; the mapping list is not fetched
        // again. Because clickLeftRight stays true once an arrow has been used, a refresh after
        // paging does not call setScrollViewScroll.
        loadData();
    }

    private void processingDataState(String json) {
        Logger.d("token", json);
        Gson gson = new Gson();
        // The response's code is not checked. Only a non-null value replaces gameStats and
        // rebuilds the table and arrows for the page already stored in statePage.
        UserSateDataInfo sateDataInfo = gson.fromJson(json, UserSateDataInfo.class);
        if (sateDataInfo.getValue() != null) {
            gameStats = sateDataInfo.getValue();
            initTableData();
        }
    }

    private void processingData(String json) {
        // Returns early when the fragment is detached, because the steps below need the activity
        // for resources, toasts and finish().
        if (getActivity() == null) {
            return;
        }
        Logger.d("token", json);
        Gson gson = new Gson();
        mUserDataInfo = gson.fromJson(json, UserDataInfo.class);
        // A positive code shows the memo and closes the host activity. Zero or a negative code is
        // treated as success.
        if (mUserDataInfo.getCode() > 0) {
            toast(mUserDataInfo.getMemo());
            getActivity().finish();
        } else {
            user_name.setText(mUserDataInfo.getValue().getNickName());
            user_position.setText(mUserDataInfo.getValue().getPosition());
            user_info.setText(String.format(getContext().getString(R.string.text_user_info),
                    mUserDataInfo.getValue().getLength(), mUserDataInfo.getValue().getWeight()));
            if (!StringUtils.isEmpty(mUserDataInfo.getValue().getAvatar())) {
                mApplication.loadImage(header_user_logo, mUserDataInfo.getValue().getAvatar());
            }
            user_win.setText(mUserDataInfo.getValue().getWin() + "胜");
            user_lose.setText(mUserDataInfo.getValue().getLose() + "负");
            // The three ratios from the response are turned into percentages and rounded half-up
            // to one decimal. For example, 0.4567 becomes 45.67 and then 45.7. The variable named
            // avgRebounds holds the free-throw ratio, which is what the code reads into it.
            float avgPoints = mUserDataInfo.getValue().getTwoPtsFieldGoad() * 100;
            float avgThreePoints = mUserDataInfo.getValue().getThreePtsFieldGoad() * 100;
            float avgRebounds = mUserDataInfo.getValue().getFreeThrowFieldGoad() * 100;
            avgPoints = new BigDecimal(avgPoints).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            avgThreePoints = new BigDecimal(avgThreePoints).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            avgRebounds = new BigDecimal(avgRebounds).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            avg_point_text.setText(avgPoints + "");
            avg_three_point_text.setText(avgThreePoints + "");
            avg_rebounds_text.setText(avgRebounds + "");

            avg_point.setMainProgress(avgPoints);
            avg_three_point.setMainProgress(avgThreePoints);
            avg_rebounds.setMainProgress(avgRebounds);

            // Colour bands are the same for all three rings: up to 30 is blue, above 50 is
            // co_progress_red, and anything between is co_progress_ori. For example, 30.0 gives
            // blue, 30.1 gives co_progress_ori, 50.0 stays co_progress_ori, and 50.1 gives red.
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

            // Each ring's caption is made/attempted, for example "12/30" from the two matching
            // totals in the response.
            avg_point_text_score.setText(mUserDataInfo.getValue().getTotalTwoPtsMade()
                    + "/" + mUserDataInfo.getValue().getTotalTwoPoints());
            avg_three_point_text_score.setText(mUserDataInfo.getValue().getTotalThreePtsMade()
                    + "/" + mUserDataInfo.getValue().getTotalThreePoints());
            avg_rebounds_text_score.setText(mUserDataInfo.getValue().getTotalFreeThrowMade()
                    + "/" + mUserDataInfo.getValue().getTotalFreeThrows());
            avg_point.startCartoon(1);
            avg_rebounds.startCartoon(1);
            avg_three_point.startCartoon(1);
            // Fills the six summary slots with averages, as index 0 does.
            setInfoData(0);

            // The first page of the table comes from the games embedded in the stats response, up
            // to the 5 requested with maxResults.
            gameStats = mUserDataInfo.getValue().getGameStats();
            initTableData();
        }
    }

    private void setInfoData(int newSelectedIndex) {
        // Segment changes that arrive before any stats response are ignored.
        if (mUserDataInfo == null || mUserDataInfo.getValue() == null) {
            return;
        }
        if (newSelectedIndex == 0) {
            user_text_01.setText("" + mUserDataInfo.getValue().getAvgPoints());
            user_text_02.setText("" + mUserDataInfo.getValue().getAvgRebounds());
            user_text_03.setText("" + mUserDataInfo.getValue().getAvgAssists());
            user_text_04.setText("" + mUserDataInfo.getValue().getAvgThreePoint());
            user_text_05.setText("" + mUserDataInfo.getValue().getAvgSteals());
            user_text_06.setText("" + mUserDataInfo.getValue().getAvgBlocks());
        } else {
            // Totals mode. Slot 4 shows the count of three-pointers made, where averages mode
            // shows the average three-point value.
            user_text_01.setText("" + mUserDataInfo.getValue().getTotalPoints());
            user_text_02.setText("" + mUserDataInfo.getValue().getTotalRebounds());
            user_text_03.setText("" + mUserDataInfo.getValue().getTotalAssists());
            user_text_04.setText("" + mUserDataInfo.getValue().getTotalThreePtsMade());
            user_text_05.setText("" + mUserDataInfo.getValue().getTotalSteals());
            user_text_06.setText("" + mUserDataInfo.getValue().getTotalBlocks());
        }
    }

    private void initTableData() {
        // Fewer than 5 rows marks the last page and disables the right arrow. Exactly 5 rows keeps
        // it enabled, so the next page may come back with fewer rows or none.
        if (gameStats.size() < 5) {
            hasStateData = false;
            user_table_right.setEnabled(false);
        } else {
            hasStateData = true;
            user_table_right.setEnabled(true);
        }
        if (statePage == 0) {
            user_table_left.setEnabled(false);
        } else {
            user_table_left.setEnabled(true);
        }

        // Rebuilds the date column from scratch: a header cell with game id 0 first, then one cell
        // per game in table order. This keeps each date level with its table row.
        data_date_ll.removeAllViews();
        int gameSize = gameStats.size();
        for (int i = 0; i < gameSize + 1; i++) {
            if (i == 0) {
                addDataDateLayoutTextView(0, "日期", true);
            } else {
                addDataDateLayoutTextView(gameStats.get(i - 1).getGameId()
                        , StringUtils.friendly_time_date(gameStats.get(i - 1).getDate()), false);
            }
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tableView.getLayoutParams();
        // Every row is 36dp and one extra row is added for the header. For example, 5 games give 6
        // * 36 = 216dp. The cast assumes the table's parent is a FrameLayout.
        int height = (gameSize + 1) * StringUtils.dip2px(getActivity(), 36);
        params.height = height;
        tableView.setLayoutParams(params);

        GameInfoAdapter carTableDataAdapter = new GameInfoAdapter(getActivity(), gameStats, tableView);
        tableView.setDataAdapter(carTableDataAdapter);
        // Removing before adding keeps exactly one click registration even though this method runs
        // on every load.
        tableView.removeDataClickListener(dataClickListener);
        tableView.addDataClickListener(dataClickListener);
        tableView.setSwipeToRefreshEnabled(false);

        // setScrollViewScroll(true) is only called for a first-page load, and only while no arrow
        // has ever been tapped.
        if (statePage == 0 && !clickLeftRight) {
            mFadingHelper.setScrollViewScroll(true);
        }
    }

    /**
     * Each cell is 36dp high, the same as a table row. A cell with gameID 0, such as the header,
     * ignores taps. Any other cell opens CompetitionDetail with the id as a long extra named "id".
     */
    private void addDataDateLayoutTextView(final long gameID, String text, boolean isHead) {
        TextView textView = new TextView(getContext());
        textView.setMinHeight(StringUtils.dip2px(getContext(), 36));
        if (isHead) {
            textView.setBackgroundResource(R.drawable.bg_border_corner_tableview_base_color);
            textView.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            textView.setBackgroundResource(R.drawable.bg_border_corner_tableview_gray);
            textView.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        textView.setText(text);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, StringUtils.dip2px(getContext(), 36));
        data_date_ll.addView(textView, layoutParams);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameID != 0) {
                    Intent intent = new Intent(getActivity(), CompetitionDetail.class);
                    intent.putExtra("id", gameID);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    private class DataLongClickListener implements TableDataLongClickListener<UserDataGameInfo> {
        @Override
        public boolean onDataLongClicked(int rowIndex, UserDataGameInfo clickedData) {
            final String s = "Long Click: " + clickedData.getGuestName();
            return true;
        }
    }

    private int getRandomValue() {
        // Taking the remainder before Math.abs keeps the result in 0..4: nextInt() % 5 lies in
        // -4..4, and abs folds the negative half onto 1..4.
        return Math.abs(new Random().nextInt() % 5);
    }

    private class DataClickListener implements TableDataClickListener<UserDataGameInfo> {
        @Override
        public void onDataClicked(int rowIndex, UserDataGameInfo clickedData) {
            // Uses the same "id" extra as the date cells, so tapping a row or its date opens the
            // same detail screen.
            Intent intent = new Intent(getActivity(), CompetitionDetail.class);
            intent.putExtra("id", clickedData.getGameId());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Only onScroll does anything: it passes the helper's ratio on to updateHeaderViews.
     */
    private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {
        @Override
        public void onScrollViewScrollEnd(boolean isScrollEnd) {

        }

        @Override
        public void onScroll(float ratio) {
            updateHeaderViews(ratio);
        }

        @Override
        public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    /**
     * Interpolates the header layout by ratio. The name, position and info views move from centred
     * at 0 to the left edge at 1. For example, with parentWidth 1000 and a 200px name, the left
     * margin is 400 at ratio 0, 200 at 0.5 and 0 at 1. The name's top margin grows from 66dp to
     * 99dp. The avatar moves from centred to the right edge, shrinks from 86dp to 60dp square, and
     * its bottom margin goes from 0 to 30dp.
     */
    private void updateHeaderViews(float ratio) {
        // The usable width is the screen width minus 40dp, and all margins below are measured
        // within it.
        int parentWidth = StringUtils.getScreenWidthPixels(getActivity())
                - StringUtils.dip2px(getActivity(), 40);
        RelativeLayout.LayoutParams layoutParamsUserName = (RelativeLayout.LayoutParams) user_name.getLayoutParams();
        layoutParamsUserName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int leftUserName = (int) Math.round((parentWidth - user_name.getMeasuredWidth()) / 2.0d * (1 - ratio));
        int topUserName = Math.round(StringUtils.dip2px(getActivity(), 66) * (1 + ratio / 2));
        layoutParamsUserName.leftMargin = leftUserName;
        layoutParamsUserName.topMargin = topUserName;
        user_name.setLayoutParams(layoutParamsUserName);

        RelativeLayout.LayoutParams layoutParamsUserPosition = (RelativeLayout.LayoutParams) user_position.getLayoutParams();
        layoutParamsUserPosition.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int leftUserPosition = (int) Math.round((parentWidth - user_position.getMeasuredWidth()) / 2.0d * (1 - ratio));
        layoutParamsUserPosition.leftMargin = leftUserPosition;
        user_position.setLayoutParams(layoutParamsUserPosition);

        RelativeLayout.LayoutParams layoutParamsUserInfo = (RelativeLayout.LayoutParams) user_info.getLayoutParams();
        layoutParamsUserInfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int leftUserInfo = (int) Math.round((parentWidth - user_info.getMeasuredWidth()) / 2.0d * (1 - ratio));
        layoutParamsUserInfo.leftMargin = leftUserInfo;
        user_info.setLayoutParams(layoutParamsUserInfo);

        RelativeLayout.LayoutParams layoutParamsUserLogo = (RelativeLayout.LayoutParams) header_user_logo.getLayoutParams();
        layoutParamsUserLogo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The first term uses integer division, so the centred position is truncated. The second
        // term adds up to the same half-gap again as ratio rises, which puts the avatar at the
        // right edge at ratio 1.
        int leftUserLogo = (int) Math.round((parentWidth - header_user_logo.getMeasuredWidth()) / 2
                + (parentWidth - header_user_logo.getMeasuredWidth()) / 2.0d * ratio);
        layoutParamsUserLogo.width = Math.round(StringUtils.dip2px(getActivity(), 86)
                - StringUtils.dip2px(getActivity(), 26) * ratio);
        layoutParamsUserLogo.height = Math.round(StringUtils.dip2px(getActivity(), 86)
                - StringUtils.dip2px(getActivity(), 26) * ratio);
        layoutParamsUserLogo.leftMargin = leftUserLogo;
        layoutParamsUserLogo.bottomMargin = Math.round(StringUtils.dip2px(getActivity(), 30) * ratio);
        header_user_logo.setLayoutParams(layoutParamsUserLogo);
    }

    @Override
    public void onClick(View v) {
        // Taps that the fast-double-click filter rejects are ignored for all three views.
        if (!Util.isFastDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.competition_point_map:
                    // Setting the flag before the reload makes the mapping response open the
                    // chooser instead of auto-selecting.
                    isPointMapSelect = true;
                    loadDataPointMappings();
                    break;
                case R.id.user_table_left:
                    // The left arrow does nothing on page 0. Otherwise it steps back one page and
                    // reloads only the table.
                    if (statePage != 0) {
                        clickLeftRight = true;
                        statePage--;
                        loadDataState();
                    }
                    break;
                case R.id.user_table_right:
                    // The right arrow advances only while the last page came back full. statePage
                    // rises before the request, so the new offset is already in use when the
                    // response arrives.
                    if (hasStateData) {
                        clickLeftRight = true;
                        statePage++;
                        loadDataState();
                    }
                    break;
            }
        }
    }
}
