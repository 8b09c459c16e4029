/*
 * Base list adapter whose default overrides report an empty list, for subclasses to override. It
 * keeps one background HttpThread started by getData; getResultStr and getMethod read from the
 * latest thread or return fixed values before the first call. listenDoubleTapView routes double
 * taps on a view, through a GestureDetector, to the overridable onDoubleTap hook.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbelia.android.data.HttpThread;
import com.norbelia.android.log.Logger;

public class BallAdapter extends BaseAdapter {
	private static final String TAG = BallAdapter.class.getSimpleName();
	/**
	 * Holds only the latest request thread, because each getData call replaces it.
	 */
	private HttpThread indexThread;
	/**
	 * Subclasses must set this before calling listenDoubleTapView, since the GestureDetector is
	 * built with it.
	 */
	protected Context context;
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup partent) {
		return null;
	}
	
	public void getData(Handler myHandler,String method,String param){
		indexThread = new HttpThread(myHandler,method,param,1);
		indexThread.start();
	}
	
	/**
	 * Returns null before any getData call; otherwise it delegates to the latest thread.
	 */
	public String getResultStr() {
		if(indexThread == null)
			return null;
		else
			return indexThread.getResultStr();
	}
	
	public String getMethod(){
		// Before any getData call this returns "norbelia" instead of null.
		if(indexThread == null)
			return "norbelia";
		else
			return indexThread.getMethod();
	}
	
	/**
	 * Hook for subclasses; the default only logs.
	 */
	protected void onDoubleTap(View view){
		Logger.d(TAG, "view onDoubleTap");
	}
	
	private View doubleTapView;
	protected void listenDoubleTapView(final View view){
		this.doubleTapView = view;
		final GestureDetector detector = new GestureDetector(context,new DoubleTapListener(doubleTapView));
		this.doubleTapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				if (event.getActionMasked() == MotionEvent.ACTION_UP)
					v.performClick();
				// Returning true consumes every touch, so the view's own click handling never
				// runs; calling performClick on each ACTION_UP restores click delivery.
				return true;
			}
		});
	}
	
	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener{
		private View view;
		public DoubleTapListener(View view){
			super();
			this.view = view;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Exceptions from a subclass hook are logged as warnings instead of propagating into
			// the gesture detector.
			try {
				BallAdapter.this.onDoubleTap(view);
			} catch (Exception ex) {
				Logger.w(TAG, ex.getMessage(), ex);
			}
			return true;
		}
		
	}
	

}
