/*
 * Lets a user arrange the host and guest lineups of one game on a five-column grid. The user can
 * change jersey numbers through a dialog, drag players to swap court status or spots, set team
 * colors and sync the bench order. Each action shows a loading dialog and calls the base class
 * getData with a method name and a list of JSON members. The reply arrives on DataHandler, which
 * routes it by that name to a processingData method. The shared state is the session object,
 * cached under "data_state_session", loaded from that cache or fetched with "statsAuth", and
 * fetched again after successful swap, jersey and bench-sync replies. Click and drag callbacks
 * store the affected players in fields that the request builders and reply processors read, so
 * those fields must stay set until the reply is handled.
 */
package com.norbelia.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StateInfoAuth;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.BabyDialogBuilder;
import com.norbelia.android.widget.recyclerview.MyGridLayoutManager;
import com.norbelia.android.widget.recyclerview.StatePlayerSetAdapter;
import com.norbelia.android.widget.recyclerview.helper.ItemDragHelperCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Relies on BaseFragment for TAG, mApplication, the loading dialog, toast and getData; it
 * implements OnClickListener only for the tips overlay.
 */
public class TeamPlayerSetRecycleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until a session is available and initStatePlayers runs, so the public getters and
     * setColorChanged depend on that having happened.
     */
    private StatePlayerSetAdapter adapter;
    /**
     * Identifies the game in every request and decides whether the cached session can be reused in
     * initData.
     */
    private long gameId;
    private boolean needInitialLineup;
    private RecyclerView mRecy;
    private View rootView;
    private RelativeLayout tips_layout;
    /**
     * The four player fields are written by the adapter's click and drag callbacks and read by
     * pushSwapPlayer, pushSwapPlayerSpot and the swap processors, which compare user ids against
     * session players; the swap, jersey and bench-sync processors reset them to null after each
     * reply.
     */
    private StateInfo.StatePlayerInfo hostStartingPlayer;
    private StateInfo.StatePlayerInfo hostBenchPlayer;
    private StateInfo.StatePlayerInfo guestStartingPlayer;
    private StateInfo.StatePlayerInfo guestBenchPlayer;
    /**
     * Chooses which team's pair of player fields and team id the swap requests and swap processors
     * use; set by every drag callback just before the request is built.
     */
    private boolean isSwapPlayerHost = true;
    private boolean isEditPlayerHost = true;
    private int editPosition = 0;
    /**
     * Holds the number parsed from the jersey dialog between the button click and
     * updateMemberNumber, which reads it into the request.
     */
    private int setJerseyNumber = 0;
    /**
     * Last parsed "statsAuth" reply; its code decides between an error toast and replacing the
     * session.
     */
    private StateInfoAuth info;
    /**
     * Current game session shared by the adapter, request builders and processors; it is replaced
     * on each successful "statsAuth" reply and edited in place after successful swaps before being
     * written back to the cache.
     */
    private StateInfo.State session;
    /**
     * Passed to every getData call so replies come back through handleMessage.
     */
    private final DataHandler myHandler = new DataHandler(this);
    /**
     * Static with a WeakReference so a pending message does not keep the fragment reachable;
     * replies that arrive after the fragment is collected are dropped.
     */
    private static class DataHandler extends Handler {

        private final WeakReference<TeamPlayerSetRecycleFragment> mFragment;
        public DataHandler(TeamPlayerSetRecycleFragment fragment) {
            mFragment = new WeakReference<TeamPlayerSetRecycleFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final TeamPlayerSetRecycleFragment fragment = mFragment.get();
            if (fragment != null) {
                // Only what == 1 is handled; the strings compared below are the same method names
                // this fragment passes to getData, and any other name is ignored.
                switch (msg.what) {
                    case 1:
                        String dataType = fragment.getMethod();

                        if (dataType.equals("statsAuth")) {
                            fragment.processingDataTeam(fragment.getResultStr());
                        } else if (dataType.equals("setTeamColor")) {
                            fragment.processingDataColor(fragment.getResultStr());
                        } else if (dataType.equals("swapPlayer")) {
                            fragment.processingDataSwapPlayer(fragment.getResultStr());
                        } else if (dataType.equals("swapSpot")) {
                            fragment.processingDataSwapPlayerSpot(fragment.getResultStr());
                        } else if (dataType.equals("updatePlayerNumber")) {
                            fragment.processingDataJersey(fragment.getResultStr());
                        } else if (dataType.equals("syncBenchPlayersSpot")) {
                            fragment.processingDataPlayerSortAndDown(fragment.getResultStr());
                        }

                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values from the arguments Bundle so they survive the fragment being
        // recreated, keeping the current field values as defaults when a key is absent.
        Bundle args = getArguments();
        if (args != null) {
            gameId = args.getLong("gameId", gameId);
            needInitialLineup = args.getBoolean("needInitialLineup", needInitialLineup);
        }
    }

    /**
     * Sets the fields directly and also stores them in the arguments, which onCreate reads back
     * after recreation.
     */
    public static TeamPlayerSetRecycleFragment newInstance(boolean needInitialLineup,long id) {
        TeamPlayerSetRecycleFragment fragment = new TeamPlayerSetRecycleFragment();
        fragment.gameId = id;
        fragment.needInitialLineup = needInitialLineup;
        Bundle args = new Bundle();
        args.putLong("gameId", id);
        args.putBoolean("needInitialLineup", needInitialLineup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tips overlay gets this fragment as click listener so tapping it hides it through
        // onClick.
        rootView = inflater.inflate(R.layout.fragment_state_players_set_recycle, container, false);
        mRecy = (RecyclerView) rootView.findViewById(R.id.recy);
        tips_layout = (RelativeLayout) rootView.findViewById(R.id.tips_layout);
        tips_layout.setOnClickListener(this);
        return rootView;
    }

    /** 获取主队上场队员信息 */
    public ArrayList<StateInfo.StatePlayerInfo> getHostCourtPlayers()
    {
        // Each of these four getters returns null until the adapter exists, meaning before any
        // session has been loaded.
        return adapter == null ? null : adapter.getHostCourtPlayers() ;
    }

    /** 获取客队上场队员信息 */
    public ArrayList<StateInfo.StatePlayerInfo> getGustCourtPlayers()
    {
        return adapter == null ? null : adapter.getGuestCourtPlayers();
    }

    /** 获取主队替补队员信息 */
    public ArrayList<StateInfo.StatePlayerInfo> getHostSubstitutePlayers()
    {
        return adapter == null ? null : adapter.getHostSubstitutePlayers() ;
    }

    /** 获取客队替补队员信息 */
    public ArrayList<StateInfo.StatePlayerInfo> getGuestSubstitutePlayers()
    {
        return adapter == null ? null : adapter.getGuestSubstitutePlayers() ;
    }

    public StateInfo.State getSessionInfo()
    {
        return session;
    }

    /**
     * Sends the bench order for one team; session must already be loaded, and playerStr is
     * inserted unquoted as the "players" value, so it must already be valid JSON text.
     */
    public void setPlayerSortAndDown(String playerStr,boolean isCommandHost)
    {
        showLoadingDialog();

        // Defaults to the host team and switches to the guest team when isCommandHost is false.
        long teamId = session.getHostTeam().getId();
        if(!isCommandHost)
        {
            teamId = session.getGuestTeam().getId();
        }

        // Example: playerStr "[]", teamId 5 and gameId 9 give "players":[],"teamId":5,"gameId":9;
        // the reply is handled by processingDataPlayerSortAndDown.
        String params = "\"players\":" + playerStr + ",\"teamId\":"+teamId+",\"gameId\":"+gameId;
        getData(myHandler, "syncBenchPlayersSpot", DataParamsUtil.params(getActivity(), params));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // TAG is set before initData so every log line from the load path carries this class name.
        TAG = TeamPlayerSetRecycleFragment.class.getSimpleName();
        // Runs after the views exist because initStatePlayers needs mRecy.
        initData();
    }

    /** 展示提示 */
    public void showTips()
    {
        if(tips_layout != null)
        {
            tips_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏提示
     * @return true：隐藏成功；   false：隐藏失败
     */
    public boolean hideTips()
    {
        if(tips_layout != null && tips_layout.getVisibility() == View.VISIBLE)
        {
            tips_layout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void initData()
    {
        // A cached session is reused only when its game id matches gameId; otherwise, or when
        // nothing is cached, the session is fetched and processingDataTeam builds the adapter.
        String sessionJson = Util.getBallData(getActivity(), "data_state_session");
         if(!StringUtils.isEmpty(sessionJson))
        {
            Gson gson = new Gson();
            // Gson yields null for an input that holds only whitespace, so the next line assumes
            // the cached text is a real JSON object.
            session = gson.fromJson(sessionJson, StateInfo.State.class);
            if(session.getGameId() == gameId)
            {
                initStatePlayers();
            }
            else
            {
                showLoadingDialog();
                getSession();
            }
        }
        else
        {
            showLoadingDialog();
            getSession();
        }
    }

    private void initStatePlayers() {
        // Builds the grid, attaches drag support and creates the adapter from the current session,
        // so session must be non-null here.
        MyGridLayoutManager manager = new MyGridLayoutManager(getActivity(), 5);
        mRecy.setLayoutManager(manager);
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        // The same ItemTouchHelper is attached to the list and handed to the adapter, which lets
        // the adapter start drags on its items.
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecy);
        adapter = new StatePlayerSetAdapter(getActivity(), mApplication, helper, session);
        // The lookup reads the adapter field when the grid lays out, which is after the adapter
        // was assigned above.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 1, 3, 5 and 7 take one of the five columns, so five such cells fit on
                // a row; every other type takes all five columns and fills a whole row.
                int itemViewType = adapter.getItemViewType(position);
                if (itemViewType == 1) {
                    return 1;
                }
                if (itemViewType ==  3) {
                    return 1;
                }
                if (itemViewType ==  5) {
                    return 1;
                }
                if (itemViewType ==  7) {
                    return 1;
                }
                return 5;
            }
        });
        mRecy.setAdapter(adapter);
        // All four click callbacks store the clicked player for the team it belongs to and open
        // the jersey dialog with that team's id and the player's user id.
        adapter.setOnPlayerItemClickListener(new StatePlayerSetAdapter.OnPlayerItemClickListener() {
            @Override
            public void onHostStartItemClick(View v, StateInfo.StatePlayerInfo player) {
                Logger.d(TAG,"主队 更换球衣："+player.getJerseyNumber()+"号");
                isEditPlayerHost = true;
                hostStartingPlayer = player;
                showCodeDialog(player.getUserId(),session.getHostTeam().getId(),""+player.getJerseyNumber());
            }

            @Override
            public void onHostCourtItemClick(View v, StateInfo.StatePlayerInfo player) {
                Logger.d(TAG,"主队 更换球衣："+player.getJerseyNumber()+"号");
                isEditPlayerHost = true;
                hostStartingPlayer = player;
                showCodeDialog(player.getUserId(),session.getHostTeam().getId(),""+player.getJerseyNumber());
            }

            @Override
            public void onGuestStartItemClick(View v, StateInfo.StatePlayerInfo player) {
                Logger.d(TAG,"客队 更换球衣："+player.getJerseyNumber()+"号");
                isEditPlayerHost = false;
                guestStartingPlayer = player;
                showCodeDialog(player.getUserId(),session.getGuestTeam().getId(),""+player.getJerseyNumber());
            }

            @Override
            public void onGuestCourtItemClick(View v, StateInfo.StatePlayerInfo player) {
                Logger.d(TAG,"客队 更换球衣："+player.getJerseyNumber()+"号");
                isEditPlayerHost = false;
                guestStartingPlayer = player;
                showCodeDialog(player.getUserId(),session.getGuestTeam().getId(),""+player.getJerseyNumber());
            }
        });
        // Plain drags send "swapPlayer", which changes who is on court; the DragSwap variants send
        // "swapSpot", which exchanges positions. Each stores the pair and the team flag before
        // calling the push method that reads them.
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
     * Position indexes the adapter's color list: 0 to 7 map to the hex strings below, and any
     * other value keeps the default, which equals the color for position 0.
     */
    public void setColorChanged(int position,boolean isSetHostJerseyColor) {
        // The adapter is told of the choice before the request goes out; processingDataColor later
        // reports success or failure back to it.
        adapter.setColorChanged(position);

        String color = "#df4242";

        switch (position)
        {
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
        }

        showLoadingDialog();
        // Example: position 4 for the host gives "isHost":true,"color":"#179de1","gameId":G, where
        // G is the current game id.
        String params = "\"isHost\":"+isSetHostJerseyColor+",\"color\":\""+color+"\",\"gameId\":"+gameId;
        getData(myHandler, "setTeamColor", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Opens the jersey number editor and sends the change on confirm; the jerseyNumber argument is
     * only passed in and is not placed in the field.
     */
    public void showCodeDialog(String userId,long teamId,String jerseyNumber) {
        View dialogView = View.inflate(getActivity(), R.layout.item_edit_competition_code, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.item_edit_competition_code);
        editText.setHint("请输入球衣号码");
        // The length filter plus number input type restrict entry to at most two digits, which
        // keeps jersey numbers within 0 to 99.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Puts the cursor at the end of the field; for empty text this is position 0.
        editText.setSelection(editText.getText().length());
        BabyDialogBuilder bb = new BabyDialogBuilder(getActivity());
        bb.setCanceledOnTouchOutside(true);
        bb.setTitle("更改球衣号码");
        bb.setView(dialogView);
        bb.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener captures userId and teamId, which are effectively final, and stores
                // the parsed number in setJerseyNumber, passing 0 as the fallback for text that
                // does not parse.
                if (editText.getText() != null) {
                    setJerseyNumber = StringUtils.toInt(editText.getText().toString(),0);
                    updateMemberNumber(teamId,userId);
                }
            }
        });
        bb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeInputMethod();
            }
        });
        bb.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM on the dialog window lets the soft keyboard work with the
        // text field inside the dialog.
        bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void updateMemberNumber(long teamId,String userId) {
        showLoadingDialog();
        // Example: game 12, team 3, jersey 7 and user "u1" give
        // "gameId":12,"teamId":3,"jerseyNumber":7,"targetUserId":"u1"; the reply goes to
        // processingDataJersey.
        String params = "\"gameId\":" + gameId + ",\"teamId\":"+teamId+",\"jerseyNumber\":"+setJerseyNumber+
                                    ",\"targetUserId\":\""+userId+"\"";
        getData(myHandler, "updatePlayerNumber", DataParamsUtil.params(getActivity(), params));
    }

    private void pushSwapPlayer()
    {
        showLoadingDialog();

        // The default request marks an initial lineup move into an empty slot, sending the slot's
        // spot with an empty startingPlayer instead of a user id.
        String params = "\"isInitalLineup\":"+true+",\"gameId\":"+gameId;

        if(isSwapPlayerHost)
        {
            // Example: an empty host slot at spot 3 and bench player "u7" give
            // "isInitalLineup":true,"gameId":G,"teamId":T,"startingPlayer":"","benchSpot":3,"benchPlayer":"u7".
            String startPlayer = ",\"startingPlayer\":\"\",\"benchSpot\":" + hostStartingPlayer.getSpot();

            // When the target slot already holds a player with a user id, the request switches to
            // isInitalLineup false and names that player, so no benchSpot is sent.
            if(hostStartingPlayer != null && !StringUtils.isEmpty(hostStartingPlayer.getUserId()))
            {
                params = "\"isInitalLineup\":"+false+",\"gameId\":"+gameId;
                startPlayer = ",\"startingPlayer\":\"" + hostStartingPlayer.getUserId() + "\"" ;
            }
            params = params + ",\"teamId\":"+session.getHostTeam().getId() +
                    startPlayer+",\"benchPlayer\":\"" + hostBenchPlayer.getUserId() + "\"";
        }
        else
        {
            // The guest branch builds the same members from the guest fields and the guest team
            // id.
            String startPlayer = ",\"startingPlayer\":\"\",\"benchSpot\":" + guestStartingPlayer.getSpot();

            if(guestStartingPlayer != null && !StringUtils.isEmpty(guestStartingPlayer.getUserId()))
            {
                params = "\"isInitalLineup\":"+false+",\"gameId\":"+gameId;
                startPlayer = ",\"startingPlayer\":\"" + guestStartingPlayer.getUserId() + "\"" ;
            }
            params = params + ",\"teamId\":"+session.getGuestTeam().getId() +
                    startPlayer+",\"benchPlayer\":\"" + guestBenchPlayer.getUserId() + "\"";
        }

        getData(myHandler, "swapPlayer", DataParamsUtil.params(getActivity(), params));
    }

    private void pushSwapPlayerSpot()
    {
        showLoadingDialog();

        // Both players are identified by user id, with the stored starting player as source and
        // the bench player as target; the reply goes to processingDataSwapPlayerSpot.
        String params = "\"gameId\":"+gameId;

        if(isSwapPlayerHost)
        {
            String startPlayer = ",\"sourceUserId\":\""+hostStartingPlayer.getUserId()+"\"";
            params = params + ",\"teamId\":"+session.getHostTeam().getId() +
                    startPlayer+",\"targetUserId\":\"" + hostBenchPlayer.getUserId() + "\"";
        }
        else
        {
            String startPlayer = ",\"sourceUserId\":\""+guestStartingPlayer.getUserId()+"\"";
            params = params + ",\"teamId\":"+session.getGuestTeam().getId() +
                    startPlayer+",\"targetUserId\":\"" + guestBenchPlayer.getUserId() + "\"";
        }
        getData(myHandler, "swapSpot", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * Fetches the full session for gameId; the reply is handled by processingDataTeam.
     */
    private void getSession() {
        String params = "\"gameId\":" + gameId;
        getData(myHandler, "statsAuth", DataParamsUtil.params(getActivity(), params));
    }

    private void processingDataTeam(String response) {
        Logger.d(TAG, "team:" + response);
        // An empty reply triggers another fetch straight away, with no limit on how often this
        // repeats.
        if (StringUtils.isEmpty(response)) {
            showLoadingDialog();
            getSession();
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(response, StateInfoAuth.class);
            // A positive code means the request failed: the memo is shown and the loading dialog
            // is closed after 260 ms, while the old session stays in place.
            if (info.getCode() > 0) {
                toast(info.getMemo());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                }, 260);
            } else {
                // On success the new session is cached under the same key initData reads, so a
                // later open of the same game skips the fetch.
                session = info.getValue().getSession();
                Gson gson2 = new Gson();
                String sessionStr = gson2.toJson(session, StateInfo.State.class);
                Util.setBallData(getActivity(), "data_state_session",sessionStr);

                // The first successful fetch builds the grid; later fetches only hand the new
                // session to the existing adapter.
                if (adapter != null ) {
                    adapter.setSessionInfo(session);
                } else {
                    initStatePlayers();
                }

                // The dismiss is posted with a 200 ms delay through a Handler bound to the thread
                // running this method.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                }, 200);
            }
        }
    }

    private void processingDataColor(String response)
    {
        Logger.d(TAG, "color:" + response);

        Gson gson = new Gson();
        Type messageType = new TypeToken<PostMessage>() {}.getType();
        PostMessage message = gson.fromJson(response, messageType);

        // A positive code means the server rejected the color and the adapter is told so;
        // otherwise the adapter is told the choice went through. The session is not fetched again
        // in either case.
        if (message.getCode() > 0) {
            toast(message.getMemo());
            adapter.setColorChangedFail();
        } else {
            adapter.setColorPreChanged();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        }, 200);
    }

    private void processingDataSwapPlayer(String response)
    {
        Logger.d(TAG, "swap:" + response);

        Gson gson = new Gson();
        Type messageType = new TypeToken<PostMessage>() {}.getType();
        PostMessage message = gson.fromJson(response, messageType);

        // On failure the session is fetched again so the grid matches the server after the drag.
        if (message.getCode() > 0) {
            Logger.d(TAG,"换人失败，重新获取数据");
            toast(message.getMemo());

            showLoadingDialog();
            getSession();
        } else {
            Logger.d(TAG,"更新换人数据");
            // The session player whose user id matches the stored starting player is set on court
            // and the one matching the stored bench player is set off court, for the team chosen
            // by isSwapPlayerHost.
            if(isSwapPlayerHost)
            {
                int hostPlayersCount = session.getHostTeam().getPlayers().size();
                for(int i = 0 ; i < hostPlayersCount ; i ++)
                {
                    if(hostStartingPlayer != null && session.getHostTeam().getPlayers().get(i).getUserId().equals(hostStartingPlayer.getUserId()))
                    {
                        session.getHostTeam().getPlayers().get(i).setOnCourt(true);
                    }
                    if(session.getHostTeam().getPlayers().get(i).getUserId().equals(hostBenchPlayer.getUserId()))
                    {
                        session.getHostTeam().getPlayers().get(i).setOnCourt(false);
                    }
                }
            }
            else
            {
                int guestPlayersCount = session.getGuestTeam().getPlayers().size();
                for(int i = 0 ; i < guestPlayersCount ; i ++)
                {
                    if(guestStartingPlayer != null && session.getGuestTeam().getPlayers().get(i).getUserId().equals(guestStartingPlayer.getUserId()))
                    {
                        session.getGuestTeam().getPlayers().get(i).setOnCourt(true);
                    }
                    if(session.getGuestTeam().getPlayers().get(i).getUserId().equals(guestBenchPlayer.getUserId()))
                    {
                        session.getGuestTeam().getPlayers().get(i).setOnCourt(false);
                    }
                }
            }

            // The edited session is cached before the fresh fetch, so the cache reflects the swap
            // even if that fetch fails.
            Gson gson2 = new Gson();
            String sessionStr = gson2.toJson(session, StateInfo.State.class);
            Util.setBallData(getActivity(), "data_state_session",sessionStr);

            showLoadingDialog();
            getSession();
        }

        // The stored pair is cleared on success and on failure, so the next click or drag must
        // store new players before any request reads them.
        hostStartingPlayer = null;
        hostBenchPlayer = null;
        guestStartingPlayer = null;
        guestBenchPlayer = null;
    }

    private void processingDataSwapPlayerSpot(String response)
    {
        Logger.d(TAG, "swap:" + response);

        Gson gson = new Gson();
        Type messageType = new TypeToken<PostMessage>() {}.getType();
        PostMessage message = gson.fromJson(response, messageType);

        if (message.getCode() > 0) {
            Logger.d(TAG,"换人失败，重新获取数据");
            toast(message.getMemo());

            showLoadingDialog();
            getSession();
        } else {
            Logger.d(TAG,"更新换人数据");
            // The matched starting player gets the stored bench player's spot and the matched
            // bench player gets the stored starting player's spot, as read when its turn in the
            // loop comes.
            if(isSwapPlayerHost)
            {
                int hostPlayersCount = session.getHostTeam().getPlayers().size();
                for(int i = 0 ; i < hostPlayersCount ; i ++)
                {
                    if(hostStartingPlayer != null && session.getHostTeam().getPlayers().get(i).getUserId().equals(hostStartingPlayer.getUserId()))
                    {
                        session.getHostTeam().getPlayers().get(i).setSpot(hostBenchPlayer.getSpot());
                    }
                    if(session.getHostTeam().getPlayers().get(i).getUserId().equals(hostBenchPlayer.getUserId()))
                    {
                        session.getHostTeam().getPlayers().get(i).setSpot(hostStartingPlayer.getSpot());
                    }
                }
            }
            else
            {
                int guestPlayersCount = session.getGuestTeam().getPlayers().size();
                for(int i = 0 ; i < guestPlayersCount ; i ++)
                {
                    if(guestStartingPlayer != null && session.getGuestTeam().getPlayers().get(i).getUserId().equals(guestStartingPlayer.getUserId()))
                    {
                        session.getGuestTeam().getPlayers().get(i).setSpot(guestBenchPlayer.getSpot());
                    }
                    if(session.getGuestTeam().getPlayers().get(i).getUserId().equals(guestBenchPlayer.getUserId()))
                    {
                        session.getGuestTeam().getPlayers().get(i).setSpot(guestStartingPlayer.getSpot());
                    }
                }
            }

            // As with player swaps, the edited session is cached and then fetched again from the
            // server.
            Gson gson2 = new Gson();
            String sessionStr = gson2.toJson(session, StateInfo.State.class);
            Util.setBallData(getActivity(), "data_state_session",sessionStr);

            showLoadingDialog();
            getSession();
        }

        hostStartingPlayer = null;
        hostBenchPlayer = null;
        guestStartingPlayer = null;
        guestBenchPlayer = null;
    }

    private void processingDataJersey(String response)
    {
        Logger.d(TAG, "jersey:" + response);
        Gson gson = new Gson();
        Type messageType = new TypeToken<PostMessage>() {}.getType();
        PostMessage message = gson.fromJson(response, messageType);

        // On failure the session is not fetched again and only the loading dialog and the memo are
        // shown; on success the fetch brings back the new jersey number.
        if (message.getCode() > 0) {
            Logger.d(TAG,"更换球衣号码失败，不重新获取数据");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            }, 200);
            toast(message.getMemo());
        } else {
            Logger.d(TAG,"更新球衣号码数据");

            showLoadingDialog();
            getSession();
        }

        // Resets the stored players after the reply; the jersey click callbacks write the
        // starting-player fields, so they are cleared here too.
        hostStartingPlayer = null;
        hostBenchPlayer = null;
        guestStartingPlayer = null;
        guestBenchPlayer = null;
    }

    // 替补球员同步
    private void processingDataPlayerSortAndDown(String response)
    {
        Logger.d(TAG, "sort and down : " + response);
        Gson gson = new Gson();
        Type messageType = new TypeToken<PostMessage>() {}.getType();
        PostMessage message = gson.fromJson(response, messageType);

        // Works like the jersey reply: a failure shows the memo without fetching, and a success
        // fetches the session to show the new bench order.
        if (message.getCode() > 0) {
            Logger.d(TAG,"排序失败");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            }, 200);
            toast(message.getMemo());
        } else {
            Logger.d(TAG,"更新数据");

            showLoadingDialog();
            getSession();
        }

        hostStartingPlayer = null;
        hostBenchPlayer = null;
        guestStartingPlayer = null;
        guestBenchPlayer = null;
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick reports as too quick are ignored; the only view handled
        // is the tips overlay, which is hidden.
        if(!Util.isFastDoubleClick())
        {
            switch (v.getId()) {
                case R.id.tips_layout:
                    tips_layout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
}
