/*
 * Shows a user's profile header above a shot heat map inside a FadingActionBarHelper layout.
 * onViewCreated asks for the scoring rules ("listPointMappings"). The reply either picks the first
 * rule automatically or, when isPointMapSelect is set, opens a chooser; the chosen short name then
 * drives loadData ("loadHeatMap"), whose reply goes to the half-time view. isPointMapSelect is the
 * shared flag that decides how a rules reply is used: view creation and refresh clear it, and a
 * click on the rule label sets it. DataHandler sends each reply to the right parser by the base
 * fragment's method name. As the header scrolls, the helper reports a ratio that updateHeaderViews
 * uses to move and resize the header views.
 */
package com.norbelia.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.HeatMapInfo;
import com.norbelia.android.domain.PointMappingsInfo;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.BasketBallHalfTime;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class MyShootChartFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private final DataHandler myHandler = new DataHandler(this);
    private FadingActionBarHelper mFadingHelper;
    private View rootView;
    private TextView user_name;
    private TextView user_position;
    private TextView user_info;
    private CircularImageView header_user_logo;
    private MyImageView header_image_bg;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private BasketBallHalfTime half_time_image;
    private TextView half_time_tip_title;
    private UserInfo userInfo;
    private String targetUserId = null;
    private RelativeLayout header_view_rl;
    private int actionBarHeight = 0;
    private TextView competition_point_map;
    private String pointMappingShortName = null;
    private boolean isPointMapSelect = false;

    private HeatMapInfo mHeatMapInfo;

    public MyShootChartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppCompatActivity activity = null;
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
        if (activity != null) {
            // onCreateView depends on the helper built here, which is only built when the host
            // context is an AppCompatActivity.
            mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                    .actionBarBackground(R.drawable.base_color_d)
                    .headerLayout(R.layout.fragment_my_data_header)
                    .contentLayout(R.layout.fragment_my_shoot_chart)
                    .headerUpper(true).setContext(getActivity());
            // The collapsing header height is 110 dp plus the action bar height; that height comes
            // from newInstance, which runs before attach.
            mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 110) + actionBarHeight);
            mFadingHelper.setScrollListener(mScrollListener);
            mFadingHelper.setCanParallaxEffect(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        TAG = MyShootChartFragment.class.getSimpleName();
    }

    /**
     * userInfo must be non-null, since the target user id is read from it at once.
     */
    public static MyShootChartFragment newInstance(UserInfo userInfo, int actionBarHeight) {
        MyShootChartFragment fragment = new MyShootChartFragment();
        fragment.userInfo = userInfo;
        fragment.targetUserId = userInfo.getUserId();
        fragment.actionBarHeight = actionBarHeight;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = mFadingHelper.createView(inflater);


        mPullToRefreshLayout = mFadingHelper.getSwipeRefreshLayout();
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        // The refresh spinner is placed between 260 dp and 260 dp plus 100 px from the top, below
        // the header.
        mPullToRefreshLayout.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 260), StringUtils.dip2px(getActivity(), 260) + 100);
        user_name = (TextView) rootView.findViewById(R.id.header_user_name);
        user_position = (TextView) rootView.findViewById(R.id.header_user_position);
        user_info = (TextView) rootView.findViewById(R.id.header_user_info);
        header_user_logo = (CircularImageView) rootView.findViewById(R.id.header_user_logo);
        header_image_bg = (MyImageView) rootView.findViewById(R.id.header_image_bg);
        half_time_image = (BasketBallHalfTime) rootView.findViewById(R.id.half_time_image);
        half_time_tip_title = (TextView) rootView.findViewById(R.id.half_time_tip_title);
        header_view_rl = (RelativeLayout) rootView.findViewById(R.id.header_view_rl);


        competition_point_map = (TextView) rootView.findViewById(R.id.competition_point_map);
        competition_point_map.setOnClickListener(this);


        // The header text comes from the UserInfo given to newInstance and is not reloaded from
        // the network.
        user_name.setText(userInfo.getNickName());
        user_position.setText(userInfo.getPosition());
        user_info.setText(String.format(getContext().getString(R.string.text_user_info), userInfo.getLength(), userInfo.getWeight()));

        if (!StringUtils.isEmpty(userInfo.getAvatar())) {
            mApplication.loadImage(header_user_logo, userInfo.getAvatar());
        }

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner set here is cleared by DataHandler when the rules reply arrives.
        mPullToRefreshLayout.setRefreshing(true);
        // Cleared so that the first rules reply picks a rule automatically instead of opening the
        // chooser.
        isPointMapSelect = false;
        loadDataPointMappings();
    }

    public void shootScreen() {
        // The file name is the current time in milliseconds, so each shot gets its own file in the
        // external cache, or the internal cache when there is no external one.
        File cacheDir = getActivity().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getActivity().getCacheDir();
        }
        String path = cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png";

        // ScrollScreenShot is a single shared instance, so the finish listener set in
        // setShootScreenListener applies to every shot taken through it.
        ScrollScreenShot.getInstance().shootScrollView(mFadingHelper.getScrollView(), header_view_rl, path);
    }

    public void setShootScreenListener(ScrollScreenShot.OnShootFinished mOnShootFinished) {
        ScrollScreenShot.getInstance().setOnShootFinished(mOnShootFinished);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        showLoadingDialog();
        String pointMap = "";
        // The rule name is only added once a rule is known. For example, user "u1" with rule "x"
        // gives "targetUserId":"u1","pointMappingShortName":"x"; with no rule only the user member
        // is sent.
        if (!StringUtils.isEmpty(pointMappingShortName)) {
            pointMap = ",\"pointMappingShortName\":\"" + pointMappingShortName + "\"";
        }
        String params = "\"targetUserId\":\"" + targetUserId + "\"" + pointMap;
        getData(myHandler, "loadHeatMap", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * 解析比赛评分mapping信息
     */
    private void processingDataListPointMappings(String json) {
        Logger.d("ListPointMappings", json);
        Gson gson = new Gson();
        Type mType = new TypeToken<PointMappingsInfo>() {
        }.getType();
        PointMappingsInfo pointMappingsInfo = gson.fromJson(json, mType);
        // A code of 0 means success; any other code shows the reply's memo.
        if (pointMappingsInfo.getCode() == 0) {
            // When the user asked for the list, the chooser opens. Otherwise the first rule
            // becomes current, its name goes on the label and the heat map loads; an empty list
            // loads nothing.
            if (isPointMapSelect) {
                displayPointMappingsSelector(pointMappingsInfo);
            } else {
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

    private void displayPointMappingsSelector(final PointMappingsInfo pointMappingsInfo) {
        // getValue() must be non-null here, since its size is read directly.
        int pointCount = pointMappingsInfo.getValue().size();
        if (pointCount == 0) {
            toast("暂无计分规则");
        } else {
            String[] teamNameArray = new String[pointCount];
            for (int i = 0; i < pointCount; i++) {
                teamNameArray[i] = pointMappingsInfo.getValue().get(i).getDisplayName();
            }
            ChooseOneUtil cityUtil = new ChooseOneUtil();

            // The label's current text is passed to the chooser as the current choice.
            String teamTypeStr = competition_point_map.getText().toString();
            cityUtil.createDialog(getActivity(), teamNameArray, teamTypeStr, new ChooseOneInterface() {
                @Override
                public void sure(String newSelected, int newSelectedId) {
                    competition_point_map.setText(newSelected);
                    // The chosen id is reduced by 1 before indexing, so it is treated as 1-based:
                    // id 2 selects the entry at index 1.
                    pointMappingShortName = pointMappingsInfo.getValue().get(newSelectedId - 1).getShortName();
                    Logger.d(TAG, "pointMappingShortName : " + pointMappingShortName);
                    loadData();
                }
            });
        }
    }


    public void loadDataPointMappings() {
        showLoadingDialog();
        // Asks for up to 100 rules, starting at the first.
        String params = "\"firstResult\":0,\"maxResults\":100";
        getData(myHandler, "listPointMappings", DataParamsUtil.params(getActivity(), params));
    }

    @Override
    public void onRefresh() {
        // Refresh reloads only the heat map with the current rule, and clears the flag so that a
        // later rules reply is not taken as a chooser request.
        isPointMapSelect = false;
        loadData();

    }

    /**
     * 处理热图数据
     */
    private void processingData(String json) {
        Logger.d("token", json);
        Gson gson = new Gson();
        mHeatMapInfo = gson.fromJson(json, HeatMapInfo.class);
        // Only a positive code counts as an error here; any other code hands the value to the
        // half-time view.
        if (mHeatMapInfo.getCode() > 0) {
            toast(mHeatMapInfo.getMemo());
        } else {
            half_time_image.setHeatMaps(mHeatMapInfo.getValue());
        }
    }

    private void updateHeaderViews(float ratio) {
        // Positions are measured against the screen width less 40 dp, using the widths from the
        // last measure pass.
        int parentWidth = StringUtils.getScreenWidthPixels(getActivity()) - StringUtils.dip2px(getActivity(), 40);

        RelativeLayout.LayoutParams layoutParamsUserName = (RelativeLayout.LayoutParams) user_name.getLayoutParams();
        layoutParamsUserName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The text views move from centred at ratio 0 to flush left at ratio 1. For example, with
        // a parent of 1000 px and a text of 200 px, the left margin is 400 at ratio 0 and 200 at
        // ratio 0.5. The name's top margin grows from 66 dp to 99 dp.
        int leftUserName = (int) Math.round(((double) (parentWidth - user_name.getMeasuredWidth())) / 2 * (1 - ratio));
        int topUserName = Math.round(StringUtils.dip2px(getActivity(), 66) * (1 + ratio / 2));

        layoutParamsUserName.leftMargin = leftUserName;
        layoutParamsUserName.topMargin = topUserName;
        user_name.setLayoutParams(layoutParamsUserName);

        RelativeLayout.LayoutParams layoutParamsUserPosition = (RelativeLayout.LayoutParams) user_position.getLayoutParams();
        layoutParamsUserPosition.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int leftUserPosition = (int) Math.round(((double) (parentWidth - user_position.getMeasuredWidth())) / 2 * (1 - ratio));
        layoutParamsUserPosition.leftMargin = leftUserPosition;
        user_position.setLayoutParams(layoutParamsUserPosition);

        RelativeLayout.LayoutParams layoutParamsUserInfo = (RelativeLayout.LayoutParams) user_info.getLayoutParams();
        layoutParamsUserInfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int leftUserInfo = (int) Math.round(((double) (parentWidth - user_info.getMeasuredWidth())) / 2 * (1 - ratio));
        layoutParamsUserInfo.leftMargin = leftUserInfo;
        user_info.setLayoutParams(layoutParamsUserInfo);

        RelativeLayout.LayoutParams layoutParamsUserLogo = (RelativeLayout.LayoutParams) header_user_logo.getLayoutParams();
        layoutParamsUserLogo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The logo moves the other way, from centred to the right edge (parentWidth minus its
        // width) at ratio 1. Its first term uses integer division, so an odd leftover drops half a
        // pixel.
        int leftUserLogo = (int) Math.round((parentWidth - header_user_logo.getMeasuredWidth()) / 2 + ((double) (parentWidth - header_user_logo.getMeasuredWidth())) / 2 * ratio);
        // The logo shrinks from 86 dp to 60 dp as the ratio goes to 1, while its bottom margin
        // grows to 30 dp.
        layoutParamsUserLogo.width = Math.round(StringUtils.dip2px(getActivity(), 86) - StringUtils.dip2px(getActivity(), 26) * ratio);
        layoutParamsUserLogo.height = Math.round(StringUtils.dip2px(getActivity(), 86) - StringUtils.dip2px(getActivity(), 26) * ratio);
        layoutParamsUserLogo.leftMargin = leftUserLogo;
        layoutParamsUserLogo.bottomMargin = Math.round(StringUtils.dip2px(getActivity(), 30) * ratio);
        header_user_logo.setLayoutParams(layoutParamsUserLogo);
    }

    private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {
        @Override
        public void onListViewScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        // Of the scroll callbacks, only the ratio callback is used; it drives the header layout.
        @Override
        public void onScroll(float ratio) {
            updateHeaderViews(ratio);
        }

        @Override
        public void onScrollViewScrollEnd(boolean isScrollEnd) {

        }
    };

    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.competition_point_map:
                    // Set before the request, so that its reply opens the chooser instead of
                    // picking the first rule.
                    isPointMapSelect = true;
                    loadDataPointMappings();
                    break;
            }
        }
    }

    private static class DataHandler extends Handler {
        private final WeakReference<MyShootChartFragment> mFragment;

        public DataHandler(MyShootChartFragment fragment) {

            mFragment = new WeakReference<MyShootChartFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            MyShootChartFragment fragment = mFragment.get();
            if (fragment != null) {
                // Every message closes the loading dialog and the spinner; only what == 1 is
                // parsed, and it is sent to a parser by the method name of the call.
                fragment.dismissLoadingDialog();
                if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                switch (msg.what) {
                    case 1:
                        String dataType = fragment.getMethod();
                        if (dataType.equals("loadHeatMap")) {
                            fragment.processingData(fragment.getResultStr());
                        } else if (dataType.equals("listPointMappings")) {
                            fragment.processingDataListPointMappings(fragment.getResultStr());
                        }
                        break;
                }
            }
        }
    }
}
