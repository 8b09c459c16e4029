/*
 * Shows DiscoryAllFragment in its non-team mode for the team given by the "teamId" extra, which
 * falls back to 0 when absent. The search action opens SearchAll with type 5 and the same team id,
 * so search stays within that team. The action bar has a fixed title and an up button that behaves
 * like back.
 */
package com.norbelia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.DiscoryAllFragment;

public class DiscoveryUser extends BaseActivity {

	private static final String TAG = DiscoveryUser.class.getSimpleName();
    
	private DiscoryAllFragment discoryAllFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		
		initFragment();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Passes false for the team flag together with the team id, the three-argument form of
		// newInstance.
		discoryAllFragment = DiscoryAllFragment.newInstance(null, false, this.getIntent().getLongExtra("teamId", 0L));
		ft.add(R.id.fragment_container, discoryAllFragment);
		ft.commitAllowingStateLoss();
	}
	
    @Override
    protected void initActionBar() {
        super.initActionBar();
        getBaseActionBar().setDisplayShowTitleEnabled(true);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        getBaseActionBar().setTitle("发现球员");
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
    			intent.putExtra("type", 5);
    			// Reads the extra again instead of storing it, so the search and the list always
    			// use the same default of 0.
    			intent.putExtra("teamId", this.getIntent().getLongExtra("teamId", 0L));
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
