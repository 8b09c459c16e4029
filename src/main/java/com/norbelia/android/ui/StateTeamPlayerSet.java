/*
 * Shows both teams' rosters for the current game in one grid and lets the user edit them in place:
 * change jersey colors, sort or bench players, add temporary players, edit a player's name, number
 * or position, and drag players between court and bench. The game state comes from the
 * StatisticsActionDataSourceHelper singleton and is held in the session field.
 * StatePlayerSetAdapter renders it and reports clicks and drags, while broadcast intents received
 * only between onResume and onPause trigger the team-wide commands. Every change mutates session
 * and then goes through updateSession, which saves the session to the helper and the local
 * database and pushes it back into the adapter. Leaving needs at least one court player on each
 * side, and the two court lists are returned as the activity result.
 */
package com.norbelia.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.Constants;
import com.norbelia.android.R;
import com.norbelia.android.data.BLDBManager;
import com.norbelia.android.data.StatisticsActionDataSourceHelper;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StateInfo.StatePlayerInfo;
import com.norbelia.android.domain.StateInfoAuth;
import com.norbelia.android.domain.StatePlayerSetInfo;
import com.norbelia.android.fragments.StatePlayerColorDialogFragment;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.BabyDialogBuilder;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;
import com.norbelia.android.widget.recyclerview.MyGridLayoutManager;
import com.norbelia.android.widget.recyclerview.StatePlayerSetAdapter;
import com.norbelia.android.widget.recyclerview.helper.ItemDragHelperCallback;

import java.util.ArrayList;

/**
 * Flag fields such as isCommandHost, isSwapPlayerHost and isEditPlayerHost are written by a
 * listener just before the method that reads them, so each command works on the team last chosen.
 */
