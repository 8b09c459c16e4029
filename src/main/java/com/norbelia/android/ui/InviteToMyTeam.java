/*
 * Shows an InviteToMyTeamFragment in R.id.fragment_container, built from the "userInfo" and
 * "teamId" intent extras, under an action bar with an up button and a fixed title. Both the home
 * button and the back key close the screen.
 */
package com.norbelia.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.fragments.InviteToMyTeamFragment;

public class InviteToMyTeam extends BaseActivity {
	private static final String TAG = InviteToMyTeam.class.getSimpleName();
	private UserInfo userInfo;
	private long teamId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		
		initFragment();
	}
	private void initFragment() {
		// If the extras are absent, userInfo is null and teamId is 0, and both are passed to the
		// fragment as they are.
		userInfo = (UserInfo)getIntent().getSerializableExtra("userInfo");
		teamId = getIntent().getLongExtra("teamId",0);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment competitionAllFragment = InviteToMyTeamFragment.newInstance(teamId,userInfo);
		ft.add(R.id.fragment_container, competitionAllFragment);
		// commitAllowingStateLoss lets the add go through even after the activity's state has been
		// saved, instead of throwing.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setDisplayShowCustomEnabled(true);
		getBaseActionBar().setTitle("入队身份");
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// finish() runs before the superclass sees the key, so the activity closes
				// whatever super.onKeyDown returns.
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
