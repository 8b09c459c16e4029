/*
 * Shows a bottom sheet for recording one player's shot as a made or missed two- or three-pointer
 * and reports the choice as a StatePlayerActionEvent on the given Guava EventBus. Which point
 * buttons are enabled follows shotZone, and the zone can be set before or after onCreate.
 * setShotZone stores the zone and toggles the buttons at once only when they already exist;
 * otherwise onCreate applies the stored value after looking the buttons up. A point button posts
 * code 2 to 5 and then 1001, while cancel posts 1000 and 1001 with no result code. show and back
 * press also post 1002 and 1003.
 */
package com.norbelia.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.norbelia.android.R;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.event.StatePlayerActionEvent;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.android.widget.TouchImageView;

/**
 * Shot-result sheet with two- and three-point made/miss buttons, enabled according to
 * shotZone.
 */
public class StatePlayerActionShotDialogFragment extends BaseDialog implements View.OnClickListener{

    private static final String TAG = StatePlayerActionShotDialogFragment.class.getSimpleName();

    private EventBus mEventBus;
    private StateInfo.StatePlayerInfo player;
    private Context context;
    private int jerseyRes;
    /**
     * Touches on a disabled view produce no click, so only the pair enabled for the current zone
     * can reach onClick.
     */
    private TextView player_action_two_point_made;
    private TextView player_action_two_point_miss;
    private TextView player_action_three_point_made;
    private TextView player_action_three_point_miss;
    // 256: two-point only, 257: three-point only, 258: both
    private int shotZone = TouchImageView.TOUCH_TWO;

    public StatePlayerActionShotDialogFragment(Context context) {
        super(context,R.style.cancel_dialog_bottom);
    }

    public StatePlayerActionShotDialogFragment(Context context, int theme) {
        super(context, theme);
    }

    /**
     * This is the only constructor that sets mEventBus, player and jerseyRes; onCreate, show and
     * the close methods read them, and the other constructors leave them null or 0.
     */
    public StatePlayerActionShotDialogFragment(Context context, EventBus mEventBus, StateInfo.StatePlayerInfo player, int jerseyRes) {
        super(context, R.style.cancel_dialog_bottom);
        this.context = context;
        this.mEventBus = mEventBus;
        this.player = player;
        this.jerseyRes = jerseyRes;
    }

