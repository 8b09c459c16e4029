/*
 * Opens the recorder settings screen by choosing the versus mode, full-court flag and
 * point-mapping names from a "sessionInfo" StateInfoAuth extra when present, or else from a
 * "competitionInfo" CompetitionDetail extra. These values, together with the id extra, go to a
 * CompetitionStateSettingFragment. The home button and back key both leave the screen.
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
import com.norbelia.android.domain.StateInfoAuth;
import com.norbelia.android.fragments.CompetitionStateSettingFragment;

/**
 * 记录员设置界面
 */
public class CompetitionStateSetting extends BaseActivity {
    private static final String TAG = CompetitionStateSetting.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseService.addActivity(this, TAG);
        initFragment();
    }

    private void initFragment() {
        // Defaults used when neither extra is present: versus mode 5, full court, and null mapping
        // names.
        int versusMode = 5;
        boolean isFullCourt = true;
        String pointMapDisplayName = null;
        String pointMapShortName = null;
        StateInfoAuth stateInfo = (StateInfoAuth) getIntent().getSerializableExtra("sessionInfo");
        if (stateInfo == null) {
            com.norbelia.android.domain.CompetitionDetail competitionDetail = (com.norbelia.android.domain.CompetitionDetail) getIntent().getSerializableExtra("competitionInfo");
            if (competitionDetail != null) {
                versusMode = competitionDetail.getValue().getVersusMode();
                isFullCourt = competitionDetail.getValue().isFullCourt();
                pointMapDisplayName = competitionDetail.getValue().getPointMappingDisplayName();
                pointMapShortName = competitionDetail.getValue().getPointMappingShortName();
            }
        } else {
            // The session path does not read a full-court value, so isFullCourt keeps its default
            // of true here.
            versusMode = stateInfo.getValue().getSession().getVersusMode();
            pointMapDisplayName = stateInfo.getValue().getSession().getPointMapping().getDisplayName();
            pointMapShortName = stateInfo.getValue().getSession().getPointMapping().getShortName();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // A missing id extra is passed as 0.
        Fragment fragment = CompetitionStateSettingFragment.newInstance(
                getIntent().getLongExtra("id", 0), versusMode, isFullCourt,
                pointMapDisplayName, pointMapShortName);
        fragmentTransaction.add(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        getBaseActionBar().setDisplayShowTitleEnabled(true);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        getBaseActionBar().setTitle("录入设置");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                isConsume = super.onOptionsItemSelected(item);
                break;
        }
        return isConsume;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the activity and the key still goes to the base class.
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
