/*
 * Shows the agreement text by adding AggrementFragment into the base layout's fragment container,
 * with a transparent status bar and the action bar hidden so the content fills the screen. The
 * back key finishes the activity.
 */
package com.norbelia.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.AggrementFragment;
import com.norbelia.android.utils.StatusBarUtil;

public class AggrementActivity extends BaseActivity {

    private static final String TAG = AggrementActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under its class name so it can be looked up later through BaseService.
        BaseService.addActivity(this, TAG);
        initFragment();
    }

    @Override
    protected void onResume() {
        // The resume and pause overrides only call the base class.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AggrementFragment aggrementFragment = AggrementFragment.newInstance();
        ft.add(R.id.fragment_container, aggrementFragment);
        // Commits even after state has been saved, at the cost of possibly losing the transaction
        // if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Turning off system-window fitting lets the content reach under the transparent status
        // bar set on the next line.
        activity_container.setFitsSystemWindows(false);
        StatusBarUtil.transparencyBar(this);
        // The title bar is hidden, so the home case below only fires if the fragment shows its own
        // up control.
        getBaseActionBar().hide();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key finishes this screen and still passes the event on to the base
                // class.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
