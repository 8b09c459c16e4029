/*
 * Shows a discovery list in DiscoryAllFragment that switches between two modes through a segmented
 * control in the action bar. Index 0 means teams and index 1 means the other list. isTeam is the
 * shared state. It is first set from the "index" extra in initActionBar, it is read when the
 * fragment is created, and it is flipped by the segment listener, which reloads the fragment. The
 * search action reads the same flag and passes type 4 or 5 to SearchAll.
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
import com.norbelia.android.fragments.DiscoryAllFragment;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.SegmentControlView;

public class DiscoryAll extends BaseActivity {

	private static final String TAG = DiscoryAll.class.getSimpleName();

	private SegmentControlView mSegmentControlView;

	private DiscoryAllFragment discoryAllFragment;

    private boolean isTeam = true;
    
    private ViewGroup parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        BaseService.addActivity(this, TAG);
        
        // Looked up only to act as the inflation parent for the custom action-bar title.
        parent = (ViewGroup)findViewById(R.id.activity_ly);
        
        initFragment();
	}
    
    private void initFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is created with the current isTeam, so the starting mode depends on
		// initActionBar having already read the "index" extra.
		discoryAllFragment = DiscoryAllFragment.newInstance(null, isTeam);
		ft.add(R.id.fragment_container, discoryAllFragment);
		ft.commitAllowingStateLoss();
	}

    @Override
    protected void initActionBar() {
        super.initActionBar();
        getBaseActionBar().setDisplayShowTitleEnabled(false);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        
        int index = this.getIntent().getIntExtra("index", 0);
        // Any index other than 0, for example 1 or 2, selects the non-team mode.
        isTeam = (index == 0);
        
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
        		ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, 
        		Gravity.CENTER);
        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_title_discory, parent, false);
        getBaseActionBar().setCustomView(customNav, lp);
        
        mSegmentControlView = (SegmentControlView)customNav.findViewById(R.id.action_bar_seg);
        if (!isTeam) {
        	mSegmentControlView.setSelectedIndex(1);
        }

        mSegmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
            	// A too-fast tap is undone by moving the control back to the segment that matches
            	// isTeam, so the control and the loaded list stay in step.
            	if (Util.isFastDoubleClick()) {
            		if (newSelectedIndex != (isTeam ? 0 : 1)) mSegmentControlView.setSelectedIndex(isTeam ? 0 : 1);
            		return;
            	}
            	if (newSelectedIndex == 0){
            		isTeam = true;
            	} else {
            		isTeam = false;
            	}
                // Reloads from offset 0 in the new mode, reusing the fragment instead of replacing
                // it.
                discoryAllFragment.loadDataNet(0L, isTeam);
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
        boolean retVal = true;
        switch (item.getItemId()) {
        	case R.id.action_search:
    			Intent intent = new Intent(this, SearchAll.class);
    			// The search type follows the mode shown at the moment of the tap: 4 for teams and
    			// 5 otherwise.
    			if (isTeam) {
    				intent.putExtra("type", 4);
    			} else {
    				intent.putExtra("type", 5);
    			}
    			startActivity(intent);
    			break;
	        case android.R.id.home:
	        	super.onBackPressed();
	        	break;
	        default:
	        	retVal = super.onOptionsItemSelected(item);
	        	break;
        }
        return retVal;
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
