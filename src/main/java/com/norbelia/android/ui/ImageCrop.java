/*
 * Hosts a CropFragment for the image path given in the "imgPath" extra, with an optional "scale"
 * extra that defaults to 1.0. The fragment gets this activity's handler and posts SHOW_PROGRESS or
 * REMOVE_PROGRESS to it to show or hide a centred progress bar laid over the content. Leaving by
 * back or by the up button returns RESULT_OK with cropped set to false.
 */
package com.norbelia.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.CropFragment;

/**
 *  照片裁剪
 *
 */
public class ImageCrop extends BaseActivity {
	
	private static final String TAG = ImageCrop.class.getSimpleName();
	
	String imgPath = null;
	private float scale = 1.0f;
	
	private ProgressBar mProgressBar;
	public static final int SHOW_PROGRESS = 2000;
    public static final int REMOVE_PROGRESS= 2001;
	/**
	 * The fragment posts to this handler. It relies on mProgressBar existing, which is why
	 * onCreate adds the bar before creating the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
	            case SHOW_PROGRESS:
	            	mProgressBar.setVisibility(View.VISIBLE);
	                break;
	            case REMOVE_PROGRESS:
	            	// Drops any pending show, so a delayed SHOW_PROGRESS cannot make the bar
	            	// reappear after it was removed.
	            	mHandler.removeMessages(SHOW_PROGRESS);
	            	mProgressBar.setVisibility(View.INVISIBLE);
	                break;
	            default:
	            	break;
	        }
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		
		initActionBar();
		
		imgPath = getIntent().getStringExtra("imgPath");
		
		addProgressbar();
		initFragment();
	}
	
	private void initFragment() {
		scale = getIntent().getFloatExtra("scale", 1.0f);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CropFragment fragment = CropFragment.newInstance(imgPath, mHandler, scale);
		ft.add(R.id.fragment_container, fragment);
		ft.commitAllowingStateLoss();
	}
	
    @Override
    protected void initActionBar() {
        super.initActionBar();
        getBaseActionBar().setDisplayShowTitleEnabled(true);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setTitle("照片剪裁");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Calls this class's own onBackPressed, so the up button also reports cropped as
	        	// false.
	        	onBackPressed();
	        	break;
	        default:
	        	retVal = super.onOptionsItemSelected(item);
	        	break;
        }
        return retVal;
    }
	
	@Override
    public void onBackPressed() {
    	Intent data = new Intent();
        data.putExtra("cropped", false);
        // the result has to be set before the activity finishes
        setResult(Activity.RESULT_OK, data);
		super.onBackPressed();
        finish();
    }
	
	/**
	 * The bar is added on top of the existing content, centred, and starts hidden until a
	 * SHOW_PROGRESS message arrives.
	 */
	protected void addProgressbar() {
		mProgressBar = new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
		addContentView(mProgressBar, params);
		mProgressBar.setVisibility(View.INVISIBLE);
	}
}
