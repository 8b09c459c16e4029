/*
 * Shows both teams' lineups in one RecyclerView list with eight row types: a host header, host
 * starting slots, a host bench header and host bench players, then the same four for the guest
 * team. The constructor and setSessionInfo split each team into a starting list, padded to one
 * entry per spot, and a bench list. getItemViewType, onBindViewHolder and onItemMove map adapter
 * positions back into those four lists by subtracting earlier list sizes and header counts. Touch
 * listeners on each jersey turn presses into double taps, delayed single taps or drags; these
 * reach the click listener, DataHandler or onItemMove, which only report the wanted change through
 * OnPlayerItemDragListener and never edit the lists. Header buttons send broadcasts, and
 * setColorPreChanged, setColorChanged and setColorChangedFail set or roll back the team colors.
 */
package com.norbelia.android.widget.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.DragUtils;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.android.widget.recyclerview.helper.OnDragVHListener;
import com.norbelia.android.widget.recyclerview.helper.OnItemMoveListener;
import com.norbelia.android.widget.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Position layout, with H host starters, C host bench rows, S guest starters and B guest bench
 * rows: 0 is the host header, 1..H the host starters, H+1 the bench header, H+2..H+C+1 the host
 * bench, H+C+2 the guest header, then S guest starters, one guest bench header and B guest bench
 * rows. Example with H=5, C=3, S=5, B=2: guest header 10, guest starters 11-15, guest bench header
 * 16, guest bench 17-18, and 19 rows in all.
 */
public class StatePlayerSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener{

    private static final String TAG = StatePlayerSetAdapter.class.getSimpleName();

    /**
     * Built once from the constructor's context and reused by onCreateViewHolder for every row
     * layout.
     */
    private LayoutInflater mInflater;

    /**
     * 多布局item 我的头部行
     */
    public static final int TYPE_MY_CHANNEL_HEADER = 0;
    /**
     * Header rows above each section: 1 above host starters, 2 above host bench, 3 above guest
     * starters, 4 above guest bench. The index arithmetic in this class subtracts these counts.

     */
    private static final int COUNT_PRE_MY_HEADER = 1;

    /**
     * View type for host starting-slot rows. The TYPE_ values are what getItemViewType returns and
     * what onCreateViewHolder switches on, so each must stay distinct.
     */
    public static final int TYPE_MY = 1;

    /**
     * 多布局item 其他的头部行
     */
    public static final int TYPE_OTHER_CHANNEL_HEADER = 2;
    private static final int COUNT_PRE_OTHER_HEADER = 2;

    public static final int TYPE_OTHER = 3;

    public static final int TYPE_MY_CHANNEL_HEADER_GUEST = 4;
    private static final int COUNT_PRE_MY_HEADER_GUEST = 3;

    public static final int TYPE_MY_GUEST = 5;

    public static final int TYPE_OTHER_CHANNEL_HEADER_GUEST = 6;
    private static final int COUNT_PRE_OTHER_HEADER_GUEST = 4;

    public static final int TYPE_OTHER_GUEST = 7;

    /**
     * 拖拽的是否是首发球员
     */
    private boolean isDragMyItem;
    /**
     * 是否是拖拽的主队部分
     */
    private boolean isDragHostTeam;
    /**
     * Supplies loadImage for the header logos and the base context that every header broadcast is
     * sent from.
     */
    private BallApplication mApplication;
    /**
     * Started by hand from the jersey touch listeners once a move passes isMoved; the move steps
     * it produces come back through onItemMove.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Host starters in spot order, one entry per spot 1..getVersusMode after initPlayers, with
     * blank entries (empty user id and name) for unfilled spots.
     */
    private ArrayList<StateInfo.StatePlayerInfo> hostStartPlayers;
    /**
     * Host players whose isOnCourt is false, in the team's own order; these fill the rows under
     * the host bench header.
     */
    private ArrayList<StateInfo.StatePlayerInfo> hostCourtPlayers;
    /**
     * Guest starters, padded by initPlayers the same way as hostStartPlayers.
     */
    private ArrayList<StateInfo.StatePlayerInfo> guestStartPlayers;
    /**
     * Guest players whose isOnCourt is false, shown under the guest bench header.
     */
    private ArrayList<StateInfo.StatePlayerInfo> guestCourtPlayers;
    private StateInfo.StateTeamInfo hostTeam;
    private StateInfo.StateTeamInfo guestTeam;
    /**
     * The whole state object. initPlayers reads the versus mode from it, the four public getters
     * filter its player lists directly, and the color methods write the edited teams back into it.
     */
    private StateInfo.State info;

    /**
     * Duration in milliseconds for getTranslateAnimator.
     */
    private static final long ANIM_TIME = 360;

    /**
     * Receives every proposed lineup change. Each call site tests it for null, so while it is
     * unset, drags and single taps change nothing.
     */
    private OnPlayerItemDragListener mOnPlayerItemDragListener;
    /**
     * Receives double taps on jerseys. Its call sites do not test it for null, so it should be set
     * before rows can be tapped.
     */
    private OnPlayerItemClickListener mPlayerItemClickListener;

    /**
     * Time of the latest ACTION_DOWN on any jersey, set back to 0 on UP or CANCEL; the MOVE
     * branches compare against it with SPACE_TIME.
     */
    private long startTime;
    /**
     * mLastTime and mCurTime hold the previous and the latest press times. Every jersey's listener
     * shares them, so the 300 ms double-tap window is measured between any two presses in the
     * list, not per row.
     */
    private long mLastTime = 0;
    private long mCurTime = 0;
    /**
     * Palette indexes (0 to 7 in setColorChanged) last chosen for each team, sent as extras in the
     * color-set broadcasts. Both start at 0 whatever color the team actually has.
     */
    private int hostColorPosition = 0;
    private int guestColorPosition = 0;
    /**
     * Decides which team setColorChanged edits: the host header's color button sets it to true and
     * the guest header's sets it to false.
     */
    private boolean isSetHostJerseyColor = true;
    /**
     * Colors that setColorChangedFail restores. The constructor, setSessionInfo and
     * setColorPreChanged overwrite them with the current team colors.
     */
    private String hostPreColor = "#df4242";
    private String guestPreColor = "#179de1";

    private int tempPos = -1;

    /**
     * With 0, the elapsed-time test in the MOVE branches passes for any press at least 1 ms old,
     * so isMoved alone decides when a drag starts.
     */
    private static final long SPACE_TIME = 0l;
    private static final long SPACE_TIME_DRAG = 200l;

    private long startTimeDrag = 0;

    /**
     * Runs the delayed single tap on a bench jersey: message 1 carries the bench row's adapter
     * position and team, and message 2 marks a double tap. The adapter is held only through a
     * WeakReference, so a message waiting up to 310 ms in the queue does not keep the adapter
     * reachable.
     */
    private static class DataHandler extends Handler {

        private final WeakReference<StatePlayerSetAdapter> mActivity;

        public DataHandler(StatePlayerSetAdapter activity) {
            mActivity = new WeakReference<StatePlayerSetAdapter>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StatePlayerSetAdapter activity = mActivity.get();
            if (activity != null) {
                int currentPosition = 0;
                boolean isHost = false;
                switch (msg.what) {
                    // Reached 310 ms after a single press on a bench jersey, unless a second press
                    // or a drag removed it first. It asks to move the tapped bench player into the
                    // team's first empty starting slot.
                    case 1:
                        Logger.e(TAG,"dan ji");
                        currentPosition = msg.getData().getInt("currentPosition");
                        isHost = msg.getData().getBoolean("isHost");
                        if (isHost) {
                            StateInfo.StatePlayerInfo item = null;
                            StateInfo.StatePlayerInfo itemTarget = null;
                            // -1 means every starting slot is filled, and then the tap does
                            // nothing.
                            int targetPosition = activity.getFirstEmptySpot(true);
                            if (targetPosition > -1) {
                                // Host bench index = position - H - 2; with H=5, position 7 gives
                                // 0. The position was captured at press time, so the range check
                                // stops it being used once it no longer points into the bench
                                // list.
                                int itemPosition = currentPosition - activity.hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER;
                                if (itemPosition < 0 || itemPosition >= activity.hostCourtPlayers.size()) {
                                    break;
                                }
                                item = activity.hostCourtPlayers.get(itemPosition);
                                itemTarget = activity.hostStartPlayers.get(targetPosition);
                                // A player who is already among the other team's starters is
                                // refused with a toast and not reported.
                                if (activity.isPlayerInOtherTeam(true,item.getUserId())) {
                                    ToastUtils.showToast("该球员已在客队首发阵容中");
                                    break;
                                }
                                // Starting slot first and bench player second, the same argument
                                // order as the bench-to-start drag in onItemMove.
                                if (activity.mOnPlayerItemDragListener != null) {
                                    activity.mOnPlayerItemDragListener.onHostDrag(itemTarget,item);
                                }
                            }
                        } else {
                            StateInfo.StatePlayerInfo item = null;
                            StateInfo.StatePlayerInfo itemTarget = null;
                            int targetPosition = activity.getFirstEmptySpot(false);
                            if (targetPosition > -1) {
                                // Guest bench index = position - S - H - C - 4; with H=5, C=3,
                                // S=5, position 17 gives 0.
                                int itemPosition = currentPosition - activity.guestStartPlayers.size() - activity.hostStartPlayers.size() - activity.hostCourtPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST;
                                if (itemPosition < 0 || itemPosition >= activity.guestCourtPlayers.size()) {
                                    break;
                                }
                                item = activity.guestCourtPlayers.get(itemPosition);
                                itemTarget = activity.guestStartPlayers.get(targetPosition);
                                if (activity.isPlayerInOtherTeam(false,item.getUserId())) {
                                    ToastUtils.showToast("该球员已在主队首发阵容中");
                                    break;
                                }
                                if (activity.mOnPlayerItemDragListener != null) {
                                    activity.mOnPlayerItemDragListener.onGuestDrag(itemTarget,item);
                                }
                            }
                        }
                        break;
                    // Double taps post this message only so it is logged; their real work is done
                    // directly in the touch listener.
                    case 2:
                        Logger.e(TAG,"shuang ji");
                        break;
                }
            }

        }

    }

