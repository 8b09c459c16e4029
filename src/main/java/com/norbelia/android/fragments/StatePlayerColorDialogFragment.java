/*
 * Shows a dialog pinned to the bottom of the screen where the user picks one of eight swatches,
 * with an indicator on the current pick, and reports the pick by broadcast. The constructor that
 * takes two ints sets the starting index. onCreate lays out the window, wires the eight frames to
 * onClick and shows the indicator for that index. onClick turns the tapped frame into an index
 * from 0 to 7, broadcasts it under the "position" extra and dismisses the dialog.
 */
package com.norbelia.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.norbelia.android.R;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;

public class StatePlayerColorDialogFragment extends Dialog implements
        View.OnClickListener{
	private static final String TAG = StatePlayerColorDialogFragment.class.getSimpleName();

	/**
	 * Index of the selected swatch, from 0 to 7, in the order hong, cheng, huang, lv, lan, zi,
	 * hei, bai; any other value leaves every indicator hidden.
	 */
	private int colorPosition = 0;
	private int colorPositionOther = 0;
	private Context context;

	private CircularImageView indicator_hong, indicator_cheng, indicator_huang,
	indicator_lv, indicator_lan, indicator_zi, indicator_hei, indicator_bai;
	
	public StatePlayerColorDialogFragment(Context context) {
		super(context, R.style.cancel_dialog_bottom);
	}

	public StatePlayerColorDialogFragment(Context context, int theme) {
		super(context, theme);
	}


	/**
	 * This is the only constructor that sets colorPosition; with the others it stays 0, so the
	 * first indicator shows.
	 */
	public StatePlayerColorDialogFragment(Context context, int position, int positionother) {
		super(context, R.style.cancel_dialog_bottom);
		this.context = context;
		colorPosition = position;
		colorPositionOther = positionother;
	}


	public StatePlayerColorDialogFragment(Context context, boolean cancelable,
										  DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_state_player_set_color);
		// The window takes the full width and its content's height, and sits at the bottom edge.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);

		indicator_hong = (CircularImageView) findViewById(R.id.indicator_hong);
		indicator_cheng = (CircularImageView) findViewById(R.id.indicator_cheng);
		indicator_huang = (CircularImageView) findViewById(R.id.indicator_huang);
		indicator_lv = (CircularImageView) findViewById(R.id.indicator_lv);
		indicator_lan = (CircularImageView) findViewById(R.id.indicator_lan);
		indicator_zi = (CircularImageView) findViewById(R.id.indicator_zi);
		indicator_hei = (CircularImageView) findViewById(R.id.indicator_hei);
		indicator_bai = (CircularImageView) findViewById(R.id.indicator_bai);


		// Clicks go to the fl_ frames, not to the indicator views, and all eight go to onClick.
		findViewById(R.id.fl_hong).setOnClickListener(this);
		findViewById(R.id.fl_cheng).setOnClickListener(this);
		findViewById(R.id.fl_huang).setOnClickListener(this);
		findViewById(R.id.fl_lv).setOnClickListener(this);
		findViewById(R.id.fl_lan).setOnClickListener(this);
		findViewById(R.id.fl_zi).setOnClickListener(this);
		findViewById(R.id.fl_hei).setOnClickListener(this);
		findViewById(R.id.fl_bai).setOnClickListener(this);

		// This must run after the indicators are looked up, because clearIndicator calls each of
		// them.
		clearIndicator();
	}

	/**
	 * Hides all eight indicators and then shows only the one for colorPosition; for example, 3
	 * leaves only indicator_lv visible.
	 */
	private void clearIndicator() {
		indicator_hong.setVisibility(View.GONE);
		indicator_cheng.setVisibility(View.GONE);
		indicator_huang.setVisibility(View.GONE);
		indicator_lv.setVisibility(View.GONE);
		indicator_lan.setVisibility(View.GONE);
		indicator_zi.setVisibility(View.GONE);
		indicator_hei.setVisibility(View.GONE);
		indicator_bai.setVisibility(View.GONE);
		switch (colorPosition) {
			case 0:
				indicator_hong.setVisibility(View.VISIBLE);
				break;
			case 1:
				indicator_cheng.setVisibility(View.VISIBLE);
				break;
			case 2:
				indicator_huang.setVisibility(View.VISIBLE);
				break;
			case 3:
				indicator_lv.setVisibility(View.VISIBLE);
				break;
			case 4:
				indicator_lan.setVisibility(View.VISIBLE);
				break;
			case 5:
				indicator_zi.setVisibility(View.VISIBLE);
				break;
			case 6:
				indicator_hei.setVisibility(View.VISIBLE);
				break;
			case 7:
				indicator_bai.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// A click is handled only when Util.isFastDoubleClick returns false.
		if(!Util.isFastDoubleClick()) {

			int viewId = v.getId();
			Intent intent = new Intent();
			intent.setAction("com.norbelia.android.state.player.color");
			// An id that matches no case keeps the earlier colorPosition, so that index is
			// broadcast again.
			switch (viewId) {
				case R.id.fl_hong:
					colorPosition = 0;
					break;
				case R.id.fl_cheng:
					colorPosition = 1;
					break;
				case R.id.fl_huang:
					colorPosition = 2;
					break;
				case R.id.fl_lv:
					colorPosition = 3;
					break;
				case R.id.fl_lan:
					colorPosition = 4;
					break;
				case R.id.fl_zi:
					colorPosition = 5;
					break;
				case R.id.fl_hei:
					colorPosition = 6;
					break;
				case R.id.fl_bai:
					colorPosition = 7;
					break;
			}
			intent.putExtra("position", colorPosition);
			// Only receivers registered for this action get the index; the indicators are not
			// redrawn because the dialog closes right after.
			getContext().sendBroadcast(intent);
			dismiss();
		}
	}
}
