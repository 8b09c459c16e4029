/*
 * Hosts a MessageListFragment for one message category, system or user, chosen by the integer
 * "dataType" intent extra, and titles the action bar to match. initActionBar reads the extra into
 * dataType and initFragment passes dataType on, so the category shown depends on initActionBar
 * having run before initFragment; otherwise the default MESSAGE_SYSTEM is used.
 */
package com.norbelia.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.MessageListFragment;

public class MessageActivity extends BaseActivity {

    /**
     * Accepted values of the "dataType" extra; any other value still builds a list with that
     * value, but no title is set for it.
     */
    public static final int MESSAGE_SYSTEM = 0x100;
    public static final int MESSAGE_USER = 0x101;
    private int dataType = MESSAGE_SYSTEM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseService.addActivity(this, TAG);
        initFragment();
    }

    private void initFragment() {
        FragmentManager fg = getSupportFragmentManager();
        FragmentTransaction ft = fg.beginTransaction();
        Fragment f = null;
        f = MessageListFragment.newInstance(dataType);
        if (f != null) {
            ft.add(R.id.fragment_container, f);
            // commitAllowingStateLoss does not throw if the activity state was already saved; in
            // that case the add can be lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        dataType = getIntent().getIntExtra("dataType", MESSAGE_SYSTEM);
        getBaseActionBar().setDisplayShowTitleEnabled(true);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        switch (dataType) {
            case MESSAGE_SYSTEM:
                getBaseActionBar().setTitle("系统消息");
                break;
            case MESSAGE_USER:
                getBaseActionBar().setTitle("球队消息");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The up arrow acts like the back key.
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Finishes explicitly, then still passes the event to super and returns its result.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
