/*
 * Screen that shows the app's label, read from the package manager, and the build's version name
 * under an action bar with an up arrow; the up arrow goes through onBackPressed and the back key
 * finishes the screen.
 */
package com.norbelia.android.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.BuildConfig;
import com.norbelia.android.R;

/**
 * The app's name and version.
 */
public class AboutUsActivity extends BaseActivity {
	private static final String TAG = AboutUsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with BaseService under its simple class name, like the other
		// screens here.
		BaseService.addActivity(this, TAG);
		// The layout goes into the base class's fragment_container instead of being set as the
		// content view.
		getLayoutInflater().inflate(R.layout.extra_about_us, fragment_container);
		((TextView) findViewById(R.id.extra_about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.extra_about_version)).setText("版本 " + BuildConfig.VERSION_NAME);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setTitle("关于我们");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen here, and the event is still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
