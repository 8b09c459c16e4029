/*
 * Shows a paged list of games from the remote "listMyStatsGames" call, filtered by a
 * pending/not-pending toggle and optionally by a target user. loadDataNet builds the request and
 * hands it to getData with a DataHandler; when message 1 arrives for that method, processingData
 * parses the JSON and either replaces the list or appends a page, depending on isFoot.
 * Pull-to-refresh, resume and the two filter labels request the first page, and the scroll
 * listener requests the next page. The fields isPending, isloading, isFoot, hasData and info are
 * shared by all these paths.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.norbelia.android.R;
import com.norbelia.android.adapter.CompetitionAllItemAdapter;
import com.norbelia.android.adapter.OnTeamClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CompetitionAllInfo;
import com.norbelia.android.domain.GameInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.CompetitionDetail;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.MyListview;

import java.lang.ref.WeakReference;

public class MyCompetitionCodeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {

	/**
	 * Filter labels; the one matching isPending is drawn in base_color and the other in
	 * light_gray.
	 */
	private TextView status_pending_no,status_pending_yes;

	private MyListview listView;
	private CompetitionAllItemAdapter competitionMyItemAdapter;
	/**
	 * Games loaded so far; its value list is the same list handed to the adapter, and next-page
	 * results are appended to it.
	 */
	private CompetitionAllInfo info;
	private LinearLayout empty_ll;

	private SwipeRefreshLayout mPullToRefreshLayout;

	private EventBus mEventBus;
	
	/**
	 * Request-state flags: isloading blocks a second page request until a response arrives, isFoot
	 * marks a pending request as an append, and hasData turns false once a page returns fewer than
	 * 20 items.
	 */
	private boolean isPending = true;
	private boolean isloading = true;
	private boolean isFoot = false;
	private boolean hasData = true;

	private String targetUserId = null;
	// 是否可编辑
	private boolean canEdited = false;

	/**
	 * Receives getData results on the thread that created the fragment.
	 */
	private final DataHandler myHandler = new DataHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fields are set directly on the new instance; a null EventBus skips bus registration and is
	 * also passed as is to the list view.
	 */
	public static MyCompetitionCodeFragment newInstance(String targetUserId,
			boolean canEdited, EventBus mEventBus) {
		MyCompetitionCodeFragment f = new MyCompetitionCodeFragment();
		f.mEventBus = mEventBus;
		f.canEdited = canEdited;
		f.targetUserId = targetUserId;

		return f;
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_index_competition,
				container, false);
		listView = (MyListview) rootView.findViewById(android.R.id.list);
		listView.setEventBus(mEventBus);
		listView.setOnScrollListener(ScrollLis);
		mPullToRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swip);
		mPullToRefreshLayout.setOnRefreshListener(this);
		mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
		status_pending_no = (TextView) rootView
				.findViewById(R.id.status_pending_no);
		status_pending_no.setOnClickListener(this);
		status_pending_yes = (TextView) rootView
				.findViewById(R.id.status_pending_yes);
		status_pending_yes.setOnClickListener(this);

		TextView empty_text = (TextView) rootView.findViewById(R.id.empty_text);
		empty_text.setText("尚未录入比赛");
		empty_ll=(LinearLayout) rootView.findViewById(R.id.empty_ll);
		return rootView;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The spinner stays on until DataHandler gets a response.
		mPullToRefreshLayout.setRefreshing(true);
		changeStatusText();
	}
	
	@Override
	public void onResume() {
	    super.onResume();		
	    this.TAG = MyCompetitionCodeFragment.class.getSimpleName(); 
	    // Registration here is paired with unregister in onPause, so view-pager events reach only
	    // a resumed fragment.
	    if (mEventBus != null) {
			mEventBus.register(this);			
		}
		if (mPullToRefreshLayout != null) {			
			mPullToRefreshLayout.setEnabled(true);
		}
		// Each resume reloads the first page with the current filter.
		loadDataNet(0, isPending);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mEventBus != null) {
			mEventBus.unregister(this);
		}
	}

	private void processingData(String str) {
		mPullToRefreshLayout.setRefreshing(false);
		Logger.d(TAG, "str:" + str);
		Gson g = new Gson();
		// Append path: a null value list or fewer than 20 new items ends paging, for example a
		// 13-item page sets hasData false.
		if (isFoot) {
			isFoot = false;
			CompetitionAllInfo infoNew = g.fromJson(str, CompetitionAllInfo.class);
			if (infoNew.getValue() != null) {
				Logger.i(TAG,"info.getValue().size() : " + infoNew.getValue().size());
				for (int i = 0; i < infoNew.getValue().size(); i++) {
					info.getValue().add(infoNew.getValue().get(i));
				}
				if (infoNew.getValue().size() < 20) {
					hasData = false;
				}
			} else {
				hasData = false;
			}
		} else {
			CompetitionAllInfo infoNew = g.fromJson(str, CompetitionAllInfo.class);
			// A positive code shows the server memo and keeps the previous list untouched.
			if (infoNew.getCode() > 0) {
				toast(infoNew.getMemo());
				return;
			}
			info = infoNew;
			Logger.i(TAG,"info.getValue().size() : " + info.getValue().size());
			if (info.getValue().size() < 20) {
				hasData = false;
			}
		}
		// The empty view follows the size of the whole accumulated list, not of the last page.
		if(info.getValue().size()==0){
			empty_ll.setVisibility(View.VISIBLE);
		}else{
			empty_ll.setVisibility(View.GONE);
		}
		// The adapter is built once from info's list; later responses only pass the new list to
		// setData.
		if (competitionMyItemAdapter == null) {
			toAdapter();
		} else {
			competitionMyItemAdapter.setData(info.getValue());
		}
	}

	@Subscribe
	public void onEventMainViewPager(MainViewPagerEvent event) {
		// While the pager asks to keep the touch, pull-to-refresh is disabled so both gestures do
		// not compete.
		listView.requestDisallowInterceptTouchEvent(event
				.getDisallowInterceptTouch());
		mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
	}

	/**
	 * A time of 0 asks for the first page and resets paging; any other value is the start time of
	 * the last loaded game, sent as startDate.
	 */
	public void loadDataNet(long time, boolean isPending) {
		String user = "";
		if (!StringUtils.isEmpty(targetUserId)) {
			// With targetUserId "u1" and isPending true the first-page params read
			// "targetUserId":"u1","isPending":true,"maxResults":20.
			user = "\"targetUserId\":\"" + targetUserId + "\",";
		}
		// Stored before returning so changeStatusText, called right after by onClick, colors the
		// new filter.
		this.isPending = isPending ;
		String params = null;
		if (time == 0) {
			hasData = true;
			isFoot = false;
			mPullToRefreshLayout.setRefreshing(true);
			params = user + "\"isPending\":" + isPending
					+ ",\"maxResults\":20";
		} else {
			params = user + "\"startDate\":" + time + ",\"isPending\":"
					+ isPending + ",\"maxResults\":20";
		}
		getData(myHandler,
				"listMyStatsGames",
				DataParamsUtil.params(getActivity(),
						params));
	}

	private void toAdapter() {
		competitionMyItemAdapter = new CompetitionAllItemAdapter(getActivity(),info.getValue(),mApplication);
		competitionMyItemAdapter.setOnTeamClickInterface(onTeamClickInterface);
		listView.setAdapter(competitionMyItemAdapter);
	}

	@Override
	public void onRefresh() {
		loadDataNet(0, isPending);
	}
	

	/**
	 * Holds the fragment through a WeakReference so a queued message does not keep it reachable.
	 */
	private static class DataHandler extends Handler {
		private final WeakReference<MyCompetitionCodeFragment> mFragment;

		public DataHandler(MyCompetitionCodeFragment fragment) {
			mFragment = new WeakReference<MyCompetitionCodeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MyCompetitionCodeFragment fragment = mFragment.get();
			if (fragment != null) {
				if (fragment.mPullToRefreshLayout.isRefreshing()) {
					fragment.mPullToRefreshLayout.setRefreshing(false);
				}
				// Cleared for every message, including failures, so scrolling can request again.
				fragment.isloading = false;
				switch (msg.what) {
				case 1:
						// Only the result of this fragment's own method name is parsed.
						if (fragment.getMethod().equals(
								"listMyStatsGames")) {
							fragment.processingData(fragment.getResultStr());
						}
					break;
				default:
					break;
				}				
			}
		}
	}

	
	
	private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 滚动到底部时加载下一页
			if (totalItemCount >= 20
					&& firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				// Fires when at least 20 rows exist and the last visible row is within one of the
				// end, e.g. total 20, first 12, visible 7 gives 19 >= 19.
				if (hasData && !isloading) {
					isloading = true;
					isFoot = true;
					// The last item's start time is the cursor for the next page; with no items
					// the first page is loaded again.
					if (info != null && info.getValue() != null
							&& info.getValue().size() > 0) {
						loadDataNet(info.getValue()
								.get(info.getValue().size() - 1).getStartTime(),
								isPending);
					} else {
						loadDataNet(0, isPending);
					}
				}
			}
		}

	};


	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped.
		if (Util.isFastDoubleClick()) {
           return ;
        }
        switch (v.getId()) {
		case R.id.status_pending_yes:			
			loadDataNet(0, true);
			changeStatusText();
			break;
		case R.id.status_pending_no:			
			loadDataNet(0, false);
			changeStatusText();
			break;
		default:
			break;
		}		
	}

	private void changeStatusText(){		
		if(isPending){
			status_pending_no.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
			status_pending_yes.setTextColor(getActivity().getResources().getColor(R.color.base_color));
		}else{
			status_pending_no.setTextColor(getActivity().getResources().getColor(R.color.base_color));
			status_pending_yes.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
		}
	}
	
	private OnTeamClickInterface onTeamClickInterface = new OnTeamClickInterface() {
		
		@Override
		public void onClick(View view, GameInfo mGameInfo,boolean host,int position) {
			if (Util.isFastDoubleClick()) {
	           return ;
	        }
			// Tapping a team avatar opens that team, host or guest by the host flag; any other
			// view opens the game detail.
			if (view instanceof CircularImageView){
				Intent intent = new Intent(getActivity(), TeamDetail.class);
				if(host){
					intent.putExtra("teamId", mGameInfo.getHostId());
					intent.putExtra("teamName", mGameInfo.getHostName());
				}else{
					intent.putExtra("teamId", mGameInfo.getGuestId());
					intent.putExtra("teamName", mGameInfo.getGuestName());
				}
				getActivity().startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), CompetitionDetail.class);
	            // position indexes info's list, which is the list the adapter shows.
	            intent.putExtra("id", info.getValue().get(position).getId());
	            intent.putExtra("leagueId", info.getValue().get(position).getLeagueId());
	            intent.putExtra("canEdited",canEdited);
	            getActivity().startActivity(intent);
			}
		}
	};

}
