/*
 * Lists competitions in CompetitionAllFragment and puts a two-segment control in the action bar to
 * switch between the pending list and the other list. The starting segment comes from the
 * "isPending" intent extra, and each later switch reloads the fragment's data. A search item opens
 * SearchAll. The fragment receives isPending from initFragment, but only initActionBar sets that
 * field, so the intent value reaches the fragment only if initActionBar runs before initFragment.
 */
package com.norbelia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.CompetitionAllFragment;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.SegmentControlView;

public class CompetitionAll extends BaseActivity {

    private static final String TAG = CompetitionAll.class.getSimpleName();

    private SegmentControlView mSegmentControlView;
    /**
     * Assigned only in initActionBar; false until then.
     */
    private boolean isPending;
    private CompetitionAllFragment competitionAllFragment;
    /**
     * Used only as the parent for inflating the custom title, so the inflated view gets matching
     * layout params without being attached.
     */
    private ViewGroup parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseService.addActivity(this, TAG);
        parent = (ViewGroup) findViewById(R.id.activity_ly);
        initFragment();
    }

    private void initFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Holds the fragment so the segment listener can ask it to reload.
        competitionAllFragment = CompetitionAllFragment.newInstance(null, isPending);
        ft.add(R.id.fragment_container, competitionAllFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        getBaseActionBar().setDisplayShowTitleEnabled(false);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);

        // Defaults to true, so a missing extra opens the pending list.
        isPending = getIntent().getBooleanExtra("isPending", true);

        // The custom title fills the whole action bar and is centered.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View customNav = LayoutInflater.from(this).inflate(
                R.layout.actionbar_title_competition, parent, false);

        getBaseActionBar().setCustomView(customNav, lp);
        mSegmentControlView = (SegmentControlView) customNav.findViewById(R.id.action_bar_seg);
        // Selects segment 0 for pending and segment 1 otherwise, matching the mapping in the
        // listener.
        if (isPending) {
            mSegmentControlView.setSelectedIndex(0);
        } else {
            mSegmentControlView.setSelectedIndex(1);
        }
        mSegmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // A switch made too soon after the previous tap does not reload the list.
                if (!Util.isFastDoubleClick()){
                    // Segment 0 reloads with true, the pending list, and segment 1 with false;
                    // both pass 0 as the first argument.
                    if (newSelectedIndex == 0) {
                        competitionAllFragment.loadDataNet(0, true);
                    } else {
                        competitionAllFragment.loadDataNet(0, false);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_base_color, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            // Search opens SearchAll and returns true, so the base class does not handle the item
            // again.
            case R.id.action_search:
                Intent intent = new Intent(CompetitionAll.this, SearchAll.class);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Both handled items end here, marking the event as used.
        return true;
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