    /**
     * A single handler for all rows, so removeMessages(1) from any jersey cancels whichever single
     * tap is pending.
     */
    private final DataHandler myHandler = new DataHandler(this);

    /**
     * info is assigned before initPlayers because initPlayers reads the versus mode from it. Both
     * teams must be split before the list is laid out, since getItemCount and getItemViewType read
     * all four lists. The team colors taken here become the first rollback colors.
     */
    public StatePlayerSetAdapter(Context context, BallApplication application, ItemTouchHelper itemTouchHelper, StateInfo.State sessionInfo) {
        mInflater = LayoutInflater.from(context);
        mApplication = application;
        mItemTouchHelper = itemTouchHelper;
        info = sessionInfo;
        hostTeam = sessionInfo.getHostTeam();
        guestTeam = sessionInfo.getGuestTeam();
        hostPreColor = hostTeam.getColor();
        guestPreColor = guestTeam.getColor();

        initPlayers(hostTeam,true);
        initPlayers(guestTeam,false);
    }

    /**
     * Replaces the whole state, rebuilds all four lists and redraws every row. The palette indexes
     * hostColorPosition and guestColorPosition are left as they were.
     */
    public void setSessionInfo(StateInfo.State sessionInfo) {
        info = sessionInfo;
        hostTeam = sessionInfo.getHostTeam();
        guestTeam = sessionInfo.getGuestTeam();
        hostPreColor = hostTeam.getColor();
        guestPreColor = guestTeam.getColor();

        initPlayers(hostTeam,true);
        initPlayers(guestTeam,false);

        notifyDataSetChanged();
    }

    /**
     * Reads info, not the adapter lists, so blank slots never appear. It returns only players with
     * a non-empty user id whose isOnCourt is true, in the team's order, which is the opposite
     * split from the hostCourtPlayers field.
     */
    public ArrayList<StateInfo.StatePlayerInfo> getHostCourtPlayers() {
        ArrayList<StateInfo.StatePlayerInfo> hostPlayerInfos = new ArrayList<>();
        int count = info.getHostTeam().getPlayers().size();
        for (int i = 0; i < count; i++) {
            StateInfo.StatePlayerInfo playerInfo = info.getHostTeam().getPlayers().get(i);
            if (!StringUtils.isEmpty(playerInfo.getUserId()) && playerInfo.isOnCourt()) {
                hostPlayerInfos.add(playerInfo);
            }
        }
        return hostPlayerInfos;
    }

    /**
     * Same filter as getHostCourtPlayers, applied to the guest team.
     */
    public ArrayList<StateInfo.StatePlayerInfo> getGuestCourtPlayers() {
        ArrayList<StateInfo.StatePlayerInfo> hostPlayerInfos = new ArrayList<>();
        int count = info.getGuestTeam().getPlayers().size();
        for (int i = 0; i < count; i++) {
            StateInfo.StatePlayerInfo playerInfo = info.getGuestTeam().getPlayers().get(i);

            if (!StringUtils.isEmpty(playerInfo.getUserId()) && playerInfo.isOnCourt()) {
                hostPlayerInfos.add(playerInfo);
            }
        }
        return hostPlayerInfos;
    }

    /**
     * Players with a non-empty user id whose isOnCourt is false. Unlike the hostCourtPlayers
     * field, it leaves out entries that have no user id.
     */
    public ArrayList<StateInfo.StatePlayerInfo> getHostSubstitutePlayers() {
        ArrayList<StateInfo.StatePlayerInfo> hostPlayerInfos = new ArrayList<>();
        int count = info.getHostTeam().getPlayers().size();
        for (int i = 0; i < count; i++) {
            StateInfo.StatePlayerInfo playerInfo = info.getHostTeam().getPlayers().get(i);
            if (!StringUtils.isEmpty(playerInfo.getUserId()) && !playerInfo.isOnCourt()) {
                hostPlayerInfos.add(playerInfo);
            }
        }
        return hostPlayerInfos;
    }

    /**
     * Same filter as getHostSubstitutePlayers, applied to the guest team.
     */
    public ArrayList<StateInfo.StatePlayerInfo> getGuestSubstitutePlayers() {
        ArrayList<StateInfo.StatePlayerInfo> hostPlayerInfos = new ArrayList<>();
        int count = info.getGuestTeam().getPlayers().size();
        for (int i = 0; i < count; i++) {
            StateInfo.StatePlayerInfo playerInfo = info.getGuestTeam().getPlayers().get(i);
            if (!StringUtils.isEmpty(playerInfo.getUserId()) && !playerInfo.isOnCourt()) {
                hostPlayerInfos.add(playerInfo);
            }
        }
        return hostPlayerInfos;
    }

    /**
     * Splits one team by isOnCourt into starters and bench, then rebuilds the starters as one
     * entry per spot 1..versus mode: the first starter whose getSpot equals that spot, or else a
     * new blank entry with that spot, no user id, no name and no fouls. Example with versus mode 3
     * and starters at spots 3 and 1: the result is [spot 1 player, blank spot 2, spot 3 player].
     * Starters whose spot lies outside 1..versus mode, or that repeat a spot already taken, are
     * left out of the rebuilt list.
     */
    private void initPlayers(StateInfo.StateTeamInfo teamInfo,boolean isHost) {
        int playerTotalCount = teamInfo.getPlayers().size();
        ArrayList<StateInfo.StatePlayerInfo> startPlayers = new ArrayList<>();
        ArrayList<StateInfo.StatePlayerInfo> courtPlayers = new ArrayList<>();
        for (int i = 0; i < playerTotalCount; i++) {
            if (!teamInfo.getPlayers().get(i).isOnCourt()) {
                courtPlayers.add(teamInfo.getPlayers().get(i));
            } else {
                startPlayers.add(teamInfo.getPlayers().get(i));
            }
        }
        if (isHost) {
            hostStartPlayers = startPlayers;
            Logger.i(TAG,"hostStartPlayers : " + hostStartPlayers.toString());
            int count = hostStartPlayers.size() ;

            ArrayList<StateInfo.StatePlayerInfo> startPlayersAll = new ArrayList<>();
                // The outer loop runs once per spot; the break keeps only the first starter found
                // for that spot.
                for (int j = 0; j < info.getVersusMode(); j++) {
                    boolean isExitPlayer = false;
                    for (int i = 0; i < count; i++) {
                        Logger.i(TAG,"startPlayers.get(" + i + ").getSpot() : " + startPlayers.get(i).getSpot());
                        if (j + 1 == startPlayers.get(i).getSpot()) {
                            startPlayersAll.add(startPlayers.get(i));
                            isExitPlayer = true;
                            break;
                        }
                    }
                    // StatePlayerInfo is an inner class, so a fresh StateInfo instance is built to
                    // enclose the new blank entry.
                    if (!isExitPlayer) {
                        StateInfo stateInfo = new StateInfo();
                        StateInfo.StatePlayerInfo statePlayerInfo = stateInfo.new StatePlayerInfo();
                        statePlayerInfo.setOnCourt(true);
                        statePlayerInfo.setFouls(0);
                        statePlayerInfo.setSpot(j+1);
                        statePlayerInfo.setInHostTeam(true);
                        statePlayerInfo.setJerseyNumber(0);
                        statePlayerInfo.setName("");
                        statePlayerInfo.setUserId("");
                        startPlayersAll.add(statePlayerInfo);
                    }
                }

            // Replaces the unpadded list assigned above, so starting rows map one-to-one onto
            // spots.
            hostStartPlayers = startPlayersAll;
            Logger.i(TAG, "hostStartPlayers 2 : " + hostStartPlayers.toString());

            hostCourtPlayers = courtPlayers;
        } else {
            guestStartPlayers = startPlayers;
            int count = guestStartPlayers.size() ;

            ArrayList<StateInfo.StatePlayerInfo> startPlayersAll = new ArrayList<>();
                // Same padding as for the host team, one entry per spot 1..versus mode.
                for (int j = 0; j < info.getVersusMode(); j++) {
                    boolean isExitPlayer = false;
                    for (int i = 0; i < count; i++) {
                        if (j + 1 == startPlayers.get(i).getSpot()) {
                            startPlayersAll.add(startPlayers.get(i));
                            isExitPlayer = true;
                            break;
                        }
                    }
                    if (!isExitPlayer) {
                        StateInfo stateInfo = new StateInfo();
                        StateInfo.StatePlayerInfo statePlayerInfo = stateInfo.new StatePlayerInfo();
                        statePlayerInfo.setOnCourt(true);
                        statePlayerInfo.setFouls(0);
                        statePlayerInfo.setSpot(j+1);
                        statePlayerInfo.setInHostTeam(true);
                        statePlayerInfo.setJerseyNumber(0);
                        statePlayerInfo.setName("");
                        statePlayerInfo.setUserId("");
                        startPlayersAll.add(statePlayerInfo);
                    }
                }

            // Guest starting rows now map one-to-one onto spots, matching the host side.
            guestStartPlayers = startPlayersAll;

            guestCourtPlayers = courtPlayers;
        }
    }

