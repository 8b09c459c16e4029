/*
 * Shows one bottom sheet for one player that holds every non-shot action plus made and missed two-
 * and three-point buttons, with no shot-zone gating, and reports each tap as a
 * StatePlayerActionEvent on the given Guava EventBus. onCreate sizes the window from the height
 * given to the constructor, fills the player header and wires every button to onClick. onClick
 * posts the action's code and closes through dismiss, which posts 1001, or through
 * dismissWithNoShot, which posts 1000 before that. show posts 1002 about 100 ms later, and a back
 * press posts 1003.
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

public class StatePlayerActionShotNoChartDialogFragment extends BaseDialog implements View.OnClickListener{

    private static final String TAG = StatePlayerActionShotNoChartDialogFragment.class.getSimpleName();

    private EventBus mEventBus;
    private StateInfo.StatePlayerInfo player;
    private Context context;
    private int jerseyRes;
    /**
     * 0 means the window wraps its content; any other value goes straight into the window's height
     * in pixels, so the layout constants -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) also work.
     */
    private int height = 0;

    public StatePlayerActionShotNoChartDialogFragment(Context context) {
        super(context,R.style.cancel_dialog_bottom);
    }

    public StatePlayerActionShotNoChartDialogFragment(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Only this constructor sets the event bus, player, jersey resource and height; with any other
     * constructor, height stays 0 and the bus and player stay null.
     */
    public StatePlayerActionShotNoChartDialogFragment(Context context, EventBus mEventBus, StateInfo.StatePlayerInfo player, int jerseyRes, int height) {
        super(context, R.style.cancel_dialog_bottom);
        this.context = context;
        this.mEventBus = mEventBus;
        this.player = player;
        this.jerseyRes = jerseyRes;
        this.height = height;
    }

    public StatePlayerActionShotNoChartDialogFragment(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_state_player_action_shot_no_dialog);
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        // For example, a height of 600 gives a 600-pixel sheet whatever its content, while 0 falls
        // back to wrap content.
        if(height == 0) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = height;
        }
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        // Outside touches pass through to the window behind, and that window is not dimmed, so the
        // screen under the sheet remains usable.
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
        // The int is turned into text first because setText(int) expects a string resource id.
        state_player_jersey_num.setText("" + player.getJerseyNumber());
        int fouls = player.getFouls();
        // The badge is visible only for a positive foul count and takes no space otherwise.
        if(fouls > 0) {
            state_player_jersey_tip.setVisibility(View.VISIBLE);
            state_player_jersey_tip.setText("" + fouls);
        } else {
            state_player_jersey_tip.setVisibility(View.GONE);
        }

        findViewById(R.id.player_action_off_rebound).setOnClickListener(this);
        findViewById(R.id.player_action_def_rebound).setOnClickListener(this);
        findViewById(R.id.player_action_asset).setOnClickListener(this);
        findViewById(R.id.player_action_block).setOnClickListener(this);
        findViewById(R.id.player_action_foul).setOnClickListener(this);
        findViewById(R.id.player_action_steal).setOnClickListener(this);
        findViewById(R.id.player_action_turnover).setOnClickListener(this);
        findViewById(R.id.player_action_freethrow_made).setOnClickListener(this);
        findViewById(R.id.player_action_freethrow_miss).setOnClickListener(this);
        // All four point buttons are wired, and this class never changes their enabled state.
        findViewById(R.id.player_action_two_point_made).setOnClickListener(this);
        findViewById(R.id.player_action_two_point_miss).setOnClickListener(this);
        findViewById(R.id.player_action_three_point_made).setOnClickListener(this);
        findViewById(R.id.player_action_three_point_miss).setOnClickListener(this);
        findViewById(R.id.player_action_cancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // The Handler uses the calling thread's Looper. The 100 ms post is not cancelled by a
        // close, so a quick dismiss delivers 1001 before 1002.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEventBus.post(new StatePlayerActionEvent(1002, player));
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        // 1003 comes first; on a cancelable dialog the platform's cancel path calls dismiss(), so
        // 1001 follows.
        mEventBus.post(new StatePlayerActionEvent(1003, player));
        super.onBackPressed();
    }

    /**
     * Every call posts 1000 and then, through dismiss, 1001.
     */
    public void dismissWithNoShot() {
        mEventBus.post(new StatePlayerActionEvent(1000, player));
        dismiss();
    }

    @Override
    public void dismiss() {
        // Each close through here posts 1001 before the window goes away.
        mEventBus.post(new StatePlayerActionEvent(1001, player));
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // A tap flagged by Util.isFastDoubleClick() posts nothing and leaves the sheet open.
        if (!Util.isFastDoubleClick()) {
            int id = v.getId();
            // Codes 6, 7, 8, 9, 11 and 12 close through dismissWithNoShot, so a defensive rebound
            // gives 7, 1000, 1001. Codes 1, 10 and 13 and the shot results 2 to 5 close through
            // dismiss, so a made three-pointer gives 4 then 1001.
            switch (id) {
                case R.id.player_action_off_rebound:
                    mEventBus.post(new StatePlayerActionEvent(6, player));
                    dismissWithNoShot();
                    break;
                case R.id.player_action_def_rebound:
                    mEventBus.post(new StatePlayerActionEvent(7, player));
                    dismissWithNoShot();
                    break;
                case R.id.player_action_asset:
                    mEventBus.post(new StatePlayerActionEvent(8, player));
                    dismissWithNoShot();
                    break;
                case R.id.player_action_block:
                    mEventBus.post(new StatePlayerActionEvent(9, player));
                    dismissWithNoShot();
                    break;
                case R.id.player_action_foul:
                    mEventBus.post(new StatePlayerActionEvent(1, player));
                    dismiss();
                    break;
                case R.id.player_action_steal:
                    mEventBus.post(new StatePlayerActionEvent(10, player));
                    dismiss();
                    break;
                case R.id.player_action_turnover:
                    mEventBus.post(new StatePlayerActionEvent(11, player));
                    dismissWithNoShot();
                    break;
                case R.id.player_action_freethrow_made:
                    mEventBus.post(new StatePlayerActionEvent(12, player));
                    dismissWithNoShot();
                    break;
                case R.id.player_action_freethrow_miss:
                    mEventBus.post(new StatePlayerActionEvent(13, player));
                    dismiss();
                    break;
                case R.id.player_action_two_point_made:
                    mEventBus.post(new StatePlayerActionEvent(2, player));
                    dismiss();
                    break;
                case R.id.player_action_two_point_miss:
                    mEventBus.post(new StatePlayerActionEvent(3, player));
                    dismiss();
                    break;
                case R.id.player_action_three_point_made:
                    mEventBus.post(new StatePlayerActionEvent(4, player));
                    dismiss();
                    break;
                case R.id.player_action_three_point_miss:
                    mEventBus.post(new StatePlayerActionEvent(5, player));
                    dismiss();
                    break;
                case R.id.player_action_cancel:
                    // Cancel posts no action code, only 1000 followed by 1001.
                    dismissWithNoShot();
                    break;
            }
        }
    }
}
