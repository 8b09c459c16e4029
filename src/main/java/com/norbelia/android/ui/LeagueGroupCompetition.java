/*
 * Lists the games of one league group in pages of 20, split by a pending or not-pending toggle.
 * loadDataNet builds the request parameters and sends "listLeagueGames" through getData. The reply
 * goes to DataHandler, which clears the loading state and passes the result string to
 * processingData. processingData either replaces the list or, when isFoot was set by the scroll
 * listener, appends to it. It clears hasData when a page comes back short and then feeds the
 * adapter. Pull-to-refresh and the toggle reload from the first page; tapping a team logo or a
 * game opens its detail screen.
 */
package com.norbelia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.adapter.CompetitionAllItemAdapter;
import com.norbelia.android.adapter.OnTeamClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CompetitionAllInfo;
import com.norbelia.android.domain.GameInfo;
import com.norbelia.android.domain.GroupPageInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.MyListview;

import java.lang.ref.WeakReference;

public class LeagueGroupCompetition extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

	private static final String TAG = LeagueGroupCompetition.class.getSimpleName();
	private SwipeRefreshLayout mPullToRefreshLayout;
	private CompetitionAllItemAdapter competitionMyItemAdapter;
	private MyListview listView;
	private CompetitionAllInfo info;
	/**
	 * isPending is the current filter, which loadDataNet overwrites on each call.
	 */
	private boolean isPending = true;
	/**
	 * isloading starts true, so scrolling cannot request a page until the first response clears it
	 * in DataHandler.
	 */
	private boolean isloading = true;
	/**
	 * isFoot marks the next response as a page to append rather than a fresh list.
	 */
	private boolean isFoot  = false;
	/**
	 * hasData false stops any further paging until a first-page load resets it.
	 */
	private boolean hasData = true;
	private long leagueId;
	private GroupPageInfo.GroupPageItem groupPageItem;
	private TextView status_pending_yes,status_pending_no;
	private final DataHandler myHandler = new DataHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		setContentView(R.layout.fragment_index_competition);
		listView = (MyListview) findViewById(android.R.id.list);
		listView.setOnScrollListener(ScrollLis);
		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
		mPullToRefreshLayout.setOnRefreshListener(this);
		mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
		status_pending_no = (TextView)findViewById(R.id.status_pending_no);
		status_pending_no.setOnClickListener(this);
		status_pending_yes = (TextView)findViewById(R.id.status_pending_yes);
		status_pending_yes.setOnClickListener(this);
		// The request reads groupPageItem, which is set only in initActionBar, so that method must
		// have run by this point.
		loadDataNet(0, isPending);
	}
	@Override
	protected void initActionBar() {
		super.initActionBar();
		leagueId = getIntent().getLongExtra("leagueId", 0);
		groupPageItem = (GroupPageInfo.GroupPageItem)getIntent().getSerializableExtra("groupPageItem");
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setDisplayShowCustomEnabled(true);
		getBaseActionBar().setTitle(groupPageItem.getName());
	}
	private void processingData(String str) {
		mPullToRefreshLayout.setRefreshing(false);
		Logger.d(TAG, "str:" + str);
		Gson gson = new Gson();
		// The append branch needs info from an earlier first page. For example, 20 loaded games
		// plus 7 new ones give 27 items, and hasData becomes false because 7 < 20.
		if(isFoot) {
			isFoot = false;
			CompetitionAllInfo infoNew = gson.fromJson(str, CompetitionAllInfo.class);
			if(infoNew.getValue() != null) {
				Logger.i(TAG, "info.getValue().size() : " + infoNew.getValue().size());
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
			info =  gson.fromJson(str, CompetitionAllInfo.class);
			// A positive code is treated as an error: its memo is shown and the adapter is left
			// untouched.
			if (info.getCode() > 0) {
				toast(info.getMemo());
				return;
			}
			if (info.getValue() == null) {
				hasData = false;
			} else {
				Logger.i(TAG, "info.getValue().size() : " + info.getValue().size());
				// A full page of 20 keeps hasData true; 19 or fewer, or a null list, ends paging.
				if (info.getValue().size() < 20) {
					hasData = false;
				}
			}
		}
		// The first successful response creates the adapter; later responses pass it the whole
		// accumulated list.
		if(competitionMyItemAdapter == null) {
			toAdapter();
		} else {
			competitionMyItemAdapter.setData(info.getValue());
		}
	}
	
	@Subscribe
	public void onEventMainViewPager(MainViewPagerEvent event) {
		// When the event asks for touches, the list claims them from its parents and
		// pull-to-refresh is switched off.
		listView.requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());
		mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
	}
	
	/**
	 * date 0 means the first page: it shows the spinner and resets hasData and isFoot. Any other
	 * value is sent as startTime to continue from there. For groupId 5, leagueId 9, pending and
	 * the first page, params is "groupId":5,"leagueId":9,"isPending":true,"maxResults":20.
	 */
	public void loadDataNet(long date, boolean isPending) {
		this.isPending = isPending;
		String params = "";
		params = "\"groupId\":"+groupPageItem.getId()+",";
		if(date == 0) {
			mPullToRefreshLayout.setRefreshing(true);
			hasData = true;
			isFoot = false;
			params += "\"leagueId\":" + leagueId + "," +
					  "\"isPending\":" + isPending + "," +
					  "\"maxResults\":" + 20;
		} else {
			params += "\"leagueId\":" + leagueId + "," +
					  "\"startTime\":"+ date + "," +
					  "\"isPending\":" + isPending + "," +
					  "\"maxResults\":" + 20;
		}
		getData(myHandler, "listLeagueGames", DataParamsUtil.params(this, params));
	}
	
	private void toAdapter() {
		competitionMyItemAdapter = new CompetitionAllItemAdapter(this,info.getValue(),mApplication);
		competitionMyItemAdapter.setOnTeamClickInterface(onTeamClickInterface);
		listView.setAdapter(competitionMyItemAdapter);
	}
	private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {
	     @Override  
	     public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
	   	   // Paging starts only once at least 20 rows exist. It fires when the visible rows reach
	   	   // the second-to-last one. For example, with 20 rows, first index 12 and 7 visible, 19 ≥
	   	   // 19 triggers a load. The cursor is the start time of the last loaded game.
	   	   if(totalItemCount>=20)  
		       if ((firstVisibleItem + visibleItemCount >= (totalItemCount - 1) ) && hasData && !isloading) {  
		    	   // isloading is set before the request, so further scroll callbacks do not send
		    	   // duplicates; DataHandler clears it.
		    	   isloading = true;
		    	    isFoot = true;
		    	    if(info != null && info.getValue() != null && info.getValue().size()>0)
		    	    loadDataNet(info.getValue().get(info.getValue().size()-1).getStartTime(),isPending);
		    	    else
		    	    loadDataNet(0,isPending);
		       } 
	     }  
	    @Override  
	     public void onScrollStateChanged(AbsListView view, int scrollState) {}  
	  
	};	
	@Override
	public void onRefresh() {
		loadDataNet(0, isPending);
	}
	@Override
	public void onClick(View v) {
		if(!Util.isFastDoubleClick()) {
			int id = v.getId();
			switch (id) {
			case R.id.status_pending_yes:
				loadDataNet(0, true);
				// changeStatusText reads isPending, which loadDataNet has just set, so this call
				// must come after it.
				changeStatusText();
				break;
			case R.id.status_pending_no:
				loadDataNet(0, false);
				changeStatusText();
				break;
			}
		}
	}
	private void changeStatusText() {
		if(isPending) {
			status_pending_no.setTextColor(getResources().getColor(R.color.light_gray));
			status_pending_yes.setTextColor(getResources().getColor(R.color.base_color));
		} else {
			status_pending_no.setTextColor(getResources().getColor(R.color.base_color));
			status_pending_yes.setTextColor(getResources().getColor(R.color.light_gray));
		}
	}
	private OnTeamClickInterface onTeamClickInterface = new OnTeamClickInterface() {
		
		@Override
		public void onClick(View view, GameInfo mGameInfo,boolean host,int position) {
			if (!Util.isFastDoubleClick()) {
				// A CircularImageView opens the host or guest team, as chosen by host. Any other
				// view opens the game at position in info's list.
				if (view instanceof CircularImageView) {
					Intent intent = new Intent(LeagueGroupCompetition.this,TeamDetail.class);
					if (host) {
						intent.putExtra("teamId", mGameInfo.getHostId());
						intent.putExtra("teamName", mGameInfo.getHostName());
					} else {
						intent.putExtra("teamId", mGameInfo.getGuestId());
						intent.putExtra("teamName", mGameInfo.getGuestName());
					}
					startActivity(intent);
				} else {
					Intent intent = new Intent(LeagueGroupCompetition.this,CompetitionDetail.class);
					intent.putExtra("id", info.getValue().get(position).getId());
					intent.putExtra("leagueId", info.getValue().get(position).getLeagueId());
					intent.putExtra("canEdited", false);
					startActivity(intent);
				}
			}
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	private static class DataHandler extends Handler {

		private final WeakReference<LeagueGroupCompetition> mActivity;

		public DataHandler(LeagueGroupCompetition activity) {
			mActivity = new WeakReference<LeagueGroupCompetition>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			LeagueGroupCompetition activity = mActivity.get();
			if (activity != null) {
				// Every message, whatever its what value, stops the spinner and clears isloading,
				// so paging can resume after any reply.
				if (activity.mPullToRefreshLayout.isRefreshing()) {
					activity.mPullToRefreshLayout.setRefreshing(false);
				}
				activity.isloading = false;
				switch (msg.what) {
					case 1:
						// Only replies for "listLeagueGames" are parsed.
						if (activity.getMethod().equals("listLeagueGames")) {
							activity.processingData(activity.getResultStr());
						}
						break;
				}
			}
		}
	}

}
