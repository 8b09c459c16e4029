/*
 * Settings screen that places a new SettingFragment in the shared fragment container and routes
 * the fragment's checkup callback to the activity's checkUpdate. The action bar gets a fixed title
 * and an Up arrow, and both Up and the hardware back key leave the screen.
 */
package com.norbelia.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.SettingFragment;

public class SettingActivity extends BaseActivity {
	private static final String TAG = SettingActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		SettingFragment settingFragment = SettingFragment.newInstance();
		// Each check() from the fragment is forwarded to checkUpdate, always with false.
		settingFragment.setCheckupListener(new SettingFragment.CheckupListener() {
			@Override
			public void check() {
				checkUpdate(false);
			}
		});
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, settingFragment);
		// commitAllowingStateLoss does not throw when the activity state has already been saved,
		// but the add can then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setTitle("设置");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up is handled like back and consumed by returning true; any other item goes to super.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity at key-down rather than on release, and the event still goes
		// on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
