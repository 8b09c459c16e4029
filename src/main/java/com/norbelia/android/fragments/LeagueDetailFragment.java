/*
 * Shows one league's detail screen in a fading-action-bar layout with four tabs: league info,
 * games, groups and teams. All four share one ExpandableListView, and each tab installs its own
 * adapter on it. Each load builds JSON members as a string and calls getData with a method name.
 * DataHandler then reads getMethod and getResultStr and hands the reply to the matching
 * processingData method, which parses it with Gson and builds or updates an adapter.
 * selectedPosition, isFoot, isloading and the hasData flags are shared by the tab listener,
 * onRefresh and the scroll listener, which use them to decide what to reload and when to append
 * another page of 20. Inviting a team goes from a search screen to a code dialog, then
 * verifyTeamCode, then addLeagueTeam, and child screens report back through onActivityResult.
 */
package com.norbelia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.adapter.CompetitionAllItemExpandableAdapter;
import com.norbelia.android.adapter.LeagueDetailGroupItemExpandableAdapter;
import com.norbelia.android.adapter.LeagueDetailInfoAdapter;
import com.norbelia.android.adapter.LeagueDetailTeamItemExpandableAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.adapter.OnExpandableClickInterface;
import com.norbelia.android.adapter.OnTeamClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CompetitionAllInfo;
import com.norbelia.android.domain.GameInfo;
import com.norbelia.android.domain.GroupInfo;
import com.norbelia.android.domain.GroupPageInfo;
import com.norbelia.android.domain.LeagueDetailInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.event.LeagueDetailInfoEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.CompetitionDetail;
import com.norbelia.android.ui.CreateCompetition;
import com.norbelia.android.ui.CreateGroup;
import com.norbelia.android.ui.LeagueGroupCompetition;
import com.norbelia.android.ui.SearchAll;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.utils.ScrollScreenShot;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.BabyDialogBuilder;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.MyImageView;
import com.norbelia.android.widget.SegmentControlView;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

/**
 * Acts as the pull-to-refresh listener, which reloads the current tab. It is also the click
 * listener for the pending/finished buttons and for the group entries that addActionMoreGroup
 * builds.
 */
