/*
 * Bottom-sheet dialog that shows a five-column grid of player actions, built by
 * StatePlayerActionAdapter from the session, player and action settings given to the
 * seven-argument constructor. Its visibility changes are posted on the shared EventBus as
 * StatePlayerActionEvent objects that carry the player. One event follows shortly after show, and
 * dismiss, the back press and dismissWithNoShot each post their own code. The cancel button hands
 * the adapter's current action list to the OnActionPlayerSelected listener before closing.
 */
package com.norbelia.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.common.eventbus.EventBus;
import com.norbelia.android.R;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StatePlayerActionWithType;
import com.norbelia.android.event.StatePlayerActionEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.recyclerview.StatePlayerActionAdapter;
import com.norbelia.android.widget.recyclerview.helper.ItemDragHelperCallback;

import java.util.ArrayList;

public class StatePlayerActionAskDialogFragment extends BaseDialog implements View.OnClickListener{
    private static final String TAG = StatePlayerActionAskDialogFragment.class.getSimpleName();
    
    // 私有属性定义变量
    private OnActionPlayerSelected mOnActionPlayerSelected;
    private RecyclerView mRecy;
    private StatePlayerActionAdapter adapter;
    private ArrayList<StatePlayerActionWithType> actionPlayers;

    private Context context;
    private EventBus mEventBus;
    private StateInfo.State session;
    private StateInfo.StatePlayerInfo player;
    private boolean isHostPlayerAction;
    private int playerAction;
    private int height = 0;

    /**
     * 实例化一个自定义对话框
     *
     * @param context 上下文
     */
    public StatePlayerActionAskDialogFragment(Context context) {
        super(context, R.style.cancel_dialog_bottom);
    }

    /**
     * 实例化一个自定义对话框
     *
     * @param context 上下文
     * @param theme   主题样式
     */
    public StatePlayerActionAskDialogFragment(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Only this constructor sets the event bus, session, player and action fields. show, dismiss,
     * the back press and the adapter all rely on them.
     */
    public StatePlayerActionAskDialogFragment(Context context, EventBus mEventBus, StateInfo.State session, StateInfo.StatePlayerInfo player, boolean isHostPlayerAction, int playerAction, int height) {
        super(context, R.style.cancel_dialog_bottom);
        this.context = context;
        this.mEventBus = mEventBus;
        this.session = session;
        this.player = player;
        this.isHostPlayerAction = isHostPlayerAction;
        this.playerAction = playerAction;
        this.height = height;
    }

    /**
     * 实例化一个自定义对话框
     *
     * @param context        上下文
     * @param cancelable     是否可取消
     * @param cancelListener 取消监听
     */
    public StatePlayerActionAskDialogFragment(Context context, boolean cancelable,
                                              DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 添加监听事件
     *
     * @param mOnActionPlayerSelected
     */
    public void setOnActionPlayerSelected(OnActionPlayerSelected mOnActionPlayerSelected) {
        this.mOnActionPlayerSelected = mOnActionPlayerSelected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_state_player_action_ask_dialog);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // A height of zero lets the sheet wrap its content; any other value is used as the window
        // height in pixels, so 800 gives an 800-pixel sheet.
        if (height == 0) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = height;
        }

        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        mRecy = (RecyclerView) findViewById(R.id.recy);
        findViewById(R.id.player_action_cancel).setOnClickListener(this);
        GridLayoutManager manager = new GridLayoutManager(context, 5);
        mRecy.setLayoutManager(manager);

        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        // Dragging grid items is handled by ItemDragHelperCallback, attached through
        // ItemTouchHelper.
        helper.attachToRecyclerView(mRecy);
        adapter = new StatePlayerActionAdapter(context, session, player, isHostPlayerAction, playerAction);


        // 类型1的条目占一格，其余占满一行
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header followed by seven type-1 items lays out as the header row, then a row
                // of five, then a row of two.
                int type = adapter.getItemViewType(position);
                return type == 1 ? 1 : 5;
            }
        });
        mRecy.setAdapter(adapter);
        adapter.setOnPlayerActionItemClickListener(actionItemClickListener);
    }

    @Override
    public void show() {
        super.show();

        // The event is posted 100 ms later on a Handler bound to the calling thread's looper, so
        // listeners get it after super.show() has returned.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mEventBus.post(new StatePlayerActionEvent(1002, player));
            }
        }, 100);
    }

    /**
     * Posts its own code, and dismiss then posts the dismiss code as well, so listeners receive
     * two events on this path.
     */
    public void dismissWithNoShot() {
        mEventBus.post(new StatePlayerActionEvent(1000, player));
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // The back-press code is posted before the superclass handles the key.
        mEventBus.post(new StatePlayerActionEvent(1003, player));
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // Every close that goes through dismiss posts this code, including the cancel button and
        // dismissWithNoShot.
        mEventBus.post(new StatePlayerActionEvent(1001, player));
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // 按钮防止重复点击
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {

            case R.id.player_action_cancel:
                // The cancel button still reports the adapter's current list to the listener, if
                // one is set, before closing.
                actionPlayers = adapter.getActionPlayers();
                if (mOnActionPlayerSelected != null) {
                    mOnActionPlayerSelected.actionPlayers(actionPlayers);
                }
                dismiss();
                break;

        }
    }

/**
 * Item taps are only logged by player name; the selection is read from the adapter when the cancel
 * button closes the dialog.
 */
StatePlayerActionAdapter.OnPlayerActionItemClickListener actionItemClickListener = new StatePlayerActionAdapter.OnPlayerActionItemClickListener() {
    @Override
    public void onItemClick(View v, StateInfo.StatePlayerInfo player) {
        Logger.d(TAG,player.getName());
    }
};

    /**
     * Receives the adapter's action list when the cancel button closes the dialog.
     */
    public interface OnActionPlayerSelected {
        void actionPlayers(ArrayList<StatePlayerActionWithType> actionPlayers);
    }
}
