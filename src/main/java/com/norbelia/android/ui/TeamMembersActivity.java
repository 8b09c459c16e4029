/*
 * Hosts TeamMembersFragment for a team, passing on the "teamId", "memberType" and "needVerify"
 * extras, and picks the title from memberType. Both places read memberType with the same default
 * of 256, so a missing extra gives the 申请入队 title and the value 256 to the fragment alike.
 */
package com.norbelia.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.TeamMembersFragment;

public class TeamMembersActivity extends BaseActivity {
	private static final String TAG = TeamMembersActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		// Missing extras become teamId 0 and needVerify false.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment sets the result for request 101 ("data" true: joined without verification).
		ft.add(R.id.fragment_container, TeamMembersFragment.newInstance(getIntent().getLongExtra("teamId", 0),
				getIntent().getIntExtra("memberType", 256), getIntent().getBooleanExtra("needVerify", false)));
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		// Only exactly 256 gives 申请入队; any other value, such as 1, gives 成员管理.
		getBaseActionBar().setTitle(getIntent().getIntExtra("memberType", 256) == 256 ? "申请入队" : "成员管理");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up acts like back and is consumed; other items go to super.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