public class LeagueDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private View rootView;

	/**
	 * Built in onAttach and required by onCreateView, which inflates the whole view through it. It
	 * also supplies the list used for screenshots and forwards the scroll callbacks that drive
	 * paging.
	 */
	private FadingActionBarHelper mFadingHelper;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. TEAM_SELECT has the
	 * same value as MESSAGE_WHAT_LOADING_STOP, but one goes to onActivityResult and the other to
	 * DataHandler, so they never meet.
	 */
	private final static int TEAM_SELECT = 101;
	private final static int COMPETITION_CREATE = 102;
	private final static int ADD_GROUP = 103;

	/**
	 * Replaced on each info reply. processingDataTeams reads its isEnableManage flag, so the info
	 * reply must have arrived before the teams tab is loaded.
	 */
	private LeagueDetailInfo mLeagueDetailInfo;
	private LeagueDetailInfoAdapter leagueDetailInfoAdapter;

	/**
	 * Games listed so far. A first page replaces the whole object and later pages are appended to
	 * its list. The start time of its last entry is the cursor the scroll listener sends for the
	 * next page.
	 */
	private CompetitionAllInfo mGames;
	private CompetitionAllItemExpandableAdapter competitionAllItemAdapter;
	/**
	 * Teams listed so far. Row indexes from the adapter callbacks and teamDeletePosition all point
	 * into its list.
	 */
	private TeamInfo mTeamInfo;
	private LeagueDetailTeamItemExpandableAdapter teamItemAdapter;

	/**
	 * Holds the last removeLeagueTeam reply. The add handler parses its reply into a local
	 * variable of the same name instead.
	 */
	private PostMessage<Integer> mPostMessage;

	/**
	 * Groups with their games for the groups tab. The menu and child click callbacks look groups
	 * up in it by position.
	 */
	private GroupPageInfo groupPageInfo;
	private LeagueDetailGroupItemExpandableAdapter groupItemExpandableAdapter;
	/**
	 * Plain group list from listGroups. Its size sets both the entries and the height of the group
	 * selector popup.
	 */
	private GroupInfo groupInfo;

	/**
	 * Comes from newInstance. Each successful info reply is posted on it as a
	 * LeagueDetailInfoEvent.
	 */
	private EventBus mEventBus;

	/**
	 * Sent in every request body and passed to each child screen that is opened.
	 */
	private long leagueId;

	private ExpandableListView list_item;
	private ImageView league_header_img;
	private LinearLayout league_header_main_seg_ll;
	private SegmentControlView league_header_main_seg;
	private RelativeLayout header_view_rl;
	private LinearLayout empty_ll;

	private TextView status_pending_no;
	private TextView status_pending_yes;
	private LinearLayout status_ll;
	/**
	 * Sent as isPending in every games request. It is set by the two status buttons, the games
	 * adapter's own switch and a newly created competition, and changeStatusText colors the
	 * buttons from it.
	 */
	private boolean isPending = true;

	private SwipeRefreshLayout mPullToRefreshLayout;

	/**
	 * Starts true so the scroll listener cannot request a page before the first reply. It is set
	 * again when a page is requested and cleared only by MESSAGE_WHAT_LOADING_STOP after a reply.
	 */
	private boolean isloading = true;
	/**
	 * True while an appended page is awaited, which tells the games and teams processors to merge
	 * rows instead of replacing them. A first-page games or teams load resets it.
	 */
	private boolean isFoot = false;
	/**
	 * Cleared when a games page has fewer than 20 rows or none, which stops scroll paging until a
	 * first-page load sets it again.
	 */
	private boolean hasDataGame = true;
	/**
	 * The same flag for teams. It is reset by a first-page teams load and also by a first groups
	 * load.
	 */
	private boolean hasDataTeam = true;

	/**
	 * The current tab: 0 info, 1 games, 2 groups, 3 teams, as the segment listener and onRefresh
	 * switch on it.
	 */
	private int selectedPosition = 0;
	private int actionBarHeight = 0;

	/**
	 * Passed on to CompetitionDetail whenever a game is opened from the games tab.
	 */
	private boolean canEdited = false;

	/**
	 * Row index saved when a deletion is confirmed. processingDataTeamRemove removes that row once
	 * the server reply reports success.
	 */
	private int teamDeletePosition;

	/**
	 * Team picked on the search screen. It is kept so addLeagueTeam can be sent once
	 * verifyTeamCode accepts the code.
	 */
	private long teamSelectedId = 0l;

	/**
	 * 0 means no group filter, and loadDataGames then leaves out groupId. Any positive value is
	 * sent as groupId.
	 */
	private int selectGroupId = 0;
	/**
	 * Label shown on the games adapter's group selector. It starts as the same text as the popup's
	 * first entry, whose id tag of "0" clears the filter.
	 */
	private String selectGroupName = "全部";
	/**
	 * The group selector popup. getIsPopUpShow dismisses it, and so does picking an entry in
	 * onClick.
	 */
	private PopupWindow popUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the fading helper only when the host is an AppCompatActivity. onCreateView relies on
	 * mFadingHelper, so the fragment needs such a host.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		AppCompatActivity activity = null;
		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		}
		if (activity != null) {
			// onCreateView looks up all of its views inside the header and content layouts named
			// here.
			mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
					.actionBarBackground(R.drawable.ic_actionbar_bg_white)
					.headerLayout(R.layout.item_league_detail_header)
					.contentLayout(R.layout.item_league_detail_main)
					.parallax(false)
					.headerUpper(true)
					.setContext(getActivity());

			mFadingHelper.initActionBar(activity);
			mFadingHelper.setActionBarFade(false);
			mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 110));
			// Paging for the games and teams tabs is driven from this listener.
			mFadingHelper.setScrollListener(mScrollListener);
		}
	}

	/**
	 * Re-enables pull-to-refresh each time the fragment resumes. Before onCreateView has run the
	 * layout is still null, and the check skips it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		TAG = LeagueDetailFragment.class.getSimpleName();
		if (mPullToRefreshLayout != null)
			mPullToRefreshLayout.setEnabled(true);
	}

	/**
	 * Sets the fields directly on the new instance. mEventBus must be non-null because
	 * processingDataInfo posts to it on every successful reply.
	 */
	public static LeagueDetailFragment newInstance(EventBus mEventBus, long leagueId, int actionBarHeight, boolean canEdited) {
		LeagueDetailFragment fragment = new LeagueDetailFragment();
		fragment.mEventBus = mEventBus;
		fragment.leagueId = leagueId;
		fragment.actionBarHeight = actionBarHeight;
		fragment.canEdited = canEdited;
		return fragment;
	}


	/**
	 * Inflates through mFadingHelper, so onAttach must have built it first. It then wires
	 * pull-to-refresh, the status buttons and the tab control, and hides the empty and status
	 * areas until a tab shows them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = mFadingHelper.createView(inflater);
		mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
		mPullToRefreshLayout.setOnRefreshListener(this);
		mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
		// Both offsets are in pixels: 206 dp converted to pixels, and that value plus 100 raw
		// pixels.
		mPullToRefreshLayout.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 206),
				StringUtils.dip2px(getActivity(), 206) + 100);

		header_view_rl = (RelativeLayout) rootView.findViewById(R.id.header_view_rl);
		league_header_img = (ImageView) rootView.findViewById(R.id.league_header_img);
		league_header_main_seg_ll = (LinearLayout) rootView.findViewById(R.id.league_header_main_seg_ll);
		league_header_main_seg = (SegmentControlView) rootView.findViewById(R.id.league_header_main_seg);
		list_item = (ExpandableListView) rootView.findViewById(android.R.id.list);
		// Removes the list's default expand indicator.
		list_item.setGroupIndicator(null);

		status_ll = (LinearLayout) rootView.findViewById(R.id.status_ll);
		status_pending_no = (TextView) rootView.findViewById(R.id.status_pending_no);
		status_pending_no.setOnClickListener(this);
		status_pending_yes = (TextView) rootView.findViewById(R.id.status_pending_yes);
		status_pending_yes.setOnClickListener(this);

		empty_ll = (LinearLayout) rootView.findViewById(R.id.empty_ll);
		empty_ll.setVisibility(View.GONE);

		status_ll.setVisibility(View.GONE);
		// Offline or double-tapped changes do nothing, and selectedPosition keeps the previous
		// tab; a double-tapped change also sets the control back to it. onRefresh and the scroll
		// paging both read selectedPosition. Only the games tab shows the pending/finished switch.
		league_header_main_seg.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
			@Override
			public void onSegmentChanged(int newSelectedIndex) {
				Logger.i(TAG, "setOnSegmentChangedListener : " + newSelectedIndex);
				if (mApplication.getNetworkType() == 0) {
					toast(R.string.text_no_network);
				} else {
					if (!Util.isFastDoubleClick()) {
						// DataHandler dismisses this dialog 400 ms after the reply arrives.
						showLoadingDialog();
						selectedPosition = newSelectedIndex;
						Logger.i(TAG, "setOnSegmentChangedListener 2 : " + selectedPosition);
						switch (newSelectedIndex) {
							case 0:
								empty_ll.setVisibility(View.GONE);
								status_ll.setVisibility(View.GONE);
								loadDataInfo();
								break;
							case 1:
								empty_ll.setVisibility(View.GONE);
								status_ll.setVisibility(View.VISIBLE);
								loadDataGames(0);
								break;
							case 2:
								empty_ll.setVisibility(View.GONE);
								status_ll.setVisibility(View.GONE);
								loadDataGroupPages(0);
								break;
							case 3:
								empty_ll.setVisibility(View.GONE);
								status_ll.setVisibility(View.GONE);
								loadDataTeams(0);
								break;
							default:
								break;
						}
					} else if (newSelectedIndex != selectedPosition) {
						league_header_main_seg.setSelectedIndex(selectedPosition);
					}
				}
			}
		});
		return rootView;
	}

	/**
	 * The info tab is selected first, so its data is requested as soon as the view exists.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadDataInfo();
	}

	public void shootScreen() {
		// The file is named by the current time in milliseconds, so each shot gets a new file in
		// the external cache dir, or the internal one when there is no external storage.
		File cacheDir = getActivity().getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = getActivity().getCacheDir();
		}
		String path = cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png";
		// Captures the helper's list together with the header layout into that file. Completion
		// goes to the listener given to setShootScreenListener.
		ScrollScreenShot.getInstance().shootListView(mFadingHelper.getListView(), header_view_rl, path);
	}

	public void setShootScreenListener(ScrollScreenShot.OnShootFinished mOnShootFinished) {
		ScrollScreenShot.getInstance().setOnShootFinished(mOnShootFinished);
	}

	/**
	 * Each request body is a bare run of JSON members passed to DataParamsUtil.params; with
	 * leagueId 42 it is "leagueId":42. The reply reaches processingDataInfo through DataHandler.
	 */
	public void loadDataInfo() {
		String params = "\"leagueId\":" + leagueId;
		getData(myHandler, "loadLeagueInfo", DataParamsUtil.params(getActivity(), params));
	}

	public LeagueDetailInfo getLeagueInfo() {
		return mLeagueDetailInfo;
	}

	/**
	 * Also dismisses an open popup. It returns true when one was showing and closed, and false
	 * otherwise.
	 */
	public boolean getIsPopUpShow() {
		boolean isShow = false;
		if (popUp != null && popUp.isShowing()) {
			popUp.dismiss();
			isShow = true;
		}
		return isShow;
	}

	/**
	 * Opens the search screen in selection mode. The picked team comes back under TEAM_SELECT,
	 * which starts the team-code step.
	 */
	public void addNewTeam() {
		Intent intent = new Intent(getActivity(), SearchAll.class);
		intent.putExtra("type", 4);
		intent.putExtra("isSelect", true);
		intent.putExtra("leagueId", leagueId);
		startActivityForResult(intent, TEAM_SELECT);
	}

	/**
	 * A created competition comes back under COMPETITION_CREATE, which reopens the games tab on
	 * pending games.
	 */
	public void addNewCompetition() {
		Intent intent = new Intent(getActivity(), CreateCompetition.class);
		intent.putExtra("leagueId", leagueId);
		startActivityForResult(intent, COMPETITION_CREATE);
	}

	/**
	 * A saved group comes back under ADD_GROUP, which switches to the groups tab and reloads it.
	 */
	public void addNewGroup() {
		Intent intent = new Intent(getActivity(), CreateGroup.class);
		intent.putExtra("leagueId", leagueId);
		startActivityForResult(intent, ADD_GROUP);
	}

	/**
	 * A date of 0 asks for the first page; any other value is sent as startTime, which the scroll
	 * listener fills with the last game's start time. With selectGroupId 7, leagueId 42 and
	 * isPending true, a first page sends
	 * "groupId":7,"leagueId":42,"isPending":true,"maxResults":20.
	 */
	public void loadDataGames(long date) {
		String params;
		String group = "";
		if (selectGroupId > 0) {
			group = "\"groupId\":" + selectGroupId + ",";
		}

		if (date == 0) {
			// Only a first page shows the spinner and resets hasDataGame and isFoot. For appended
			// pages, isFoot stays true as the scroll listener set it.
			mPullToRefreshLayout.setRefreshing(true);
			hasDataGame = true;
			isFoot = false;
			params = group + "\"leagueId\":" + leagueId + ",\"isPending\":" + isPending + ",\"maxResults\":20";
		} else {
			params = group + "\"leagueId\":" + leagueId + ",\"startTime\":" + date + ",\"isPending\":" + isPending + ",\"maxResults\":20";
		}

		getData(myHandler, "listLeagueGames", DataParamsUtil.params(getActivity(), params));
	}

	/**
	 * Asks for up to 100 groups for the selector. processingDataListGroup opens the popup when the
	 * reply succeeds.
	 */
	public void loadDataGroups() {
		showLoadingDialog();
		String params = "\"leagueId\":" + leagueId + ",\"firstResult\":0,\"maxResults\":100";
		getData(myHandler, "listGroups", DataParamsUtil.params(getActivity(), params));
	}

	/**
	 * position is sent as firstResult. A position of 0 also resets paging and shows the spinner,
	 * and the scroll listener passes totalItemCount - 1 for later pages.
	 */
	public void loadDataTeams(long position) {
		if (position == 0) {
			hasDataTeam = true;
			isFoot = false;
			mPullToRefreshLayout.setRefreshing(true);
		}
		String params = "\"leagueId\":" + leagueId + ",\"firstResult\":" + position + ",\"maxResults\":20";
		getData(myHandler, "listLeagueTeams", DataParamsUtil.params(getActivity(), params));
	}

	/**
	 * The request has no paging members, so position only decides whether the spinner shows and
	 * hasDataTeam is reset.
	 */
	public void loadDataGroupPages(long position) {
		if (position == 0) {
			hasDataTeam = true;
			mPullToRefreshLayout.setRefreshing(true);
		}
		String params = "\"leagueId\":" + leagueId;
		getData(myHandler, "loadLeagueGroupPage", DataParamsUtil.params(getActivity(), params));
	}

	/**
	 * A positive code counts as an error and its memo is toasted. Otherwise the info is posted on
	 * the bus, the logo is loaded when non-empty, and a new info adapter replaces whatever tab was
	 * showing. Item clicks are cleared because only the teams adapter uses them.
	 */
	private void processingDataInfo(String str) {
		Logger.d("info", str);
		Gson gson = new Gson();
		mLeagueDetailInfo = gson.fromJson(str, LeagueDetailInfo.class);

		if (mLeagueDetailInfo.getCode() > 0) {
			toast(mLeagueDetailInfo.getMemo());
		} else {
			mEventBus.post(new LeagueDetailInfoEvent(mLeagueDetailInfo));
			if (!StringUtils.isEmpty(mLeagueDetailInfo.getValue().getLogo())) {
				mApplication.loadImage(league_header_img, mLeagueDetailInfo.getValue().getLogo());
			}
			leagueDetailInfoAdapter = new LeagueDetailInfoAdapter(getActivity(), mLeagueDetailInfo);
			list_item.setAdapter(leagueDetailInfoAdapter);
			list_item.setOnItemClickListener(null);

			mFadingHelper.addParallaxEffect(0);
		}
	}

	/**
	 * When isFoot is set, new rows are appended to mGames and the existing adapter is refreshed;
	 * otherwise the reply replaces mGames and a new adapter is built. A page with fewer than 20
	 * rows ends paging. For example, a first page of 20 keeps paging on, and a next page of 7
	 * makes 27 rows and stops it.
	 */
	private void processingDataGames(String str) {
		Logger.d("mGames", str);
		Gson gson = new Gson();
		if (isFoot) {
			CompetitionAllInfo info = gson.fromJson(str, CompetitionAllInfo.class);

			if (info.getValue() != null) {
				for (int i = 0; i < info.getValue().size(); i++) {
					mGames.getValue().add(info.getValue().get(i));
				}
				if (info.getValue().size() < 20) {
					hasDataGame = false;
				}
			} else {
				hasDataGame = false;
			}
			competitionAllItemAdapter.setData(mGames.getValue());
			isFoot = false;
		} else {
			CompetitionAllInfo gamesNew = gson.fromJson(str, CompetitionAllInfo.class);

			if (gamesNew.getCode() > 0) {
				toast(gamesNew.getMemo());
			} else {
				mGames = gamesNew;
				if (mGames.getValue().size() < 20) {
					hasDataGame = false;
				}
				// An empty first page shows the empty panel with the games image and text. The
				// adapter is still built and installed below it.
				if (mGames.getValue().size() == 0) {
					((MyImageView) rootView.findViewById(R.id.empty_image)).setImageResource(R.drawable.ic_no_data_competition);
					((TextView) rootView.findViewById(R.id.empty_text)).setText("暂无比赛");
					empty_ll.setVisibility(View.VISIBLE);
				}

				competitionAllItemAdapter = new CompetitionAllItemExpandableAdapter(getActivity(), mGames.getValue(), true, true, mApplication);
				// The adapter gets the current pending state and group name so its switch and
				// selector match this fragment's filters.
				competitionAllItemAdapter.setPending(isPending);
				competitionAllItemAdapter.setOnTeamClickInterface(onTeamClickInterface);

				// In the adapter's own switch, position 0 selects pending games and 1 finished
				// ones. Either choice reloads from the first page.
				competitionAllItemAdapter.setOnSegmentChangedListener(new OnClickInterface() {
					@Override
					public void onClick(View v, int position) {
						if (!Util.isFastDoubleClick()) {
							switch (position) {
								case 0:
									isPending = true;
									break;

								case 1:
									isPending = false;
									break;

								default:
									break;
							}
							loadDataGames(0);
						}
					}
				});

				// Tapping the group selector fetches the group list. On success, the popup opens
				// anchored on that selector.
				competitionAllItemAdapter.setOnGroupClickListener(new OnClickInterface() {
					@Override
					public void onClick(View v, int position) {
						loadDataGroups();
					}
				});

				competitionAllItemAdapter.setGroupName(selectGroupName);
				list_item.setAdapter(competitionAllItemAdapter);
				list_item.setOnItemClickListener(null);

				mFadingHelper.addParallaxEffect(0);
			}
		}
	}

	/**
	 * Handles the addLeagueTeam reply. On success it moves the tab control to the teams tab, hides
	 * the empty panel and reloads teams from the first page.
	 */
	private void processingDataTeamAdd(String str) {
		mPullToRefreshLayout.setRefreshing(false);
		Logger.d(TAG, "team:" + str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		PostMessage<Integer> mPostMessage = gson.fromJson(str, mType);
		if (mPostMessage.getCode() > 0) {
			toast(mPostMessage.getMemo());
		} else {
			toast("邀请球队成功");
			if (mPullToRefreshLayout != null)
				mPullToRefreshLayout.setEnabled(true);
			league_header_main_seg.setSelectedIndex(3);
			empty_ll.setVisibility(View.GONE);
			loadDataTeams(0);
		}
	}

	/**
	 * Follows the same append-or-replace rule as processingDataGames, using hasDataTeam and the
	 * team adapter.
	 */
	private void processingDataTeams(String str) {
		Logger.d("teams", str);
		Gson gson = new Gson();
		if (isFoot) {
			TeamInfo info = gson.fromJson(str, TeamInfo.class);
			if (info.getValue() != null) {
				for (int i = 0; i < info.getValue().size(); i++) {
					mTeamInfo.getValue().add(info.getValue().get(i));
				}
				if (info.getValue().size() < 20) {
					hasDataTeam = false;
				}
			} else {
				hasDataTeam = false;
			}

			teamItemAdapter.setData(mTeamInfo.getValue());
			isFoot = false;
		} else {
			TeamInfo teamInfoNew = gson.fromJson(str, TeamInfo.class);

			if (teamInfoNew.getCode() > 0) {
				toast(teamInfoNew.getMemo());
			} else {
				mTeamInfo = teamInfoNew;
				if (mTeamInfo.getValue().size() < 20) {
					hasDataTeam = false;
				}

				// Reads mLeagueDetailInfo, so the info reply must already have been processed. Its
				// isEnableManage flag is passed to the adapter.
				teamItemAdapter = new LeagueDetailTeamItemExpandableAdapter(getActivity(), mTeamInfo.getValue(), mLeagueDetailInfo.getValue().isEnableManage(), mApplication);
				list_item.setAdapter(teamItemAdapter);

				// The list position is taken as one ahead of the team index, so a tap on row 1
				// opens team 0.
				list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(), TeamDetail.class);
						intent.putExtra("teamId", mTeamInfo.getValue().get(position - 1).getId());
						intent.putExtra("teamName", mTeamInfo.getValue().get(position - 1).getName());
						getActivity().startActivity(intent);
					}
				});

				// The index is stored only after the user confirms in the dialog.
				// processingDataTeamRemove then removes that row when the server reply reports
				// success.
				teamItemAdapter.setOnClickInterface(new OnClickInterface() {
					@Override
					public void onClick(View view, int position) {
						if (!Util.isFastDoubleClick()) {
							Util.showDialog(getActivity(), "提示", "确定删除该球队吗？", null, 2, null, null, new Handler() {
								@Override
								public void dispatchMessage(Message msg) {
									// 1 means the user confirmed the deletion
									if (msg.what == 1) {
										teamDeletePosition = position;
										// With leagueId 42 and a team id of 9 at that row, the
										// body is "leagueId":42,"teamId":9.
										String params = "\"leagueId\":" + leagueId + ",\"teamId\":" + mTeamInfo.getValue().get(position).getId();
										getData(myHandler, "removeLeagueTeam", DataParamsUtil.params(getActivity(), params));
									}
								}
							});
						}
					}
				});

				// Taps on the team view inside a row use the adapter's index directly, with no
				// offset.
				teamItemAdapter.setOnTeamClickInterface(new OnClickInterface() {
					@Override
					public void onClick(View v, int position) {
						if (!Util.isFastDoubleClick()) {
							Intent intent = new Intent(getActivity(), TeamDetail.class);
							intent.putExtra("teamId", mTeamInfo.getValue().get(position).getId());
							intent.putExtra("teamName", mTeamInfo.getValue().get(position).getName());
							getActivity().startActivity(intent);
						}
					}
				});

				mFadingHelper.addParallaxEffect(0);

				if (mTeamInfo.getValue().size() == 0) {
					((MyImageView) rootView.findViewById(R.id.empty_image)).setImageResource(R.drawable.ic_no_data_team);
					((TextView) rootView.findViewById(R.id.empty_text)).setText("暂无球队");
					empty_ll.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * On success it removes the stored row locally and refreshes the adapter, without asking the
	 * server for the list again.
	 */
	private void processingDataTeamRemove(String str) {
		Logger.d("teams", str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		mPostMessage = gson.fromJson(str, mType);
		if (mPostMessage.getCode() > 0) {
			toast(mPostMessage.getMemo());
		} else {
			mTeamInfo.getValue().remove(teamDeletePosition);
			teamItemAdapter.setData(mTeamInfo.getValue());
		}
	}

	/**
	 * Second step of an invite. Code 0 with value true sends addLeagueTeam for teamSelectedId, and
	 * value false toasts that the code is wrong. Any other code toasts the server memo.
	 */
	private void processingDataTeamCheck(String str) {
		Logger.d("VERIFY", str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		PostMessage<Boolean> check = gson.fromJson(str, mType);

		if (check.getCode() == 0) {
			if (!check.getValue()) {
				toast("球队口令不正确");
			} else {
				showLoadingDialog();
				String params = "\"leagueId\":" + leagueId + ",\"teamId\":" + teamSelectedId;
				getData(myHandler, "addLeagueTeam", DataParamsUtil.params(getActivity(), params));
			}
		} else {
			toast(check.getMemo());
		}
	}


	/**
	 * On code 0 it opens the selector popup from groupInfo; otherwise it toasts the memo.
	 */
	private void processingDataListGroup(String str) {
		Logger.d("ListGroup", str);
		Gson gson = new Gson();
		Type mType = new TypeToken<GroupInfo>() {
		}.getType();
		groupInfo = gson.fromJson(str, mType);

		if (groupInfo.getCode() == 0) {
			displayGroupSelector();
		} else {
			toast(groupInfo.getMemo());
		}
	}


	/**
	 * Builds the groups adapter. The group menu opens CreateGroup with that group, and a child tap
	 * opens that group's competitions. Both return under ADD_GROUP, so the tab reloads on
	 * RESULT_OK.
	 */
	private void processingDataListGroupPage(String str) {
		Logger.d("ListGroupPage", str);
		Gson gson = new Gson();
		Type mType = new TypeToken<GroupPageInfo>() {
		}.getType();
		groupPageInfo = gson.fromJson(str, mType);

		if (groupPageInfo.getCode() == 0) {
			groupItemExpandableAdapter = new LeagueDetailGroupItemExpandableAdapter(getActivity(), groupPageInfo.getValue(), mApplication);
			groupItemExpandableAdapter.setOnGroupMenuClickInterface(new OnClickInterface() {
				@Override
				public void onClick(View v, int position) {
					Logger.i(TAG, "setOnGroupMenuClickInterface : " + position);
					Intent intent = new Intent(getActivity(), CreateGroup.class);
					intent.putExtra("leagueId", leagueId);
					intent.putExtra("groupPageItem", groupPageInfo.getValue().get(position));
					startActivityForResult(intent, ADD_GROUP);
				}
			});

			groupItemExpandableAdapter.setOnChildClickInterface(new OnExpandableClickInterface() {
				@Override
				public void onClick(View v, int groupPosition, int childPosition) {
					Logger.i(TAG, "setOnChildClickInterface : " + groupPosition + " , " + childPosition);
					Intent intent = new Intent(getActivity(), LeagueGroupCompetition.class);
					intent.putExtra("leagueId", leagueId);
					intent.putExtra("groupPageItem", groupPageInfo.getValue().get(groupPosition));
					startActivityForResult(intent, ADD_GROUP);
				}
			});

			list_item.setAdapter(groupItemExpandableAdapter);
			// Collapsing a group at a position below 4 calls addParallaxEffect(0) again, as
			// happens after each adapter change.
			list_item.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					if (groupPosition < 4) {
						mFadingHelper.addParallaxEffect(0);
					}
				}
			});

			// Every group starts expanded.
			int groupCount = groupItemExpandableAdapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				list_item.expandGroup(i);
			}

			mFadingHelper.addParallaxEffect(0);

			if (groupPageInfo.getValue().size() == 0) {
				((MyImageView) rootView.findViewById(R.id.empty_image)).setImageResource(R.drawable.ic_no_data_group);
				((TextView) rootView.findViewById(R.id.empty_text)).setText("暂无分组");
				empty_ll.setVisibility(View.VISIBLE);
			}
		} else {
			toast(groupPageInfo.getMemo());
		}
	}

	/**
	 * Needs the games adapter, whose selector view anchors the popup, so nothing shows before the
	 * games tab has been built. The height is 20 dp plus 30 dp per entry, counting the first entry
	 * and capped at five entries. With 3 groups: 20 + 30 × 4 = 140 dp; with 10 groups: 20 + 150 =
	 * 170 dp.
	 */
	private void displayGroupSelector() {
		if (competitionAllItemAdapter != null) {
			TextView group_selector = competitionAllItemAdapter.getGroup_selector();

			View layout = View.inflate(getActivity(), R.layout.item_competition_detail_more, null);
			LinearLayout competition_more_ll = (LinearLayout) layout.findViewById(R.id.competition_more_ll);

			int int_PopUpH = StringUtils.dip2px(getActivity(), 20);
			addActionMoreGroup(competition_more_ll);
			int_PopUpH += StringUtils.dip2px(getActivity(), 30) * Math.min(5, (groupInfo.getValue().size() + 1));
			popUp = new PopupWindow(layout, StringUtils.dip2px(getActivity(), 300), int_PopUpH);

			int i = (StringUtils.getScreenWidthPixels(getActivity()) - group_selector.getWidth()) / 2;
			popUp.showAsDropDown(group_selector, 0, 0);
		}
	}

	/**
	 * Adds the first entry with id tag "0" and position -1, then one entry per group tagged with
	 * its id as a string and its index. onClick reads the id tag back, so the first entry clears
	 * the group filter.
	 */
	private void addActionMoreGroup(LinearLayout view) {
		TextView textView = new TextView(getActivity());
		setTextViewStyle(textView);
		textView.setText("全部");
		textView.setTag(R.id.league_group_id, "0");
		textView.setTag(R.id.league_group_position, -1);
		textView.setOnClickListener(this);
		view.addView(textView);

		TextView textViewItem;
		int count = groupInfo.getValue().size();
		for (int i = 0; i < count; i++) {
			textViewItem = new TextView(getActivity());
			setTextViewStyle(textViewItem);
			textViewItem.setText(groupInfo.getValue().get(i).getName());
			textViewItem.setTag(R.id.league_group_id, "" + groupInfo.getValue().get(i).getId());
			textViewItem.setTag(R.id.league_group_position, i);
			textViewItem.setOnClickListener(this);
			view.addView(textViewItem);
		}
	}

	/**
	 * Each entry is 30 dp tall, the same per-entry height displayGroupSelector uses for the popup.
	 */
	private void setTextViewStyle(TextView textView) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StringUtils.dip2px(getActivity(), 30));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(14);
		textView.setMaxLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(getActivity().getResources().getColor(R.color.black_gray));
		textView.setLayoutParams(layoutParams);
	}

	/**
	 * REQUESTDATA_NORMAL is the message DataHandler routes by method name.
	 * MESSAGE_WHAT_LOADING_STOP ends the loading state.
	 */
	private final static int REQUESTDATA_NORMAL = 1;
	private final static int MESSAGE_WHAT_LOADING_STOP = 101;

	/**
	 * Holds the fragment through a WeakReference so queued messages don't keep it alive. Messages
	 * that arrive after it has been collected are ignored.
	 */
	private static class DataHandler extends Handler {
		private final WeakReference<LeagueDetailFragment> mFragment;

		public DataHandler(LeagueDetailFragment fragment) {
			mFragment = new WeakReference<LeagueDetailFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			LeagueDetailFragment fragment = mFragment.get();
			if (fragment != null) {
				// Queued before the switch on every message. When the stop message itself runs,
				// removeMessages cancels the stop it just queued, so each reply ends the loading
				// state once.
				sendEmptyMessageDelayed(MESSAGE_WHAT_LOADING_STOP, 400);
				switch (msg.what) {
					case REQUESTDATA_NORMAL: {
						fragment.empty_ll.setVisibility(View.GONE);
						// The empty panel is hidden before every reply; processors that find no
						// rows show it again. The method name of the request decides which
						// processor parses the reply string.
						String dataType = fragment.getMethod();
						if (dataType.equals("loadLeagueInfo")) {
							fragment.processingDataInfo(fragment.getResultStr());
						} else if (dataType.equals("listLeagueGames")) {
							fragment.processingDataGames(fragment.getResultStr());
						} else if (dataType.equals("listLeagueTeams")) {
							fragment.processingDataTeams(fragment.getResultStr());
						} else if (dataType.equals("removeLeagueTeam")) {
							fragment.processingDataTeamRemove(fragment.getResultStr());
						} else if (dataType.equals("addLeagueTeam")) {
							fragment.processingDataTeamAdd(fragment.getResultStr());
						} else if (dataType.equals("verifyTeamCode")) {
							fragment.processingDataTeamCheck(fragment.getResultStr());
						} else if (dataType.equals("listGroups")) {
							fragment.processingDataListGroup(fragment.getResultStr());
						} else if (dataType.equals("loadLeagueGroupPage")) {
							fragment.processingDataListGroupPage(fragment.getResultStr());
						}
					}
					break;

					case MESSAGE_WHAT_LOADING_STOP:
						removeMessages(MESSAGE_WHAT_LOADING_STOP);
						fragment.dismissLoadingDialog();
						// Clears both loading indicators and isloading, which lets scroll paging
						// run again.
						if (fragment.mPullToRefreshLayout.isRefreshing()) {
							fragment.mPullToRefreshLayout.setRefreshing(false);
						}
						fragment.isloading = false;
						break;

					default:
						break;
				}
			}
		}
	}

	// 创建Handler对象，用来处理各种消息
	private final DataHandler myHandler = new DataHandler(this);

	/**
	 * The ratio slides the image up and the tab row up by the same 150 dp. At 0 the image's top
	 * margin is 0 and the row's is 150 dp; at 1 the image sits 150 dp up and the row at 0; at 0.5
	 * both move 75 dp.
	 */
	private void updateHeaderViews(float ratio) {
		RelativeLayout.LayoutParams layoutParamsImage = (RelativeLayout.LayoutParams) league_header_img.getLayoutParams();
		layoutParamsImage.topMargin = 0 - (int) Math.round(1.0 * ratio * StringUtils.dip2px(getActivity(), 150));
		league_header_img.setLayoutParams(layoutParamsImage);

		RelativeLayout.LayoutParams layoutParamsSeg = (RelativeLayout.LayoutParams) league_header_main_seg_ll.getLayoutParams();
		layoutParamsSeg.topMargin = (int) Math.round(1.0 * (1 - ratio) * StringUtils.dip2px(getActivity(), 150));
		league_header_main_seg_ll.setLayoutParams(layoutParamsSeg);
	}

	/**
	 * Reloads only the current tab from its first page, with the same visibility changes as the
	 * tab listener.
	 */
	@Override
	public void onRefresh() {
		switch (selectedPosition) {
			case 0:
				empty_ll.setVisibility(View.GONE);
				status_ll.setVisibility(View.GONE);
				loadDataInfo();
				break;
			case 1:
				empty_ll.setVisibility(View.GONE);
				status_ll.setVisibility(View.VISIBLE);
				loadDataGames(0);
				break;
			case 2:
				empty_ll.setVisibility(View.GONE);
				status_ll.setVisibility(View.GONE);
				loadDataGroupPages(0);
				break;
			case 3:
				empty_ll.setVisibility(View.GONE);
				status_ll.setVisibility(View.GONE);
				loadDataTeams(0);
				break;
			default:
				break;
		}
	}


	/**
	 * A tap on a CircularImageView opens the host or guest team, depending on isHost. Any other
	 * tap opens the game at that position in mGames, passing leagueId and canEdited.
	 */
	private OnTeamClickInterface onTeamClickInterface = new OnTeamClickInterface() {
		@Override
		public void onClick(View v, GameInfo mGameInfo, boolean isHost, int position) {
			if (!Util.isFastDoubleClick()) {
				if (v instanceof CircularImageView) {
					Intent intent = new Intent(getActivity(), TeamDetail.class);
					if (isHost) {
						intent.putExtra("teamId", mGameInfo.getHostId());
						intent.putExtra("teamName", mGameInfo.getHostName());
					} else {
						intent.putExtra("teamId", mGameInfo.getGuestId());
						intent.putExtra("teamName", mGameInfo.getGuestName());
					}
					getActivity().startActivity(intent);
				} else {
					mGameInfo = mGames.getValue().get(position);
					Intent intent = new Intent(getActivity(), CompetitionDetail.class);
					intent.putExtra("id", mGameInfo.getId());
					intent.putExtra("leagueId", leagueId);
					intent.putExtra("canEdited", canEdited);
					getActivity().startActivity(intent);
				}
			}
		}
	};

	/**
	 * Acts only when the child screen returns RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "requestCode : " + requestCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case TEAM_SELECT:
					// The search screen returns the picked team as the serializable extra "data".
					// Its id is kept for the later addLeagueTeam request.
					TeamInfo.Team mTeam = (TeamInfo.Team) data.getSerializableExtra("data");
					teamSelectedId = mTeam.getId();
					showCodeDialog(teamSelectedId);
					break;

				case COMPETITION_CREATE:
					// A new competition resets the filter to pending, recolors the status buttons
					// and shows the games tab from its first page.
					isPending = true;
					empty_ll.setVisibility(View.GONE);
					changeStatusText();
					league_header_main_seg.setSelectedIndex(1);
					empty_ll.setVisibility(View.GONE);
					status_ll.setVisibility(View.VISIBLE);
					loadDataGames(0);
					break;

				case ADD_GROUP:
					league_header_main_seg.setSelectedIndex(2);
					empty_ll.setVisibility(View.GONE);
					loadDataGroupPages(0);
					break;

				default:
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The input is limited to 4 characters. Accepting passes the text to getSessionWhitCode, which
	 * reopens this dialog when the text is empty.
	 */
	public void showCodeDialog(final long teamId) {
		View mView = View.inflate(getActivity(), R.layout.item_edit_competition_code, null);
		final EditText editText = (EditText) mView.findViewById(R.id.item_edit_competition_code);
		editText.setHint("请输入球队口令");
		InputFilter[] filters = {new InputFilter.LengthFilter(4)};//字符长度限制
		editText.setFilters(filters);
		BabyDialogBuilder bb = new BabyDialogBuilder(getActivity());
		bb.setCanceledOnTouchOutside(false);
		bb.setTitle("球队口令");
		bb.setView(mView);
		bb.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getSessionWhitCode(teamId, editText.getText().toString());
			}
		});
		bb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				closeInputMethod();
			}
		});
		bb.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard come up for the EditText inside
		// the dialog.
		bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * An empty code toasts a prompt and shows the dialog again. Otherwise the code is checked with
	 * verifyTeamCode, whose reply goes to processingDataTeamCheck.
	 */
	private void getSessionWhitCode(final long teamId, String code) {
		if (StringUtils.isEmpty(code)) {
			toast("请输入球队口令");
			showCodeDialog(teamId);
		} else {
			showLoadingDialog();
			// escape the user input before embedding it in the JSON string
			String safeCode = code.replace("\\", "\\\\").replace("\"", "\\\"");
			// A typed code a"b for team 5 gives "code":"a\"b","teamId":5.
			String params = "\"code\":\"" + safeCode + "\",\"teamId\":" + teamId;
			getData(myHandler, "verifyTeamCode", DataParamsUtil.params(getActivity(), params));
		}
	}

	/**
	 * The button that matches isPending gets the base color and the other gets light gray.
	 */
	private void changeStatusText() {
		if (isPending) {
			status_pending_no.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
			status_pending_yes.setTextColor(getActivity().getResources().getColor(R.color.base_color));
		} else {
			status_pending_no.setTextColor(getActivity().getResources().getColor(R.color.base_color));
			status_pending_yes.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
		}
	}

	/**
	 * Any view other than the two status buttons is treated as a popup group entry. Its id tag is
	 * parsed with 0 as the fallback, so the first entry, or a tag that won't parse, clears the
	 * filter.
	 */
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			int id = v.getId();
			switch (id) {
				case R.id.status_pending_yes:
					isPending = true;
					empty_ll.setVisibility(View.GONE);
					changeStatusText();
					loadDataGames(0);
					break;
				case R.id.status_pending_no:
					isPending = false;
					empty_ll.setVisibility(View.GONE);
					changeStatusText();
					loadDataGames(0);
					break;
				default:
					if (v instanceof TextView) {
						if (popUp != null && popUp.isShowing()) {
							popUp.dismiss();
						}
						String group_id = (String) v.getTag(R.id.league_group_id);
						selectGroupId = StringUtils.toInt(group_id, 0);
						Logger.d(TAG, "group_id : " + selectGroupId);
						selectGroupName = ((TextView) v).getText().toString();
						// The popup only exists when the games adapter has been built, so the
						// adapter is set when an entry is tapped.
						competitionAllItemAdapter.setGroupName(selectGroupName);
						loadDataGames(0);
					}
					break;
			}
		}
	}

	/**
	 * Pages only once the list holds at least 20 rows and the visible rows reach the last or
	 * next-to-last item. Games page by the last game's start time. Teams page by offset: with 21
	 * rows in the list, the next request asks for firstResult 20.
	 */
	private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {
		@Override
		public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (totalItemCount >= 20) {
				Logger.d(TAG, "onListViewScroll");
				// isloading is set before the request so later scroll events don't send it again.
				// isFoot tells the processor to append the rows.
				if (selectedPosition == 1) {
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
						if (hasDataGame && !isloading) {
							isloading = true;
							isFoot = true;
							if (mGames != null && mGames.getValue() != null && mGames.getValue().size() > 0) {
								loadDataGames(mGames.getValue().get(mGames.getValue().size() - 1).getStartTime());
							} else {
								loadDataGames(0);
							}
						}
					}
				} else if (selectedPosition == 3) {
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
						if (hasDataTeam && !isloading) {
							isloading = true;
							isFoot = true;

							if (mTeamInfo != null && mTeamInfo.getValue() != null && mTeamInfo.getValue().size() > 0) {
								loadDataTeams(totalItemCount - 1);
							} else {
								loadDataTeams(0);
							}
						}
					}
				}
			}
		}

		@Override
		public void onScroll(final float ratio) {
		}

		@Override
		public void onScrollViewScrollEnd(boolean isScrollEnd) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	};

}
