/*
 * Shows the detail screen for one competition by hosting a CompetitionDetailFragment, which is
 * given a per-activity EventBus, the competition id, the formFinish flag, the action bar height
 * and a ratio callback. The fragment reports back in two ways. An OnCompetitionInfo callback fills
 * the custom action bar view with the score, the start time or a fallback title. A
 * CompetitionDetailEvent on the bus decides whether the edit menu item is shown. The edit item
 * opens a popup whose entries start CreateCompetition for a result, or start StateMain or the
 * fragment's state-code action. An open popup is dismissed first by any touch, menu selection,
 * click or back key.
 */
package com.norbelia.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.adapter.OnUpdateRatioInterface;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.event.CompetitionDetailEvent;
import com.norbelia.android.fragments.CompetitionDetailFragment;
import com.norbelia.android.fragments.ShareDialogFragment;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StatusBarUtil;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.SystemBarTintManager;
import com.norbelia.android.widget.CircularImageView;

import java.lang.ref.WeakReference;

/**
 * 一场比赛
 */
public class CompetitionDetail extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = CompetitionDetail.class
            .getSimpleName();
    /**
     * Request code for CreateCompetition; when it comes back with RESULT_OK, onActivityResult
     * makes the fragment reload its data.
     */
    private static final int EDIT_INFO = 0x0b;

    /**
     * Assigned in onCreateOptionsMenu and null until then, so showHideEditMenu calls made earlier,
     * such as the one in the first onResume, change nothing.
     */
    private Menu shareEditMenu;
    /**
     * Shared with the fragment through newInstance; this activity is registered as a subscriber
     * only between onResume and onPause, so events posted while it is paused do not reach
     * onEventCompetitionDetail.
     */
    private EventBus mEventBus;
    private CompetitionDetailFragment competitionDetailFragment;
    private ShareDialogFragment shareDialogFragment;
    private PopupWindow popUp;
    private ViewGroup parent;

    private long id;
    private long leagueId;
    private StateInfo.State session;
    /**
     * Latest detail; replaced by each bus event and again from the fragment in showActionMore,
     * then passed to CreateCompetition as an extra.
     */
    private com.norbelia.android.domain.CompetitionDetail competitionDetail;

    private boolean canEdited = false;
    private boolean formFinish = false;
    /**
     * Written in initActionBar only on KitKat or later and otherwise stays 0; the fragment
     * receives whatever value it holds when initFragment runs.
     */
    private int actionBarHeight = 0;

    private TextView custom_view_text;
    private CircularImageView header_host_logo, header_guest_logo;

    /**
     * The header content appears only when the fragment reports a ratio strictly above 0.9: 0.95
     * shows the title and both logos, while exactly 0.9 hides all three with GONE.
     */
    private OnUpdateRatioInterface mOnUpdateRatioInterface = new OnUpdateRatioInterface() {
        @Override
        public void onUpdate(float ratio) {
            if (ratio > 0.9) {
                custom_view_text.setVisibility(View.VISIBLE);
                header_host_logo.setVisibility(View.VISIBLE);
                header_guest_logo.setVisibility(View.VISIBLE);
            } else {
                custom_view_text.setVisibility(View.GONE);
                header_host_logo.setVisibility(View.GONE);
                header_guest_logo.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this call comes
        // ahead of super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        BaseService.addActivity(this, TAG);
        parent = (ViewGroup) findViewById(R.id.container);
        mEventBus = new EventBus("competitionDetail");
        // A missing extra gives 0 for both ids.
        id = getIntent().getLongExtra("id", 0);
        leagueId = getIntent().getLongExtra("leagueId", 0);

        // Tapping the tips layout hides it through the point_map_tips_layout branch of onClick.
        point_map_tips_layout.setOnClickListener(this);
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden first and then forced visible when the network type is 0, the same override
        // onEventCompetitionDetail and onCreateOptionsMenu apply.
        showHideEditMenu(false);
        if (mApplication.getNetworkType() == 0) {
            showHideEditMenu(true);
        }
        // Both registrations here are undone in onPause, so each resume/pause pair leaves nothing
        // registered twice.
        mEventBus.register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norbelia.android.competition.point.tip");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEventBus.unregister(this);
        unregisterReceiver(receiver);
    }

    private void initFragment() {
        // Missing extras leave both flags false and session null; a null session sends the second
        // popup entry to the fragment instead of StateMain.
        canEdited = getIntent().getBooleanExtra("canEdited", false);
        formFinish = getIntent().getBooleanExtra("formFinish", false);
        session = (StateInfo.State) getIntent().getSerializableExtra("session");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        competitionDetailFragment = CompetitionDetailFragment.newInstance(mEventBus,
                id, formFinish,
                actionBarHeight,
                mOnUpdateRatioInterface);
        fragmentTransaction.add(R.id.fragment_container,
                competitionDetailFragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of that fragment state possibly not being restored.
        fragmentTransaction.commitAllowingStateLoss();

        // The commit only schedules the transaction, so setting the listener right after it still
        // happens before the fragment runs its lifecycle.
        competitionDetailFragment.setOnCompetitionInfo(new CompetitionDetailFragment.OnCompetitionInfo() {
            @Override
            public void competitionInfo(com.norbelia.android.domain.CompetitionDetail mcompetitionDetail) {
                Logger.i(TAG, "competitionDetail : " + mcompetitionDetail);
                // A code above 0 shows the fixed title in black and makes both logos INVISIBLE,
                // keeping their space; otherwise logos load and the text depends on the
                // competition state, e.g. host 78 and guest 65 render as "78 : 65".
                if (mcompetitionDetail.getCode() > 0) {
                    custom_view_text.setTextColor(getResources().getColor(R.color.black));
                    custom_view_text.setText("比赛详情");
                    header_host_logo.setVisibility(View.INVISIBLE);
                    header_guest_logo.setVisibility(View.INVISIBLE);
                } else {
                    mApplication.loadImage(header_host_logo, mcompetitionDetail.getValue().getHostLogo());
                    mApplication.loadImage(header_guest_logo, mcompetitionDetail.getValue().getGuestLogo());
                    if (mcompetitionDetail.getValue().isStating()) {
                        int hostScore = mcompetitionDetail.getValue().getHostScore();
                        int guestScore = mcompetitionDetail.getValue().getGuestScore();
                        custom_view_text.setTextColor(getResources().getColor(R.color.black));
                        custom_view_text.setText(hostScore + " : " + guestScore);
                    } else if (mcompetitionDetail.getValue().isPending()) {
                        custom_view_text.setTextColor(getResources().getColor(R.color.base_color));
                        custom_view_text.setText(StringUtils.friendly_time_time(mcompetitionDetail.getValue().getStartTime()));
                    } else {
                        int hostScore = mcompetitionDetail.getValue().getHostScore();
                        int guestScore = mcompetitionDetail.getValue().getGuestScore();
                        custom_view_text.setTextColor(getResources().getColor(R.color.black));
                        custom_view_text.setText(hostScore + " : " + guestScore);
                    }
                }
            }
        });
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Fitting to system windows is turned off here, so on Android M and later the padding
        // below supplies the status bar and bottom insets by hand.
        activity_container.setFitsSystemWindows(false);
        StatusBarUtil.StatusBarLightModeFullScreen(this);
        getBaseActionBar().setDisplayShowTitleEnabled(false);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);

        // -1 for width and height is MATCH_PARENT, so the custom view fills the action bar and is
        // centred vertically.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(-1, -1, Gravity.CENTER_VERTICAL);
        // These views must exist before the ratio callback or the info callback touches them.
        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_competition, parent, false);
        custom_view_text = (TextView) customNav.findViewById(R.id.custom_view_text);
        header_host_logo = (CircularImageView) customNav.findViewById(R.id.header_host_logo);
        header_guest_logo = (CircularImageView) customNav.findViewById(R.id.header_guest_logo);
        getBaseActionBar().setCustomView(customNav, layoutParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity_container.setPadding(0, config.getStatusBarHeight(), 0, config.getPixelInsetBottom());
            }
            actionBarHeight = config.getActionBarHeight();
        }
    }

    @Subscribe
    public void onEventCompetitionDetail(CompetitionDetailEvent event) {
        Logger.i(TAG, "onEventCompetitionDetail : " + event.getCompetitionDetail());
        competitionDetail = event.getCompetitionDetail();
        // The edit item is shown when either editing or stats is enabled, since the popup it opens
        // has one entry for each.
        if (competitionDetail.getValue().isEnableEdit() || competitionDetail.getValue().isEnableStats()) {
            showHideEditMenu(true);
        } else {
            showHideEditMenu(false);
        }

        // A network type of 0 forces the item visible even when both flags are false.
        if (mApplication.getNetworkType() == 0) {
            showHideEditMenu(true);
        }
    }

    /**
     * Toggles every item whose id is action_edit, setting visibility and enabled state together so
     * a hidden item cannot be triggered.
     */
    private void showHideEditMenu(boolean b) {
        if (shareEditMenu != null) {
            for (int j = 0; j < shareEditMenu.size(); j++) {
                if (shareEditMenu.getItem(j).getItemId() == R.id.action_edit) {
                    shareEditMenu.getItem(j).setVisible(b);
                    shareEditMenu.getItem(j).setEnabled(b);
                }
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the point-tip action reaches showPointMappings; any other action sent to this
            // receiver is ignored.
            if (intent.getAction()
                    .equals("com.norbelia.android.competition.point.tip")) {
                showPointMappings(true);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before inflation so the showHideEditMenu call below, and later ones, can find the
        // items.
        shareEditMenu = menu;
        getMenuInflater().inflate(R.menu.share_edit_competition, menu);
        // Every menu creation applies the stored detail flags and the network type, as
        // onEventCompetitionDetail does.
        showHideEditMenu((competitionDetail != null && (competitionDetail.getValue().isEnableEdit() || competitionDetail.getValue().isEnableStats()))
                || mApplication.getNetworkType() == 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume = true;
        // With the popup open, the first menu selection only dismisses it and is consumed without
        // running the item.
        if (popUp != null && popUp.isShowing()) {
            popUp.dismiss();
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_share:
                loadScreenShoot();
                break;
            case R.id.action_edit:
                // The popup is anchored to the custom action bar view.
                showActionMore(getBaseActionBar().getCustomView());
                break;
            default:
                isConsume = super.onOptionsItemSelected(item);
                break;
        }
        return isConsume;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and only those are forwarded to
        // super.onActivityResult.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_INFO:
                    competitionDetailFragment.loadDataInfo();
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With the popup open, back only dismisses it and does not finish the activity.
                if (popUp != null && popUp.isShowing()) {
                    popUp.dismiss();
                    return true;
                }
                finish();
                // falls through so the base class still handles the key
            default:
                isConsume = super.onKeyDown(keyCode, event);
                break;
        }
        return isConsume;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch while this popup is open only dismisses it and returns false, so no view
        // receives that touch.
        if (popUp != null && popUp.isShowing()) {
            popUp.dismiss();
            return false;
        }
        // Touches are also withheld entirely while the fragment reports its own popup as shown.
        if (competitionDetailFragment != null && competitionDetailFragment.getIsPopUpShow()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Any click closes the popup before its action runs.
        if (popUp != null && popUp.isShowing())
            popUp.dismiss();
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.action_bar_more:
                // The edit entry opens CreateCompetition with the league id and current detail;
                // its result comes back under EDIT_INFO.
                intent = new Intent(CompetitionDetail.this, CreateCompetition.class);
                intent.putExtra("leagueId", leagueId);
                intent.putExtra("competitionDetail", competitionDetail);
                startActivityForResult(intent, EDIT_INFO);
                break;
            case R.id.action_bar_more_2:
                // StateMain is opened only with network type 0 and a session from the intent,
                // using the session's game id; otherwise the fragment's add action runs when the
                // fragment exists.
                if (mApplication.getNetworkType() == 0 && session != null) {
                    intent = new Intent(CompetitionDetail.this, StateMain.class);
                    intent.putExtra("id", session.getGameId());
                    intent.putExtra("gameSession", session);
                    startActivity(intent);
                } else {
                    if (competitionDetailFragment != null)
                        competitionDetailFragment.competition_state_code_add_click();
                }
                break;
            case R.id.point_map_tips_layout:
                point_map_tips_layout.setVisibility(View.GONE);
                break;
        }
    }

    private void loadScreenShoot() {
        Logger.d(TAG, "loadScreenShoot");
        // The code-add part is hidden before the capture is taken.
        competitionDetailFragment.showCodeAddAfterShare(false);
        // 显示进度对话框
        showLoadingDialog();
        // The message is queued on this thread's looper, so shootScreen runs in a later message
        // after the loading dialog is shown and the listener below is already set.
        myHandler.sendEmptyMessage(4096);
        competitionDetailFragment.setShootScreenListener(new ScrollScreenShot.OnShootFinished() {

            @Override
            public void onFinished(String picPath) {
                dismissLoadingDialog();
                if (isFinishing()) {
                    return;
                }
                if (shareDialogFragment != null
                        && shareDialogFragment.isShowing()) {
                    shareDialogFragment.dismiss();
                    shareDialogFragment = null;
                }
                shareDialogFragment = new ShareDialogFragment(
                        CompetitionDetail.this, "分享标题", "内容", "http://baidu.com",
                        picPath);
                shareDialogFragment.show();
            }
        });
    }

    /**
     * The handler holds the activity only weakly, so queued messages do not keep a finished
     * activity reachable, and it skips work once the activity is gone.
     */
    private final DataHandler myHandler = new DataHandler(this);

    private static class DataHandler extends Handler {
        private final WeakReference<CompetitionDetail> mActivity;

        public DataHandler(CompetitionDetail activity) {
            mActivity = new WeakReference<CompetitionDetail>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompetitionDetail activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 4096:
                        activity.competitionDetailFragment.shootScreen();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void showActionMore(View anchor) {
        View layout = getLayoutInflater().inflate(R.layout.actionbar_competition_detail_more, parent, false);
        TextView action_bar_more = (TextView) layout.findViewById(R.id.action_bar_more);
        TextView action_bar_more_2 = (TextView) layout.findViewById(R.id.action_bar_more_2);
        action_bar_more.setOnClickListener(this);
        action_bar_more_2.setOnClickListener(this);
        action_bar_more.setVisibility(View.GONE);
        action_bar_more_2.setVisibility(View.GONE);
        // The detail is re-read from the fragment here, and both entries start GONE and become
        // visible only under their own flag.
        competitionDetail = competitionDetailFragment.getCompetitionDetail();
        if (competitionDetail.getValue().isEnableEdit()) {
            action_bar_more.setVisibility(View.VISIBLE);
        }
        if (competitionDetail.getValue().isEnableStats()) {
            action_bar_more_2.setVisibility(View.VISIBLE);
        }
        popUp = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The offset is the anchor width less 60dp in pixels, so a 1080px anchor with 60dp as
        // 180px gives 900, placing the popup toward the right end.
        int xOff = anchor.getWidth() - StringUtils.dip2px(this, 60.0F);
        popUp.showAsDropDown(anchor, xOff, 0);
    }
}
