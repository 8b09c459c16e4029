/*
 * Hosts AddTeamSelectFragment for the league id passed in the intent, under a "选择球队" action bar
 * with an up arrow.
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
import com.norbelia.android.fragments.AddTeamSelectFragment;

/**
 * Description: 选择球队
 */
public class AddTeamSelect extends BaseActivity {

    private static final String TAG = CreateCompetition.class.getSimpleName();

    /**
     * Stays 0 when the intent carries no "leagueId" extra.
     */
    private long leagueId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseService.addActivity(this, TAG);
        // Read before initFragment so the fragment is created with the id.
        leagueId=getIntent().getLongExtra("leagueId",0);
        initFragment();
    }

    private void initFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment competitionAllFragment = AddTeamSelectFragment.newInstance(leagueId);
        ft.add(R.id.fragment_container, competitionAllFragment);
        // Commits even after state has been saved, at the cost of possibly losing the transaction
        // if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        getBaseActionBar().setDisplayShowTitleEnabled(true);
        // The up arrow is handled in onOptionsItemSelected as back navigation.
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        getBaseActionBar().setTitle("选择球队");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back button.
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
