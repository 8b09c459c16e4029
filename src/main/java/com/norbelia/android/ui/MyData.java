/*
 * Shows one of six fragments in a single container, chosen by the "dataType" intent extra, with a
 * matching title, bar style and menu. initActionBar reads the extras and sets actionBarHeight;
 * initFragment then builds the fragment from those fields, so it depends on initActionBar having
 * run first. For DATA_DATA and DATA_MAP a share item asks the fragment for a screenshot, and the
 * finished file path travels through DataHandler to open a ShareDialogFragment. An editable
 * competition list offers an item that opens a second MyData for DATA_COMPETITION_CODE.
 */
package com.norbelia.android.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.fragments.MyCompetitionCodeFragment;
import com.norbelia.android.fragments.MyCompetitionFragment;
import com.norbelia.android.fragments.MyDataFragment;
import com.norbelia.android.fragments.MyLeagueFragment;
import com.norbelia.android.fragments.MyShootChartFragment;
import com.norbelia.android.fragments.MyTeamFragment;
import com.norbelia.android.fragments.ShareDialogFragment;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StatusBarUtil;
import com.norbelia.android.utils.SystemBarTintManager;

import java.lang.ref.WeakReference;

public class MyData extends BaseActivity {

	private static final String TAG = MyData.class.getSimpleName();
	/**
	 * Message code DataHandler uses for a finished screenshot.
	 */
	private static final int INT_UPLOAD_SHOOT_OK = 0x1000;
	/**
	 * Current share dialog; each finished screenshot dismisses a showing one and replaces it.
	 */
	private ShareDialogFragment shareDialogFragment;
	private UserInfo userInfo;
    /**
     * Defaults to DATA_DATA; overwritten from the intent in initActionBar.
     */
    private int dataType = DATA_DATA;
    public static final int DATA_DATA = 0x001;
    public static final int DATA_COMPETITION = 0x002;
    public static final int DATA_LEAGUE = 0x003;
    public static final int DATA_TEAM = 0x004;
    public static final int DATA_MAP = 0x005;
    public static final int DATA_COMPETITION_CODE = 0x006;
    private String targetUserId = null;// 目标用户id
    /**
     * From the "canEdited" extra; chooses first-person or "TA" titles, decides whether the
     * competition list gets its menu item, and is passed to the list fragments.
     */
    private boolean canEdited = false;
    /**
     * Kept for DATA_DATA and DATA_MAP respectively because the share action calls shootScreen on
     * them; null for the other types.
     */
    private MyDataFragment myDataFragment = null;
    private MyShootChartFragment myShootChartFragment = null;
    /**
     * Read from SystemBarTintManager only on API 19 and above, otherwise 0; passed to the two
     * fragments drawn under the transparent action bar.
     */
    private int actionBarHeight = 0;
    /**
     * Holds the activity only weakly, so queued screenshot messages do not pin it.
     */
    private final DataHandler myHandler = new DataHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        BaseService.addActivity(this, TAG);
        initFragment();
	}

    private void initFragment() {
        // A missing "userId" leaves targetUserId null, and that null is passed to the fragments.
        targetUserId = getIntent().getStringExtra("userId");
        FragmentManager fg = getSupportFragmentManager();
        FragmentTransaction ft = fg.beginTransaction();
        Fragment f = null;
        // An unknown dataType adds no fragment, but the empty transaction is still committed.
        switch (dataType) {
            case DATA_DATA:
                myDataFragment = MyDataFragment.newInstance(targetUserId, actionBarHeight);
                ft.add(R.id.fragment_container, myDataFragment);
                break;
            case DATA_COMPETITION:
                f = MyCompetitionFragment.newInstance(targetUserId, canEdited, null);
                ft.add(R.id.fragment_container, f);
                break;
            case DATA_LEAGUE:
                f = MyLeagueFragment.newInstance(targetUserId, canEdited, null);
                ft.add(R.id.fragment_container, f);
                break;
            case DATA_TEAM:
                f = MyTeamFragment.newInstance(targetUserId, canEdited, null);
                ft.add(R.id.fragment_container, f);
                break;
            case DATA_MAP:
                // The shot-map fragment is built from the serialized userInfo, not from
                // targetUserId.
                myShootChartFragment = MyShootChartFragment.newInstance(userInfo, actionBarHeight);
                ft.add(R.id.fragment_container, myShootChartFragment);
                break;
            case DATA_COMPETITION_CODE:
                f = MyCompetitionCodeFragment.newInstance(targetUserId, canEdited, null);
                ft.add(R.id.fragment_container, f);
                break;
        }
        ft.commitAllowingStateLoss();
    }

	@Override
	protected void initActionBar() {
		super.initActionBar();
        canEdited = getIntent().getBooleanExtra("canEdited", false);
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        dataType = getIntent().getIntExtra("dataType", DATA_DATA);
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setDisplayShowCustomEnabled(true);
        if (Build.VERSION.SDK_INT >= 19) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            actionBarHeight = config.getActionBarHeight();
        }
        switch (dataType) {
            case DATA_DATA:
                // Draws the content under a transparent status and action bar: the container stops
                // reserving system-window space, the title is cleared and the bar background is
                // made transparent; the up arrow is dark gray below API 19 and white from 19 on.
                activity_container.setFitsSystemWindows(false);
                StatusBarUtil.transparencyBar(this);
                getBaseActionBar().setTitle("");
                getBaseActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                getBaseActionBar().setDisplayShowCustomEnabled(true);
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    getBaseActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_black_gray));
                } else {
                    getBaseActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white));
                }
                break;
            case DATA_COMPETITION:
                // canEdited picks a first-person title, otherwise a "TA" title; leagues, teams and
                // entered competitions follow the same pattern.
                if (canEdited) {
                    getBaseActionBar().setTitle("我的比赛");
                } else {
                    getBaseActionBar().setTitle("TA参加的比赛");
                }
                break;
            case DATA_LEAGUE:
                if (canEdited) {
                    getBaseActionBar().setTitle("我参加的联赛");
                } else {
                    getBaseActionBar().setTitle("TA参加的联赛");
                }
                break;
            case DATA_TEAM:
                if (canEdited) {
                    getBaseActionBar().setTitle("我的球队");
                } else {
                    getBaseActionBar().setTitle("TA的球队");
                }
                break;
            case DATA_MAP:
                // Same transparent styling as DATA_DATA.
                activity_container.setFitsSystemWindows(false);
                StatusBarUtil.transparencyBar(this);
                getBaseActionBar().setTitle("");
                getBaseActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                getBaseActionBar().setDisplayShowCustomEnabled(true);
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    getBaseActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_black_gray));
                } else {
                    getBaseActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white));
                }
                break;
            case DATA_COMPETITION_CODE:
                if (canEdited) {
                    getBaseActionBar().setTitle("我录入的比赛");
                } else {
                    getBaseActionBar().setTitle("TA录入的比赛");
                }
                break;
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share menu only for DATA_DATA and DATA_MAP, using the same API 19 split between
        // dark and white icons as the up arrow, and the competition_code menu only for an editable
        // competition list; other types get no extra items.
        switch (dataType) {
            case DATA_DATA:
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    getMenuInflater().inflate(R.menu.share, menu);
                } else {
                    getMenuInflater().inflate(R.menu.share_white, menu);
                }
                break;
            case DATA_COMPETITION:
                if (canEdited) {
                    getMenuInflater().inflate(R.menu.competition_code, menu);
                }
                break;
            case DATA_MAP:
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    getMenuInflater().inflate(R.menu.share, menu);
                } else {
                    getMenuInflater().inflate(R.menu.share_white, menu);
                }
                break;
        }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		Intent intent = null;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		// Opens a new editable screen of entered competitions. Only userInfo is passed, not
		// "userId", so that screen's targetUserId is null.
		case R.id.action_code:
			intent = new Intent(MyData.this, MyData.class);
			intent.putExtra("userInfo", userInfo);
			intent.putExtra("canEdited", true);
			intent.putExtra("dataType", DATA_COMPETITION_CODE);
			startActivity(intent);
			break;
        // Share is acted on only for the two types that can take screenshots; for any other type
        // the item is ignored.
        case R.id.action_share:
            if (dataType == DATA_MAP) {
                loadScreenShootMap();
            } else if (dataType == DATA_DATA) {
                loadScreenShoot();
            }
            break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Finishes, then lets super handle the key as well and returns its result.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * 截屏，获取bitmap
     */
    private void loadScreenShoot() {
        // Shows the loading dialog, registers the completion callback, then starts the shot, so
        // the callback is in place before any result can arrive. The callback sends the file path
        // as a message instead of acting directly, so the dialog work runs on myHandler's thread
        // and only while the activity is still reachable.
        Logger.d(TAG, "loadScreenShoot");
        showLoadingDialog();
        if (myDataFragment != null) {
            myDataFragment.setShootScreenListener(new ScrollScreenShot.OnShootFinished() {
                @Override
                public void onFinished(String picPath) {
                    Message msg = myHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("picPath", picPath);
                    msg.setData(bundle);
                    msg.what = INT_UPLOAD_SHOOT_OK;
                    myHandler.sendMessage(msg);
                }
            });
            myDataFragment.shootScreen();
        }
    }

    /**
     * 截屏，获取bitmap
     */
    private void loadScreenShootMap() {
        // Same flow as loadScreenShoot, driven by the shot-map fragment.
        Logger.d(TAG, "loadScreenShoot");
        showLoadingDialog();
        if (myShootChartFragment != null) {
            myShootChartFragment.setShootScreenListener(new ScrollScreenShot.OnShootFinished() {
                @Override
                public void onFinished(String picPath) {
                    Message msg = myHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("picPath", picPath);
                    msg.setData(bundle);
                    msg.what = INT_UPLOAD_SHOOT_OK;
                    myHandler.sendMessage(msg);
                }
            });
            myShootChartFragment.shootScreen();
        }
    }

    /**
     * Static with a weak reference, so a pending screenshot message does not keep a finished
     * activity alive; once the activity has been collected, the message is dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<MyData> mActivity;

        public DataHandler(MyData activity) {
            mActivity = new WeakReference<MyData>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyData activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case MyData.INT_UPLOAD_SHOOT_OK:
                        Bundle bundle = msg.getData();
                        // The loading dialog is dismissed before the finishing check, so it closes
                        // even when no share dialog is shown.
                        activity.dismissLoadingDialog();
                        if (activity.isFinishing()) {
                            break;
                        }
                        // At most one share dialog is kept: a showing one is dismissed before the
                        // new one replaces it.
                        if (activity.shareDialogFragment != null && activity.shareDialogFragment.isShowing()) {
                            activity.shareDialogFragment.dismiss();
                            activity.shareDialogFragment = null;
                        }
                        // The screenshot path from the message bundle is passed as the last
                        // argument.
                        activity.shareDialogFragment = new ShareDialogFragment(activity,
                                "分享标题",
                                "内容",
                                "",
                                bundle.getString("picPath"));
                        activity.shareDialogFragment.show();
                        break;
                }
            }
        }
    }
}
