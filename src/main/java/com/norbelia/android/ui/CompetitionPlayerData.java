/*
 * Shows all of one player's data for a competition by hosting a CompetitionPlayerDataFragment
 * built from intent extras and the action bar height, under a transparent action bar whose back
 * icon and share menu depend on the SDK level. Sharing sets a finish listener on the fragment,
 * then runs the fragment's screenshot on a new thread. The listener passes the image path in a
 * Message to DataHandler, which dismisses the loading dialog and opens a ShareDialogFragment.
 */
package com.norbelia.android.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.CompetitionPlayerDataFragment;
import com.norbelia.android.fragments.ShareDialogFragment;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StatusBarUtil;
import com.norbelia.android.utils.SystemBarTintManager;

import java.lang.ref.WeakReference;

/**
 * 一场比赛球员的所有数据
 *
 */
public class CompetitionPlayerData extends BaseActivity {
	private static final String TAG = CompetitionPlayerData.class
			.getSimpleName();

	private ShareDialogFragment shareDialogFragment;

	private CompetitionPlayerDataFragment fragment;
	/**
	 * Written in initActionBar only on KitKat or later, otherwise 0; the fragment receives the
	 * value it holds when initFragment runs.
	 */
	private int actionBarHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		initFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Missing extras give null for the strings and 0 for the longs.
		fragment = CompetitionPlayerDataFragment.newInstance(
				getIntent().getStringExtra("targetUserId"),
				getIntent().getLongExtra("gameId", 0),
				getIntent().getLongExtra("teamId", 0),
				getIntent().getLongExtra("gameDate", 0),
				getIntent().getStringExtra("hostLogo"),
				getIntent().getStringExtra("guestLogo"),
				actionBarHeight);
		fragmentTransaction.add(R.id.fragment_container, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		activity_container.setFitsSystemWindows(false);
		StatusBarUtil.transparencyBar(this);
		getBaseActionBar().setTitle("");
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		getBaseActionBar().setDisplayShowCustomEnabled(true);
		// Below SDK 19 the black-gray back icon and the plain share menu are used; from 19 the
		// white variants are used.
		if (Build.VERSION.SDK_INT < 19) {
			getBaseActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_black_gray));
		} else {
			getBaseActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			actionBarHeight = config.getActionBarHeight();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches are withheld while the fragment reports its popup as shown.
		if (fragment != null && fragment.getIsPopUpShow()) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Build.VERSION.SDK_INT < 19) {
			getMenuInflater().inflate(R.menu.share, menu);
		} else {
			getMenuInflater().inflate(R.menu.share_white, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsume = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		case R.id.action_share:
			loadScreenShoot();
			break;
		default:
			isConsume = super.onOptionsItemSelected(item);
			break;
		}
		return isConsume;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity and the key still goes to the base class.
			finish();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void loadScreenShoot() {
		Logger.d(TAG, "loadScreenShoot");
		// 显示进度对话框
		showLoadingDialog();
		// The listener is set before the worker thread starts, so it is in place when shootScreen
		// completes.
		fragment.setShootScreenListener(new ScrollScreenShot.OnShootFinished() {

			@Override
			public void onFinished(String picPath) {
				// Because shootScreen is started on a worker thread, onFinished may run off the
				// main thread; passing the path in a Message moves the dialog work to the
				// handler's thread.
				Message msg = myHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("picPath", picPath);
				msg.setData(bundle);
				msg.what = 4096;
				myHandler.sendMessage(msg);
			}
		});
		new Thread() {
			public void run() {
				super.run();
				fragment.shootScreen();
			}
		}.start();
	}

	/**
	 * The handler holds the activity only weakly and does nothing once it has been collected.
	 */
	private final DataHandler myHandler = new DataHandler(this);

	private static class DataHandler extends Handler {
		private final WeakReference<CompetitionPlayerData> mActivity;

		public DataHandler(CompetitionPlayerData activity) {
			mActivity = new WeakReference<CompetitionPlayerData>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CompetitionPlayerData activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case 4096:
					Bundle bundle = msg.getData();
					// dismiss进度对话框
					activity.dismissLoadingDialog();
					if (activity.isFinishing()) {
						break;
					}
					if (activity.shareDialogFragment != null
							&& activity.shareDialogFragment.isShowing()) {
						activity.shareDialogFragment.dismiss();
						activity.shareDialogFragment = null;
					}
					activity.shareDialogFragment = new ShareDialogFragment(
							activity, "分享标题", "内容", "",
							bundle.getString("picPath"));
					activity.shareDialogFragment.show();
					break;
				}
			}
		}
	}

}
