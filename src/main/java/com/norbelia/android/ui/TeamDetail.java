/*
 * Creates a private EventBus and hands it to TeamDetailFragment together with the intent extras,
 * the action-bar height and a ratio callback, then listens on the bus only while resumed. The
 * fragment reports scroll progress through the callback, which switches the title between empty
 * and teamName. The share item first installs a screenshot listener on the fragment and then asks
 * it to shoot. The reported picture path opens a fresh ShareDialogFragment.
 */
package com.norbelia.android.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.adapter.OnUpdateRatioInterface;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.fragments.ShareDialogFragment;
import com.norbelia.android.fragments.TeamDetailFragment;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StatusBarUtil;
import com.norbelia.android.utils.SystemBarTintManager;

/**
 * Team detail under a fading action bar (as CompetitionDetail): the title shows once the header
 * has scrolled away; the share menu shares a screenshot as LeagueDetail does.
 */
public class TeamDetail extends BaseActivity {
	private static final String TAG = TeamDetail.class.getSimpleName();
	private EventBus mEventBus;
	private TeamDetailFragment teamDetailFragment;
	private ShareDialogFragment shareDialogFragment;
	private String teamName;
	/**
	 * Stays 0 unless initActionBar runs on API 19 or later; the fragment receives whatever value
	 * this holds when onCreate builds it.
	 */
	private int actionBarHeight = 0;

	private OnUpdateRatioInterface mOnUpdateRatioInterface = new OnUpdateRatioInterface() {
		@Override
		public void onUpdate(float ratio) {
			// Only a ratio above 0.9 shows the name: 0.95 gives teamName, 0.5 gives an empty
			// title. teamName comes from initActionBar and is null if the extra is absent.
			getBaseActionBar().setTitle(ratio > 0.9 ? teamName : "");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate; the overlay lets the content run beneath the action bar.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		// A bus local to this screen, shared only with the fragment created below.
		mEventBus = new EventBus("teamDetail");
		teamDetailFragment = TeamDetailFragment.newInstance(mEventBus, getIntent().getLongExtra("teamId", 0),
				getIntent().getBooleanExtra("canEdited", false), getIntent().getBooleanExtra("fromMessage", false),
				actionBarHeight, mOnUpdateRatioInterface);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, teamDetailFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so events the fragment posts while
		// the screen is paused are not delivered here.
		mEventBus.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEventBus.unregister(this);
	}

	/**
	 * The fragment posts whether the user owns the team each time the team stats load.
	 */
	@Subscribe
	public void onEventMainViewPager(MainViewPagerEvent event) {
		// Only logs the flag; nothing on this screen changes in response.
		Logger.i(TAG, "isOwner : " + event.getDisallowInterceptTouch());
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		teamName = getIntent().getStringExtra("teamName");
		// Content is laid out under the status bar. On API 23 and later the padding below moves it
		// clear of the status bar and the bottom inset, while on 19 to 22 no padding is added.
		activity_container.setFitsSystemWindows(false);
		StatusBarUtil.StatusBarLightModeFullScreen(this);
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setTitle("");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The config supplies the status bar height, the bottom inset and the action bar
			// height for this window.
			SystemBarTintManager.SystemBarConfig config = new SystemBarTintManager(this).getConfig();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				activity_container.setPadding(0, config.getStatusBarHeight(), 0, config.getPixelInsetBottom());
			}
			actionBarHeight = config.getActionBarHeight();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				return true;
			case R.id.action_share:
				loadScreenShoot();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadScreenShoot() {
		showLoadingDialog();
		teamDetailFragment.setShootScreenListener(new ScrollScreenShot.OnShootFinished() {
			@Override
			public void onFinished(String picPath) {
				// The loading dialog is closed before the finishing check so it never stays up,
				// but a finishing activity opens no share dialog.
				dismissLoadingDialog();
				if (isFinishing()) {
					return;
				}
				// A share dialog still on screen from an earlier shot is closed so that only one
				// shows; each finished shot builds a new dialog with its own picture path.
				if (shareDialogFragment != null && shareDialogFragment.isShowing()) {
					shareDialogFragment.dismiss();
				}
				shareDialogFragment = new ShareDialogFragment(TeamDetail.this, "分享标题", "内容", "http://baidu.com", picPath);
				shareDialogFragment.show();
			}
		});
		// Shot on a later pass of the looper, as LeagueDetail does, so the loading dialog is up first.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				teamDetailFragment.shootScreen();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at key-down; super still sees the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
