/*
 * Hosts TeamDetailInfoFragment, built from the serialized "mTeamStatsInfo" extra and the
 * "canEdited" flag, and adds at most one role-dependent menu item. A chosen item is confirmed in
 * an AlertDialog, then carried out by calling quitTeam or dissolutionTeam on the fragment.
 */
package com.norbelia.android.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.domain.TeamStatsInfo;
import com.norbelia.android.fragments.TeamDetailInfoFragment;

/**
 * Team info. Its menu offers "解散球队" to the owner and "退出球队" to a joined member, and hands
 * the confirmed choice to the fragment.
 */
public class TeamDetailInfo extends BaseActivity {
	private static final String TAG = TeamDetailInfo.class.getSimpleName();
	/**
	 * Plain menu ids, matched in onOptionsItemSelected next to android.R.id.home.
	 */
	private static final int MENU_QUIT = 1, MENU_DISSOLVE = 2;
	private TeamStatsInfo mTeamStatsInfo;
	private TeamDetailInfoFragment teamDetailInfoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		// onCreateOptionsMenu calls getValue() on this, so the extra must be present.
		mTeamStatsInfo = (TeamStatsInfo) getIntent().getSerializableExtra("mTeamStatsInfo");
		teamDetailInfoFragment = TeamDetailInfoFragment.newInstance(mTeamStatsInfo, getIntent().getBooleanExtra("canEdited", false));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, teamDetailInfoFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setTitle("球队资料");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// An owner gets only the dissolve item even when also joined; a user who is neither owner
		// nor joined gets no item.
		if (mTeamStatsInfo.getValue().isOwner()) {
			menu.add(0, MENU_DISSOLVE, 0, "解散球队").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else if (mTeamStatsInfo.getValue().isJoined()) {
			menu.add(0, MENU_QUIT, 0, "退出球队").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				return true;
			case MENU_QUIT:
			case MENU_DISSOLVE:
				// The message is picked by the same id test as the action. 取消 has no listener, so
				// it only closes the dialog.
				new AlertDialog.Builder(this)
						.setMessage(item.getItemId() == MENU_QUIT ? "确定退出球队？" : "确定解散球队？解散后球队数据将无法恢复")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (item.getItemId() == MENU_QUIT) {
									teamDetailInfoFragment.quitTeam();
								} else {
									teamDetailInfoFragment.dissolutionTeam();
								}
							}
						}).show();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at key-down and still passes the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