    /**
     * Tests positions in layout order. With H=5, C=3, S=5, position 6 is the host bench header, 10
     * the guest header, 16 the guest bench header, and 17 or above falls through to
     * TYPE_OTHER_GUEST, as does any position past getItemCount.
     */
    @Override
    public int getItemViewType(int position) {

        // Adapter position of the guest header, which comes after the host header, the H starting
        // rows, the bench header and the C bench rows.
        int gusetHeaderPosition = hostStartPlayers.size() + hostCourtPlayers.size() + 2;

        if (position == 0)
            return TYPE_MY_CHANNEL_HEADER;
        if (position == hostStartPlayers.size() + 1) {
            return TYPE_OTHER_CHANNEL_HEADER;
        }

        if (position > 0 && position < hostStartPlayers.size() + 1) {
            return TYPE_MY;
        }
        if (position > hostStartPlayers.size() + 1 && position < gusetHeaderPosition) {
            return TYPE_OTHER;
        }

        if (position == gusetHeaderPosition) {
            return TYPE_MY_CHANNEL_HEADER_GUEST;
        }
        if (position > gusetHeaderPosition && position < guestStartPlayers.size() + gusetHeaderPosition + 1) {
            return TYPE_MY_GUEST;
        }

        if (position == guestStartPlayers.size() + gusetHeaderPosition + 1) {
            return TYPE_OTHER_CHANNEL_HEADER_GUEST;
        }

        return TYPE_OTHER_GUEST;
    }

