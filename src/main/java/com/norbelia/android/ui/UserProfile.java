/*
 * Shows one user's profile by placing UserProfileFragment, built from the "userId" string extra,
 * in the shared container under the title 球员资料.
 */
package com.norbelia.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.UserProfileFragment;

public class UserProfile extends BaseActivity {
	private static final String TAG = UserProfile.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		// getStringExtra gives null when "userId" is missing, and that null reaches the fragment
		// as it is.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Nothing posts to this screen's fragment, so it gets no bus.
		ft.add(R.id.fragment_container, UserProfileFragment.newInstance(getIntent().getStringExtra("userId"), null));
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setTitle("球员资料");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up acts like back and is consumed here.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at key-down; super still gets the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