public class StateTeamPlayerSet extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Used both as the log tag and as the key this activity is registered under in BaseService.
	 */
	private static final String TAG = StateTeamPlayerSet.class.getSimpleName();

	/**
	 * The grid holding every roster section; its layout manager and drag helper are attached in
	 * initStatePlayers.
	 */
	private RecyclerView mRecy;
	
	/**
	 * Stays null until initStatePlayers runs. The four roster getters return null until then, and
	 * updateSession and setPlayerSortAndDown check it to choose between refreshing the adapter and
	 * building the grid.
	 */
	private StatePlayerSetAdapter adapter;
	
	/**
	 * Palette index from the color broadcasts; setColorChanged maps 0 to 7 to a color, and any
	 * other value keeps the first entry's color.
	 */
	private int colorPosition = 0;
	/**
	 * Passed only to the color dialog, alongside colorPosition.
	 */
	private int colorPositionOther = 0;
	
	/**
	 * Player references set by the click and drag listeners. Click handlers store the edited
	 * player in the Starting field of its team. Drag handlers store the first dragged player there
	 * and the second in the Bench field. pushSwapPlayer and pushSwapPlayerSpot then read them.
	 */
	private StateInfo.StatePlayerInfo hostStartingPlayer;
	private StateInfo.StatePlayerInfo hostBenchPlayer;
	private StateInfo.StatePlayerInfo guestStartingPlayer;
	private StateInfo.StatePlayerInfo guestBenchPlayer;
	
	/**
	 * Filled from the adapter only in onBackPressed, right before they are checked and put into
	 * the result intent.
	 */
	private ArrayList<StatePlayerInfo> hostCourtPlayers;
	private ArrayList<StatePlayerInfo> guestCourtPlayers;
	
	private boolean needInitialLineup = false;// 标示是否需要设置双方上场队员
	private int mode;

	/**
	 * Team selector for sort, bench-all and add commands: true means the host team. It is taken
	 * from the broadcast's isHost extra, defaulting to true.
	 */
	private boolean isCommandHost;
	/**
	 * Set by the color-set broadcast and read by the no-argument setColorChanged. A plain color
	 * broadcast leaves it as it was, true before any color-set broadcast.
	 */
	private boolean isSetHostJerseyColor = true;
	/**
	 * Last value returned by judgeSortType, kept only for logging.
	 */
	private int sortType = SORT_TYPE_NONE;
	/**
	 * Team chosen by the last drag callback; getPlayerPositionInArrayList and both swap methods
	 * branch on it.
	 */
	private boolean isSwapPlayerHost = true;
	/**
	 * Team of the last clicked player; editPlayerDialog uses it to pick which stored player
	 * prefills the position field.
	 */
	private boolean isEditPlayerHost = true;
	private int editPosition = 0;
	/**
	 * Staged values that updateMemberNumber writes into the matching player; the dialogs must set
	 * them before calling it, since all three are written each time.
	 */
	private int setJerseyNumber = 0;
	private String setPosition = null;
	private String setName = null;
	
	/**
	 * Indexes of the swapped players in the session team list, reset to -1 and recomputed by
	 * getPlayerPositionInArrayList before each swap.
	 */
	private int hostStartingPlayerPosition = -1;
	private int hostBenchPlayerPosition = -1;
	private int guestStartingPlayerPosition = -1;
	private int guestBenchPlayerPosition = -1;
	
	/**
	 * The color dialog currently shown, if any; showColorSetDialog closes it before opening a new
	 * one, so at most one is open.
	 */
	private StatePlayerColorDialogFragment colorDialogFragment;
	
	/**
	 * Order states reported by judgeSortType for the first bench players of a team.
	 */
	private static final int SORT_TYPE_NONE = 0x101;
	private static final int SORT_TYPE_ASC = 0x102;
	private static final int SORT_TYPE_DESC = 0x103;
	
	private StateInfoAuth info;
	private long gameId;
	/**
	 * The shared game state. Most operations re-read it from the helper first, change it in place,
	 * then hand it to updateSession.
	 */
	private StateInfo.State session;
	
	/**
	 * Help overlay: the menu icon toggles it, a tap on it or a back press hides it.
	 */
	private RelativeLayout tips_layout; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initFragment, which looks up the grid and the overlay by
		// id.
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		setContentView(R.layout.fragment_state_players_set_recycle);
		initFragment();
	}
	
	@Override
	protected void onResume() {
		// The five command actions are handled only while the activity is in the foreground,
		// because the receiver is unregistered again in onPause.
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norbelia.android.state.player.color");
		filter.addAction("com.norbelia.android.state.player.color.set");
		filter.addAction("com.norbelia.android.state.player.sort");
		filter.addAction("com.norbelia.android.state.player.down");
		filter.addAction("com.norbelia.android.state.player.add");
		registerReceiver(this.receiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Each branch first copies the intent extras into fields and then calls a handler that reads
	 * those fields, so that order must stay. Missing extras give position 0 and the host team.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            if(action.equals("com.norbelia.android.state.player.color"))
            {
            	colorPosition = intent.getIntExtra("position", 0);
            	setColorChanged();
            }else if(action.equals("com.norbelia.android.state.player.color.set"))
            {
            	colorPosition = intent.getIntExtra("position", 0);
            	colorPositionOther = intent.getIntExtra("positionOther", 0);
            	isSetHostJerseyColor = intent.getBooleanExtra("isSetHostJerseyColor", true);
            	showColorSetDialog();
            }else if(action.equals("com.norbelia.android.state.player.sort"))
            {
            	isCommandHost = intent.getBooleanExtra("isHost", true);
            	playerSort();
            }else if(action.equals("com.norbelia.android.state.player.down"))
            {
            	isCommandHost = intent.getBooleanExtra("isHost", true);
            	playerDown();
            }else if(action.equals("com.norbelia.android.state.player.add"))
            {
            	isCommandHost = intent.getBooleanExtra("isHost", true);
            	addPlayerDialog();
            }
        }
    };
    
    private void initFragment() {
    	// The intent extras are read before the views are looked up and initData builds the grid.
    	Intent intent = getIntent();
		needInitialLineup = intent.getBooleanExtra("needInitialLineup", false);
		mode = intent.getIntExtra("mode", 0);
		
		mRecy = (RecyclerView) findViewById(R.id.recy);
		tips_layout = (RelativeLayout) findViewById(R.id.tips_layout); 
		// A tap on the overlay reaches onClick, which hides it.
		tips_layout.setOnClickListener(this);
		initData();
	}
    
    private void showColorSetDialog() {
    	// Closes any open color dialog before replacing the reference, so two never stay on
    	// screen.
    	if (null!=colorDialogFragment && colorDialogFragment.isShowing()) {
    		colorDialogFragment.dismiss();
    		colorDialogFragment = null;
    	}
    	colorDialogFragment = new StatePlayerColorDialogFragment(this, colorPosition, colorPositionOther);
    	colorDialogFragment.show();
    }
    
    private void setColorChanged() {
    	// Applies the color from the last broadcast to the team chosen by the last color-set
    	// broadcast.
    	setColorChanged(colorPosition, isSetHostJerseyColor);
    }
    
    /**
     * Each sort command moves the bench to the next order: none or descending becomes ascending,
     * ascending becomes descending. For example, bench jerseys 3, 7, 12 are detected as ascending
     * and re-sorted to 12, 7, 3. Court players stay where they are.
     */
    private void playerSort() {
    	sortType = judgeSortType();
    	Logger.d(TAG, "当前排序 ：" + sortType);
    	switch (sortType) {
		case SORT_TYPE_NONE:
			bubbleSortPlayerAsc(false);
			break;
		case SORT_TYPE_ASC:
			bubbleSortPlayerDesc(false);
			break;
		case SORT_TYPE_DESC:
			bubbleSortPlayerAsc(false);
			break;
		default:
			break;
		}
    }
    
    /**
     * Moves every court player of the chosen team to the bench. When the bench has no detected
     * order, the court players are appended after it as they stand. Otherwise the whole team list
     * is re-sorted in the detected order with everyone off court.
     */
    private void playerDown() {
    	sortType = judgeSortType();
    	Logger.d(TAG, "当前排序 ：" + sortType);
    	switch (sortType) {
		case SORT_TYPE_NONE:
			justAddPlayerAfter();
			break;
		case SORT_TYPE_ASC:
			bubbleSortPlayerAsc(true);
			break;
		case SORT_TYPE_DESC:
			bubbleSortPlayerDesc(true);
			break;
		default:
			break;
		}
    }
    
    /**
     * Sorts by jersey number, smallest first. With isDown false it sorts the adapter's bench list,
     * then appends the court players unchanged and stores the result as the team list. With isDown
     * true it sorts the whole team list from the session and marks everyone off court. Swaps
     * happen only on a strictly larger number, so equal numbers keep their relative order.
     */
    public void bubbleSortPlayerAsc(boolean isDown){//冒泡排序法     
    	// Re-read first so that getSessionInfo below returns the current session, not an older
    	// copy.
    	session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
        ArrayList<StatePlayerInfo> players;
    	if (isCommandHost) {
    		if (!isDown) {
    			players = getHostSubstitutePlayers();
    		}else {
    			players = getSessionInfo().getHostTeam().getPlayers();   		
    		}
    	}else{
    		if (!isDown) {
    			players = getGuestSubstitutePlayers();
    		}else {
    			players = getSessionInfo().getGuestTeam().getPlayers();
    		}
    	}
		int playerCount = players.size();
        // With 0 or 1 players no pass runs; n players need at most n - 1 passes, each pushing the
        // largest remaining number to the end.
        for(int i=0;i<playerCount-1;i++){
            for(int j=0;j<playerCount-1-i;j++)
            {
                if(players.get(j).getJerseyNumber()>players.get(j+1).getJerseyNumber()){//交换两数位置
                    StatePlayerInfo player = players.get(j);
                    players.set(j, players.get(j+1));
                    players.set(j + 1, player);
                }
            }
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Renumbers the sorted players into consecutive spots after the versus-mode count; with
        // versus mode 5 and three players the spots become 6, 7 and 8.
        for (int i = 0; i < playerCount; i++) {
        	players.get(i).setSpot(session.getVersusMode() + i + 1);
        	players.get(i).setOnCourt(false);
        	// Builds a JSON-style array of userId and spot pairs, e.g.
        	// [{"userId":"a","spot":6},{"userId":"b","spot":7}], which is logged and passed to
        	// setPlayerSortAndDown.
        	sb.append("{\"userId\":\"" + players.get(i).getUserId() + "\",\"spot\":" + players.get(i).getSpot() + "}");
        	if(i < playerCount - 1){
        		sb.append(",");
        	}
			Logger.i(TAG,"jersey number asc : " + players.get(i).getJerseyNumber() + " , spot : " + players.get(i).getSpot());
		}
        sb.append("]");
 		Logger.d(TAG, "sb : " + sb.toString());
        // Writes the new order back into the session. The bench-only sort adds the court players
        // back at the end so they are not dropped from the team list.
        if(isCommandHost){//将排序得到的组合放回缓存
        	if (isDown) {
        		session.getHostTeam().setPlayers(players);
			} else {
				players.addAll(getHostCourtPlayers());
	        	session.getHostTeam().setPlayers(players);   		
			}
        }else{
        	if (isDown) {
        		session.getGuestTeam().setPlayers(players);
			} else {
				players.addAll(getGustCourtPlayers());
        		session.getGuestTeam().setPlayers(players);
			}
        }
 		// The session is saved before the grid is refreshed from it.
 		updateSession();
 		setPlayerSortAndDown(sb.toString(), isCommandHost);
    }
    
    /**
     * Mirror of bubbleSortPlayerAsc with the comparison reversed: largest jersey number first,
     * swapping only on a strictly smaller number.
     */
    public void bubbleSortPlayerDesc(boolean isDown){//冒泡排序法     
    	session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
        ArrayList<StatePlayerInfo> players;
    	if (isCommandHost) {
    		if (!isDown) {
    			players = getHostSubstitutePlayers();
			}else {
				players = getSessionInfo().getHostTeam().getPlayers();
			}
    	}else{
    		if (!isDown) {
    			players = getGuestSubstitutePlayers();
    		}else {
    			players = getSessionInfo().getGuestTeam().getPlayers();    			
    		}
    	}
    	int playerCount = players.size();
        for(int i = 0; i < playerCount - 1; i++){
            for(int j=0; j < playerCount - 1 - i; j++){
                if(players.get(j).getJerseyNumber() < players.get(j + 1).getJerseyNumber()){//交换两数位置
                    StatePlayerInfo player = players.get(j);
                    players.set(j,players.get(j + 1));
                    players.set(j + 1,player);
                }
            }
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < playerCount; i++) {
        	players.get(i).setSpot(session.getVersusMode() + i + 1);
        	players.get(i).setOnCourt(false);
        	sb.append("{\"userId\":\"" + players.get(i).getUserId() + "\",\"spot\":" + players.get(i).getSpot() + "}");
        	if(i < playerCount - 1){
        		sb.append(",");
        	}
			Logger.i(TAG,"jersey number asc : " + players.get(i).getJerseyNumber() + " , spot : " + players.get(i).getSpot());
		}
        sb.append("]");
 		Logger.d(TAG, "sb : " + sb.toString());
        if(isCommandHost){//将排序得到的组合放回缓存  
        	if (isDown) {
				session.getHostTeam().setPlayers(players);
        	}else {
        		players.addAll(getHostCourtPlayers());
        		session.getHostTeam().setPlayers(players);
        	}
        }else{
        	if (isDown) {
        		session.getGuestTeam().setPlayers(players);
        	}else {
        		players.addAll(getGustCourtPlayers());
        		session.getGuestTeam().setPlayers(players);
        	}
        }
 		updateSession();
 		setPlayerSortAndDown(sb.toString(), isCommandHost);
    }
    
    /**
     * Appends the court players after the bench in their current order, marks them off court, and
     * makes this combined list the team's player list. It works on the adapter's bench list
     * directly.
     */
    private void justAddPlayerAfter() {
    	session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
    	ArrayList<StatePlayerInfo> substitutePlayers;
    	if (isCommandHost) {
    		substitutePlayers = getHostSubstitutePlayers();
    	}else{
    		substitutePlayers = getGuestSubstitutePlayers();
    	}
    	ArrayList<StatePlayerInfo> courtPlayers;
    	if (isCommandHost) {
    		courtPlayers = getHostCourtPlayers();
    	}else{
    		courtPlayers = getGustCourtPlayers();
    	}

		// Starting point for the first appended spot: the last bench player's spot, or the
		// versus-mode count when the bench is empty.
		int lastSpot = session.getVersusMode(); 
    	if (substitutePlayers.size() > 0) {
    		lastSpot = substitutePlayers.get(substitutePlayers.size() - 1).getSpot();
		}
    	int courtPlayersCount = courtPlayers.size();
    	for (int i = 0; i < courtPlayersCount; i++) {
    		StatePlayerInfo player = courtPlayers.get(i);
    		player.setSpot(lastSpot + 1 + i);
    		player.setOnCourt(false);
    		substitutePlayers.add(player);
		}
    	
    	int substitutePlayersCount = substitutePlayers.size();
    	StringBuilder sb = new StringBuilder();
        sb.append("[");
        // This pass renumbers every player from versusMode + 1, so the spots set in the loop above
        // are replaced. With versus mode 5, 2 bench and 5 court players, the spots become 6
        // through 12.
        for (int i = 0; i < substitutePlayersCount; i++) {
        	substitutePlayers.get(i).setSpot(session.getVersusMode() + i + 1);
        	substitutePlayers.get(i).setOnCourt(false);
        	sb.append("{\"userId\":\"" + substitutePlayers.get(i).getUserId() + "\",\"spot\":" + substitutePlayers.get(i).getSpot() + "}");
        	if(i < substitutePlayersCount - 1){
        		sb.append(",");
        	}
			Logger.i(TAG,"jersey number asc : " + substitutePlayers.get(i).getJerseyNumber() + " , spot : " + substitutePlayers.get(i).getSpot());
		}
        sb.append("]");
 		Logger.d(TAG, "sb : " + sb.toString());
        if (isCommandHost) {
        	session.getHostTeam().setPlayers(substitutePlayers);
        }else{
        	session.getGuestTeam().setPlayers(substitutePlayers);
        }
 		updateSession();
 		setPlayerSortAndDown(sb.toString(), isCommandHost);
    }
    
    /**
     * 	SORT_TYPE_NONE，SORT_TYPE_ASC，SORT_TYPE_DESC
     */
    private int judgeSortType() {
    	// Only the first three bench jersey numbers decide the result. Zero or one player gives
    	// none; two give descending if the first is larger, else ascending, so equal numbers count
    	// as ascending. Three or more need a strict run: 2, 5, 9 is ascending, 9, 5, 2 is
    	// descending, and 4, 9, 2 or 4, 4, 9 give none.
    	ArrayList<StatePlayerInfo> players;
    	if (isCommandHost) {
    		players = getHostSubstitutePlayers();
    	}else{
    		players = getGuestSubstitutePlayers();
    	}
    	int playerCount = players.size();
    	int sortResult = SORT_TYPE_NONE;
    	if (playerCount == 0) {
    		sortResult = SORT_TYPE_NONE;
    	}else if(playerCount == 1){
    		sortResult = SORT_TYPE_NONE;
		}else if(playerCount == 2){
			if (players.get(0).getJerseyNumber() > players.get(1).getJerseyNumber()) {
				sortResult = SORT_TYPE_DESC;
			}else{
				sortResult = SORT_TYPE_ASC;
			}
		}else{
			int a = players.get(0).getJerseyNumber();
			int b = players.get(1).getJerseyNumber();
			int c = players.get(2).getJerseyNumber();
			if (a > b && b > c) {
				sortResult = SORT_TYPE_DESC;
			}else if(a < b && b < c){
				sortResult = SORT_TYPE_ASC;
			}else{
				sortResult = SORT_TYPE_NONE; 
			}
		}
    	return sortResult;
    }

	@Override
    protected void initActionBar() {
        // The title, up arrow and custom view of the action bar are switched on here.
        super.initActionBar();
        getBaseActionBar().setDisplayShowTitleEnabled(true);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        getBaseActionBar().setTitle("球队名单");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.team_player_set, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The up arrow follows the same checks as the back button, and the icon item hides the
        // overlay if it is showing or shows it otherwise.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_icon:
            	if (!hideTips()) {
            		showTips();
				}
            	break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
	/**
	 * A first back press only closes the overlay. After that, leaving needs at least one court
	 * player on each team; otherwise a toast is shown and the activity stays.
	 */
	@Override
	public void onBackPressed() {
		if (!hideTips()) {
	 		hostCourtPlayers = getHostCourtPlayers();
	 		guestCourtPlayers = getGustCourtPlayers();
	 		if (hostCourtPlayers.size() == 0 || guestCourtPlayers.size() == 0) {
	 			toast("请正确设置场上球员");
			}else {
				// Saves the session with the lineup flag cleared, like updateSession does, but
				// without refreshing the adapter, because the activity is finishing.
				session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
				session.setNeedInitialLineup(false);
				session.setHasModifyedInOffline(true);
				StatisticsActionDataSourceHelper.getInstance().setGameSession(session);
				BLDBManager.getInstance(getApplicationContext()).updateLocalSessionWithGameSession(session);
				
				// The court lists are wrapped in StatePlayerSetInfo objects and returned under
				// "hostPlayer" and "guestPlayer" with RESULT_OK.
				StatePlayerSetInfo hostInfo = new StatePlayerSetInfo();
				hostInfo.setPlayerInfos(hostCourtPlayers);
				StatePlayerSetInfo guestInfo = new StatePlayerSetInfo();
				guestInfo.setPlayerInfos(guestCourtPlayers);
				Intent data = new Intent();
				data.putExtra("hostPlayer", hostInfo);
				data.putExtra("guestPlayer", guestInfo);
				setResult(RESULT_OK, data);
			    super.onBackPressed();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware back key goes through the same validation and is always consumed here.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The four roster getters hand back the adapter's own lists, so callers that add to them
	 * change what the adapter holds.
	 */
	public ArrayList<StatePlayerInfo> getHostCourtPlayers(){
		return null==adapter?null:adapter.getHostCourtPlayers();
	}
	
	public ArrayList<StatePlayerInfo> getGustCourtPlayers(){
		return null==adapter?null:adapter.getGuestCourtPlayers();
	}
	
	public ArrayList<StatePlayerInfo> getHostSubstitutePlayers(){
		return null==adapter?null:adapter.getHostSubstitutePlayers();
	}
	
	public ArrayList<StatePlayerInfo> getGuestSubstitutePlayers(){
		return null==adapter?null:adapter.getGuestSubstitutePlayers();
	}
	
	/**
	 * Returns the cached field without re-reading the helper; callers refresh session first.
	 */
	public StateInfo.State getSessionInfo(){
		return session;
	}
	
	public void setPlayerSortAndDown(String playerStr, boolean isCommandHost){
		// Re-reads the session and refreshes or builds the grid. The loading dialog is closed 200
		// ms later by a Handler on the current thread; playerStr is not read here.
		showLoadingDialog();
		session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
		if (null!=adapter) {
			adapter.setSessionInfo(session);
		}else{
			initStatePlayers();
		}
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dismissLoadingDialog();
			}
		}, 200);
	}
	
	public void showTips() {
    	if (null != tips_layout) {
    		tips_layout.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Returns true only when the overlay was visible and has just been hidden; onBackPressed and
     * the menu icon use this to decide what else to do.
     */
    public boolean hideTips() {
    	boolean result = false;
    	if (null != tips_layout) {
    		if (View.VISIBLE == tips_layout.getVisibility()) {
    			result = true;
    			tips_layout.setVisibility(View.GONE);
    		}
    	}
    	return result;
    }
    
    private void initData() {
    	// When the helper already holds a session the grid is built at once; otherwise a loading
    	// dialog is shown and getSession reads the helper again.
    	session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
    	if (session != null) {
			initStatePlayers();
		}else{
			showLoadingDialog();
			getSession();	
		}
    }
    
    private void initStatePlayers() {
    	// A five-column grid: player cells take one column and section headers span all five.
    	MyGridLayoutManager manager = new MyGridLayoutManager(this, 5);
        mRecy.setLayoutManager(manager);
        
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        // The drag helper is attached to the grid and also given to the adapter, which reports
        // drags through the listener set below.
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecy);
        
        
        adapter = new StatePlayerSetAdapter(this, mApplication, helper, session);
        
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 球员条目占一格，分类标题占满一行
                int viewType = adapter.getItemViewType(position);
                // View types 1, 3, 5 and 7 take a single cell; every other type fills the row.
                if (viewType == 1 || viewType == 3 || viewType == 5 || viewType == 7) {
                    return 1;
                }
                return 5;
            }
        });
        
        mRecy.setAdapter(adapter);
        
        // All four click callbacks open the same edit dialog for the clicked player with its team
        // id, storing the player in the Starting field of its team so the dialog can prefill the
        // position.
        adapter.setOnPlayerItemClickListener(new StatePlayerSetAdapter.OnPlayerItemClickListener() {
			
			@Override
			public void onHostStartItemClick(View v, StatePlayerInfo player) {
				Logger.d(TAG, "主队 更换球衣："+player.getJerseyNumber()+"号");
				isEditPlayerHost = true;
				hostStartingPlayer = player;
				editPlayerDialog(player.getUserId(), session.getHostTeam().getId(),
						player.getName(), ""+player.getJerseyNumber());
			}
			
			@Override
			public void onHostCourtItemClick(View v, StatePlayerInfo player) {
				Logger.d(TAG, "主队 更换球衣："+player.getJerseyNumber()+"号");
				isEditPlayerHost = true;
				hostStartingPlayer = player;
				editPlayerDialog(player.getUserId(), session.getHostTeam().getId(),
						player.getName(), ""+player.getJerseyNumber());
			}
			
			@Override
			public void onGuestStartItemClick(View v, StatePlayerInfo player) {
				Logger.d(TAG, "客队 更换球衣："+player.getJerseyNumber()+"号");
				isEditPlayerHost = false;
				guestStartingPlayer = player;
				editPlayerDialog(player.getUserId(), session.getGuestTeam().getId(),
						player.getName(), ""+player.getJerseyNumber());
			}
			
			@Override
			public void onGuestCourtItemClick(View v, StatePlayerInfo player) {
				Logger.d(TAG, "客队 更换球衣："+player.getJerseyNumber()+"号");
				isEditPlayerHost = false;
				guestStartingPlayer = player;
				editPlayerDialog(player.getUserId(), session.getGuestTeam().getId(),
						player.getName(), ""+player.getJerseyNumber());
			}
		});
        
        // Plain drags go to pushSwapPlayer, which moves players between court and bench. DragSwap
        // callbacks go to pushSwapPlayerSpot, which only exchanges spots. The first player is
        // stored as starting and the second as bench.
        adapter.setOnPlayerItemDragListener(new StatePlayerSetAdapter.OnPlayerItemDragListener() {
        	
			@Override
			public void onHostDrag(StatePlayerInfo player1, StatePlayerInfo player2) {
				isSwapPlayerHost = true;
        		hostStartingPlayer = player1;
        		hostBenchPlayer = player2;
				pushSwapPlayer();
			}
			
			@Override
			public void onHostDragSwap(StatePlayerInfo player1, StatePlayerInfo player2) {
				isSwapPlayerHost = true;
				hostStartingPlayer = player1;
        		hostBenchPlayer = player2;
				pushSwapPlayerSpot();
			}
			
			@Override
			public void onGuestDrag(StatePlayerInfo player1, StatePlayerInfo player2) {
				isSwapPlayerHost = false;
				guestStartingPlayer = player1;
        		guestBenchPlayer = player2;
				pushSwapPlayer();
			}

			@Override
			public void onGuestDragSwap(StatePlayerInfo player1, StatePlayerInfo player2) {
				isSwapPlayerHost = false;
				guestStartingPlayer = player1;
        		guestBenchPlayer = player2;
				pushSwapPlayerSpot();
			}
		});
        
        
    }
    
    public void setColorChanged(int position, boolean isSetHostJerseyColor) {
    	// The adapter is told the new index before the team color is stored in the session.
    	adapter.setColorChanged(position);
    	String color = "#df4242";
		switch (position) {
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
    	showLoadingDialog();
		
		// Only the chosen team's color changes; updateSession then closes the loading dialog
		// opened just above.
		if (isSetHostJerseyColor) {
			session.getHostTeam().setColor(color);
		}else{
			session.getGuestTeam().setColor(color);
		}
		updateSession();
    }
    
    /**
     * Set from the add dialog's toggle and copied into the new player. It is not reset when the
     * dialog opens again, so it carries over.
     */
    private boolean playerAddIsSync = false;
    private String playerAddPosition = "小前锋";
    /**
     * Last non-empty name and jersey typed, kept by the text watchers and put back when a field
     * loses focus.
     */
    private String playerEditName = null;
    private String playerEditJersey = null;
    
    private void addPlayerDialog() {
    	// Cleared so that leaving an untouched field restores an empty value rather than text from
    	// an earlier dialog.
    	playerEditName = "";
    	playerEditJersey = "";
    	final View mView = View.inflate(this, R.layout.item_state_player_add, null);
        final EditText member_name = (EditText) mView.findViewById(R.id.member_name);
        final EditText member_jersey = (EditText) mView.findViewById(R.id.member_jersey);
        final TextView member_position = (TextView) mView.findViewById(R.id.member_position);
        final ToggleButton member_sync = (ToggleButton) mView.findViewById(R.id.member_sync);
        
        member_jersey.setText("0");
        
        member_sync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger.d(TAG, "是否同步到球队名单？"+isChecked);
				playerAddIsSync = isChecked;
			}
		});
        
        member_position.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectPosition(member_position);
			}
		});
        
        // Focus clears the field for typing and losing focus restores the last non-empty text. The
        // watcher ignores the empty text set on focus, so that text is kept.
        member_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					member_name.setText("");
				}else{
					member_name.setText(playerEditName);
				}
			}
		});
        
        member_name.addTextChangedListener(new NameTextWatcher());
        
        member_jersey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					member_jersey.setText("");
				}else{
					member_jersey.setText(playerEditJersey);
				}
			}
		});
        
        member_jersey.addTextChangedListener(new JerseyTextWatcher());
        
        final BabyDialogBuilder bb = new BabyDialogBuilder(this);
        bb.setCanceledOnTouchOutside(true);
        bb.setTitle("临时添加球员");
        bb.setView(mView);
        bb.setPositiveButton(R.string.accept, // 设置弹出框的确认按钮
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// An empty name becomes the fallback name, but an empty jersey field stops
                    	// the add with a toast.
                    	if (TextUtils.isEmpty(member_name.getText())) {
                    		member_name.setText("未命名");
						}
                    	if (TextUtils.isEmpty(member_jersey.getText())) {
                    		toast("请输入必要信息");
						}else{
							playerAddData(member_name.getText().toString(), 
									StringUtils.toInt(member_jersey.getText().toString()), member_position.getText().toString());
						}
                    }
                });
        bb.setNegativeButton(R.string.cancel, // 设置弹出框的取消按钮
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeInputMethod();//隐藏键盘
                    }
                });
        bb.show();
        // Clears this window flag after showing so the soft keyboard can appear for the dialog's
        // text fields.
        bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
    
    private void selectPosition(final TextView positionText) {
    	// Hides the keyboard before the chooser opens, preselecting the current position text, or
    	// nothing when it is empty.
    	closeInputMethod();//隐藏键盘
    	String positionStr = positionText.getText().toString();
    	ChooseOneUtil cityUtil = new ChooseOneUtil();
    	cityUtil.createDialog(StateTeamPlayerSet.this, 
    			Constants.USER_POSITION_ARRAY, StringUtils.isEmpty(positionStr)?null:positionStr, 
    					new ChooseOneInterface() {
					
					@Override
					public void sure(String newSelected, int newSelectedId) {
						Logger.i(TAG, "选择位置："+newSelected);
						// The chosen position goes into the dialog's text view, which the accept
						// button reads.
						playerAddPosition = newSelected;
						positionText.setText(newSelected);
					}
				});
    }
    
    private void playerAddData(String member_name, int member_jersey, String member_position) {
    	Logger.i(TAG, "添加“"+(isCommandHost ? "主队" : "客队")+"”球员 : "+member_name
    			+","+member_jersey+"号，"+member_position+" , 同步数据 : "+playerAddIsSync);
    	// A new temporary player goes on the bench at the spot after the highest spot a court or
    	// bench player holds, or at spot 1 when there is none; e.g. a highest spot of 5 gives 6.
    	int spot = 0;
    	// Bench players are added onto the adapter's court list before the scan, so the scan
    	// covers both.
    	ArrayList<StatePlayerInfo> playerInfos = isCommandHost ? getHostCourtPlayers() : getGustCourtPlayers();
    	if (null != playerInfos) {
    		playerInfos.addAll(isCommandHost ? getHostSubstitutePlayers() : getGuestSubstitutePlayers());
    		for (StatePlayerInfo playerInfo : playerInfos) {
    			spot = Math.max(spot, playerInfo.getSpot());
    		}
    	}

    	
    	// StatePlayerInfo is an inner class of StateInfo, so it needs an enclosing StateInfo
    	// instance.
    	StatePlayerInfo player = new StateInfo().new StatePlayerInfo();
    	
    	// The id joins the game id, the team id and the current time in whole seconds, e.g. game
    	// 12 and team 3 give 12-3-<seconds>, so it changes only once per second.
    	player.setUserId(session.getGameId() + "-" + (isCommandHost ? session.getHostTeam().getId() : session.getGuestTeam().getId()) + "-" 
    			+ (System.currentTimeMillis()/1000));
    	player.setName(member_name);
    	
    	player.setModifyTime(System.currentTimeMillis());
    	
    	player.setJerseyNumber(member_jersey);
		
    	player.setFouls(0);
		
    	player.setSpot(spot + 1);
    	player.setOnCourt(false);
    	player.setInHostTeam(isCommandHost);
    	player.setAppeared(false);
    	player.setStartLineup(false);
    	player.setIs_temp(true);
    	player.setInHost(isCommandHost);
    	player.setSyncToTeam(playerAddIsSync);
    	player.setUserName(member_name);
    	player.setPosition(member_position);
    	
    	// The new player goes straight into the session list; updateSession then passes it to the
    	// adapter.
    	if (isCommandHost) {
    		session.getHostTeam().getPlayers().add(player);
    	}else{
    		session.getGuestTeam().getPlayers().add(player);
    	}
    	updateSession();
    }
    
    /**
     * Reuses the add-player layout with the sync toggle hidden. Accepting stages the name, number
     * and position in the set fields, then updateMemberNumber finds the player by userId within
     * the given team.
     */
    private void editPlayerDialog(final String userId, final long teamId, String userName, String jerseyNumber) {
    	final View mView = View.inflate(this, R.layout.item_state_player_add, null);
        final EditText member_name = (EditText) mView.findViewById(R.id.member_name);
        final EditText member_jersey = (EditText) mView.findViewById(R.id.member_jersey);
        final TextView member_position = (TextView) mView.findViewById(R.id.member_position);
        
        TextView member_sync_tip = (TextView) mView.findViewById(R.id.member_sync_tip);
        ToggleButton member_sync = (ToggleButton) mView.findViewById(R.id.member_sync);
        
        member_sync.setVisibility(View.GONE);
        member_sync_tip.setVisibility(View.GONE);
        
        member_name.setHint("请输入姓名");
        member_name.setText(userName);
        member_jersey.setText(jerseyNumber);
        // The position is prefilled from the stored player only when that player has a non-empty
        // position.
        StatePlayerInfo editPlayer = isEditPlayerHost ? hostStartingPlayer : guestStartingPlayer;
        if (null != editPlayer && !StringUtils.isEmpty(editPlayer.getPosition())) {
        	member_position.setText(editPlayer.getPosition());
        }
        
        // Seeded with the current values so that focusing a field and leaving it empty restores
        // them.
        playerEditName = userName;
        playerEditJersey = jerseyNumber;
        
        member_position.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectPosition(member_position);
			}
		});
        
        member_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					member_name.setText("");
				}else{
					member_name.setText(playerEditName);
				}
			}
		});
        
        member_name.addTextChangedListener(new NameTextWatcher());
        
        member_jersey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					member_jersey.setText("");
				}else{
					member_jersey.setText(playerEditJersey);
				}
			}
		});
        
        member_jersey.addTextChangedListener(new JerseyTextWatcher());

        
        final BabyDialogBuilder bb = new BabyDialogBuilder(this);
        bb.setCanceledOnTouchOutside(true);
        bb.setTitle("临时修改球员信息");
        bb.setView(mView);
        bb.setPositiveButton(R.string.accept, // 设置弹出框的确认按钮
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	if (TextUtils.isEmpty(member_name.getText())) {
                    		// An empty name becomes the fallback name, so setName is never empty
                    		// from this dialog.
                    		member_name.setText("未命名");
						}
                    	if (TextUtils.isEmpty(member_jersey.getText())) {
                    		toast("请输入必要信息");
						}else{
							setJerseyNumber = StringUtils.toInt(member_jersey.getText().toString());
		                    setPosition = member_position.getText().toString();
		                    setName = member_name.getText().toString();
							updateMemberNumber(teamId, userId);
						}
                    }
                });
        bb.setNegativeButton(R.string.cancel, // 设置弹出框的取消按钮
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeInputMethod();//隐藏键盘
                    }
                });
        bb.show();
        bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
    
    /**
     * previousText is captured before every change, and only changes that leave non-empty text are
     * stored in playerEditJersey. The empty text set by the focus listener is therefore ignored.
     */
    class JerseyTextWatcher implements TextWatcher{

    	private String previousText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			previousText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!previousText.equals(s.toString())) {
				if (!TextUtils.isEmpty(s.toString())) {
					playerEditJersey = s.toString();
				}
			}
		}
    	
    }
    
    /**
     * Same rule as JerseyTextWatcher, applied to playerEditName.
     */
    class NameTextWatcher implements TextWatcher{

    	private String previousText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			previousText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!previousText.equals(s.toString())) {
				if (!TextUtils.isEmpty(s.toString())) {
					playerEditName = s.toString();
				}
			}
		}
    	
    }
    
	
	public void showCodeDialog(final String userId, final long teamId, String jerseyNumber) {
    	final View mView = View.inflate(this, R.layout.item_edit_competition_code, null);
        final EditText editText = (EditText) mView.findViewById(R.id.item_edit_competition_code);
        editText.setHint("请输入球衣号码");
        // Numeric input of at most two characters, so the entered number falls between 0 and 99.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setSelection(editText.getText().length());
        final BabyDialogBuilder bb = new BabyDialogBuilder(this);
        bb.setCanceledOnTouchOutside(true);
        bb.setTitle("更改球衣号码");
        bb.setView(mView);
        bb.setPositiveButton(R.string.accept, // 设置弹出框的确认按钮
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
		                if(editText.getText() != null){
		                	// Non-numeric or empty text falls back to 0. Only the jersey number is
		                	// staged here; name and position keep whatever values the set fields
		                	// already hold.
		                	setJerseyNumber = StringUtils.toInt(editText.getText().toString(), 0);
		                	updateMemberNumber(teamId, userId);
		                }
                    }
                });
        bb.setNegativeButton(R.string.cancel, // 设置弹出框的取消按钮
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeInputMethod();//隐藏键盘
                    }
                });
        bb.show();
        bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
	
	/**
	 * Team ids equal to the host team's id go to the host list and every other id goes to the
	 * guest list. The first player whose userId matches is updated and the search stops. With no
	 * match nothing changes, but the session is still saved.
	 */
	private void updateMemberNumber(long teamId, String userId) {
		showLoadingDialog();
		ArrayList<StatePlayerInfo> hostPlayers = session.getHostTeam().getPlayers();
		ArrayList<StatePlayerInfo> guestPlayers = session.getGuestTeam().getPlayers();
		long modifyTime = System.currentTimeMillis();
		int hostPlayersCount = hostPlayers.size();
		int guestPlayersCount = guestPlayers.size();
		if (teamId == session.getHostTeam().getId()) {
			for (int i = 0; i < hostPlayersCount; i++) {
				StatePlayerInfo playerInfo = hostPlayers.get(i);
				if (userId.equals(playerInfo.getUserId())) {
					session.getHostTeam().getPlayers().get(i).setJerseyNumber(setJerseyNumber);
					session.getHostTeam().getPlayers().get(i).setName(setName);
					session.getHostTeam().getPlayers().get(i).setPosition(setPosition);
					session.getHostTeam().getPlayers().get(i).setModifyTime(modifyTime);
					break;
				}
			}
		}else {
			for (int i = 0; i < guestPlayersCount; i++) {
				StatePlayerInfo playerInfo = guestPlayers.get(i);
				if (userId.equals(playerInfo.getUserId())) {
					session.getGuestTeam().getPlayers().get(i).setJerseyNumber(setJerseyNumber);
					session.getGuestTeam().getPlayers().get(i).setName(setName);
					session.getGuestTeam().getPlayers().get(i).setPosition(setPosition);
					session.getGuestTeam().getPlayers().get(i).setModifyTime(modifyTime);
					break;
				}
			}
		}
		updateSession();
	}
	
	/**
	 * Every change ends here. The session is flagged as modified offline, stored in the helper and
	 * the local database, and then shown in the adapter, which is built first if it does not exist
	 * yet.
	 */
	private void updateSession() {
		Logger.i("updateSession-----------------");
		session.setHasModifyedInOffline(true);
		StatisticsActionDataSourceHelper.getInstance().setGameSession(session);
		BLDBManager.getInstance(getApplicationContext()).updateLocalSessionWithGameSession(session);
		dismissLoadingDialog();
		if (null != adapter) {
			adapter.setSessionInfo(session);
		}else{
			initStatePlayers();
		}
	}
	
	/**
	 * When the starting player is missing or has an empty userId, the bench player simply joins
	 * the court at the next spot: with 3 court players it gets spot 4 and is marked as starting
	 * lineup. Otherwise the two exchange spots and court state, both are marked as appeared, and
	 * their entries in the session list are swapped by index.
	 */
	private void pushSwapPlayer() {
		showLoadingDialog();
		// The list indexes are found before any spot changes, matching players by userId.
		getPlayerPositionInArrayList();
		long modifyTime = System.currentTimeMillis();
		if (isSwapPlayerHost) {
			if(null == hostStartingPlayer || StringUtils.isEmpty(hostStartingPlayer.getUserId())){
				hostBenchPlayer.setSpot(getHostCourtPlayers().size() + 1);
				hostBenchPlayer.setOnCourt(true);
				hostBenchPlayer.setAppeared(true);
				hostBenchPlayer.setStartLineup(true);
				hostBenchPlayer.setModifyTime(modifyTime);
				// Removing and re-inserting at the same index puts the adapter's instance, with
				// its new values, into the session list while keeping the list size.
				session.getHostTeam().getPlayers().remove(hostBenchPlayerPosition);
				session.getHostTeam().getPlayers().add(hostBenchPlayerPosition, hostBenchPlayer);
			}else {
				int benchSpot = hostBenchPlayer.getSpot();
				int startingSpot = hostStartingPlayer.getSpot();
				hostBenchPlayer.setSpot(startingSpot);
				hostBenchPlayer.setOnCourt(true);
				hostBenchPlayer.setAppeared(true);
				hostBenchPlayer.setModifyTime(modifyTime);
				hostStartingPlayer.setOnCourt(false);
				hostStartingPlayer.setAppeared(true);
				hostStartingPlayer.setModifyTime(modifyTime);
				hostStartingPlayer.setSpot(benchSpot);
				// The bench player replaces the starting player's entry first and then the
				// starting player replaces the bench entry, so the two entries end up swapped.
				session.getHostTeam().getPlayers().remove(hostStartingPlayerPosition);
				session.getHostTeam().getPlayers().add(hostStartingPlayerPosition, hostBenchPlayer);
				session.getHostTeam().getPlayers().remove(hostBenchPlayerPosition);
				session.getHostTeam().getPlayers().add(hostBenchPlayerPosition, hostStartingPlayer);
			}
		}else{
			if(null == guestStartingPlayer || StringUtils.isEmpty(guestStartingPlayer.getUserId())){
				guestBenchPlayer.setSpot(getGustCourtPlayers().size() + 1);
				guestBenchPlayer.setOnCourt(true);
				guestBenchPlayer.setAppeared(true);
				guestBenchPlayer.setStartLineup(true);
				guestBenchPlayer.setModifyTime(modifyTime);
				session.getGuestTeam().getPlayers().remove(guestBenchPlayerPosition);
				session.getGuestTeam().getPlayers().add(guestBenchPlayerPosition, guestBenchPlayer);
			}else {
				int benchSpot = guestBenchPlayer.getSpot();
				int startingSpot = guestStartingPlayer.getSpot();
				guestBenchPlayer.setSpot(startingSpot);
				guestBenchPlayer.setOnCourt(true);
				guestBenchPlayer.setAppeared(true);
				guestBenchPlayer.setModifyTime(modifyTime);
				guestStartingPlayer.setOnCourt(false);
				guestStartingPlayer.setAppeared(true);
				guestStartingPlayer.setModifyTime(modifyTime);
				guestStartingPlayer.setSpot(benchSpot);
				session.getGuestTeam().getPlayers().remove(guestStartingPlayerPosition);
				session.getGuestTeam().getPlayers().add(guestStartingPlayerPosition, guestBenchPlayer);
				session.getGuestTeam().getPlayers().remove(guestBenchPlayerPosition);
				session.getGuestTeam().getPlayers().add(guestBenchPlayerPosition, guestStartingPlayer);
			}
		}
		updateSession();
	}
	
	/**
	 * Exchanges only the two players' spots and their list entries; court flags and appearance
	 * stay as they were.
	 */
	private void pushSwapPlayerSpot() {
		showLoadingDialog();
		getPlayerPositionInArrayList();
		long modifyTime = System.currentTimeMillis();
		Logger.i(TAG, "modifyTime : "+modifyTime);
		if (isSwapPlayerHost) {
			Logger.i(TAG, "hostBenchPlayer : "+hostBenchPlayer.toString());
			Logger.i(TAG, "hostStartingPlayer : "+hostStartingPlayer.toString());
			Logger.i(TAG, "hostStartingPlayerPosition : "+hostStartingPlayerPosition);
			Logger.i(TAG, "hostBenchPlayerPosition : "+hostBenchPlayerPosition);
			int benchPlayerSpot = hostBenchPlayer.getSpot();
			int startingPlayerSpot = hostStartingPlayer.getSpot();
			hostStartingPlayer.setSpot(benchPlayerSpot);
			hostBenchPlayer.setSpot(startingPlayerSpot);
			hostStartingPlayer.setModifyTime(modifyTime);
			hostBenchPlayer.setModifyTime(modifyTime);
			Logger.i(TAG, "hostBenchPlayer 2 : "+hostBenchPlayer.toString());
			Logger.i(TAG, "hostStartingPlayer 2 : "+hostStartingPlayer.toString());
			session.getHostTeam().getPlayers().remove(hostStartingPlayerPosition);
			session.getHostTeam().getPlayers().add(hostStartingPlayerPosition, hostBenchPlayer);
			session.getHostTeam().getPlayers().remove(hostBenchPlayerPosition);
			session.getHostTeam().getPlayers().add(hostBenchPlayerPosition, hostStartingPlayer);
			Logger.i(TAG, "session.getHostTeam().getPlayers() : "+session.getHostTeam().getPlayers().toString());
		}else{
			int benchPlayerSpot = guestBenchPlayer.getSpot();
			int startingPlayerSpot = guestStartingPlayer.getSpot();
			guestStartingPlayer.setSpot(benchPlayerSpot);
			guestBenchPlayer.setSpot(startingPlayerSpot);
			guestStartingPlayer.setModifyTime(modifyTime);
			guestBenchPlayer.setModifyTime(modifyTime);
			session.getGuestTeam().getPlayers().remove(guestStartingPlayerPosition);
			session.getGuestTeam().getPlayers().add(guestStartingPlayerPosition, guestBenchPlayer);
			session.getGuestTeam().getPlayers().remove(guestBenchPlayerPosition);
			session.getGuestTeam().getPlayers().add(guestBenchPlayerPosition, guestStartingPlayer);
		}
		updateSession();
	}
	
	/**
	 * Both indexes are reset to -1 and then found by matching userId in the chosen team's list,
	 * where a later match overwrites an earlier one. The starting player may be null, and its
	 * index then stays -1.
	 */
	private void getPlayerPositionInArrayList() {
		this.guestBenchPlayerPosition = -1;
		this.guestStartingPlayerPosition = -1;
		this.hostBenchPlayerPosition = -1;
		this.hostStartingPlayerPosition = -1;
		ArrayList<StatePlayerInfo> hostPlayers = session.getHostTeam().getPlayers();
		ArrayList<StatePlayerInfo> guestPlayers = session.getGuestTeam().getPlayers();
		int hostPlayersCount = hostPlayers.size();
		int guestPlayersCount = guestPlayers.size();
		if (isSwapPlayerHost) {
			for (int i = 0; i < hostPlayersCount; i++) {
				StatePlayerInfo playerInfo = hostPlayers.get(i);
				if (null != hostStartingPlayer && hostStartingPlayer.getUserId().equals(playerInfo.getUserId())) {
					hostStartingPlayerPosition = i;
				}
				if (hostBenchPlayer.getUserId().equals(playerInfo.getUserId())) {
					hostBenchPlayerPosition = i;
				}
			}
		}else {
			for (int i = 0; i < guestPlayersCount; i++) {
				StatePlayerInfo playerInfo = guestPlayers.get(i);
				if (null != guestStartingPlayer && guestStartingPlayer.getUserId().equals(playerInfo.getUserId())) {
					guestStartingPlayerPosition = i;
				}
				if (guestBenchPlayer.getUserId().equals(playerInfo.getUserId())) {
					guestBenchPlayerPosition = i;
				}
			}
		}
		// The session is saved and the adapter refreshed here, and again by the swap method once
		// the swap is applied.
		updateSession();
	}
    
    private void getSession() {
		// Reads the helper only; it does not build the grid.
		session = StatisticsActionDataSourceHelper.getInstance().getGameSession();
    }

	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the previous one are ignored.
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
