/*
 * Shows the host and guest rosters of the current game session in a five-column grid that supports
 * dragging, and lets the user change jersey numbers, jersey colors and who is on court. The
 * session object comes from the StatisticsActionDataSourceHelper singleton and is shared with the
 * StatePlayerSetAdapter, and each edit changes the player objects inside it directly. Adapter
 * callbacks store the touched players in the host or guest starting and bench fields and set the
 * side flags. They then call showCodeDialog, pushSwapPlayer or pushSwapPlayerSpot, which read
 * those fields. Every edit ends in updateSession, which flags the session as modified offline,
 * writes it back to the helper and the local database, and refreshes the adapter.
 */
package com.norbelia.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norbelia.android.R;
import com.norbelia.android.data.BLDBManager;
import com.norbelia.android.data.StatisticsActionDataSourceHelper;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StateInfoAuth;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.BabyDialogBuilder;
import com.norbelia.android.widget.recyclerview.MyGridLayoutManager;
import com.norbelia.android.widget.recyclerview.StatePlayerSetAdapter;
import com.norbelia.android.widget.recyclerview.helper.ItemDragHelperCallback;

import java.util.ArrayList;

public class TeamPlayerSetRecycleOfflineFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mRecy;
    private StatePlayerSetAdapter adapter;
    private View rootView;
    private long gameId;
    private boolean needInitialLineup;
    private RelativeLayout tips_layout;

    private StateInfoAuth info;
    /**
     * Game session shared with the adapter and the data-source helper; all editing methods change
     * its team player lists in place and dereference it without a null check.
     */
    private StateInfo.State session;

    /**
     * Chooses the host lists (true) or the guest lists (false) in getPlayerPositionInArrayList,
     * pushSwapPlayer and pushSwapPlayerSpot; the drag callbacks set it before every swap.
     */
    private boolean isSwapPlayerHost = true;
    /**
     * Players handed over by the adapter callbacks. The starting fields are also written by the
     * jersey click handlers, so each flow sets the values it needs right before use.
     */
    private StateInfo.StatePlayerInfo hostStartingPlayer, hostBenchPlayer,guestStartingPlayer,guestBenchPlayer;
    private boolean isEditPlayerHost = true;

    private int editPosition = 0;
    /**
     * Jersey number parsed from the dialog input; updateMemberNumber reads it after the positive
     * button sets it.
     */
    private int setJerseyNumber = 0;
    /**
     * List indexes of the two players being swapped, filled by getPlayerPositionInArrayList; -1
     * means no player in the scanned list has that user id.
     */
    private int hostStartingPlayerPosition = -1;
    private int hostBenchPlayerPosition = -1;
    private int guestStartingPlayerPosition = -1;
    private int guestBenchPlayerPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The values are kept in plain fields rather than in the arguments Bundle, so a fragment
     * instance created by the framework itself starts with false and 0.
     */
    public static TeamPlayerSetRecycleOfflineFragment newInstance(boolean needInitialLineup, long id) {
        TeamPlayerSetRecycleOfflineFragment fragment = new TeamPlayerSetRecycleOfflineFragment();
        fragment.gameId = id;
        fragment.needInitialLineup = needInitialLineup;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_state_players_set_recycle, container, false);
        mRecy = (RecyclerView) rootView.findViewById(R.id.recy);
        tips_layout = (RelativeLayout) rootView.findViewById(R.id.tips_layout);
        // Clicks on the tips overlay go to onClick, which hides it.
        tips_layout.setOnClickListener(this);

        return rootView;
    }
    /**
     * These getters return null until initStatePlayers has built the adapter, and they report the
     * adapter's current court and bench split of the session.
     */
    public ArrayList<StateInfo.StatePlayerInfo> getHostCourtPlayers(){
        return adapter == null ? null : adapter.getHostCourtPlayers();
    }
    public ArrayList<StateInfo.StatePlayerInfo> getGustCourtPlayers(){
        return adapter == null ? null : adapter.getGuestCourtPlayers();
    }
    public ArrayList<StateInfo.StatePlayerInfo> getHostSubstitutePlayers(){
        return adapter == null ? null : adapter.getHostSubstitutePlayers();
    }
    public ArrayList<StateInfo.StatePlayerInfo> getGuestSubstitutePlayers(){
        return adapter == null ? null : adapter.getGuestSubstitutePlayers();
    }
    public StateInfo.State getSessionInfo(){
        return session;
    }

    /**
     * Reloads the session from the helper and either hands it to the existing adapter or builds
     * the grid. The loading dialog stays up for a fixed 200 ms afterwards.
     */
    public void setPlayerSortAndDown(String playerStr, boolean isCommandHost){
        showLoadingDialog();
        session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
        if(adapter != null) {
            adapter.setSessionInfo(session);
        }else{
            initStatePlayers();
        }
        // A no-argument Handler posts to the calling thread's Looper, so this must run on a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        }, 200);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // TAG is assigned before initData so that the log calls in the listeners use this class's
        // name.
        TAG = TeamPlayerSetRecycleOfflineFragment.class.getSimpleName();
        initData();
    }

    public void showTips(){
        if(tips_layout!=null){
            tips_layout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns true only when a visible overlay was actually hidden, so callers can tell whether
     * the call consumed the action.
     */
    public boolean hideTips(){
        boolean flag = false;
        if(tips_layout!=null&&tips_layout.getVisibility()==View.VISIBLE){
            tips_layout.setVisibility(View.GONE);
            flag = true;
        }
        return flag;
    }

    /**
     * With a cached session the grid is built at once. Otherwise the loading dialog is shown and
     * the session is read again, but the grid is not built on this path.
     */
    private void initData() {
        session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
        if (session != null) {
            initStatePlayers();
        } else {
            showLoadingDialog();
            getSession();
        }

    }


    private void initStatePlayers() {
        // Five columns match the full-row span of 5 returned by the lookup below.
        MyGridLayoutManager manager = new MyGridLayoutManager(getActivity(), 5);

        mRecy.setLayoutManager(manager);
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        // The helper is attached first and then passed to the adapter, which can start drags on
        // it.
        helper.attachToRecyclerView(mRecy);

        adapter = new StatePlayerSetAdapter(getActivity(), mApplication, helper,session);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: view types 1, 3, 5 and 7 return 1, so five player cells share one row,
                // while any other view type returns 5 and takes a whole row.
                int viewType = adapter.getItemViewType(position);
                // player items take one cell, all other rows span the full width
                return (viewType == 1 ||
                        viewType == 3 ||
                        viewType == 5 ||
                        viewType == 7)
                        ? 1 : 5;
            }
        });
        mRecy.setAdapter(adapter);
        // All four click handlers open the jersey dialog with the owning team's id. The host pair
        // stores the player in hostStartingPlayer and the guest pair in guestStartingPlayer.
        adapter.setOnPlayerItemClickListener(new StatePlayerSetAdapter.OnPlayerItemClickListener() {
            @Override
            public void onHostStartItemClick(View v, StateInfo.StatePlayerInfo player) {
                Logger.d(TAG, "主队 更换球衣：" + player.getJerseyNumber() + "号");
                isEditPlayerHost = true;
                hostStartingPlayer = player;
                showCodeDialog(player.getUserId(), session.getHostTeam().getId(), player.getJerseyNumber() + "");

            }

            @Override
            public void onHostCourtItemClick(View v, StateInfo.StatePlayerInfo player) {
                Logger.d(TAG, "主队 更换球衣：" + player.getJerseyNumber() + "号");
                isEditPlayerHost = true;
                hostStartingPlayer = player;
                showCodeDialog(player.getUserId(), session.getHostTeam().getId(), player.getJerseyNumber() + "");
            }

            @Override
            public void onGuestStartItemClick(View v, StateInfo.StatePlayerInfo player) {
                Logger.d(TAG, "客队 更换球衣：" + player.getJerseyNumber() + "号");
                isEditPlayerHost = false;
                guestStartingPlayer = player;
                showCodeDialog(player.getUserId(), session.getGuestTeam().getId(), player.getJerseyNumber() + "");

            }

            @Override
            public void onGuestCourtItemClick(View v, StateInfo.StatePlayerInfo player) {
                Logger.d(TAG, "客队 更换球衣：" + player.getJerseyNumber() + "号");
                isEditPlayerHost = false;
                guestStartingPlayer = player;
                showCodeDialog(player.getUserId(), session.getGuestTeam().getId(), player.getJerseyNumber() + "");

            }
        });
        // Plain drags call pushSwapPlayer, which also changes the on-court flags, while the
        // DragSwap variants call pushSwapPlayerSpot, which only exchanges spots and list places.
        // The first argument becomes the starting player and the second becomes the bench player.
        adapter.setOnPlayerItemDragListener(new StatePlayerSetAdapter.OnPlayerItemDragListener() {
            @Override
            public void onHostDrag(StateInfo.StatePlayerInfo player, StateInfo.StatePlayerInfo playerStart) {
                isSwapPlayerHost = true;
                hostStartingPlayer = player;
                hostBenchPlayer = playerStart;
                pushSwapPlayer();
            }

            @Override
            public void onGuestDrag(StateInfo.StatePlayerInfo player, StateInfo.StatePlayerInfo playerStart) {
                isSwapPlayerHost = false;
                guestStartingPlayer = player;
                guestBenchPlayer = playerStart;

                pushSwapPlayer();
            }
            @Override
            public void onHostDragSwap(StateInfo.StatePlayerInfo player, StateInfo.StatePlayerInfo playerStart) {
                isSwapPlayerHost = true;
                hostStartingPlayer = player;
                hostBenchPlayer = playerStart;
                pushSwapPlayerSpot();
            }
            @Override
            public void onGuestDragSwap(StateInfo.StatePlayerInfo player, StateInfo.StatePlayerInfo playerStart) {
                isSwapPlayerHost = false;
                guestStartingPlayer = player;
                guestBenchPlayer = playerStart;
                pushSwapPlayerSpot();
            }
        });
    }

    /**
     * The adapter is told the index first; the team color is then chosen from the table below and
     * saved through updateSession.
     */
    public void setColorChanged(int position,boolean isSetHostJerseyColor) {
        adapter.setColorChanged(position);
        String color = "#df4242";
        // Indexes 0 to 7 each select one hex color string; any other index keeps the initial
        // value, the same string as case 0.
        switch (position){
            case 0:
                color = "#df4242";
                break;
            case 1:
                color = "#ec8b00";
                break;
            case 2:
                color = "#ffcc00";
                break;
            case 3:
                color = "#6fb620";
                break;
            case 4:
                color = "#179de1";
                break;
            case 5:
                color = "#ba77ff";
                break;
            case 6:
                color = "#333333";
                break;
            case 7:
                color = "#ffffff";
                break;
            default:
                break;
        }

        // isSetHostJerseyColor picks which team's color is overwritten; the other team is left
        // unchanged.
        showLoadingDialog();
        if(isSetHostJerseyColor){
            session.getHostTeam().setColor(color);
        }else{
            session.getGuestTeam().setColor(color);
        }

        updateSession();
    }

    /**
     * The jerseyNumber argument is not placed in the field, so the dialog opens with an empty
     * input. Confirming parses the text and calls updateMemberNumber, and cancelling dismisses the
     * dialog and closes the keyboard.
     */
    public void showCodeDialog(final String userId, final long teamId, String jerseyNumber) {
        View mView = View.inflate(getActivity(), R.layout.item_edit_competition_code, null);
        final EditText editText = (EditText) mView.findViewById(R.id.item_edit_competition_code);
        editText.setHint("请输入球衣号码");
        // Two characters of numeric input limit entries to at most two digits, so the parsed
        // number falls between 0 and 99.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSelection(editText.getText().length());
        BabyDialogBuilder bb = new BabyDialogBuilder(getActivity());

        bb.setCanceledOnTouchOutside(true);
        bb.setTitle("更改球衣号码");
        bb.setView(mView);
        bb.setPositiveButton(R.string.accept,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editText.getText() != null) {
                            // StringUtils.toInt is given 0 as its fallback, so for example text
                            // that cannot be parsed is passed on as 0.
                            setJerseyNumber = StringUtils.toInt(editText.getText().toString(), 0);
                            updateMemberNumber(teamId, userId);


                        }
                    }
                }
        );

        bb.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeInputMethod();
                    }
                }
        );

        bb.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window use the soft keyboard for the
        // EditText.
        bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
    /**
     * The team is chosen by comparing teamId with the host team id; any other id goes to the guest
     * list. The first player whose user id matches gets the new number and a fresh modify time.
     * When no player matches, the session is still saved unchanged.
     */
    private void updateMemberNumber(long teamId,String userId) {
        showLoadingDialog();
        ArrayList<StateInfo.StatePlayerInfo> hostPlayers = session.getHostTeam().getPlayers();
        ArrayList<StateInfo.StatePlayerInfo> guestPlayers = session.getGuestTeam().getPlayers();
        StateInfo.StatePlayerInfo playerInfo;
        long modifyTime =  System.currentTimeMillis();
        int hostPlayersCount=hostPlayers.size();
        int guestPlayersCount=guestPlayers.size();

        // Example: teamId equal to the host id updates the host entry with userId, for instance
        // setting jersey 23 from the dialog input.
        if(teamId == session.getHostTeam().getId()){
            for (int i = 0; i < hostPlayersCount; i++) {
                playerInfo = hostPlayers.get(i);
                if (userId.equals(playerInfo.getUserId())) {
                    session.getHostTeam().getPlayers().get(i).setJerseyNumber(setJerseyNumber);
                    session.getHostTeam().getPlayers().get(i).setModifyTime(modifyTime);
                    break;
                }
            }
        } else {
            for (int i = 0; i < guestPlayersCount; i++) {
                playerInfo = guestPlayers.get(i);
                if (userId.equals(playerInfo.getUserId())) {
                    session.getGuestTeam().getPlayers().get(i).setJerseyNumber(setJerseyNumber);
                    session.getGuestTeam().getPlayers().get(i).setModifyTime(modifyTime);
                    break;
                }
            }
        }
        updateSession();
    }

    /**
     * 修改session后更新本地数据库和缓存
     */
    private void updateSession(){
        // The session is marked as changed offline before it is stored, so both the helper cache
        // and the local database row carry that flag. The adapter is refreshed afterwards, or
        // built when it does not exist yet.
        Logger.i("updateSession-----------------");
        session.setHasModifyedInOffline(true);
        StatisticsActionDataSourceHelper.getInstance().setGameSession(session);
        BLDBManager.getInstance(getActivity().getApplicationContext()).updateLocalSessionWithGameSession(session);
        dismissLoadingDialog();
        if(adapter != null) {
            adapter.setSessionInfo(session);
        } else {
            initStatePlayers();
        }
    }

    /**
     * 以队员位置交换的方式来进行换人操作
     */
    private void pushSwapPlayer() {
        // The indexes must be looked up before the removes and adds below, and that lookup reads
        // isSwapPlayerHost, so the caller must set the side flag and player fields first.
        showLoadingDialog();
        getPlayerPositionInArrayList();
        long modifyTime =  System.currentTimeMillis();
        if(isSwapPlayerHost){
            // With a real starter, the bench player takes the starter's spot and goes on court,
            // while the starter takes the bench spot and leaves the court. Both are marked as
            // appeared, and the two then exchange places in the list.
            if(hostStartingPlayer !=null && !StringUtils.isEmpty(hostStartingPlayer.getUserId())){
                int benchSpot = hostBenchPlayer.getSpot();
                hostBenchPlayer.setSpot(hostStartingPlayer.getSpot());
                hostBenchPlayer.setOnCourt(true);
                hostBenchPlayer.setAppeared(true);
                hostBenchPlayer.setModifyTime(modifyTime);

                hostStartingPlayer.setOnCourt(false);
                hostStartingPlayer.setAppeared(true);
                hostStartingPlayer.setModifyTime(modifyTime);
                hostStartingPlayer.setSpot(benchSpot);
                // Each remove is followed by an add at the same index, so the list size stays the
                // same. Example: [A,B,C,D] with starter A at 0 and bench D at 3 becomes [D,B,C,D]
                // and then [D,B,C,A].
                session.getHostTeam().getPlayers().remove(hostStartingPlayerPosition);
                session.getHostTeam().getPlayers().add(hostStartingPlayerPosition,hostBenchPlayer);

                // This second replacement drops the bench player's old copy at its original index,
                // which leaves each player in the list exactly once again.
                session.getHostTeam().getPlayers().remove(hostBenchPlayerPosition);
                session.getHostTeam().getPlayers().add(hostBenchPlayerPosition,hostStartingPlayer);

            }else{
                // With no starter, or a starter with an empty user id, the bench player simply
                // joins the court and the start lineup. Removing and re-adding the same object at
                // the same index keeps the list order.
                session.getHostTeam().getPlayers().remove(hostBenchPlayerPosition);
                // The new spot follows the court count. Example: 4 court players and a versus mode
                // of 5 give 4 + 5 + 1 = 10.
                hostBenchPlayer.setSpot(getHostCourtPlayers().size() + session.getVersusMode() +1);
                hostBenchPlayer.setOnCourt(true);
                hostBenchPlayer.setAppeared(true);
                hostBenchPlayer.setStartLineup(true);
                hostBenchPlayer.setModifyTime(modifyTime);

                session.getHostTeam().getPlayers().add(hostBenchPlayerPosition,hostBenchPlayer);
            }
        }else{
            // The guest branch mirrors the host branch on the guest list, using the guest fields
            // and indexes.
            if(guestStartingPlayer != null&& !StringUtils.isEmpty(guestStartingPlayer.getUserId())) {
                int benchSpot = guestBenchPlayer.getSpot();
                guestBenchPlayer.setSpot(guestStartingPlayer.getSpot());
                guestBenchPlayer.setOnCourt(true);
                guestBenchPlayer.setAppeared(true);
                guestBenchPlayer.setModifyTime(modifyTime);

                guestStartingPlayer.setOnCourt(false);
                guestStartingPlayer.setAppeared(true);
                guestStartingPlayer.setModifyTime(modifyTime);
                guestStartingPlayer.setSpot(benchSpot);

                session.getGuestTeam().getPlayers().remove(guestStartingPlayerPosition);
                session.getGuestTeam().getPlayers().add(guestStartingPlayerPosition,guestBenchPlayer);
                session.getGuestTeam().getPlayers().remove(guestBenchPlayerPosition);
                session.getGuestTeam().getPlayers().add(guestBenchPlayerPosition,guestStartingPlayer);
            }else{
                session.getGuestTeam().getPlayers().remove(guestBenchPlayerPosition);
                guestBenchPlayer.setSpot(getGustCourtPlayers().size() + session.getVersusMode() +1);
                guestBenchPlayer.setOnCourt(true);
                guestBenchPlayer.setAppeared(true);
                guestBenchPlayer.setStartLineup(true);
                guestBenchPlayer.setModifyTime(modifyTime);

                session.getGuestTeam().getPlayers().add(guestBenchPlayerPosition,guestBenchPlayer);
            }
        }


        updateSession();
    }
    /**
     * 以交换两名队员spot的方式来进行换人操作
     */
    private void pushSwapPlayerSpot() {
        showLoadingDialog();
        getPlayerPositionInArrayList();
        int benchPlayerSpot ;
        int startingPlayerSpot;
        long modifyTime =  System.currentTimeMillis();
        Logger.i(TAG,"modifyTime : "+modifyTime);
        if(isSwapPlayerHost){
            Logger.i(TAG,"hostBenchPlayer : "+hostBenchPlayer.toString());
            Logger.i(TAG,"hostStartingPlayer : "+hostStartingPlayer.toString());
            Logger.i(TAG,"hostStartingPlayerPosition : "+hostStartingPlayerPosition);
            Logger.i(TAG,"hostBenchPlayerPosition : "+hostBenchPlayerPosition);
            // Only the two spot values are exchanged here; the on-court, appeared and start-lineup
            // flags keep their values.
            benchPlayerSpot = hostBenchPlayer.getSpot();
            startingPlayerSpot = hostStartingPlayer.getSpot();
            hostStartingPlayer.setSpot(benchPlayerSpot);
            hostBenchPlayer.setSpot(startingPlayerSpot);
            hostStartingPlayer.setModifyTime(modifyTime);
            hostBenchPlayer.setModifyTime(modifyTime);

            Logger.i(TAG,"hostBenchPlayer 2 : "+hostBenchPlayer.toString());
            Logger.i(TAG,"hostStartingPlayer 2 : "+hostStartingPlayer.toString());


            // This uses the same remove-then-add pattern as pushSwapPlayer, so the two players
            // also exchange places in the list.
            session.getHostTeam().getPlayers().remove(hostStartingPlayerPosition);
            session.getHostTeam().getPlayers().add(hostStartingPlayerPosition,hostBenchPlayer);

            session.getHostTeam().getPlayers().remove(hostBenchPlayerPosition);
            session.getHostTeam().getPlayers().add(hostBenchPlayerPosition,hostStartingPlayer);

            Logger.i(TAG,"session.getHostTeam().getPlayers() : "+session.getHostTeam().getPlayers().toString());
        }else{
            benchPlayerSpot = guestBenchPlayer.getSpot();
            startingPlayerSpot = guestStartingPlayer.getSpot();
            guestStartingPlayer.setSpot(benchPlayerSpot);
            guestBenchPlayer.setSpot(startingPlayerSpot);
            guestStartingPlayer.setModifyTime(modifyTime);
            guestBenchPlayer.setModifyTime(modifyTime);

            session.getGuestTeam().getPlayers().remove(guestStartingPlayerPosition);
            session.getGuestTeam().getPlayers().add(guestStartingPlayerPosition,guestBenchPlayer);
            session.getGuestTeam().getPlayers().remove(guestBenchPlayerPosition);
            session.getGuestTeam().getPlayers().add(guestBenchPlayerPosition,guestStartingPlayer);

        }

        updateSession();
    }
    /**
     * 进行人员更换操作，需要获取交换的球员在ArrayList中的位置
     * 才能交换整个ArrayList的顺序
     */
    private void getPlayerPositionInArrayList() {
        // All four indexes are reset first so that results from an earlier swap on the other side
        // cannot leak in. Only the list named by isSwapPlayerHost is scanned, and when user ids
        // repeat the last match wins.
        guestBenchPlayerPosition = -1;
        guestStartingPlayerPosition = -1;
        hostBenchPlayerPosition = -1;
        hostStartingPlayerPosition = -1;
        ArrayList<StateInfo.StatePlayerInfo> hostPlayers = session.getHostTeam().getPlayers();
        ArrayList<StateInfo.StatePlayerInfo> guestPlayers = session.getGuestTeam().getPlayers();
        int hostPlayersCount=hostPlayers.size();
        int guestPlayersCount=guestPlayers.size();
        StateInfo.StatePlayerInfo playerInfo;
        if(isSwapPlayerHost){
            for (int i = 0; i < hostPlayersCount; i++) {
                playerInfo = hostPlayers.get(i);

                // The starting player may be null here, and that check keeps the scan from
                // failing. The bench player has no such guard and must be set.
                if (hostStartingPlayer != null && hostStartingPlayer.getUserId().equals(playerInfo.getUserId())) {
                    hostStartingPlayerPosition = i;
                }
                if (hostBenchPlayer.getUserId().equals(playerInfo.getUserId())) {
                    hostBenchPlayerPosition = i;
                }

            }
        }else{
            for (int i = 0; i < guestPlayersCount; i++) {
                playerInfo = guestPlayers.get(i);

                if (guestStartingPlayer !=null && guestStartingPlayer.getUserId().equals(playerInfo.getUserId())) {
                    guestStartingPlayerPosition = i;

                }
                if (guestBenchPlayer.getUserId().equals(playerInfo.getUserId())) {
                    guestBenchPlayerPosition = i;

                }
            }
        }

        // The session is saved and the adapter refreshed before the caller applies the swap; the
        // caller then saves again through its own updateSession.
        updateSession();
    }
    /**
     * Only re-reads the cached session; it does not build the grid or dismiss the loading dialog.
     */
    private void getSession(){
        session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
    }
    @Override
    public void onClick(View v) {
        // Clicks that Util.isFastDoubleClick flags are dropped before the id is checked.
        if (Util.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.tips_layout:
                tips_layout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

}
