/*
 * Shows one league through a LeagueDetailFragment and drives the action-bar menu, a popup of edit
 * actions and screenshot sharing around it. The fragment is handed a private Guava EventBus. This
 * activity listens for LeagueDetailInfoEvent on that bus only between onResume and onPause. It
 * stores the received info and uses its edit and manage flags to show the edit item and to choose
 * the popup entries. Popup choices, or an OK result from the league editor, call back into the
 * fragment. Sharing queues a handler message that asks the fragment for a screenshot, and the
 * screenshot path then opens a share dialog.
 */
package com.norbelia.android.ui;

import android.content.Intent;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.domain.LeagueDetailInfo;
import com.norbelia.android.event.LeagueDetailInfoEvent;
import com.norbelia.android.fragments.LeagueDetailFragment;
import com.norbelia.android.fragments.ShareDialogFragment;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;

public class LeagueDetail extends BaseActivity implements View.OnClickListener{
	private static final String TAG = LeagueDetail.class.getSimpleName();
	private long leagueId;
	private String leagueName;
	private Menu shareEditMenu;
	private ShareDialogFragment shareDialogFragment;
	private boolean canEdited = false;
	private LeagueDetailFragment leagueDetailFragment;
	private PopupWindow popUp;
	private static final int EDIT_INFO = 11;
	private ViewGroup parent;
	private EventBus mEventBus;
	private int actionBarHeight = 0;
	private LeagueDetailInfo mLeagueDetailInfo;
	private final DataHandler myHandler = new DataHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		parent = (ViewGroup) findViewById(R.id.container);
		mEventBus = new EventBus("leagueDetailInfo");
		initFragment();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The subscription lasts only while the activity is resumed, so events posted while it is
		// paused reach no handler here.
		mEventBus.register(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		mEventBus.unregister(this);
	}
	private void initFragment() {
		canEdited = getIntent().getBooleanExtra("canEdited", false);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// leagueId and actionBarHeight are set only in initActionBar. If that method has not run
		// by this point, the fragment receives 0 for both.
		leagueDetailFragment = LeagueDetailFragment.newInstance(mEventBus,leagueId,actionBarHeight,canEdited);
		ft.add(R.id.fragment_container, leagueDetailFragment);
		ft.commitAllowingStateLoss();
	}
	/**
	 * Guava's EventBus calls subscribers on the posting thread, and this handler changes menu
	 * items.
	 */
	@Subscribe
	public void onEventLeagueDetailInfo(LeagueDetailInfoEvent event) {
		Logger.i(TAG, "onEventLeagueDetailInfo : " + event.getmLeagueDetailInfo().toString());
		mLeagueDetailInfo = event.getmLeagueDetailInfo();
		// The edit item is shown if either flag is set. For example, a manage-only league still
		// gets the item, and its popup then offers the three manage actions.
		if (mLeagueDetailInfo.getValue().isEnableEdit() || mLeagueDetailInfo.getValue().isEnableManage()) {
			showHideEditMenu(true);
		} else {
			showHideEditMenu(false);
		}
	}
	private void showHideEditMenu(boolean show) {
		// If the event arrives before the menu exists, nothing changes here, and
		// onCreateOptionsMenu then applies the stored league flags.
		if (shareEditMenu != null) {
			// The loop scans every item and changes only action_edit, setting both visibility and
			// enabled state.
			for (int i = 0, l = shareEditMenu.size(); i < l; i++) {
				if (shareEditMenu.getItem(i).getItemId() == R.id.action_edit) {
					shareEditMenu.getItem(i).setVisible(show);
					shareEditMenu.getItem(i).setEnabled(show);
				}
			}
		}
	}
	@Override
	protected void initActionBar() {
		super.initActionBar();
		leagueId = getIntent().getLongExtra("leagueId", 0);
		leagueName = getIntent().getStringExtra("leagueName");
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setDisplayShowCustomEnabled(true);
		getBaseActionBar().setTitle(leagueName);
		// This height is captured here and given to the fragment when it is created.
		actionBarHeight = Util.getActionBarHeight(this);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
			    ActionBar.LayoutParams.MATCH_PARENT,
			    ActionBar.LayoutParams.MATCH_PARENT,
			    Gravity.CENTER_VERTICAL);
		// The view is inflated against parent for its layout params but not attached;
		// setCustomView attaches it. It later serves as the popup anchor when the edit item is
		// tapped.
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view, parent, false);
		getBaseActionBar().setCustomView(customNav, lp);
		
	}
	
	/**
	 * This method builds a new popup on each call. mLeagueDetailInfo must already be set; the edit
	 * item that leads here stays hidden until an event has stored it. If the edit flag is set,
	 * only the edit-info entry shows, even when manage is also set. If only the manage flag is
	 * set, only the three add entries show.
	 */
	private void showActionMore(View pView) {
			View layout = getLayoutInflater().inflate(R.layout.actionbar_league_detail_more, parent, false);
			TextView action_bar_more = (TextView)layout.findViewById(R.id.action_bar_more);
			TextView action_bar_more_2 = (TextView)layout.findViewById(R.id.action_bar_more_2);
			TextView action_bar_more_3 = (TextView)layout.findViewById(R.id.action_bar_more_3);
			TextView action_bar_more_4 = (TextView)layout.findViewById(R.id.action_bar_more_4);
			action_bar_more.setOnClickListener(this);
			action_bar_more_2.setOnClickListener(this);
			action_bar_more_3.setOnClickListener(this);
			action_bar_more_4.setOnClickListener(this);
			if (mLeagueDetailInfo.getValue().isEnableEdit()) {
				action_bar_more.setVisibility(View.VISIBLE);
				
				action_bar_more_2.setVisibility(View.GONE);
				action_bar_more_3.setVisibility(View.GONE);
				action_bar_more_4.setVisibility(View.GONE);
			} else if (mLeagueDetailInfo.getValue().isEnableManage()) {
				action_bar_more.setVisibility(View.GONE);
				
				action_bar_more_2.setVisibility(View.VISIBLE);
				action_bar_more_3.setVisibility(View.VISIBLE);
				action_bar_more_4.setVisibility(View.VISIBLE);
			}
			popUp = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The offset is the anchor width less dip2px(60). For example, with a 1080px anchor
			// and dip2px returning 180, xOff is 900.
			int xOff = pView.getWidth() - StringUtils.dip2px(this, 60);
			popUp.showAsDropDown(pView, xOff, 0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		shareEditMenu = menu;
		getMenuInflater().inflate(R.menu.share_edit_league, menu);
		// This applies flags from an event that arrived before the menu existed. With no info yet,
		// the edit item is hidden.
		showHideEditMenu(mLeagueDetailInfo != null && (mLeagueDetailInfo.getValue().isEnableEdit() || mLeagueDetailInfo.getValue().isEnableManage()));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// While the popup is showing, any menu tap only dismisses it and reports the tap as
		// handled.
		if (popUp == null || !popUp.isShowing()) {
			switch (item.getItemId()) {
				case android.R.id.home:
					super.onBackPressed();
					break;
				case R.id.action_share:
					loadScreenShoot();
					break;
				case R.id.action_edit:
					showActionMore(getBaseActionBar().getCustomView());
					break;
				default:
					ret = super.onOptionsItemSelected(item);
			}
		} else {
			popUp.dismiss();
		}
		
		
		return ret;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results reach the request switch and super.onActivityResult.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case EDIT_INFO:
					// The fragment reloads its data after the editor started with EDIT_INFO
					// returns OK.
					leagueDetailFragment.loadDataInfo();
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The first back press closes an open popup and consumes the key, with ret staying
				// true. A later press finishes the activity.
				if (popUp != null && popUp.isShowing()) {
					popUp.dismiss();
					break;
				}
				finish();
				ret = super.onKeyDown(keyCode, event);
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// While the fragment reports its own popup as showing, every touch is dropped and false is
		// returned. While this activity's popup is showing, a touch only dismisses it and is not
		// delivered.
		if (leagueDetailFragment == null || !leagueDetailFragment.getIsPopUpShow()) {
			if (popUp == null || !popUp.isShowing()) { 
				ret = super.dispatchTouchEvent(ev);
			} else {
				popUp.dismiss();
			}
		}
		
		
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		// The popup is dismissed first, so it does not stay over the screen that an entry opens.
		if(popUp != null && popUp.isShowing())
			popUp.dismiss();
		int id = v.getId();
		switch (id) {
		case R.id.action_bar_more:
			Intent intent = new Intent(this,CreateLeague.class);
			intent.putExtra("league", leagueDetailFragment.getLeagueInfo());
			// The EDIT_INFO request code makes an OK result reload the fragment in
			// onActivityResult.
			startActivityForResult(intent, EDIT_INFO);
			break;
		case R.id.action_bar_more_2:
			leagueDetailFragment.addNewCompetition();
			break;
		case R.id.action_bar_more_3:
			leagueDetailFragment.addNewTeam();
			break;
		case R.id.action_bar_more_4:
			leagueDetailFragment.addNewGroup();
			break;
		}
	}
	private void loadScreenShoot() {
		Logger.d(TAG, "loadScreenShoot");
		showLoadingDialog();
		// shootScreen runs on a later pass of the looper, after the listener below has been
		// registered, because the message is only queued here.
		myHandler.sendEmptyMessage(DataHandler.MSG_SHOOT_SCREEN);
		leagueDetailFragment.setShootScreenListener(new ScrollScreenShot.OnShootFinished() {
			@Override
			public void onFinished(String picPath) {
				dismissLoadingDialog();
				// The loading dialog is dismissed before the finishing check, so it is not left
				// up. No share dialog is opened on a closing activity.
				if (isFinishing()) {
					return;
				}
				// Any share dialog still showing is replaced by the new one.
				if (shareDialogFragment != null && shareDialogFragment.isShowing()) {
        			shareDialogFragment.dismiss();
        			shareDialogFragment = null;
				}
				shareDialogFragment = new ShareDialogFragment(LeagueDetail.this, "分享标题", "内容", "http://baidu.com",picPath);
				shareDialogFragment.show();
				
			}
			
        });
	}
	
	/**
	 * The handler is static and holds a WeakReference, so queued messages do not keep the activity
	 * alive. A message arriving after the activity has been collected does nothing.
	 */
	private static class DataHandler extends Handler {

		private final WeakReference<LeagueDetail> mActivity;
		
        public final static int MSG_SHOOT_SCREEN = 0x1000;

		public DataHandler(LeagueDetail activity) {
			mActivity = new WeakReference<LeagueDetail>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			LeagueDetail activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_SHOOT_SCREEN:
						activity.leagueDetailFragment.shootScreen();
					break;
				}
			}
		}
	}
}
