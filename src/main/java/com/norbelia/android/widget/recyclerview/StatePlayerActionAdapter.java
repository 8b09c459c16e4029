/*
 * Lets the user pick, for one recorded player action, the related players from the two teams of a
 * session, shown as titled sections of jersey rows. The constructor calls initPlayers, which
 * splits the host and guest rosters into candidate lists for each section according to
 * playerAction and which side acted. getItemCount, getItemViewType, getPlayerWithPosition and the
 * bind and click helpers each recompute the same flat position layout from those list sizes, so
 * they must be changed together. Tapping a player row stores one selection for its section and
 * redraws the list; tapping a section header clears that section's selection. getActionPlayers
 * turns the non-null selections into typed result entries.
 */
package com.norbelia.android.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.android.R;
import com.norbelia.android.domain.StateInfo;
import com.norbelia.android.domain.StatePlayerActionWithType;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.widget.MyImageView;

import java.util.ArrayList;

/**
 * 球员动作后选择相关球员（助攻、犯规、篮板、盖帽、抢断）的列表
 */
public class StatePlayerActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = StatePlayerActionAdapter.class.getSimpleName();

	//球员動作
    public static final int ACTION_SHOT_MADE   		 = 100;//投篮得分
    /**
     * The 10x codes are the values playerAction can take, and each switch on playerAction in this
     * class has one case per code. Any other value matches no case, so getItemCount returns 0 and
     * the list stays empty.
     */
    public static final int ACTION_SHOT_MISS    	 = 101;//投篮不中
    public static final int ACTION_FOUL     		 = 102;//犯规
    public static final int ACTION_STEAL    		 = 103;//抢断
    public static final int ACTION_FREE_THROW_MISS   = 104;//罚球不中

	// 投篮得分动作
    public static final int ACTION_SHOT_MADE_ASSET   = 1001;//投篮得分-有助攻
    /**
     * The 10xx sub-codes tag each chosen player in getActionPlayers and are what
     * getRealPositionType returns for a row. The switches on playerAction have no case for them.
     */
    public static final int ACTION_SHOT_MADE_FOUL   = 1002;//投篮得分-有犯规

	// 投篮不中动作
	public static final int ACTION_SHOT_MISS_REBOUND   = 1011;//投篮不中-有篮板
	public static final int ACTION_SHOT_MISS_FOUL  		= 1012;//投篮不中-有犯规
	public static final int ACTION_SHOT_MISS_BLOCK  		  = 1013;//投篮不中-有盖帽

    // 犯规动作
    public static final int ACTION_FOUL_PLAYER  = 1021;//犯规对象
    // 抢断动作
    public static final int ACTION_STEAL_PLAYER  = 1031;//抢断对象

    // 罚球不中动作
    public static final int ACTION_FREE_THROW_MISS_PLAYER    = 1041;//罚球不中-篮板球员

	/**
	 * Called from playerItemClick after every player tap, with no null check, so it must be set
	 * through setOnPlayerActionItemClickListener before the first tap.
	 */
	private OnPlayerActionItemClickListener mPlayerActionItemClickListener;
	/**
	 * Result list filled by getActionPlayers. It is created empty in initPlayers and is not
	 * cleared anywhere else.
	 */
	private ArrayList<StatePlayerActionWithType> actionPlayers;

	private StateInfo.State session;
	private StateInfo.StatePlayerInfo actionPlayer;
	/**
	 * Chooses which team counts as the acting side. Own-side sections (assist) take that team's
	 * roster, and opposing sections (fouls, blocks, steals) take the other team's roster.
	 */
	private boolean isHostPlayerAction;
	/**
	 * Set once in the constructor. Every method that maps a position to a row switches on it.
	 */
	private int playerAction;

	/**
	 * Each section pairs a candidate list with one selected player. Null means nothing is chosen
	 * for that section, and a non-null value is what getActionPlayers reports.
	 */
	private StateInfo.StatePlayerInfo shotAssetPlayer; // 有助攻 球员
	private ArrayList<StateInfo.StatePlayerInfo> shotAssetPlayers;

	private ArrayList<StateInfo.StatePlayerInfo> shotFoulPlayers;
	private StateInfo.StatePlayerInfo shotFoulPlayer; // 有犯规球员

	private StateInfo.StatePlayerInfo shotMissReboundPlayer; // 有篮板球员
	/**
	 * Rebound candidates are kept as two lists, one per team, so that a separator row can sit
	 * between them and the index arithmetic can offset the guest rows past it.
	 */
	private ArrayList<StateInfo.StatePlayerInfo> shotMissReboundPlayersHost; // 主队球员
	private ArrayList<StateInfo.StatePlayerInfo> shotMissReboundPlayersGuest; // 客队球员

	private StateInfo.StatePlayerInfo shotMissFoulPlayer; // 有犯规球员
	private ArrayList<StateInfo.StatePlayerInfo> shotMissFoulPlayers;

	private StateInfo.StatePlayerInfo shotMissBlockPlayer; // 有盖帽球员
	private ArrayList<StateInfo.StatePlayerInfo> shotMissBlockPlayers;

	private StateInfo.StatePlayerInfo foulPlayer; // 有犯规 该球员被犯规
	private ArrayList<StateInfo.StatePlayerInfo> foulPlayers;

	private StateInfo.StatePlayerInfo stealPlayer; // 有抢断 该球员被抢断
	private ArrayList<StateInfo.StatePlayerInfo> stealPlayers;

	private StateInfo.StatePlayerInfo freeThrowMissPlayer; // 罚球不中后的篮板球员
	private ArrayList<StateInfo.StatePlayerInfo> freeThrowMissPlayersHost; // 罚球不中篮板, 主队
	private ArrayList<StateInfo.StatePlayerInfo> freeThrowMissPlayersGuest; // 罚球不中篮板, 客队

	/**
	 * Read by initPlayerColor to choose the jersey image for a player's team.
	 */
	private StateInfo.StateTeamInfo hostTeam;
	private StateInfo.StateTeamInfo guestTeam;

	private LayoutInflater mInflater;
	private Context context;

	/**
	 * View types returned by getItemViewType. Headers carry a title and a clear button, player
	 * rows carry a tappable jersey, and TYPE_PLAYER_VIEW is a plain separator row.
	 */
	public static final int TYPE_ACTION_HEADER = 0;
	public static final int TYPE_PLAYER = 1;
	public static final int TYPE_PLAYER_VIEW = 2;

	/**
	 * Roster sizes captured once in the constructor. initPlayers loops to these counts instead of
	 * reading the team lists again.
	 */
	private int hostTeamPlayerCount;
	private int guestTeamPlayerCount;

	/**
	 * session, its two teams and actionPlayer must all be non-null, because each is dereferenced
	 * here. The team rosters are read immediately, so any later change to them is not reflected
	 * unless a new adapter is built.
	 */
	public StatePlayerActionAdapter(Context context, StateInfo.State session, StateInfo.StatePlayerInfo actionPlayer, boolean isHostPlayerAction, int playerAction) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.playerAction = playerAction;
		this.isHostPlayerAction = isHostPlayerAction;

		// actionPlayer.toString() is called here, so a null actionPlayer fails at this line.
		Logger.d(TAG, "actionPlayer : " + actionPlayer.toString());

		this.session = session;
		this.actionPlayer = actionPlayer;

		this.hostTeam = session.getHostTeam();
		this.guestTeam = session.getGuestTeam();

		this.hostTeamPlayerCount = hostTeam.getPlayers().size();
		this.guestTeamPlayerCount = guestTeam.getPlayers().size();

		// Must run last, after playerAction, isHostPlayerAction, the teams and the counts are
		// assigned, because it reads all of them.
		initPlayers();
	}

	/**
	 * Resets every candidate list, every selection and the result list, then fills only the lists
	 * that belong to playerAction. The lists of the other actions stay empty, and the layout
	 * methods never read them.
	 */
	private void initPlayers() {
		shotAssetPlayers = new ArrayList<>();  // 助攻球员
		shotFoulPlayers = new ArrayList<>();  // 犯规球员

		shotMissBlockPlayers = new ArrayList<>();  // 盖帽球员

		shotMissFoulPlayers = new ArrayList<>();  // 犯规球员

		shotMissReboundPlayersHost = new ArrayList<>();
		shotMissReboundPlayersGuest = new ArrayList<>();

		foulPlayers = new ArrayList<>();
		stealPlayers = new ArrayList<>();

		freeThrowMissPlayersHost = new ArrayList<>();  // 篮板
		freeThrowMissPlayersGuest = new ArrayList<>();  // 篮板

		shotAssetPlayer = null;
		shotFoulPlayer = null;

		shotMissBlockPlayer = null;
		shotMissFoulPlayer = null;

		shotMissReboundPlayer = null;

		foulPlayer = null;
		stealPlayer = null;

		freeThrowMissPlayer = null;

		actionPlayers = new ArrayList<>();

		// Roster copies are built once and then shared by the switch below. addAll puts the same
		// player objects into several lists.
		int i = 0;
		ArrayList<StateInfo.StatePlayerInfo> hostPlayersTmp = new ArrayList<>();
		ArrayList<StateInfo.StatePlayerInfo> guestPlayersTmp = new ArrayList<>();

		for (i = 0; i < hostTeamPlayerCount; i++) {
			// 如果是 Host 就属于 Host 队; 相反属于 Guest 队
			StateInfo.StatePlayerInfo player = hostTeam.getPlayers().get(i);
			// Marks the roster's own player objects with their team. initPlayerColor later reads
			// this flag to pick the team colour, so the flag must be set before any row is bound.
			player.setInHostTeam(true);
			hostPlayersTmp.add(player);
		}

		for (i = 0; i < guestTeamPlayerCount; i++) {
			// 如果是 Host 就属于 Host 队; 相反属于 Guest 队
			StateInfo.StatePlayerInfo player = guestTeam.getPlayers().get(i);
			player.setInHostTeam(false);
			guestPlayersTmp.add(player);
		}

		switch (playerAction) {
			case ACTION_SHOT_MADE:  // 1.投篮得分
				// Assist candidates come from the acting side's roster and foul candidates from
				// the opposing roster. The acting player is then removed from the assist list by
				// ArrayList.remove(Object), which matches by equals. If that leaves the list
				// empty, for example with a one-player roster, every layout method switches to the
				// foul-only layout.
				if (isHostPlayerAction) {
					shotAssetPlayers.addAll(hostPlayersTmp);  // 助攻 本方队员
					shotFoulPlayers.addAll(guestPlayersTmp); // 犯规 对方队员
				} else {
					shotAssetPlayers.addAll(guestPlayersTmp); // 助攻 本方队员
					shotFoulPlayers.addAll(hostPlayersTmp); // 犯规 对方队员
				}

				// 助攻去掉本身的队员
				shotAssetPlayers.remove(actionPlayer);
				break;

			case ACTION_SHOT_MISS:  // 1.投篮不中
				// 篮板球员包含两队全部队员,所以可以是本身
				shotMissReboundPlayersHost.addAll(hostPlayersTmp);
				shotMissReboundPlayersGuest.addAll(guestPlayersTmp);

				// Rebound lists were filled above from both full rosters, so the shooter can be
				// picked as rebounder. Block and foul candidates both come from the opposing team.
				if (isHostPlayerAction) {
					shotMissBlockPlayers.addAll(guestPlayersTmp); // 盖帽 对方队员
					shotMissFoulPlayers.addAll(guestPlayersTmp); // 犯规 对方队员
				} else {
					shotMissBlockPlayers.addAll(hostPlayersTmp); // 盖帽 对方队员
					shotMissFoulPlayers.addAll(hostPlayersTmp); // 犯规 对方队员
				}
				break;

			case ACTION_FOUL: // 犯规的其他队员
				// 犯规队员选择被犯规队员, 即对方队员
				if (isHostPlayerAction) {
					foulPlayers.addAll(guestPlayersTmp);
				} else {
					foulPlayers.addAll(hostPlayersTmp);
				}
				break;

			case ACTION_STEAL: // 抢断的其他队员
				// 抢断队员选择被抢断的队员,在对方球队
				if (isHostPlayerAction) {
					stealPlayers.addAll(guestPlayersTmp);
				} else {
					stealPlayers.addAll(hostPlayersTmp);
				}
				break;

			case ACTION_FREE_THROW_MISS:  // 1.罚球不中
				// 罚球不中后,篮板可能为己方或者对方
				freeThrowMissPlayersHost.addAll(hostPlayersTmp);
				freeThrowMissPlayersGuest.addAll(guestPlayersTmp);
				break;
		}
	}

	/**
	 * Any position matched by no branch falls back to TYPE_ACTION_HEADER. Example for a made shot
	 * with 4 assist and 5 foul candidates: 0 is a header, 1-4 are assist rows, 5 is the foul
	 * header, and 6-10 are foul rows.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = TYPE_ACTION_HEADER;
		switch (playerAction) {
			case ACTION_SHOT_MADE:  // 1.投篮得分-有助攻
				// With no assist candidates, the single header at 0 is the foul header and every
				// later position is a foul row.
				if (shotAssetPlayers.size() == 0)  // 没有助攻 只有犯规
				{
					if (position != 0) {
						type = TYPE_PLAYER;
					} else {
						type = TYPE_ACTION_HEADER;
					}
				} else  // 助攻/犯规
				{
					if (position == 0) {
						type = TYPE_ACTION_HEADER;
					} else if (position == shotAssetPlayers.size() + 1) {
						type = TYPE_ACTION_HEADER;
					} else if (position > 0 && position < shotAssetPlayers.size() + 1) {
						type = TYPE_PLAYER;
					} else if (position > shotAssetPlayers.size() + 1) {
						type = TYPE_PLAYER;
					}
				}
				break;

			case ACTION_SHOT_MISS:  // 1.投篮不中-有篮板 host
				// Layout with h host, g guest, f foul and b block candidates: 0 header, 1..h host
				// rebounds, h+1 separator, h+2..h+g+1 guest rebounds, h+g+2 foul header, then f
				// foul rows, h+g+f+3 block header, then b block rows. With all four at 5:
				// separator 6, foul header 12, block header 18.
				if (position != 0) {
					if (position == shotMissReboundPlayersHost.size() + 1) {
						type = TYPE_PLAYER_VIEW; // 主客队篮板之间的分隔
					} else if (position == shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) {
						type = TYPE_ACTION_HEADER; // 犯规header
					} else if (position == shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3) {
						type = TYPE_ACTION_HEADER; // 盖帽header
					} else if (position > 0 && position < shotMissReboundPlayersHost.size() + 1) {
						type = TYPE_PLAYER;
					} else if (position > shotMissReboundPlayersHost.size() + 1 && position < shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) {
						type = TYPE_PLAYER;
					} else if ((shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) < position &&
							position < (shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3)) {
						type = TYPE_PLAYER;
					} else if (position > (shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3)) {
						type = TYPE_PLAYER;
					}
				} else {
					type = TYPE_ACTION_HEADER;
				}
				break;

			case ACTION_FOUL:
				// Only the header at 0 and the players 1..n exist here; getItemCount is n+1, so no
				// other position is requested.
				if (position != 0) {
					if (position > 0 && position < foulPlayers.size() + 1) {
						type = TYPE_PLAYER;
					}
				} else {
					type = TYPE_ACTION_HEADER;
				}
				break;

			case ACTION_STEAL:
				if (position != 0) {
					if (position > 0 && position < stealPlayers.size() + 1) {
						type = TYPE_PLAYER;
					}
				} else {
					type = TYPE_ACTION_HEADER;
				}
				break;

			case ACTION_FREE_THROW_MISS:  // 1.罚篮不中
				if (position != 0) {
					// Same layout as the rebound part of a missed shot, with no further sections:
					// header 0, host 1..h, separator h+1, guest h+2..h+g+1.
					if (position == freeThrowMissPlayersHost.size() + 1) {
						type = TYPE_PLAYER_VIEW; // 主客队篮板之间的分隔
					} else if (position > 0 && position < freeThrowMissPlayersHost.size() + 1) {
						type = TYPE_PLAYER;
					} else if (position > freeThrowMissPlayersHost.size() + 1 && position < freeThrowMissPlayersHost.size() + freeThrowMissPlayersGuest.size() + 2) {
						type = TYPE_PLAYER;
					}
				} else {
					type = TYPE_ACTION_HEADER;
				}
				break;
		}
		return type;
	}

	/**
	 * Click listeners are attached once, when the holder is created, and read the holder's current
	 * adapter position at click time. A recycled holder therefore acts on the row it shows now,
	 * not the row it was created for.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;

		switch (viewType) {
			case TYPE_ACTION_HEADER:
				view = mInflater.inflate(R.layout.item_state_player_action_header, parent, false);
				holder = new ActionHeaderHolder(view);
				final ActionHeaderHolder actionHeaderHolder = (ActionHeaderHolder) holder;

				// The header button clears that header's section selection and redraws the list.
				actionHeaderHolder.state_player_action_btn.setOnClickListener(new android.view.View.OnClickListener() {// 添加按钮监听
					@Override
					public void onClick(android.view.View v) {
						int position = actionHeaderHolder.getAdapterPosition();
						initClickTitleItem(v, position);
					}
				});
				break;

			case TYPE_PLAYER:
				view = mInflater.inflate(R.layout.item_state_player, parent, false);
				holder = new PlayerHolder(view);
				final PlayerHolder myHolder = (PlayerHolder) holder;

				// Only the jersey image reacts to taps, not the whole row.
				myHolder.state_player_jersey.setOnClickListener(new android.view.View.OnClickListener() {// 添加按钮监听
					@Override
					public void onClick(android.view.View v) {
						int position = myHolder.getAdapterPosition();
						playerItemClick(v, position);
					}
				});
				break;

			case TYPE_PLAYER_VIEW:
				view = mInflater.inflate(R.layout.item_state_player_action_view, parent, false);
				// The separator row has no listener and no bound data.
				holder = new PlayerViewHolder(view);
				break;
		}
		return holder;
	}

	/**
	 * Player rows and headers are rebound in full on every call, because holders are recycled
	 * between positions and sections.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof PlayerHolder) {
			PlayerHolder myHolder = (PlayerHolder) holder; // ViewHolder holder

			// A TYPE_PLAYER position lies inside a section range, so getPlayerWithPosition, which
			// uses the same bounds, returns a player here.
			StateInfo.StatePlayerInfo player = getPlayerWithPosition(position);

			myHolder.state_player_jersey_name.setText(player.getName());
			// The int is turned into a String first; TextView.setText(int) would read it as a
			// string resource id.
			myHolder.state_player_jersey_num.setText("" + player.getJerseyNumber());

			int fouls = player.getFouls();
			// Shows the foul count as a badge only when it is positive. Otherwise the badge is
			// removed with GONE, so it takes no space.
			if (fouls > 0) {
				myHolder.state_player_jersey_tip.setVisibility(View.VISIBLE);
				myHolder.state_player_jersey_tip.setText("" + fouls);
			} else {
				myHolder.state_player_jersey_tip.setVisibility(View.GONE);
			}

			// Selection marker first, then the team jersey image. Both must run on every bind so
			// that a recycled row does not keep the marker or image of its previous player.
			initClickItem(myHolder, position);
			initPlayerColor(myHolder.state_player_jersey, player, position);

		} else if (holder instanceof ActionHeaderHolder) {
			ActionHeaderHolder myHolder = (ActionHeaderHolder) holder;

			// Assumes the title line's parent is a LinearLayout. The params object is changed in
			// place, so both margin branches are needed to undo the value from a previous binding.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myHolder.state_player_action_title_line.getLayoutParams();

			// Every header after position 0 gets a top margin from StringUtils.dip2px(context,
			// 10), which spaces it from the rows above. The first header sits flush with the top.
			if (position != 0) {
				layoutParams.topMargin = StringUtils.dip2px(context, 10.0F);
			} else {
				layoutParams.topMargin = 0;
			}

			myHolder.state_player_action_title.setText(getActionTitleWithPosition(position));

			// Colours the clear button according to whether this header's section has a selection.
			initTitleItem(myHolder, position);
		}
	}

	/**
	 * Separator between host and guest rebound rows; it holds no views to bind.
	 */
	private class PlayerViewHolder extends RecyclerView.ViewHolder {
		PlayerViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Holds a section header: the title text, the button that clears the selection, and the line
	 * whose top margin sets the spacing.
	 */
	private class ActionHeaderHolder extends RecyclerView.ViewHolder {
		private TextView state_player_action_title;
		private TextView state_player_action_btn;
		private View state_player_action_title_line;

		ActionHeaderHolder(View itemView) {
			super(itemView);
			state_player_action_title = (TextView) itemView.findViewById(R.id.state_player_action_title);
			state_player_action_btn = (TextView) itemView.findViewById(R.id.state_player_action_btn);
			state_player_action_title_line = (View) itemView.findViewById(R.id.state_player_action_title_line);
		}
	}

	/**
	 * Holds a player row: the foul badge, jersey number, name, the tappable jersey image and the
	 * marker shown when the row is the section's selection.
	 */
	private class PlayerHolder extends RecyclerView.ViewHolder {
		private TextView state_player_jersey_tip;
		private TextView state_player_jersey_num;
		private TextView state_player_jersey_name;
		private MyImageView state_player_jersey;
		private View state_player_select_view;

		PlayerHolder(View itemView) {
			super(itemView);
			state_player_jersey_tip = (TextView) itemView.findViewById(R.id.state_player_jersey_tip);
			state_player_jersey_num = (TextView) itemView.findViewById(R.id.state_player_jersey_num);
			state_player_jersey_name = (TextView) itemView.findViewById(R.id.state_player_jersey_name);
			state_player_jersey = (MyImageView) itemView.findViewById(R.id.state_player_jersey);
			state_player_select_view = (View) itemView.findViewById(R.id.state_player_select_view);
		}
	}

	/**
	 * isClick is true when the section already has a selected player. The button is then drawn in
	 * the grey disabled style; with no selection it uses the base colour border.
	 */
	private void setTitleItemAlive(ActionHeaderHolder myHolder, boolean isClick) {
		if (!isClick) {
			myHolder.state_player_action_btn.setTextColor(context.getResources().getColor(R.color.base_color));
			myHolder.state_player_action_btn.setBackgroundResource(R.drawable.bg_border_corner_base_color_no_solid);
		} else {
			myHolder.state_player_action_btn.setTextColor(context.getResources().getColor(R.color.co_disable_gray));
			myHolder.state_player_action_btn.setBackgroundResource(R.drawable.bg_border_corner_disable_no_solid);
		}
	}

	/**
	 * Shows the selection marker when this row's player is the one selected for its section.
	 * Header and separator positions match no branch, and a null player skips everything.
	 */
	private void initClickItem(PlayerHolder myHolder, int position) {

		StateInfo.StatePlayerInfo player = getPlayerWithPosition(position);

		if (player != null) {
			switch (playerAction) {
				case ACTION_SHOT_MADE:  // 1.投篮得分

					if (shotAssetPlayers.size() == 0)  // 没有助攻 只有犯规
					{
						if (position > 0) {
							// Selection is matched by userId, so the selected player's userId must
							// be non-null; equals is called on it.
							if (shotFoulPlayer != null && shotFoulPlayer.getUserId().equals(player.getUserId())) {
								myHolder.state_player_select_view.setVisibility(View.VISIBLE);
							} else {
								myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
							}
						}
					} else // 助攻/犯规
					{
						if (position > 0 && position < shotAssetPlayers.size() + 1) {
							if (shotAssetPlayer != null && shotAssetPlayer.getUserId().equals(player.getUserId())) {
								myHolder.state_player_select_view.setVisibility(View.VISIBLE);
							} else {
								myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
							}
						} else if (position > shotAssetPlayers.size() + 1) {
							if (shotFoulPlayer != null && shotFoulPlayer.getUserId().equals(player.getUserId())) {
								myHolder.state_player_select_view.setVisibility(View.VISIBLE);
							} else {
								myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
							}
						}
					}
					break;

				case ACTION_SHOT_MISS:  // 1.投篮不中-有篮板 host
					if (position > 0 && position < shotMissReboundPlayersHost.size() + 1) {
						// Rebound sections hold players from both teams. A row counts as selected
						// only when both the userId and the jersey number match the chosen
						// rebounder; the other sections compare userId alone.
						if (shotMissReboundPlayer != null && shotMissReboundPlayer.getUserId().equals(player.getUserId()) && shotMissReboundPlayer.getJerseyNumber() == player.getJerseyNumber()) {
							myHolder.state_player_select_view.setVisibility(View.VISIBLE);
						} else {
							myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
						}
					} else if (position > shotMissReboundPlayersHost.size() + 1 && position < shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) {
						if (shotMissReboundPlayer != null && shotMissReboundPlayer.getUserId().equals(player.getUserId()) && shotMissReboundPlayer.getJerseyNumber() == player.getJerseyNumber()) {
							myHolder.state_player_select_view.setVisibility(View.VISIBLE);
						} else {
							myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
						}
					} else if ((shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) < position &&
							position < (shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3)) {

						// Foul rows start one past the foul header. With 5 host, 5 guest and 5
						// foul candidates, the foul header is at 12 and the foul rows are 13-17.
						if (shotMissFoulPlayer != null && shotMissFoulPlayer.getUserId().equals(player.getUserId())) {
							myHolder.state_player_select_view.setVisibility(View.VISIBLE);
						} else{
							myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
						}

					} else if (position > (shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3)) {
						// Everything past the block header is a block row, with no upper bound;
						// getItemCount keeps positions within b rows.
						if (shotMissBlockPlayer != null && shotMissBlockPlayer.getUserId().equals(player.getUserId())) {
							myHolder.state_player_select_view.setVisibility(View.VISIBLE);
						} else {
							myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
						}
					}
					break;

				case ACTION_FOUL: // 犯规的其他队员

					if (position > 0 && position < foulPlayers.size() + 1) {
						if (foulPlayer != null && foulPlayer.getUserId().equals(player.getUserId())) {
							myHolder.state_player_select_view.setVisibility(View.VISIBLE);
						} else {
							myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
						}
					}

					break;

				case ACTION_STEAL: // 抢断的其他队员

					if (position > 0 && position < stealPlayers.size() + 1) {
						if (stealPlayer != null && stealPlayer.getUserId().equals(player.getUserId())) {
							myHolder.state_player_select_view.setVisibility(View.VISIBLE);
						} else {
							myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
						}
					}

					break;

				case ACTION_FREE_THROW_MISS:  // 1.罚球不中-有篮板

					if (position > 0 && position < freeThrowMissPlayersHost.size() + 1) {
						if (freeThrowMissPlayer != null && freeThrowMissPlayer.getUserId().equals(player.getUserId()) && freeThrowMissPlayer.getJerseyNumber() == player.getJerseyNumber()) {
							myHolder.state_player_select_view.setVisibility(View.VISIBLE);
						} else {
							myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
						}
					} else if (position > freeThrowMissPlayersHost.size() + 1 && position < freeThrowMissPlayersHost.size() + freeThrowMissPlayersGuest.size() + 2) {
						if (freeThrowMissPlayer != null && freeThrowMissPlayer.getUserId().equals(player.getUserId()) && freeThrowMissPlayer.getJerseyNumber() == player.getJerseyNumber()) {
							myHolder.state_player_select_view.setVisibility(View.VISIBLE);
						} else {
							myHolder.state_player_select_view.setVisibility(View.INVISIBLE);
						}
					}
					break;
			}
		}
	}

	/**
	 * 根据是否已选择球员设置标题按钮状态
	 */
	private void initTitleItem(ActionHeaderHolder myHolder, int position) {
		// Header positions must match those in getItemViewType and getActionTitleWithPosition. A
		// header outside these branches keeps whatever button style its recycled view last had.
		switch (playerAction) {
			case ACTION_SHOT_MADE:  // 1.投篮得分-有助攻

				if (shotAssetPlayers.size() == 0)  // 没有助攻 只有犯规
				{
					if (position == 0)  // 犯规header
					{
						setTitleItemAlive(myHolder, shotFoulPlayer == null ? false : true);
					}
				} else // 助攻/犯规
				{
					if (position == 0) { // 助攻Header
						setTitleItemAlive(myHolder, shotAssetPlayer == null ? false : true);
					} else if (position == shotAssetPlayers.size() + 1) {  // 犯规header
						setTitleItemAlive(myHolder, shotFoulPlayer == null ? false : true);
					}
				}
				break;

			case ACTION_SHOT_MISS:  // 1.投篮不中-有篮板 +(有犯规）+(有盖帽)
				if (position == 0) // 篮板Header
				{
					setTitleItemAlive(myHolder, shotMissReboundPlayer == null ? false : true);
				} else if (position == shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) { // 犯规header
					setTitleItemAlive(myHolder, shotMissFoulPlayer == null ? false : true);
				} else if (position == shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3) {  // 盖帽header
					setTitleItemAlive(myHolder, shotMissBlockPlayer == null ? false : true);
				}
				break;

			case ACTION_FOUL: // 犯规的其他队员
				if (position == 0) {
					setTitleItemAlive(myHolder, foulPlayer == null ? false : true);
				}
				break;

			case ACTION_STEAL: // 抢断
				if (position == 0) {
					setTitleItemAlive(myHolder, stealPlayer == null ? false : true);
				}
				break;

			case ACTION_FREE_THROW_MISS:  // 1.罚球不中

				if (position == 0) // 罚球header
				{
					setTitleItemAlive(myHolder, freeThrowMissPlayer == null ? false : true);
				}
				break;
		}
	}

	/**
	 * 清除该标题下已选择的球员
	 */
	private void initClickTitleItem(final android.view.View v, int position) {
		// Only header positions clear anything. The button is on header rows only, so other
		// positions reach no branch and just trigger a redraw.
		switch (playerAction) {
			case ACTION_SHOT_MADE:  // 1.投篮得分-有助攻

				if (shotAssetPlayers.size() == 0)  // 没有助攻 只有犯规
				{
					if (position == 0) { // 犯规header
						shotFoulPlayer = null;
					}

				} else // 助攻/犯规
				{
					if (position == 0) { // 助攻Header
						shotAssetPlayer = null;
					} else if (position == shotAssetPlayers.size() + 1) {  // 犯规header
						shotFoulPlayer = null;
					}
				}
				break;

			case ACTION_SHOT_MISS:  // 1.投篮不中-有篮板 +(有犯规）+(有盖帽)
				if (position == 0) // 篮板Header
				{
					shotMissReboundPlayer = null;
				} else if (position == shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) { // 犯规header
					shotMissFoulPlayer = null;
				} else if (position == shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3) {  // 盖帽header
					shotMissBlockPlayer = null;
				}
				break;

			case ACTION_FOUL: // 犯规的其他队员
				if (position == 0) {
					foulPlayer = null;
				}
				break;

			case ACTION_STEAL: // 抢断
				if (position == 0) {
					stealPlayer = null;
				}
				break;

			case ACTION_FREE_THROW_MISS:  // 1.罚球不中

				if (position == 0) // 罚球header
				{
					freeThrowMissPlayer = null;
				}
				break;
		}


		// Redraws every row, so both the header button style and the row markers reflect the
		// cleared selection.
		notifyDataSetChanged();
	}

	/**
	 * Stores the tapped player as the selection of the section its position falls in, replacing
	 * any earlier choice. It then redraws and reports the tap.
	 */
	private void playerItemClick(android.view.View v, int position) {

		// Resolved from the position, using the same bounds as the branches below, so the stored
		// player and the reported player are the same object.
		StateInfo.StatePlayerInfo player = getPlayerWithPosition(position);

		switch (playerAction) {
			case ACTION_SHOT_MADE:  // 1.投篮得分

				if (shotAssetPlayers.size() == 0)  // 没有助攻 只有犯规
				{
					// Foul-only layout: every row after the header at 0 is a foul candidate.
					if (position > 0) {
						shotFoulPlayer = player;
					}
				} else // 助攻/犯规
				{
					if (position > 0 && position < shotAssetPlayers.size() + 1) {
						shotAssetPlayer = player;
					} else if (position > shotAssetPlayers.size() + 1) {
						shotFoulPlayer = player;
					}
				}
				break;

			// Both rebound ranges write the same field, so a rebounder can come from either team
			// and picking one replaces any earlier pick from the other team.
			case ACTION_SHOT_MISS:  // 1.投篮不中-有篮板 +(有犯规）+(有盖帽)
				// host 篮板   guest 篮板
				if (position > 0 && position < shotMissReboundPlayersHost.size() + 1) {
					shotMissReboundPlayer = player;
				} else if (position > shotMissReboundPlayersHost.size() + 1 && position < shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) {
					shotMissReboundPlayer = player;
				} else if ((shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) < position &&
						position < (shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3)) {
					shotMissFoulPlayer = player;
				} else if ((position > shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3)) {
					shotMissBlockPlayer = player;
				}
				break;

			case ACTION_FOUL: // 犯规的其他队员
				if (position > 0 && position < foulPlayers.size() + 1) {
					foulPlayer = player;
				}

				break;

			case ACTION_STEAL: // 抢断的其他队员
				if (position > 0 && position < stealPlayers.size() + 1) {
					stealPlayer = player;
				}
				break;

			case ACTION_FREE_THROW_MISS:  // 罚球不中
				if (position > 0 && position < freeThrowMissPlayersHost.size() + 1) {
					freeThrowMissPlayer = player;
				} else if (position > freeThrowMissPlayersHost.size() + 1 && position < freeThrowMissPlayersHost.size() + freeThrowMissPlayersGuest.size() + 2) {
					freeThrowMissPlayer = player;
				}
				break;
		}

		// Redraws every row, so the marker moves from the previously selected player to the new
		// one and the header button restyles.
		notifyDataSetChanged();

		// The listener gets the tapped player whichever section it belongs to; it must already be
		// set.
		mPlayerActionItemClickListener.onItemClick(v, player);
	}

	/**
	 * 根据头位置获得 ACTION 标题
	 */
	private String getActionTitleWithPosition(int position) {
		// Header positions match getItemViewType. Non-header positions leave title null except for
		// a missed shot, which handles them below.
		String title = null;

		switch (playerAction) {
			case ACTION_SHOT_MADE:  // 1.投篮得分-有助攻
				if (shotAssetPlayers.size() == 0)  // 没有助攻 只有犯规
				{
					if (position == 0) { // 犯规header
						title = "是否有犯规？";
					}
				} else // 助攻/犯规
				{
					if (position == 0) { // 助攻Header
						title = "是否有助攻？";
					} else if (position == shotAssetPlayers.size() + 1) {  // 犯规header
						title = "是否有犯规？";
					}
				}
				break;

			case ACTION_SHOT_MISS:  // 1.投篮不中-有篮板
				if (position == 0) { // 篮板Header
					title = "是否有篮板？";
				} else if (position == shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) { // 犯规header
					title = "是否有犯规？";
				} else if (position == shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3) {  // 盖帽header
					title = "是否有盖帽？";
				} else {
					// Any other missed-shot position gets a label made of "p:" and the position
					// number instead of a question.
					title = "p:" + position;
				}
				break;

			case ACTION_FOUL: // 犯规的其他队员
				if (position == 0) {
					title = "犯规对象？";
				}
				break;

			case ACTION_STEAL: // 抢断的其他队员
				if (position == 0) {
					title = "抢断对象？";
				}
				break;

			case ACTION_FREE_THROW_MISS:  // 1.罚球不中
				if (position == 0) { // 罚球header
					title = "是否有篮板？";
				}
				break;
		}

		return title;
	}

	/**
	 * Maps a flat position to a candidate by subtracting the rows above it in its section. It
	 * returns null for headers, the separator and positions outside every range.
	 */
	private StateInfo.StatePlayerInfo getPlayerWithPosition(int position) {
		switch (playerAction) {
			case ACTION_SHOT_MADE:  // 1.投篮得分

				if (shotAssetPlayers.size() == 0)  // 没有助攻 只有犯规
				{
					if (position > 0) {
						return shotFoulPlayers.get(position - 1);
					}
				} else // 助攻/犯规
				{
					if (position > 0 && position < shotAssetPlayers.size() + 1) {
						return shotAssetPlayers.get(position - 1);
					} else if (position > shotAssetPlayers.size() + 1) {
						// With a assist candidates, foul rows start at a+2. Example: a=4, position
						// 6 gives index 6-4-2 = 0, the first foul candidate.
						return shotFoulPlayers.get(position - shotAssetPlayers.size() - 2);
					}
				}
				break;

			case ACTION_SHOT_MISS:  // 1.投篮不中-有篮板
				// host 篮板   guest 篮板
				Logger.d(TAG, "position : " + position + " , host size : " + shotMissReboundPlayersHost.size() + " , guest size : " + shotMissReboundPlayersGuest.size());
				// Host rebound index is position-1. Guest rows skip the top header and the
				// separator, so position h+2 maps to guest index 0.
				if (position > 0 && position < shotMissReboundPlayersHost.size() + 1) {
					return shotMissReboundPlayersHost.get(position - 1);
				} else if (position > shotMissReboundPlayersHost.size() + 1 && position < shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) {
					return shotMissReboundPlayersGuest.get(position - shotMissReboundPlayersHost.size() - 2);
				} else if ((shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) < position &&
						position < (shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3)) {
					// Skips the top header, the separator and the foul header: with h=g=5,
					// position 13 gives 13-5-5-3 = 0.
					return shotMissFoulPlayers.get(position - shotMissReboundPlayersHost.size() - shotMissReboundPlayersGuest.size() - 3);
				} else if (position > (shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3)) {
					// Also skips the block header: with h=g=f=5, position 19 gives 19-5-5-5-4 = 0.
					return shotMissBlockPlayers.get(position - shotMissReboundPlayersHost.size() - shotMissReboundPlayersGuest.size() - shotMissFoulPlayers.size() - 4);
				}
				break;

			case ACTION_FOUL: // 犯规的其他队员
				if (position > 0 && position < foulPlayers.size() + 1) {
					return foulPlayers.get(position - 1);
				}

				break;

			case ACTION_STEAL: // 抢断的其他队员
				if (position > 0 && position < stealPlayers.size() + 1) {
					return stealPlayers.get(position - 1);
				}
				break;

			case ACTION_FREE_THROW_MISS:  // 1.罚球不中-有篮板

				if (position > 0 && position < freeThrowMissPlayersHost.size() + 1) {
					return freeThrowMissPlayersHost.get(position - 1);
				} else if (position > freeThrowMissPlayersHost.size() + 1 && position < freeThrowMissPlayersHost.size() + freeThrowMissPlayersGuest.size() + 2) {
					return freeThrowMissPlayersGuest.get(position - freeThrowMissPlayersHost.size() - 2);
				}
				break;
		}
		// Reached for header and separator positions, and for an unknown playerAction.
		return null;
	}

	/**
	 * Uses the same position ranges as getPlayerWithPosition, but returns the 10xx sub-code of the
	 * section the row belongs to.
	 */
	private int getRealPositionType(int position) {
		switch (playerAction) {
			case ACTION_SHOT_MADE:  // 1.投篮得分

				if (shotAssetPlayers.size() == 0)  // 没有助攻 只有犯规
				{
					if (position > 0) {
						return ACTION_SHOT_MADE_FOUL;
					}
				} else // 助攻/犯规
				{
					if (position > 0 && position < shotAssetPlayers.size() + 1) {
						return ACTION_SHOT_MADE_ASSET;
					} else if (position > shotAssetPlayers.size() + 1) {
						return ACTION_SHOT_MADE_FOUL;
					}
				}
				break;

			case ACTION_SHOT_MISS:
				// host 篮板   guest 篮板
				if (position > 0 && position < shotMissReboundPlayersHost.size() + 1) {
					return ACTION_SHOT_MISS_REBOUND;
				} else if (position > shotMissReboundPlayersHost.size() + 1 && position < shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) {
					return ACTION_SHOT_MISS_REBOUND;
				} else if (position > (shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + 2) && position < (shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3)) {
					return ACTION_SHOT_MISS_FOUL;
				} else if (position > (shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + 3)) {
					return ACTION_SHOT_MISS_BLOCK;
				}
				break;

			case ACTION_FOUL: // 犯规的其他队员
				if (position > 0 && position < foulPlayers.size() + 1) {
					return ACTION_FOUL_PLAYER;
				}
				
				break;

			case ACTION_STEAL: // 抢断的其他队员
				if (position > 0 && position < stealPlayers.size() + 1) {
					return ACTION_STEAL_PLAYER;
				}
				break;

			case ACTION_FREE_THROW_MISS:  // 1.罚球不中
				if (position > 0 && position < freeThrowMissPlayersHost.size() + 1) {
					return ACTION_FREE_THROW_MISS_PLAYER;
				} else if (position > freeThrowMissPlayersHost.size() + 1 && position < freeThrowMissPlayersHost.size() + freeThrowMissPlayersGuest.size() + 2) {
					return ACTION_FREE_THROW_MISS_PLAYER;
				}
				break;
		}

		// Zero marks positions that belong to no player section.
		return 0;
	}

	/**
	 * Sums the candidate rows plus one for each header or separator that the action's layout
	 * contains. An unknown playerAction gives 0 rows.
	 */
	@Override
	public int getItemCount() {
		int count = 0;

		switch (playerAction) {
			case ACTION_SHOT_MADE:  // 1.投篮得分
				if (shotAssetPlayers.size() == 0)  // 没有助攻 只有犯规
				{
					// Foul-only layout: one header followed by the foul rows. With an empty foul
					// list only the header remains.
					count = shotFoulPlayers.size() + 1;
				} else  // 助攻/犯规
				{
					// Two headers. Example: 4 assist and 5 foul candidates give 11 rows.
					count = shotAssetPlayers.size() + shotFoulPlayers.size() + 2;
				}

				break;

			// Four extra rows: the rebound header, the host/guest separator, the foul header and
			// the block header. With 5 in every list that is 24 rows.
			case ACTION_SHOT_MISS:  // 1.投篮不中-有篮板
				// 篮板标题 + 主客队篮板之间的分隔 + 犯规标题 + 盖帽标题
				count = shotMissReboundPlayersHost.size() + shotMissReboundPlayersGuest.size() + shotMissFoulPlayers.size() + shotMissBlockPlayers.size() + 4;
				break;

			case ACTION_FOUL: // 犯规的其他队员
				count = foulPlayers.size() + 1;
				break;

			case ACTION_STEAL: // 抢断的其他队员
				count = stealPlayers.size() + 1;
				break;

			case ACTION_FREE_THROW_MISS:  // 1.罚球不中
				// 罚球不中后,篮板可能为己方或者对方
				count = freeThrowMissPlayersHost.size() + freeThrowMissPlayersGuest.size() + 2;
				break;
		}

		return count;
	}


	/**
	 * Receives the view that was tapped and the player stored for that tap.
	 */
	public interface OnPlayerActionItemClickListener {
		void onItemClick(android.view.View view, StateInfo.StatePlayerInfo player);
	}

	public void setOnPlayerActionItemClickListener(OnPlayerActionItemClickListener playerActionItemClickListener) {
		this.mPlayerActionItemClickListener = playerActionItemClickListener;
	}


	/**
	 * Adds one typed entry per non-null selection, in section order: assist before foul, and
	 * rebound, foul, block for a missed shot. Entries are appended to the shared actionPlayers
	 * list, which only initPlayers resets, so each call appends the current selections again after
	 * earlier results.
	 */
	public ArrayList<StatePlayerActionWithType> getActionPlayers() {

		switch (playerAction) {
			case ACTION_SHOT_MADE:  // 1.投篮得分-有助攻
				if (shotAssetPlayer != null) {
					StatePlayerActionWithType statePlayerActionWithType = new StatePlayerActionWithType();
					statePlayerActionWithType.setPlayer(shotAssetPlayer);
					statePlayerActionWithType.setType(ACTION_SHOT_MADE_ASSET);
					actionPlayers.add(statePlayerActionWithType);
				}

				if (shotFoulPlayer != null) {
					StatePlayerActionWithType statePlayerActionWithType = new StatePlayerActionWithType();
					statePlayerActionWithType.setPlayer(shotFoulPlayer);
					statePlayerActionWithType.setType(ACTION_SHOT_MADE_FOUL);
					actionPlayers.add(statePlayerActionWithType);
				}
				break;

			case ACTION_SHOT_MISS:  // 1.投篮不中-有篮板 +(有犯规）+(有盖帽)
				if (shotMissReboundPlayer != null) {
					StatePlayerActionWithType statePlayerActionWithType = new StatePlayerActionWithType();
					statePlayerActionWithType.setPlayer(shotMissReboundPlayer);
					statePlayerActionWithType.setType(ACTION_SHOT_MISS_REBOUND);
					actionPlayers.add(statePlayerActionWithType);
				}

				if (shotMissFoulPlayer != null) {
					StatePlayerActionWithType statePlayerActionWithType = new StatePlayerActionWithType();
					statePlayerActionWithType.setPlayer(shotMissFoulPlayer);
					statePlayerActionWithType.setType(ACTION_SHOT_MISS_FOUL);
					actionPlayers.add(statePlayerActionWithType);
				}

				if (shotMissBlockPlayer != null) {
					StatePlayerActionWithType statePlayerActionWithType = new StatePlayerActionWithType();
					statePlayerActionWithType.setPlayer(shotMissBlockPlayer);
					statePlayerActionWithType.setType(ACTION_SHOT_MISS_BLOCK);
					actionPlayers.add(statePlayerActionWithType);
				}
				break;

			case ACTION_FOUL: // 犯规的其他队员
				if (foulPlayer != null) {
					StatePlayerActionWithType statePlayerActionWithType = new StatePlayerActionWithType();
					statePlayerActionWithType.setPlayer(foulPlayer);
					statePlayerActionWithType.setType(ACTION_FOUL_PLAYER);
					actionPlayers.add(statePlayerActionWithType);
				}
				break;

			case ACTION_STEAL: // 抢断的其他队员
				if (stealPlayer != null) {
					StatePlayerActionWithType statePlayerActionWithType = new StatePlayerActionWithType();
					statePlayerActionWithType.setPlayer(stealPlayer);
					statePlayerActionWithType.setType(ACTION_STEAL_PLAYER);
					actionPlayers.add(statePlayerActionWithType);
				}
				break;

			case ACTION_FREE_THROW_MISS:  // 1.罚球不中-有篮板
				if (freeThrowMissPlayer != null) {
					StatePlayerActionWithType statePlayerActionWithType = new StatePlayerActionWithType();
					statePlayerActionWithType.setPlayer(freeThrowMissPlayer);
					statePlayerActionWithType.setType(ACTION_FREE_THROW_MISS_PLAYER);
					actionPlayers.add(statePlayerActionWithType);
				}
				break;
		}

		// Returns the adapter's own list, not a copy, so later calls to this method change the
		// list the caller holds.
		return actionPlayers;
	}


	/**
	 * Chooses the jersey image from the colour string of the player's team, which the host flag
	 * set in initPlayers identifies.
	 */
	private void initPlayerColor(MyImageView imageView, StateInfo.StatePlayerInfo player, int position) {

		StateInfo.StateTeamInfo team;
		// 根据球员所属球队的颜色,初始化球员的图标
		if (player.isInHostTeam()) {
			team = hostTeam;
		} else {
			team = guestTeam;
		}

		imageView.setEnabled(true);

		// Compares the team colour with eight fixed strings using StringUtils.equals, so the match
		// depends on the exact spelling, including case.
		if (StringUtils.equals(team.getColor(), "#ba77ff")) {
			imageView.setImageResource(R.drawable.ic_jersey_zi);
		} else if (StringUtils.equals(team.getColor(), "#ffcc00")) {
			imageView.setImageResource(R.drawable.ic_jersey_huang);
		} else if (StringUtils.equals(team.getColor(), "#ffffff")) {
			imageView.setImageResource(R.drawable.ic_jersey_bai);
		} else if (StringUtils.equals(team.getColor(), "#333333")) {
			imageView.setImageResource(R.drawable.ic_jersey_hei);
		} else if (StringUtils.equals(team.getColor(), "#179de1")) {
			imageView.setImageResource(R.drawable.ic_jersey_lan);
		} else if (StringUtils.equals(team.getColor(), "#6fb620")) {
			imageView.setImageResource(R.drawable.ic_jersey_lv);
		} else if (StringUtils.equals(team.getColor(), "#ec8b00")) {
			imageView.setImageResource(R.drawable.ic_jersey_cheng);
		} else if (StringUtils.equals(team.getColor(), "#df4242")) {
			imageView.setImageResource(R.drawable.ic_jersey_hong);
		} else {
			// Any colour not listed above gets the same image as the last listed colour.
			imageView.setImageResource(R.drawable.ic_jersey_hong);
		}
	}
}