    /**
     * Each player row type gets its own touch listener, which tells a double tap, a single tap and
     * a drag apart. Header types only inflate their layout, because their buttons are wired in the
     * holder constructors. An unknown view type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_MY_CHANNEL_HEADER:
                View headerViewMy = mInflater.inflate(R.layout.item_state_player_header, parent, false);
                final HostHeaderViewHolder hostHeaderViewHolder = new HostHeaderViewHolder(headerViewMy);
                holder = hostHeaderViewHolder;

                DragUtils.bindDragInZone(hostHeaderViewHolder.itemView, null);

                break;
            case TYPE_MY:
                View headViewMy = mInflater.inflate(R.layout.item_state_player, parent, false);
                final MyViewHolder myHolder = new MyViewHolder(headViewMy);
                // Setting a click listener makes the jersey clickable, so its own touch handling
                // consumes ACTION_DOWN and the touch listener below keeps receiving MOVE and UP
                // even though it returns false.
                myHolder.state_player_jersey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // On a starting slot, a double tap reports the player and a drag moves it. A lone
                // press posts no message, so this listener never starts the DataHandler single-tap
                // path.
                myHolder.state_player_jersey.setOnTouchListener(new View.OnTouchListener() {
                    private int mDownInScreenX;
                    private int mDownInScreenY;
                    private int mCurrentInScreenX;
                    private int mCurrentInScreenY;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN:
                                startTime = System.currentTimeMillis();
                                mDownInScreenX = (int)event.getX();
                                mDownInScreenY = (int)event.getY();
                                // Shifts the press times along; the previous press on any jersey
                                // is the one compared against.
                                mLastTime = mCurTime;
                                mCurTime = System.currentTimeMillis();
                                // 两次按下间隔小于300ms视为双击
                                if (mCurTime - mLastTime < 300l) {
                                    // Resetting both to 0 makes the next press compare against 0,
                                    // which can never fall inside 300 ms, so three quick presses
                                    // count as one double tap plus one new press.
                                    mCurTime = 0l;
                                    mLastTime = 0l;
                                    // Cancels a bench single tap still waiting in the handler, so
                                    // the double tap takes its place.
                                    myHandler.removeMessages(1);
                                    myHandler.sendEmptyMessage(2);
                                    // Starter index = position - 1; slots without a user id are
                                    // ignored.
                                    int currentPosition = myHolder.getAdapterPosition();
                                    if (!StringUtils.isEmpty(hostStartPlayers.get(currentPosition - COUNT_PRE_MY_HEADER).getUserId())) {
                                        mPlayerItemClickListener.onHostStartItemClick(v,hostStartPlayers.get(currentPosition - COUNT_PRE_MY_HEADER));
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                startTime = 0l;
                                // performClick runs the click listener and sends the platform's
                                // click accessibility event for this touch sequence.
                                v.performClick();
                                break;
                            // A drag starts once the finger is more than 5 px from the press point
                            // on either axis; the coordinates are relative to the jersey view.
                            case MotionEvent.ACTION_MOVE:
                                mCurrentInScreenX = (int)event.getX();
                                mCurrentInScreenY = (int)event.getY();
                                int currentPosition = myHolder.getAdapterPosition();
                                if (System.currentTimeMillis() - startTime > SPACE_TIME
                                        && isMoved(mDownInScreenX,mCurrentInScreenX,mDownInScreenY,mCurrentInScreenY)) {
                                    // An empty starting slot cannot be dragged.
                                    if (!StringUtils.isEmpty(hostStartPlayers.get(currentPosition - COUNT_PRE_MY_HEADER).getUserId())) {
                                        myHandler.removeMessages(1);
                                        myHandler.removeMessages(2);
                                        // These two flags tell onItemMove which of its four source
                                        // cases applies; they keep their values until the next
                                        // drag start sets them again.
                                        isDragMyItem = true;
                                        isDragHostTeam = true;
                                        mItemTouchHelper.startDrag(myHolder);
                                    }
                                }
                                break;
                        }
                        // Returning false leaves the event to the jersey's own handling, which
                        // keeps the clickable view receiving the rest of the gesture.
                        return false;
                    }
                });

                holder = myHolder;

                break;
            case TYPE_OTHER_CHANNEL_HEADER:
                View headviewOther = mInflater.inflate(R.layout.item_state_player_court_header, parent, false);
                final OtherHeadViewHolder otherHeadViewHolder = new OtherHeadViewHolder(headviewOther);
                holder = otherHeadViewHolder;
                break;
            case TYPE_OTHER:
                View headViewOther = mInflater.inflate(R.layout.item_state_player, parent, false);
                final OtherViewHolder otherHolder = new OtherViewHolder(headViewOther);
                otherHolder.state_player_jersey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // On a bench row, a press that is not the second of a double tap schedules message
                // 1 after 310 ms. A second press within 300 ms cancels it and reports the player
                // instead, and a drag also cancels it. 310 ms is just past the 300 ms window, so
                // the single tap only fires once a double tap is no longer possible.
                otherHolder.state_player_jersey.setOnTouchListener(new View.OnTouchListener() {

                    private int mDownInScreenX;
                    private int mDownInScreenY;
                    private int mCurrentInScreenX;
                    private int mCurrentInScreenY;
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        switch (MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN:
                                startTime = System.currentTimeMillis();
                                mDownInScreenX = (int) event.getX();
                                mDownInScreenY = (int) event.getY();
                                // Read on every press because a recycled holder may now stand at
                                // another position.
                                int currentPosition = otherHolder.getAdapterPosition();
                                mLastTime = mCurTime;
                                mCurTime = System.currentTimeMillis();
                                if (mCurTime - mLastTime < 300l) {
                                    mCurTime = 0l;
                                    mLastTime = 0l;
                                    myHandler.removeMessages(1);
                                    myHandler.sendEmptyMessage(2);
                                    // Host bench index = position - H - 2; with H=5, position 8
                                    // gives 1.
                                    mPlayerItemClickListener.onHostCourtItemClick(v,hostCourtPlayers.get(currentPosition - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER));
                                } else {
                                    // 单击延迟处理，等待判断是否双击
                                    Bundle _bundle = new Bundle();
                                    // The position is stored rather than the player, so
                                    // DataHandler looks the player up in the bench list when the
                                    // message runs.
                                    _bundle.putInt("currentPosition", currentPosition);
                                    _bundle.putBoolean("isHost", true);
                                    Message readdMsg = new Message();
                                    readdMsg.what = 1;
                                    readdMsg.setData(_bundle);
                                    myHandler.sendMessageDelayed(readdMsg, 310l);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                startTime = 0l;
                                v.performClick();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                mCurrentInScreenX = (int)event.getX();
                                mCurrentInScreenY = (int)event.getY();
                                if (System.currentTimeMillis() - startTime > SPACE_TIME
                                        && isMoved(mDownInScreenX,mCurrentInScreenX,mDownInScreenY,mCurrentInScreenY)) {
                                    myHandler.removeMessages(1);
                                    myHandler.removeMessages(2);
                                    isDragMyItem = false;
                                    isDragHostTeam = true;
                                    // Unlike a starting slot, any bench row can be dragged, with
                                    // no test of its user id first.
                                    mItemTouchHelper.startDrag(otherHolder);
                                    // The listener set here only logs drag coordinates.
                                    v.setOnDragListener(onDragListener);
                                }
                                break;
                        }
                        return false;
                    }
                });

                holder = otherHolder;
                break;

            case TYPE_MY_CHANNEL_HEADER_GUEST:
                View headerViewMyGuest = mInflater.inflate(R.layout.item_state_player_header_guest, parent, false);
                final GuestHeaderViewHolder guestHeaderViewHolder = new GuestHeaderViewHolder(headerViewMyGuest);
                holder = guestHeaderViewHolder;
                break;
            case TYPE_MY_GUEST:
                View headViewMyGuest = mInflater.inflate(R.layout.item_state_player, parent, false);
                final MyViewHolderGuest myHolderGuest = new MyViewHolderGuest(headViewMyGuest);
                myHolderGuest.state_player_jersey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Same gesture rules as host starting slots, with guest starter index = position -
                // H - C - 3; with H=5, C=3, position 11 gives 0.
                myHolderGuest.state_player_jersey.setOnTouchListener(new View.OnTouchListener() {
                    private int mDownInScreenX;
                    private int mDownInScreenY;
                    private int mCurrentInScreenX;
                    private int mCurrentInScreenY;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN:
                                startTime = System.currentTimeMillis();
                                mDownInScreenX = (int)event.getX();
                                mDownInScreenY = (int)event.getY();
                                mLastTime = mCurTime;
                                mCurTime = System.currentTimeMillis();
                                if (mCurTime - mLastTime < 300l) {
                                    mCurTime = 0l;
                                    mLastTime = 0l;
                                    myHandler.removeMessages(1);
                                    myHandler.sendEmptyMessage(2);
                                    int currentPosition = myHolderGuest.getAdapterPosition();
                                    // Blank guest slots ignore double taps, just as blank host
                                    // slots do.
                                    if (!StringUtils.isEmpty(guestStartPlayers.get(currentPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST).getUserId())) {
                                        mPlayerItemClickListener.onGuestStartItemClick(v,guestStartPlayers.get(currentPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST));
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                startTime = 0l;
                                v.performClick();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                mCurrentInScreenX = (int)event.getX();
                                mCurrentInScreenY = (int)event.getY();
                                int currentPosition = myHolderGuest.getAdapterPosition();
                                if (System.currentTimeMillis() - startTime > SPACE_TIME
                                        && isMoved(mDownInScreenX,mCurrentInScreenX,mDownInScreenY,mCurrentInScreenY)) {
                                    // Blank guest slots cannot be dragged.
                                    if (!StringUtils.isEmpty(guestStartPlayers.get(currentPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST).getUserId())) {
                                        myHandler.removeMessages(1);
                                        myHandler.removeMessages(2);
                                        isDragMyItem = true;
                                        isDragHostTeam = false;
                                        mItemTouchHelper.startDrag(myHolderGuest);
                                    }
                                }
                                break;
                        }
                        return false;
                    }
                });
                holder = myHolderGuest;
                break;
            case TYPE_OTHER_CHANNEL_HEADER_GUEST:
                View headviewOtherGuest = mInflater.inflate(R.layout.item_state_player_court_header_guest, parent, false);
                final OtherHeadViewHolderGuest otherHeadViewHolderGuest = new OtherHeadViewHolderGuest(headviewOtherGuest);
                holder = otherHeadViewHolderGuest;
                break;
            case TYPE_OTHER_GUEST:
                View headViewOtherGuest = mInflater.inflate(R.layout.item_state_player, parent, false);
                final OtherViewHolderGuest otherHolderGuest = new OtherViewHolderGuest(headViewOtherGuest);
                otherHolderGuest.state_player_jersey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.i(TAG,"onClick----------");
                    }
                });

                // Same as the host bench rows, but the message carries isHost false and the guest
                // bench index is position - H - C - S - 4.
                otherHolderGuest.state_player_jersey.setOnTouchListener(new View.OnTouchListener() {

                    private int mDownInScreenX;
                    private int mDownInScreenY;
                    private int mCurrentInScreenX;
                    private int mCurrentInScreenY;
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        switch (MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN:
                                Logger.e(TAG,"ACTION_DOWN");
                                mDownInScreenX = (int)event.getX();
                                mDownInScreenY = (int)event.getY();
                                startTime = System.currentTimeMillis();
                                int currentPosition = otherHolderGuest.getAdapterPosition();
                                mLastTime = mCurTime;
                                mCurTime = System.currentTimeMillis();
                                if (mCurTime - mLastTime < 300l) {
                                    Logger.e(TAG,"双击事件");
                                    mCurTime = 0l;
                                    mLastTime = 0l;
                                    myHandler.removeMessages(1);
                                    myHandler.sendEmptyMessage(2);
                                    // With H=5, C=3, S=5, a double tap at position 18 reports
                                    // guest bench entry 1.
                                    mPlayerItemClickListener.onGuestCourtItemClick(v,guestCourtPlayers.get(currentPosition - hostStartPlayers.size() - hostCourtPlayers.size() - guestStartPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST));
                                } else {
                                    Logger.e(TAG,"单击事件");

                                    Bundle _bundle = new Bundle();
                                    _bundle.putInt("currentPosition", currentPosition);
                                    _bundle.putBoolean("isHost", false);
                                    Message readdMsg = new Message();
                                    readdMsg.what = 1;
                                    readdMsg.setData(_bundle);
                                    // Cancelled by removeMessages(1) if a second press or a drag
                                    // comes before it runs.
                                    myHandler.sendMessageDelayed(readdMsg, 310l);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                Logger.e(TAG,"ACTION_UP");
                                v.performClick();
                                startTime = 0l;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                Logger.e(TAG,"ACTION_MOVE");
                                mCurrentInScreenX = (int)event.getX();
                                mCurrentInScreenY = (int)event.getY();
                                if (System.currentTimeMillis() - startTime > SPACE_TIME
                                        && isMoved(mDownInScreenX,mCurrentInScreenX,mDownInScreenY,mCurrentInScreenY)) {
                                    Logger.e(TAG,"ACTION_MOVE 2");
                                    myHandler.removeMessages(1);
                                    myHandler.removeMessages(2);
                                    isDragMyItem = false;
                                    isDragHostTeam = false;
                                    mItemTouchHelper.startDrag(otherHolderGuest);
                                    v.setOnDragListener(onDragListener);
                                }
                                break;
                        }
                        return false;
                    }
                });

                holder = otherHolderGuest;
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Logs the drag position and returns false, declining the drag event.
     */
    View.OnDragListener onDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            Log.e("event","event.x : " + event.getX() + " , event.y : " + event.getY());
            return false;
        }
    };


    /**
     * True when either axis moved more than 5 px, so a shift of exactly 5 px on both axes still
     * counts as a press.
     */
    private boolean isMoved(int mDownInScreenX,int mCurrentInScreenX,int mDownInScreenY,int mCurrentInScreenY) {
        Logger.i(TAG,"Math.abs(mDownInScreenX - mCurrentInScreenX) :" + Math.abs(mDownInScreenX - mCurrentInScreenX) + " , Math.abs(mDownInScreenY - mCurrentInScreenY)" +
                " <= 5 ) : " + Math.abs(mDownInScreenY - mCurrentInScreenY));
        return Math.abs(mDownInScreenX - mCurrentInScreenX) > 5 || Math.abs(mDownInScreenY - mCurrentInScreenY) > 5;
    }


    /**
     * Every player row fills its name, jersey number, foul badge and jersey image from its list
     * entry, using the same index arithmetic as getItemViewType. Header rows show the logo, name,
     * totals and color swatch, and the bench headers need no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder myHolder = (MyViewHolder) holder;
                    myHolder.state_player_jersey_name.setText(hostStartPlayers.get(position - COUNT_PRE_MY_HEADER).getName());

                    // A blank slot shows no number, while a real player with jersey number 0 shows
                    // 0.
                    myHolder.state_player_jersey_num.setText(StringUtils.isEmpty(hostStartPlayers.get(position - COUNT_PRE_MY_HEADER).getUserId()) ? "" : hostStartPlayers.get(position - COUNT_PRE_MY_HEADER).getJerseyNumber()+"");

                    int foulsNum = hostStartPlayers.get(position - COUNT_PRE_MY_HEADER).getFouls();
                    // The badge appears only for one foul or more and is set to GONE otherwise, so
                    // a recycled holder never keeps an old count.
                    if (foulsNum > 0) {
                        myHolder.state_player_jersey_tip.setVisibility(View.VISIBLE);
                        myHolder.state_player_jersey_tip.setText(foulsNum + "");
                    } else {
                        myHolder.state_player_jersey_tip.setVisibility(View.GONE);
                    }
                    // The jersey image follows the team color, or shows the empty jersey for a
                    // blank slot.
                    initPlayerColor(myHolder.state_player_jersey,hostTeam,hostStartPlayers.get(position - COUNT_PRE_MY_HEADER));
            } else if (holder instanceof OtherViewHolder) {
                    ((OtherViewHolder) holder).state_player_jersey_name.setText(hostCourtPlayers.get(position - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER).getName());

                    ((OtherViewHolder) holder).state_player_jersey_num.setText(StringUtils.isEmpty(hostCourtPlayers.get(position - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER).getUserId()) ? "" : hostCourtPlayers.get(position - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER).getJerseyNumber()+"");
                    // Host bench index = position - H - 2.
                    int foulsNum2 = hostCourtPlayers.get(position - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER).getFouls();
                    if (foulsNum2 > 0) {
                        ((OtherViewHolder) holder).state_player_jersey_tip.setVisibility(View.VISIBLE);
                        ((OtherViewHolder) holder).state_player_jersey_tip.setText(foulsNum2 + "");
                    } else {
                        ((OtherViewHolder) holder).state_player_jersey_tip.setVisibility(View.GONE);
                    }
                    initPlayerColor(((OtherViewHolder) holder).state_player_jersey, hostTeam, hostCourtPlayers.get(position - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER));
            } else if (holder instanceof MyViewHolderGuest) {
                    MyViewHolderGuest myHolder = (MyViewHolderGuest) holder;
                    myHolder.state_player_jersey_name.setText(guestStartPlayers.get(position - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST).getName());
                    myHolder.state_player_jersey_num.setText(StringUtils.isEmpty(guestStartPlayers.get(position -hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST).getUserId()) ? "" : guestStartPlayers.get(position -hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST).getJerseyNumber()+"");
                    // Guest starter index = position - H - C - 3.
                    int foulsNum3 = guestStartPlayers.get(position -hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST).getFouls();
                    if (foulsNum3 > 0) {
                        myHolder.state_player_jersey_tip.setVisibility(View.VISIBLE);
                        myHolder.state_player_jersey_tip.setText(foulsNum3 + "");
                    } else {
                        myHolder.state_player_jersey_tip.setVisibility(View.GONE);
                    }
                    initPlayerColor(myHolder.state_player_jersey, guestTeam, guestStartPlayers.get(position - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST));
            }
            else if (holder instanceof HostHeaderViewHolder) {
                HostHeaderViewHolder myHolder = (HostHeaderViewHolder) holder;
                // The logo and name come from hostTeam, which setColorChanged and setSessionInfo
                // replace or edit before redrawing.
                mApplication.loadImage(myHolder.host_logo, hostTeam.getLogo());

                myHolder.host_name.setText(hostTeam.getName());
                // Totals are rebuilt on every bind, so a redraw picks up new timeout and foul
                // counts.
                myHolder.host_player_num.setText(getStateTeamInfo(hostTeam));

                initTeamColor(myHolder.host_color_set, hostTeam);
            } else if (holder instanceof GuestHeaderViewHolder) {
                GuestHeaderViewHolder myHolder = (GuestHeaderViewHolder) holder;
                mApplication.loadImage(myHolder.guest_logo, guestTeam.getLogo());
                myHolder.guest_name.setText(guestTeam.getName());
                myHolder.guest_player_num.setText(getStateTeamInfo(guestTeam));

                initTeamColor(myHolder.guest_color_set, guestTeam);
            } else if (holder instanceof OtherViewHolderGuest) {
                ((OtherViewHolderGuest) holder).state_player_jersey_name.setText(guestCourtPlayers.get(position - hostStartPlayers.size() - hostCourtPlayers.size() - guestStartPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST).getName());
                ((OtherViewHolderGuest) holder).state_player_jersey_num.setText(StringUtils.isEmpty(guestCourtPlayers.get(position - hostStartPlayers.size() - hostCourtPlayers.size() - guestStartPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST).getUserId()) ? "" :guestCourtPlayers.get(position - hostStartPlayers.size() - hostCourtPlayers.size() - guestStartPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST).getJerseyNumber()+"");
                // Guest bench index = position - H - C - S - 4.
                int foulsNum4 = guestCourtPlayers.get(position - hostStartPlayers.size() - hostCourtPlayers.size() - guestStartPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST).getFouls();
                if (foulsNum4 > 0) {
                    ((OtherViewHolderGuest) holder).state_player_jersey_tip.setVisibility(View.VISIBLE);
                    ((OtherViewHolderGuest) holder).state_player_jersey_tip.setText(foulsNum4 + "");
                } else {
                    ((OtherViewHolderGuest) holder).state_player_jersey_tip.setVisibility(View.GONE);
                }
                initPlayerColor(((OtherViewHolderGuest) holder).state_player_jersey, guestTeam, guestCourtPlayers.get(position - hostStartPlayers.size() - hostCourtPlayers.size() - guestStartPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST));
            }
    }

    /**
     * Builds styled text showing total timeouts and total fouls with each number colored;
     * Html.fromHtml turns the font tags into spans.
     */
    private Spanned getStateTeamInfo(StateInfo.StateTeamInfo stateTeamInfo) {
        return Html.fromHtml("总暂停：" + "<font color='#398BFB'>" + stateTeamInfo.getTotalTimeouts() + "</font>" + "&nbsp;&nbsp;" + "总犯规：" + "<font color='#DF4242'>" + stateTeamInfo.getTotalFouls() + "</font>");
    }

    /**
     * The four lists plus the four header rows; with H=5, C=3, S=5, B=2 this is 19.
     */
    @Override
    public int getItemCount() {
        int guestSize = hostStartPlayers.size() + hostCourtPlayers.size() + guestStartPlayers.size() + guestCourtPlayers.size() + 4;
        return guestSize;
    }

    /**
     * Receives each move step of a drag as adapter positions. It uses isDragHostTeam, isDragMyItem
     * and toPosition to work out which lists the source and target belong to, then reports a swap
     * or a move to OnPlayerItemDragListener. It never edits the four lists, so rows only change
     * when new state arrives through setSessionInfo. Targets on headers or in the other team's
     * half are ignored.
     */
    @Override
    public void onItemMove(final int fromPosition, final int toPosition) {
            Logger.e(TAG,"onItemMove : " + fromPosition + " , " + toPosition);
        if (isDragHostTeam) {
            // Host drags ignore the host header (0), the host bench header (H+1) and every
            // position from the guest header (H+C+2) onward.
            if (toPosition == hostStartPlayers.size() + 1 || toPosition == 0
                    || toPosition >= hostStartPlayers.size() + hostCourtPlayers.size() + 2) {
                return;
            }
            if (isDragMyItem) {
                // Starter onto starter: both indexes are position - 1, and both slots must hold
                // players, which gives a swap.
                if (toPosition > 0 && toPosition < hostStartPlayers.size() + 1) {
                    if (fromPosition - COUNT_PRE_MY_HEADER < 0 || fromPosition - COUNT_PRE_MY_HEADER >= hostStartPlayers.size()
                            || toPosition - COUNT_PRE_MY_HEADER < 0 || toPosition - COUNT_PRE_MY_HEADER >= hostStartPlayers.size()) {
                        return;
                    }
                    StateInfo.StatePlayerInfo item = hostStartPlayers.get(fromPosition - COUNT_PRE_MY_HEADER);
                    StateInfo.StatePlayerInfo itemTarget = hostStartPlayers.get(toPosition - COUNT_PRE_MY_HEADER);
                    if (StringUtils.isEmpty(item.getUserId()) || StringUtils.isEmpty(itemTarget.getUserId())) {
                        return;
                    }
                    Logger.d(TAG, "item :" + item.getName());
                    if (mOnPlayerItemDragListener != null) {
                        mOnPlayerItemDragListener.onHostDragSwap(item, itemTarget);
                    }
                } else {
                    // Starter onto bench row: the only targets left after the first test are
                    // H+2..H+C+1, so the bench index position - H - 2 runs from 0 to C-1.
                    int itemPosition = fromPosition - COUNT_PRE_MY_HEADER;
                    int targetPosition = toPosition - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER;
                    if (itemPosition < 0 || itemPosition >= hostStartPlayers.size()) {
                        return;
                    }
                    StateInfo.StatePlayerInfo item = hostStartPlayers.get(itemPosition);
                    StateInfo.StatePlayerInfo itemTarget = null;
                    if (hostCourtPlayers.size() > targetPosition) {
                        itemTarget = hostCourtPlayers.get(targetPosition);
                        // The bench player being swapped in may not already be a guest starter.
                        if (isPlayerInOtherTeam(true, itemTarget.getUserId())) {
                            ToastUtils.showToast("该球员已在客队首发阵容中");
                            return;
                        }
                        Logger.d(TAG, "itemTarget :" + itemTarget.getName());
                    }
                    Logger.d(TAG, "item :" + item.getName());
                    if (itemTarget != null && !StringUtils.isEmpty(itemTarget.getName())) {
                    }
                    // Starter first and bench player second, the same order as every other
                    // onHostDrag call.
                    if (mOnPlayerItemDragListener != null) {
                        mOnPlayerItemDragListener.onHostDrag(item, itemTarget);
                    }
                }
            } else if (toPosition > hostStartPlayers.size() + 1
                    && toPosition < hostStartPlayers.size() + hostCourtPlayers.size() + 2) {
                // Bench onto bench: both indexes are position - H - 2, and both players need user
                // ids, which gives a swap.
                if (fromPosition - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER < 0
                        || fromPosition - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER >= hostCourtPlayers.size()
                        || toPosition - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER < 0
                        || toPosition - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER >= hostCourtPlayers.size()) {
                    return;
                }
                StateInfo.StatePlayerInfo item = hostCourtPlayers.get(fromPosition - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER);
                StateInfo.StatePlayerInfo itemTarget = hostCourtPlayers.get(toPosition - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER);
                if (StringUtils.isEmpty(item.getUserId()) || StringUtils.isEmpty(itemTarget.getUserId())) {
                    return;
                }
                Logger.d(TAG, "item :" + item.getName());
                if (mOnPlayerItemDragListener != null) {
                    mOnPlayerItemDragListener.onHostDragSwap(item, itemTarget);
                }
            } else {
                // Remaining case, bench player onto a starting slot: the first test leaves only
                // positions 1..H, so targetPosition runs from 0 to H-1.
                int itemPosition = fromPosition - hostStartPlayers.size() - COUNT_PRE_OTHER_HEADER;
                int targetPosition = toPosition - COUNT_PRE_MY_HEADER;
                if (itemPosition < 0 || itemPosition >= hostCourtPlayers.size()) {
                    return;
                }
                StateInfo.StatePlayerInfo item = hostCourtPlayers.get(itemPosition);
                StateInfo.StatePlayerInfo itemTarget = null;
                // The dragged bench player may not already be a guest starter.
                if (isPlayerInOtherTeam(true, item.getUserId())) {
                    ToastUtils.showToast("该球员已在客队首发阵容中");
                    return;
                }
                if (hostStartPlayers.size() > targetPosition) {
                    itemTarget = hostStartPlayers.get(targetPosition);
                    // 拖到空位时，落到第一个空位上
                    if (StringUtils.isEmpty(itemTarget.getUserId())) {
                        // Example: slots [A, blank, B, blank, C] and a drop at position 4 (index
                        // 3) end on index 1. -1 cannot come back here, since the slot just tested
                        // is itself empty.
                        targetPosition = getFirstEmptySpot(true);
                        itemTarget = hostStartPlayers.get(targetPosition);
                    }
                }
                if (itemTarget != null && !StringUtils.isEmpty(itemTarget.getName())) {
                }
                // The starting slot (a player to swap out, or a blank) comes first and the bench
                // player second.
                if (mOnPlayerItemDragListener != null) {
                    mOnPlayerItemDragListener.onHostDrag(itemTarget, item);
                }
            }
        } else {
            // Guest drags ignore the guest bench header (H+C+S+3) and every position up to and
            // including the guest header (H+C+2).
            if (toPosition == hostStartPlayers.size() + hostCourtPlayers.size() + guestStartPlayers.size() + 3
                    || toPosition <= hostStartPlayers.size() + hostCourtPlayers.size() + 2) {
                return;
            }
            if (isDragMyItem) {
                // Guest starter onto guest starter: both indexes are position - H - C - 3, and
                // both slots must be occupied.
                if (toPosition < hostStartPlayers.size() + hostCourtPlayers.size() + guestStartPlayers.size() + 3
                        && toPosition > hostStartPlayers.size() + hostCourtPlayers.size() + 2) {
                    if (fromPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST < 0
                            || fromPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST >= guestStartPlayers.size()
                            || toPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST < 0
                            || toPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST >= guestStartPlayers.size()) {
                        return;
                    }
                    StateInfo.StatePlayerInfo item = guestStartPlayers.get(fromPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST);
                    StateInfo.StatePlayerInfo itemTarget = guestStartPlayers.get(toPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST);
                    if (StringUtils.isEmpty(item.getUserId()) || StringUtils.isEmpty(itemTarget.getUserId())) {
                        return;
                    }
                    if (mOnPlayerItemDragListener != null) {
                        mOnPlayerItemDragListener.onGuestDragSwap(item, itemTarget);
                    }
                } else {
                    // Guest starter onto guest bench: the bench index is position - H - C - S - 4.
                    int itemPosition = fromPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST;
                    int targetPosition = toPosition - hostStartPlayers.size() - hostCourtPlayers.size() - guestStartPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST;
                    if (itemPosition < 0 || itemPosition >= guestStartPlayers.size()) {
                        return;
                    }
                    StateInfo.StatePlayerInfo item = guestStartPlayers.get(itemPosition);
                    StateInfo.StatePlayerInfo itemTarget = null;
                    if (guestCourtPlayers.size() > targetPosition) {
                        itemTarget = guestCourtPlayers.get(targetPosition);
                        // The guest bench player being swapped in may not already be a host
                        // starter.
                        if (isPlayerInOtherTeam(false, itemTarget.getUserId())) {
                            ToastUtils.showToast("该球员已在主队首发阵容中");
                            return;
                        }
                        Logger.d(TAG, "itemTarget :" + itemTarget.getName());
                    }
                    Logger.d(TAG, "item :" + item.getName());
                    if (itemTarget != null && !StringUtils.isEmpty(itemTarget.getName())) {
                    }
                    if (mOnPlayerItemDragListener != null) {
                        mOnPlayerItemDragListener.onGuestDrag(item, itemTarget);
                    }
                }
            } else if (toPosition > hostStartPlayers.size() + hostCourtPlayers.size() + guestStartPlayers.size() + 3) {
                // Guest bench onto guest bench: both indexes are position - H - C - S - 4, and
                // both players need user ids, which gives a swap.
                if (fromPosition - guestStartPlayers.size() - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST < 0
                        || fromPosition - guestStartPlayers.size() - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST >= guestCourtPlayers.size()
                        || toPosition - guestStartPlayers.size() - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST < 0
                        || toPosition - guestStartPlayers.size() - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST >= guestCourtPlayers.size()) {
                    return;
                }
                StateInfo.StatePlayerInfo item = guestCourtPlayers.get(fromPosition - guestStartPlayers.size() - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST);
                StateInfo.StatePlayerInfo itemTarget = guestCourtPlayers.get(toPosition - guestStartPlayers.size() - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST);
                if (StringUtils.isEmpty(item.getUserId()) || StringUtils.isEmpty(itemTarget.getUserId())) {
                    return;
                }
                if (mOnPlayerItemDragListener != null) {
                    mOnPlayerItemDragListener.onGuestDragSwap(item, itemTarget);
                }
            } else {
                // Remaining case, guest bench player onto a guest starting slot at index position
                // - H - C - 3.
                int itemPosition = fromPosition - guestStartPlayers.size() - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_OTHER_HEADER_GUEST;
                int targetPosition = toPosition - hostStartPlayers.size() - hostCourtPlayers.size() - COUNT_PRE_MY_HEADER_GUEST;
                if (itemPosition < 0 || itemPosition >= guestCourtPlayers.size()) {
                    return;
                }
                StateInfo.StatePlayerInfo item = guestCourtPlayers.get(itemPosition);
                StateInfo.StatePlayerInfo itemTarget = null;
                if (isPlayerInOtherTeam(false, item.getUserId())) {
                    ToastUtils.showToast("该球员已在主队首发阵容中");
                    return;
                }
                if (guestStartPlayers.size() > targetPosition) {
                    itemTarget = guestStartPlayers.get(targetPosition);
                    // Same redirect to the first empty slot as on the host side; -1 cannot come
                    // back, because the slot just tested is empty.
                    if (StringUtils.isEmpty(itemTarget.getUserId())) {
                        targetPosition = getFirstEmptySpot(false);
                        itemTarget = guestStartPlayers.get(targetPosition);
                    }
                }
                if (itemTarget != null && !StringUtils.isEmpty(itemTarget.getName())) {
                }
                // The starting slot comes first and the bench player second, the same order as
                // DataHandler's guest single tap.
                if (mOnPlayerItemDragListener != null) {
                    mOnPlayerItemDragListener.onGuestDrag(itemTarget, item);
                }
            }
        }

        // Posted so the notifications run after this callback returns. notifyItemMoved animates
        // the step, then notifyDataSetChanged rebinds every row from the four lists, which this
        // method has not changed. new Handler() needs a thread with a Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyItemMoved(fromPosition, toPosition);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the index (not the spot number) of the first starting slot without a user id for the
     * chosen team, or -1 when every slot is filled. Example: [A, blank, B] returns 1.
     */
    private int getFirstEmptySpot(boolean isHost) {
        if (isHost) {
            for (int i = 0; i < hostStartPlayers.size(); i++) {
                StateInfo.StatePlayerInfo playerInfo = hostStartPlayers.get(i);
                if (StringUtils.isEmpty(playerInfo.getUserId())) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < guestStartPlayers.size(); i++) {
                StateInfo.StatePlayerInfo playerInfo = guestStartPlayers.get(i);
                if (StringUtils.isEmpty(playerInfo.getUserId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * isHost names the team the player is joining, and the search runs over the other team's
     * starters: true searches the guest starters. userId must not be null because equals is called
     * on it, and an empty id matches any blank slot.
     */
    private boolean isPlayerInOtherTeam(boolean isHost, String userId) {
        boolean isIn = false;
        if (isHost) {
            for (int i = 0; i < guestStartPlayers.size(); i++) {
                if (userId.equals(guestStartPlayers.get(i).getUserId())) {
                    isIn = true;
                    break;
                }
            }
            return isIn;
        }
        for (int i = 0; i < hostStartPlayers.size(); i++) {
            if (userId.equals(hostStartPlayers.get(i).getUserId())) {
                isIn = true;
                break;
            }
        }
        return isIn;
    }

    /**
     * Applies a palette index to the team chosen by isSetHostJerseyColor. Indexes 0 to 7 set one
     * of eight color strings, and any other index leaves the color unchanged but is still stored
     * as that team's palette index. Both teams are then written back into info and every row is
     * redrawn. Call setColorPreChanged first if setColorChangedFail may need to undo the change.
     */
    public void setColorChanged(int position) {
        if (isSetHostJerseyColor) {
            hostColorPosition = position;
        } else {
            guestColorPosition = position;
        }
        switch (position) {
            case 0:
                if (isSetHostJerseyColor) {
                    hostTeam.setColor("#df4242");
                } else {
                    guestTeam.setColor("#df4242");
                }
                break;
            case 1:
                if (isSetHostJerseyColor) {
                    hostTeam.setColor("#ec8b00");
                } else {
                    guestTeam.setColor("#ec8b00");
                }
                break;
            case 2:
                if (isSetHostJerseyColor) {
                    hostTeam.setColor("#ffcc00");
                } else {
                    guestTeam.setColor("#ffcc00");
                }
                break;
            case 3:
                if (isSetHostJerseyColor) {
                    hostTeam.setColor("#6fb620");
                } else {
                    guestTeam.setColor("#6fb620");
                }
                break;
            case 4:
                if (isSetHostJerseyColor) {
                    hostTeam.setColor("#179de1");
                } else {
                    guestTeam.setColor("#179de1");
                }
                break;
            case 5:
                if (isSetHostJerseyColor) {
                    hostTeam.setColor("#ba77ff");
                } else {
                    guestTeam.setColor("#ba77ff");
                }
                break;
            case 6:
                if (isSetHostJerseyColor) {
                    hostTeam.setColor("#333333");
                } else {
                    guestTeam.setColor("#333333");
                }
                break;
            case 7:
                if (isSetHostJerseyColor) {
                    hostTeam.setColor("#ffffff");
                } else {
                    guestTeam.setColor("#ffffff");
                }
                break;
            default:
                break;
        }
        // Writes both teams into info, so later reads of info see the edited color.
        info.setHostTeam(hostTeam);
        info.setGuestTeam(guestTeam);
        Gson gson = new Gson();
        gson.toJson(info, StateInfo.State.class);
        notifyDataSetChanged();
    }

    /**
     * Takes both current colors as the values setColorChangedFail restores.
     */
    public void setColorPreChanged() {
        hostPreColor = hostTeam.getColor();
        guestPreColor = guestTeam.getColor();
    }

    /**
     * Restores both teams to the last snapshot, writes them into info and redraws. The palette
     * indexes are not restored, so hostColorPosition and guestColorPosition keep the last chosen
     * index.
     */
    public void setColorChangedFail() {
        hostTeam.setColor(hostPreColor);
        guestTeam.setColor(guestPreColor);
        info.setHostTeam(hostTeam);
        info.setGuestTeam(guestTeam);
        Gson gson = new Gson();
        gson.toJson(info, StateInfo.State.class);
        notifyDataSetChanged();
    }

    /**
     * Moves the view from its own position to the absolute offsets targetX and targetY over
     * ANIM_TIME ms; setFillAfter keeps it drawn at the end point once the animation finishes.
     */
    private TranslateAnimation getTranslateAnimator(float targetX, float targetY) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, targetX,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, targetY);
        translateAnimation.setDuration(ANIM_TIME);
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    /**
     * Each onItemMove branch and DataHandler test this for null before calling it.
     */
    public void setOnPlayerItemDragListener(OnPlayerItemDragListener onPlayerItemDragListener) {
        mOnPlayerItemDragListener = onPlayerItemDragListener;
    }

    /**
     * Stored without a null test; the double-tap paths call it directly.
     */
    public void setOnPlayerItemClickListener(OnPlayerItemClickListener onPlayerItemClickListener) {
        mPlayerItemClickListener = onPlayerItemClickListener;
    }

    /**
     * Maps the team color string to a color resource for the header swatch. Each of the eight
     * strings setColorChanged can set has its own resource, and any other value gets the same
     * resource as palette index 0.
     */
    private void initTeamColor(RoundedImageView roundedImageView, StateInfo.StateTeamInfo teamInfo) {
        if (StringUtils.equals(teamInfo.getColor(), "#ba77ff")) {
            roundedImageView.setImageResource(R.color.co_jersey_zi);
        } else if (StringUtils.equals(teamInfo.getColor(), "#ffcc00")) {
            roundedImageView.setImageResource(R.color.co_jersey_huang);
        } else if (StringUtils.equals(teamInfo.getColor(), "#ffffff")) {
            roundedImageView.setImageResource(R.color.co_jersey_bai);
        } else if (StringUtils.equals(teamInfo.getColor(), "#333333")) {
            roundedImageView.setImageResource(R.color.co_jersey_hei);
        } else if (StringUtils.equals(teamInfo.getColor(), "#179de1")) {
            roundedImageView.setImageResource(R.color.co_jersey_lan);
        } else if (StringUtils.equals(teamInfo.getColor(), "#6fb620")) {
            roundedImageView.setImageResource(R.color.co_jersey_lv);
        } else if (StringUtils.equals(teamInfo.getColor(), "#ec8b00")) {
            roundedImageView.setImageResource(R.color.co_jersey_cheng);
        } else if (StringUtils.equals(teamInfo.getColor(), "#df4242")) {
            roundedImageView.setImageResource(R.color.co_jersey_hong);
        } else {
            // Any unmatched color string lands here.
            roundedImageView.setImageResource(R.color.co_jersey_hong);
        }
    }

    /**
     * A slot without a user id shows the empty jersey whatever the team color; otherwise the color
     * mapping matches initTeamColor but uses drawables.
     */
    private void initPlayerColor(MyImageView myImageView,StateInfo.StateTeamInfo teamInfo,StateInfo.StatePlayerInfo playerInfo) {
        if (StringUtils.isEmpty(playerInfo.getUserId())) {
            myImageView.setImageResource(R.drawable.ic_jersey_empty);
        } else if (StringUtils.equals(teamInfo.getColor(), "#ba77ff")) {
            myImageView.setImageResource(R.drawable.ic_jersey_zi);
        } else if (StringUtils.equals(teamInfo.getColor(), "#ffcc00")) {
            myImageView.setImageResource(R.drawable.ic_jersey_huang);
        } else if (StringUtils.equals(teamInfo.getColor(), "#ffffff")) {
            myImageView.setImageResource(R.drawable.ic_jersey_bai);
        } else if (StringUtils.equals(teamInfo.getColor(), "#333333")) {
            myImageView.setImageResource(R.drawable.ic_jersey_hei);
        } else if (StringUtils.equals(teamInfo.getColor(), "#179de1")) {
            myImageView.setImageResource(R.drawable.ic_jersey_lan);
        } else if (StringUtils.equals(teamInfo.getColor(), "#6fb620")) {
            myImageView.setImageResource(R.drawable.ic_jersey_lv);
        } else if (StringUtils.equals(teamInfo.getColor(), "#ec8b00")) {
            myImageView.setImageResource(R.drawable.ic_jersey_cheng);
        } else if (StringUtils.equals(teamInfo.getColor(), "#df4242")) {
            myImageView.setImageResource(R.drawable.ic_jersey_hong);
        } else {
            myImageView.setImageResource(R.drawable.ic_jersey_hong);
        }
    }


    /**
     * Lineup changes are only proposed through these calls. Because this adapter never edits its
     * lists, rows change only after setSessionInfo is called with new state. onHostDrag and
     * onGuestDrag always get the starting-slot entry first and the bench entry second.
     */
    public interface OnPlayerItemDragListener {
        public void onHostDrag(StateInfo.StatePlayerInfo item, StateInfo.StatePlayerInfo itemTarget);
        public void onGuestDrag(StateInfo.StatePlayerInfo item, StateInfo.StatePlayerInfo itemTarget);
        /**
         * The swap calls get two entries from the same list, both with user ids, in the order
         * dragged entry then target.
         */
        public void onHostDragSwap(StateInfo.StatePlayerInfo item, StateInfo.StatePlayerInfo itemTarget);
        public void onGuestDragSwap(StateInfo.StatePlayerInfo item, StateInfo.StatePlayerInfo itemTarget);
    }

    /**
     * Called on a double tap; the starting-slot variants are called only for occupied slots.
     */
    public interface OnPlayerItemClickListener {
        public void onHostStartItemClick(View view, StateInfo.StatePlayerInfo item);
        public void onHostCourtItemClick(View view, StateInfo.StatePlayerInfo item);

        public void onGuestStartItemClick(View view, StateInfo.StatePlayerInfo item);
        public void onGuestCourtItemClick(View view, StateInfo.StatePlayerInfo item);
    }

    /**
     * Holder for host starting slots; its OnDragVHListener hooks are empty, so selecting or
     * releasing a drag changes nothing on the row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements OnDragVHListener {

        private TextView state_player_jersey_tip;
        private TextView state_player_jersey_num;
        private TextView state_player_jersey_name;
        private MyImageView state_player_jersey;

        public MyViewHolder(View itemView) {
            super(itemView);

            state_player_jersey_tip = (TextView) itemView.findViewById(R.id.state_player_jersey_tip);
            state_player_jersey_num = (TextView) itemView.findViewById(R.id.state_player_jersey_num);
            state_player_jersey_name = (TextView) itemView.findViewById(R.id.state_player_jersey_name);
            state_player_jersey = (MyImageView) itemView.findViewById(R.id.state_player_jersey);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemFinish() {
        }
    }

    /**
     * Holder for guest starting slots, with the same empty drag hooks as MyViewHolder.
     */
    class MyViewHolderGuest extends RecyclerView.ViewHolder implements OnDragVHListener {

        private TextView state_player_jersey_tip;
        private TextView state_player_jersey_num;
        private TextView state_player_jersey_name;
        private MyImageView state_player_jersey;

        public MyViewHolderGuest(View itemView) {
            super(itemView);

            state_player_jersey_tip = (TextView) itemView.findViewById(R.id.state_player_jersey_tip);
            state_player_jersey_num = (TextView) itemView.findViewById(R.id.state_player_jersey_num);
            state_player_jersey_name = (TextView) itemView.findViewById(R.id.state_player_jersey_name);
            state_player_jersey = (MyImageView) itemView.findViewById(R.id.state_player_jersey);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemFinish() {
        }
    }


    /**
     * Host header. Its three buttons act only by broadcasting from the application's base context,
     * and each broadcast says which team it came from.
     */
    private class HostHeaderViewHolder extends RecyclerView.ViewHolder {

        private CircularImageView host_logo;
        private TextView host_name;
        private TextView host_down;
        private TextView host_player_num;
        private ImageView host_player_add;
        private RoundedImageView host_color_set;

        public HostHeaderViewHolder(View itemView) {
            super(itemView);

            host_logo = (CircularImageView) itemView.findViewById(R.id.host_logo);
            host_name = (TextView) itemView.findViewById(R.id.host_name);
            host_down = (TextView) itemView.findViewById(R.id.host_down);
            host_player_num = (TextView) itemView.findViewById(R.id.host_player_num);
            host_player_add = (ImageView) itemView.findViewById(R.id.host_player_add);
            host_color_set = (RoundedImageView) itemView.findViewById(R.id.host_color_set);

            host_color_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setColorChanged reads this flag, so the color button pressed last decides
                    // which team a later color change edits.
                    isSetHostJerseyColor = true;
                    Intent _intent = new Intent();
                    _intent.setAction("com.norbelia.android.state.player.color.set");
                    // position carries this team's palette index and positionOther the other
                    // team's.
                    _intent.putExtra("position", hostColorPosition);
                    _intent.putExtra("positionOther",guestColorPosition);
                    mApplication.getBaseContext().sendBroadcast(_intent);
                }
            });

            // Sends the down broadcast for the host team.
            host_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent _intent = new Intent();
                    _intent.setAction("com.norbelia.android.state.player.down");
                    _intent.putExtra("isHost", true);
                    mApplication.getBaseContext().sendBroadcast(_intent);
                }
            });

            // Sends the add broadcast for the host team.
            host_player_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent _intent = new Intent();
                    _intent.setAction("com.norbelia.android.state.player.add");
                    _intent.putExtra("isHost", true);
                    mApplication.getBaseContext().sendBroadcast(_intent);
                }
            });
        }
    }

    /**
     * Host bench header; its only button sends the sort broadcast with isHost true.
     */
    private class OtherHeadViewHolder extends RecyclerView.ViewHolder {

        private TextView host_sort;

        public OtherHeadViewHolder(View itemView) {
            super(itemView);
            host_sort = (TextView) itemView.findViewById(R.id.host_sort);

            host_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent _intent = new Intent();
                    _intent.setAction("com.norbelia.android.state.player.sort");
                    _intent.putExtra("isHost", true);
                    mApplication.getBaseContext().sendBroadcast(_intent);
                }
            });
        }
    }

    /**
     * Guest bench header; the same sort broadcast as the host one, with isHost false.
     */
    private class OtherHeadViewHolderGuest extends RecyclerView.ViewHolder {

        private TextView guest_sort;

        public OtherHeadViewHolderGuest(View itemView) {
            super(itemView);
            guest_sort = (TextView) itemView.findViewById(R.id.guest_sort);
            guest_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent _intent = new Intent();
                    _intent.setAction("com.norbelia.android.state.player.sort");
                    _intent.putExtra("isHost", false);
                    mApplication.getBaseContext().sendBroadcast(_intent);
                }
            });
        }
    }


    /**
     * Holder for host bench rows; unlike the starting-slot holders, it has no drag hooks.
     */
    private class OtherViewHolder extends RecyclerView.ViewHolder {

        private TextView state_player_jersey_tip;
        private TextView state_player_jersey_num;
        private TextView state_player_jersey_name;
        private MyImageView state_player_jersey;

        public OtherViewHolder(View itemView) {
            super(itemView);
            state_player_jersey_tip = (TextView) itemView.findViewById(R.id.state_player_jersey_tip);
            state_player_jersey_num = (TextView) itemView.findViewById(R.id.state_player_jersey_num);
            state_player_jersey_name = (TextView) itemView.findViewById(R.id.state_player_jersey_name);
            state_player_jersey = (MyImageView) itemView.findViewById(R.id.state_player_jersey);
        }
    }

    /**
     * Holder for guest bench rows, laid out like OtherViewHolder.
     */
    private class OtherViewHolderGuest extends RecyclerView.ViewHolder {

        private TextView state_player_jersey_tip;
        private TextView state_player_jersey_num;
        private TextView state_player_jersey_name;
        private MyImageView state_player_jersey;

        public OtherViewHolderGuest(View itemView) {
            super(itemView);
            state_player_jersey_tip = (TextView) itemView.findViewById(R.id.state_player_jersey_tip);
            state_player_jersey_num = (TextView) itemView.findViewById(R.id.state_player_jersey_num);
            state_player_jersey_name = (TextView) itemView.findViewById(R.id.state_player_jersey_name);
            state_player_jersey = (MyImageView) itemView.findViewById(R.id.state_player_jersey);
        }
    }

    /**
     * Guest header, wired like the host header but with isHost false and the guest palette index
     * first.
     */
    private class GuestHeaderViewHolder extends RecyclerView.ViewHolder {

        private CircularImageView guest_logo;
        private TextView guest_name;
        private TextView guest_down;
        private TextView guest_player_num;
        private ImageView guest_player_add;
        private RoundedImageView guest_color_set;

        public GuestHeaderViewHolder(View itemView) {
            super(itemView);

            guest_logo = (CircularImageView) itemView.findViewById(R.id.guest_logo);
            guest_name = (TextView) itemView.findViewById(R.id.guest_name);
            guest_down = (TextView) itemView.findViewById(R.id.guest_down);
            guest_player_num = (TextView) itemView.findViewById(R.id.guest_player_num);
            guest_player_add = (ImageView) itemView.findViewById(R.id.guest_player_add);
            guest_color_set = (RoundedImageView) itemView.findViewById(R.id.guest_color_set);

            guest_color_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSetHostJerseyColor = false;
                    Intent _intent = new Intent();
                    _intent.setAction("com.norbelia.android.state.player.color.set");
                    _intent.putExtra("position", guestColorPosition);
                    _intent.putExtra("positionOther",hostColorPosition);
                    // The guest color broadcast carries this extra, which is always false here;
                    // the host color broadcast does not carry it.
                    _intent.putExtra("isSetHostJerseyColor",isSetHostJerseyColor);
                    mApplication.getBaseContext().sendBroadcast(_intent);
                }
            });


            // Sends the down broadcast for the guest team.
            guest_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent _intent = new Intent();
                    _intent.setAction("com.norbelia.android.state.player.down");
                    _intent.putExtra("isHost", false);
                    mApplication.getBaseContext().sendBroadcast(_intent);
                }
            });

            // Sends the add broadcast for the guest team.
            guest_player_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent _intent = new Intent();
                    _intent.setAction("com.norbelia.android.state.player.add");
                    _intent.putExtra("isHost", false);
                    mApplication.getBaseContext().sendBroadcast(_intent);
                }
            });
        }
    }
}