    public StatePlayerActionShotDialogFragment(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * A value that matches none of the three cases changes no enabled state. For example, after a
     * three-point zone, setting an unmatched value keeps only the three-point buttons enabled.
     */
    public void setShotZone(int shotZone) {
        this.shotZone = shotZone;
        // All four button fields are assigned together in onCreate, so this one null check tells
        // whether the other three exist as well.
        if(player_action_two_point_made != null) {
            switch (shotZone) {
                case TouchImageView.TOUCH_TWO :
                    player_action_two_point_made.setEnabled(true);
                    player_action_two_point_miss.setEnabled(true);
                    player_action_three_point_made.setEnabled(false);
                    player_action_three_point_miss.setEnabled(false);
                    break;
                case TouchImageView.TOUCH_THREE :
                    player_action_two_point_made.setEnabled(false);
                    player_action_two_point_miss.setEnabled(false);
                    player_action_three_point_made.setEnabled(true);
                    player_action_three_point_miss.setEnabled(true);
                    break;
                case TouchImageView.TOUCH_THREE_OTHER :
                    player_action_two_point_made.setEnabled(true);
                    player_action_two_point_miss.setEnabled(true);
                    player_action_three_point_made.setEnabled(true);
                    player_action_three_point_miss.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_state_player_action_shot_dialog);
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is full width, as tall as its content and anchored to the bottom. The touch
        // flag passes outside touches to the window behind, and clearing the dim flag leaves that
        // window undimmed, so the screen underneath stays usable.
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView state_player_jersey_tip = (TextView) findViewById(R.id.state_player_jersey_tip);
        TextView state_player_jersey_num = (TextView) findViewById(R.id.state_player_jersey_num);
        TextView state_player_jersey_name = (TextView) findViewById(R.id.state_player_jersey_name);
        MyImageView state_player_jersey = (MyImageView) findViewById(R.id.state_player_jersey);
        state_player_jersey.setImageResource(jerseyRes);
        state_player_jersey_name.setText(player.getName());
        // Concatenating with "" gives setText a String; a bare int would be treated as a string
        // resource id.
        state_player_jersey_num.setText("" + player.getJerseyNumber());
        int fouls = player.getFouls();
        // The badge shows only when the foul count is above zero; GONE frees its space otherwise.
        if (fouls > 0) {
            state_player_jersey_tip.setVisibility(View.VISIBLE);
            state_player_jersey_tip.setText("" + fouls);
        } else {
            state_player_jersey_tip.setVisibility(View.GONE);
        }

        player_action_two_point_made = (TextView) findViewById(R.id.player_action_two_point_made);
        player_action_two_point_made.setOnClickListener(this);
        player_action_two_point_miss = (TextView) findViewById(R.id.player_action_two_point_miss);
        player_action_two_point_miss.setOnClickListener(this);
        player_action_three_point_made = (TextView) findViewById(R.id.player_action_three_point_made);
        player_action_three_point_made.setOnClickListener(this);
        player_action_three_point_miss = (TextView) findViewById(R.id.player_action_three_point_miss);
        player_action_three_point_miss.setOnClickListener(this);
        // This is the same mapping as setShotZone, so keep the two in step. With the default
        // 256, only the two-point buttons start enabled.
        switch (shotZone) {
            case TouchImageView.TOUCH_TWO :
                player_action_two_point_made.setEnabled(true);
                player_action_two_point_miss.setEnabled(true);
                player_action_three_point_made.setEnabled(false);
                player_action_three_point_miss.setEnabled(false);
                break;
            case TouchImageView.TOUCH_THREE :
                player_action_two_point_made.setEnabled(false);
                player_action_two_point_miss.setEnabled(false);
                player_action_three_point_made.setEnabled(true);
                player_action_three_point_miss.setEnabled(true);
                break;
            case TouchImageView.TOUCH_THREE_OTHER :
                player_action_two_point_made.setEnabled(true);
                player_action_two_point_miss.setEnabled(true);
                player_action_three_point_made.setEnabled(true);
                player_action_three_point_miss.setEnabled(true);
                break;
        }
        // Cancel uses the same listener, and onClick returns straight after dismissWithNoShot for
        // it.
        findViewById(R.id.player_action_cancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // The 1002 event goes through a Handler on the calling thread's Looper 100 ms after show.
        // It is not cancelled on close, so a dismiss inside that window puts 1002 after 1001.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEventBus.post(new StatePlayerActionEvent(1002, player));
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        // 1003 is posted before the back key is handled; on a cancelable dialog the platform's
        // cancel path then calls dismiss(), which adds 1001.
        mEventBus.post(new StatePlayerActionEvent(1003, player));
        super.onBackPressed();
    }

    public void dismissWithNoShot() {
        // Posts 1000, then closes through the overridden dismiss, which adds 1001.
        mEventBus.post(new StatePlayerActionEvent(1000, player));
        dismiss();
    }

    @Override
    public void dismiss() {
        // Posts 1001 on every close, whichever path led here.
        mEventBus.post(new StatePlayerActionEvent(1001, player));
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            int id = v.getId();
            // Result buttons only post their code and break, so the dismiss() after the switch
            // closes the sheet with 1001 alone; for example, a made two-pointer gives 2 then 1001.
            // An id that matches no case also reaches that dismiss.
            switch (id) {
                case R.id.player_action_two_point_made:
                    mEventBus.post(new StatePlayerActionEvent(2, player));
                    break;
                case R.id.player_action_two_point_miss:
                    mEventBus.post(new StatePlayerActionEvent(3, player));
                    break;
                case R.id.player_action_three_point_made:
                    mEventBus.post(new StatePlayerActionEvent(4, player));
                    break;
                case R.id.player_action_three_point_miss:
                    mEventBus.post(new StatePlayerActionEvent(5, player));
                    break;
                case R.id.player_action_cancel:
                    // This returns instead of breaking, because a break would reach the shared
                    // dismiss() below and post 1001 a second time after 1000.
                    dismissWithNoShot();
                    return;
            }
            dismiss();
        }
    }
}
