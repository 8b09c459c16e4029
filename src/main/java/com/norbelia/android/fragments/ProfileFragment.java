/*
 * Shows the user's profile screen: a fading-header layout with the avatar, name, position and body
 * size, a pull-to-refresh that reloads the user record from the network, and rows that open
 * settings, profile editing or data screens. onAttach must run first, because it builds
 * mFadingHelper, which onCreateView inflates through and onCreate's listener calls. onResume
 * registers with the event bus and redraws from the application's cached user; the first time the
 * fragment becomes visible it also starts a network load. The result comes back through
 * DataHandler into processingData, which parses it with Gson, updates the application cache and
 * redraws. Scroll ratios from the helper shrink the title text and settings button.
 */
package com.norbelia.android.fragments;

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
import com.google.gson.JsonSyntaxException;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.UpdateInfo;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.domain.UserInfomation;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.MyData;
import com.norbelia.android.ui.ProfileEdit;
import com.norbelia.android.ui.SettingActivity;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import java.lang.ref.WeakReference;

/**
 * 我的
 */
public class ProfileFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Last successfully parsed response; stays null until processingData parses one, and
     * getUserInfo dereferences it, so that method needs a completed load first.
     */
    private UserInfomation userInfomation;
    /**
     * Assigned only in newInstance; when null, onResume and onPause skip event registration.
     */
    private EventBus mEventBus;

    private FadingActionBarHelper mFadingHelper;
    private View rootView;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private CircularImageView user_logo;
    private TextView user_name, user_position, user_height;
    private MyImageView setting_version_tip;
    private TextView tv_tab_1;

    private ImageView right_btn;

    /**
     * Snapshot of the cached user taken by initUserInfo when logged in; toDataUI passes it on to
     * MyData.
     */
    private UserInfo mUserInfo;

    /**
     * Gates the one-time delayed load in setUserVisibleHint; it is cleared inside the posted
     * runnable, not when the runnable is posted.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On any system UI visibility change, after one second the helper's scroll is re-enabled
        // and the parallax offset reset to 0; this relies on mFadingHelper having been built in
        // onAttach.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Logger.d(TAG, "visibility --------------------------- : " + visibility);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFadingHelper.setScrollViewScroll(true);
                        mFadingHelper.addParallaxEffect(0);
                    }
                }, 1000);
            }
        });

    }

    @Override
    public void onDestroy() {
        // getActivity may already be null here; clearing the listener releases the anonymous
        // listener that holds this fragment.
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
        super.onDestroy();
    }


    /**
     * instanced
     */
    public static ProfileFragment newInstance(EventBus eventBus) {
        // The bus is handed in directly rather than through arguments.
        ProfileFragment fragment = new ProfileFragment();
        fragment.mEventBus = eventBus;
        return fragment;
    }

    /**
     * The helper is built only when the context is an AppCompatActivity; otherwise mFadingHelper
     * stays null, and onCreateView dereferences it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppCompatActivity appCompatActivity = null;
        if (context instanceof AppCompatActivity) {
            appCompatActivity = (AppCompatActivity) context;
        }
        if (appCompatActivity != null) {
            mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                    .actionBarBackground(R.drawable.base_color_d)
                    .headerLayout(R.layout.index_profile_head)
                    .contentLayout(R.layout.index_profile_body)
                    .parallax(false)
                    .headerUpper(true)
                    .setContext(getActivity());
            mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 32));
            // mScrollListener is a field initializer, so it already exists when it is passed here.
            mFadingHelper.setScrollListener(mScrollListener);
        }
    }

    /**
     * Only onScroll acts; it receives the header collapse ratio that drives updateHeaderViews.
     */
    private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onListViewScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScroll(float ratio) {
            updateHeaderViews(ratio);
        }

        @Override
        public void onScrollViewScrollEnd(boolean bEnd) {

        }
    };

    /**
     * Interpolates header sizes linearly from ratio, each with a floor. Ratio 0 gives text 36,
     * margin 2dp, button 36dp with 14dp margins. Ratio 0.5 gives text 18 and margin 7dp, and the
     * computed 18dp button is raised to the 22dp floor. Ratio 1 gives text 18, a 1dp margin and a
     * 22dp button. It needs tv_tab_1 and right_btn bound by onCreateView.
     */
    private void updateHeaderViews(float ratio) {
        Logger.d(TAG, "ratio : " + ratio);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_tab_1.getLayoutParams();
        // Pixel margin scaled down from 2dp, never below 1dp.
        int textMargin = Math.round(StringUtils.dip2px(getActivity(), 2) * (1.0f - ratio));
        if (textMargin <= StringUtils.dip2px(getActivity(), 1)) {
            textMargin = StringUtils.dip2px(getActivity(), 1);
        }
        layoutParams.bottomMargin = textMargin;
        tv_tab_1.setLayoutParams(layoutParams);

        // setTextSize takes scaled pixels; at ratio 0.6 this gives 14.4, which the next line
        // raises to 18.
        float textSize = 36 * (1.0f - ratio);
        tv_tab_1.setTextSize(textSize > 18 ? textSize : 18);

        //right_btn
        RelativeLayout.LayoutParams layoutParamsBtn = (RelativeLayout.LayoutParams) right_btn.getLayoutParams();
        // Width and height share one value, so the button stays square while it shrinks.
        int btnWidth = Math.round(StringUtils.dip2px(getActivity(), 36) * (1.0f - ratio));
        if (btnWidth <= StringUtils.dip2px(getActivity(), 22)) {
            btnWidth = StringUtils.dip2px(getActivity(), 22);
        }
        int btnMargin = Math.round(StringUtils.dip2px(getActivity(), 14) * (1.0f - ratio));
        if (btnMargin <= StringUtils.dip2px(getActivity(), 7)) {
            btnMargin = StringUtils.dip2px(getActivity(), 7);
        }
        layoutParamsBtn.width = btnWidth;
        layoutParamsBtn.height = btnWidth;
        layoutParamsBtn.setMargins(btnMargin, btnMargin, btnMargin, btnMargin);
        right_btn.setLayoutParams(layoutParamsBtn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built from the header and body layouts set up in onAttach.
        rootView = mFadingHelper.createView(inflater);
        user_logo = (CircularImageView) rootView.findViewById(R.id.user_logo);
        user_name = (TextView) rootView.findViewById(R.id.user_name);
        user_position = (TextView) rootView.findViewById(R.id.user_position);
        user_height = (TextView) rootView.findViewById(R.id.user_height);
        setting_version_tip = (MyImageView) rootView.findViewById(R.id.setting_version_tip);

        rootView.findViewById(R.id.user_data_rl).setOnClickListener(this);
        rootView.findViewById(R.id.user_map_rl).setOnClickListener(this);
        rootView.findViewById(R.id.user_team_rl).setOnClickListener(this);
        rootView.findViewById(R.id.user_competition_rl).setOnClickListener(this);
        rootView.findViewById(R.id.user_league_rl).setOnClickListener(this);

        mPullToRefreshLayout = mFadingHelper.getSwipeRefreshLayout();
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        // Places the refresh spinner 64dp down, below the header, with its end position 100 pixels
        // further.
        mPullToRefreshLayout.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 64), StringUtils.dip2px(getActivity(), 64) + 100);

        tv_tab_1 = (TextView) rootView.findViewById(R.id.tv_tab_1);

        right_btn = (ImageView) rootView.findViewById(R.id.right_btn);
        right_btn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // TAG is shared with the base class; it is reset here so log lines carry this fragment's
        // name.
        TAG = ProfileFragment.class.getSimpleName();
        if (mEventBus != null) {
            // Registered only while resumed, so bus events reach the fragment only between
            // onResume and onPause.
            mEventBus.register(this);
        }
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(true);
        }
        // Redraws from cached data on every resume, so changes made on other screens appear on
        // return.
        initUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    /**
     * Always stops the spinner first. A malformed body is logged and ignored, leaving the previous
     * userInfomation in place. Only a response with code 0 updates the application's cached user
     * and redraws.
     */
    private void processingData(String str) {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }
        Logger.d(TAG, "str:" + str);
        Gson gson = new Gson();
        UserInfomation parsed = null;
        try {
            parsed = gson.fromJson(str, UserInfomation.class);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "loadBallerInfo parse error: " + e.getMessage());
        }
        // Gson returns null for a null or empty body, so this covers both that case and a parse
        // failure.
        if (parsed == null) {
            return;
        }
        userInfomation = parsed;
        if (userInfomation.getCode() == 0) {
            mApplication.setUserInfo(userInfomation.getValue());
            initUserInfo();
        }
    }

    public UserInfo getUserInfo() {
        return userInfomation.getValue();
    }

    /**
     * Redraws whenever the base class signals that user data changed.
     */
    @Override
    protected void refreshDataUser() {
        super.refreshDataUser();
        initUserInfo();
    }

    /**
     * Draws the version tip and the user fields from locally stored data only; no network call
     * happens here.
     */
    private void initUserInfo() {
        user_logo.setOnClickListener(this);
        Gson gson = new Gson();
        Logger.e(TAG, Util.getBallData(getActivity(), "data_version_info"));
        // The stored version info is read twice, once for the log and once to parse; the tip is
        // shown only when a non-empty new version is present.
        UpdateInfo updateInfo = gson.fromJson(Util.getBallData(getActivity(), "data_version_info"), UpdateInfo.class);
        if (updateInfo != null && !StringUtils.isEmpty(updateInfo.getNewVersion())) {
            setting_version_tip.setVisibility(View.VISIBLE);
        } else {
            setting_version_tip.setVisibility(View.GONE);
        }
        // A logged-out user gets a placeholder avatar and fixed texts.
        if (!mApplication.isLogin()) {
            user_logo.setImageResource(R.drawable.ic_profile_no_login);
            user_name.setText("未登录用户");
            user_position.setText("N/A");
            user_height.setText("N/A/N/A");
        } else {
            // The cached user is dereferenced directly, so logging in is expected to have stored
            // one.
            mUserInfo = mApplication.getUserInfo();
            if (!StringUtils.isEmpty(mUserInfo.getAvatar())) {
                mApplication.loadImage(user_logo, mUserInfo.getAvatar());
            } else {
                user_logo.setImageResource(R.drawable.ic_launcher_logo);
            }
            user_name.setText(mUserInfo.getNickName());
            user_position.setText(mUserInfo.getPosition());
            // Renders as, for example, "180cm/75kg".
            user_height.setText(mUserInfo.getLength() + "cm/" + mUserInfo.getWeight() + "kg");
        }
    }

    /**
     * On the first visible hint, after 100 ms, the fragment redraws, shows the spinner and loads
     * from the network. Becoming hidden always stops the spinner.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.d(TAG, "isVisibleToUser:" + isVisibleToUser);
        if (isVisibleToUser && firstLoad) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initUserInfo();
                    if (mPullToRefreshLayout != null) {
                        mPullToRefreshLayout.setRefreshing(true);
                    }
                    loadDataNet();
                    firstLoad = false;
                }
            }, 100);
        }
        if (!isVisibleToUser && mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }
        if (isVisibleToUser) {
            TAG = ProfileFragment.class.getSimpleName();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
        }
    }

    private void loadDataNet() {
        // The request name "loadBallerInfo" must match the check in DataHandler, or the result is
        // dropped. A logged-out user gets no request, so the spinner is stopped here instead.
        if (mApplication.isLogin()) {
            String fields = "";
            getData(myHandler, "loadBallerInfo", DataParamsUtil.params(getActivity(), fields));
        } else {
            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, "1");
        menu.add(0, 1, 0,"2");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh gesture takes the same path as the first load.
        loadDataNet();
    }

    @Override
    public void onClick(View v) {
        // Taps that Util reports as fast repeats are ignored entirely.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.right_btn:
                    Intent setting = new Intent(getActivity(), SettingActivity.class);
                    getActivity().startActivity(setting);
                    break;
                case R.id.user_logo:
                    // A logged-out user gets the login dialog broadcast instead of the edit
                    // screen.
                    if (!mApplication.isLogin()) {
                        Intent intent = new Intent();
                        intent.setAction("com.norbelia.android.logindialog");
                        getActivity().sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ProfileEdit.class);
                        // The edit screen receives the application's current user rather than
                        // mUserInfo.
                        intent.putExtra("userInfo", mApplication.getUserInfo());
                        getActivity().startActivity(intent);
                    }
                    break;
                case R.id.user_data_rl:
                    toDataUI(MyData.DATA_DATA);
                    break;
                case R.id.user_map_rl:
                    toDataUI(MyData.DATA_MAP);
                    break;
                case R.id.user_team_rl:
                    toDataUI(MyData.DATA_TEAM);
                    break;
                case R.id.user_competition_rl:
                    toDataUI(MyData.DATA_COMPETITION);
                    break;
                case R.id.user_league_rl:
                    toDataUI(MyData.DATA_LEAGUE);
                    break;
            }
        }
    }

    /**
     * Each data row opens MyData with its type constant and the mUserInfo snapshot, marked
     * editable. A logged-out user gets the login broadcast instead.
     */
    private void toDataUI(int dataType) {
        if (!mApplication.isLogin()) {
            Intent intent = new Intent();
            intent.setAction("com.norbelia.android.logindialog");
            getActivity().sendBroadcast(intent);
        } else {
            Intent intent = new Intent(getActivity(), MyData.class);
            intent.putExtra("dataType", dataType);
            intent.putExtra("userInfo", mUserInfo);
            intent.putExtra("canEdited", true);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep it alive; a message arriving
     * after it is collected is ignored.
     */
    private final DataHandler myHandler = new DataHandler(this);
    private static class DataHandler extends Handler {
        private final WeakReference<ProfileFragment> mFragment;

        public DataHandler(ProfileFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ProfileFragment fragment = mFragment.get();
            if (fragment != null) {
                // Any message, including a failure, stops the spinner.
                if (fragment.mPullToRefreshLayout != null && fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
                switch (msg.what) {
                    case 1:
                        // getMethod and getResultStr come from the base class and describe the
                        // last request, so only a successful loadBallerInfo result is parsed.
                        if (fragment.getMethod().equals("loadBallerInfo")) {
                            fragment.processingData(fragment.getResultStr());
                        }
                        break;
                }
            }
        }
    }
}
