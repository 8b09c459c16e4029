/*
 * Full-screen host for RegisterFragment, built like the login screen: the fragment goes into
 * fragment_container, and the action bar is hidden behind a transparent status bar.
 */
package com.norbelia.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.RegisterFragment;
import com.norbelia.android.utils.StatusBarUtil;

/**
 * Hosts RegisterFragment full screen; the fragment has its own close button, so there is no action bar.
 */
public class ActivityRegister extends BaseActivity {
	private static final String TAG = ActivityRegister.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, RegisterFragment.newInstance());
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// Without fitsSystemWindows, the content starts at the top of the screen, under the
		// transparent status bar.
		activity_container.setFitsSystemWindows(false);
		StatusBarUtil.transparencyBar(this);
		getBaseActionBar().hide();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() runs before the base class sees the back key.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
