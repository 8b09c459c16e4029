/*
 * Shows a team's members in a pull-to-refresh list, 20 at a time, and offers two ways to invite
 * the given user. The header button invites them into the team, and each row's action invites them
 * against that existing member. Every request goes through getData with a method name. DataHandler
 * receives the reply, clears the refresh and loading state, and routes it by getMethod() to the
 * member parser or to one of two invite parsers. The flags isloading, isFoot and hasDataTeam are
 * shared by scroll paging, refresh and parsing. A successful invite returns RESULT_OK with a
 * "data" extra and finishes MyTeamSelect if it is open, then the host activity.
 */
package com.norbelia.android.fragments;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.adapter.MemberAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamMemberInfo;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.MyTeamSelect;
import com.norbelia.android.ui.TeamEditMemberActivity;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.SegmentControlView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class InviteToMyTeamFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener ,View.OnClickListener{
	private SwipeRefreshLayout mPullToRefreshLayout;
	private View rootView;
	private View headerView;
    private ListView listView;
    private MemberAdapter memberAdapter;
    private SegmentControlView team_member_seg;
    /**
     * Holds every page loaded so far. Its list is the one the adapter shows, and its size is the
     * next paging offset.
     */
    private TeamMemberInfo teamMemberInfo;
    /**
     * Passed unchanged to MemberAdapter on every setData and on construction.
     */
    private int memberType = 259;
    private long teamId;
    private UserInfo userInfo;
    /**
     * Row index saved by the jersey click and read back in onActivityResult to replace that
     * member.
     */
    private int editPosition=0;
    private int setJerseyNumber = 0;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * teamId is the team whose members are listed and that invites are sent for. userInfo is the
	 * invited user, shown in the header and used as the invitee in both invite requests.
	 */
	public static InviteToMyTeamFragment newInstance(long teamId,UserInfo userInfo) {
		InviteToMyTeamFragment fragment = new InviteToMyTeamFragment();
		fragment.teamId=teamId;
		fragment.userInfo = userInfo;
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_team_member, container, false);
		listView = (ListView)rootView.findViewById(R.id.list_item);
		team_member_seg = (SegmentControlView)rootView.findViewById(R.id.team_member_seg);
		team_member_seg.setVisibility(View.GONE);
        listView.setOnScrollListener(ScrollLis);
		mPullToRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swip);
		mPullToRefreshLayout.setOnRefreshListener(this);
		mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
		return rootView;
	}
	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TAG = InviteToMyTeamFragment.class.getSimpleName();
		// Loads the first page; position 0 also shows the refresh spinner.
		loadDataNet(0);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables pull-to-refresh, which onEventMainViewPager may have turned off.
		if(mPullToRefreshLayout!=null){
			mPullToRefreshLayout.setEnabled(true);
		}

	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Starts true so onScroll cannot page before the first reply arrives; DataHandler sets it
	 * false on every message.
	 */
	private boolean isloading = true;
	/**
	 * Set when the pending listTeamMembers request is a next page, so that its reply is appended
	 * instead of replacing the list.
	 */
	private boolean isFoot = false;
	/**
	 * Cleared once a page comes back with fewer than 20 members or with none, which stops further
	 * scroll paging.
	 */
	private boolean hasDataTeam = true;
	private final DataHandler myHandler = new DataHandler(this);
    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
            // Paging starts only once a full page of 20 is loaded and the last or second-to-last
            // row is visible. For example, with 20 rows, first visible 15 and 5 visible, 20 >= 19
            // fires the load. The number of members already loaded becomes the next firstResult.
            if (totalItemCount >= 20 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                if (!isloading&&hasDataTeam) {
                    isloading = true;
                    isFoot = true;
                    if (teamMemberInfo != null && teamMemberInfo.getValue() != null && teamMemberInfo.getValue().size() > 0) {
                        loadDataNet(teamMemberInfo.getValue().size());
                    } else {
                        loadDataNet(0);
                    }
                }

            }
        }
    };
	/**
	 * Holds the fragment weakly so a pending reply does not keep it alive; once the fragment is
	 * collected, the message is dropped.
	 */
	private static class DataHandler extends Handler {
		private final WeakReference<InviteToMyTeamFragment> mFragment;

		public DataHandler(InviteToMyTeamFragment fragment) {
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			InviteToMyTeamFragment fragment = mFragment.get();
			if (fragment != null) {
				// This runs for every message, including failures (what other than 1), so a failed
				// page load still frees onScroll to try again.
				if (fragment.mPullToRefreshLayout.isRefreshing()) {
                    fragment.mPullToRefreshLayout.setRefreshing(false);
                }
				fragment.isloading = false;
				switch (msg.what) {
					case 1:
						// getMethod() and getResultStr() describe the latest request, so dispatch
						// depends on the method name stored with it.
						String dataType = fragment.getMethod();
						if(dataType.equals("listTeamMembers")){
							fragment.processingDataMember(fragment.getResultStr());
						}else if(dataType.equals("inviteJoinTeam")){
							fragment.processingDataTeamAdd(fragment.getResultStr());
						}else if(dataType.equals("inviteBindMember")){
							fragment.processingDataTeamAddBind(fragment.getResultStr());
						}
						break;
					default:
						break;
				}
			}
		}
	}
	/**
	 * Example: the first reply with 20 members sets hasDataTeam true; a next page of 7 is
	 * appended, giving 27 rows, and sets hasDataTeam false.
	 */
	private void processingDataMember(String result) {
        mPullToRefreshLayout.setRefreshing(false);
        Logger.d(TAG, "team:"+result);
		Gson gson = new Gson();
        if(isFoot){
            isFoot = false;
            TeamMemberInfo infoNew = gson.fromJson(result,TeamMemberInfo.class);
            if(infoNew.getValue()!=null){
                for(int i=0;i<infoNew.getValue().size();i++){
                    teamMemberInfo.getValue().add(infoNew.getValue().get(i));
                }
                if(infoNew.getValue().size()<20){
                    hasDataTeam = false;
                }
            }else{
                hasDataTeam = false;
            }
        }else{
            teamMemberInfo = gson.fromJson(result,TeamMemberInfo.class);
            // A reply with no member list hides the list and returns before the adapter is
            // touched.
            if(teamMemberInfo.getValue()==null){
                listView.setVisibility(View.INVISIBLE);
                return;
            }
            if(listView.getVisibility()!=View.VISIBLE){
                listView.setVisibility(View.VISIBLE);
            }
            hasDataTeam = teamMemberInfo.getValue().size()>=20;
        }
		if (teamMemberInfo != null) {
            toAdapterMember();
		}
	}
	/**
	 * Handles the inviteJoinTeam reply. A code above 0 shows the server's memo; otherwise the
	 * invite is treated as sent and the screens close.
	 */
	private void processingDataTeamAdd(String result) {
		dismissLoadingDialog();
		Logger.d(TAG, "team:" + result);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		PostMessage<Integer> mPostMessage = gson.fromJson(result, mType);
		if (mPostMessage.getCode() > 0) {
			toast(mPostMessage.getMemo());
		} else {
			toast("已发送入队邀请");
			Intent data = new Intent();
			data.putExtra("data",true);
			if (getActivity()!=null){
				getActivity().setResult(Activity.RESULT_OK,data);
			}
			if (BaseService.getActivityByName(MyTeamSelect.class.getSimpleName())!=null){
				BaseService.getActivityByName(MyTeamSelect.class.getSimpleName()).finish();
			}
			if (getActivity()!=null){
				getActivity().finish();
			}
		}
	}
	/**
	 * Same flow as processingDataTeamAdd, but for the inviteBindMember reply, read with a String
	 * payload type.
	 */
	private void processingDataTeamAddBind(String result) {
		dismissLoadingDialog();
		Logger.d(TAG, "team:" + result);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		PostMessage<String> mPostMessage = gson.fromJson(result, mType);
		if (mPostMessage.getCode() > 0) {
			toast(mPostMessage.getMemo());
		} else {
			toast("已发送入队邀请");
			Intent data = new Intent();
			data.putExtra("data",true);
			if (getActivity()!=null){
				getActivity().setResult(Activity.RESULT_OK,data);
			}
			if (BaseService.getActivityByName(MyTeamSelect.class.getSimpleName())!=null){
				BaseService.getActivityByName(MyTeamSelect.class.getSimpleName()).finish();
			}
			if (getActivity()!=null){
				getActivity().finish();
			}
		}
	}

	/**
	 * When the event asks to keep touches, the list keeps them and pull-to-refresh is disabled so
	 * the two gestures do not compete; the opposite value re-enables refresh.
	 */
	@Subscribe
	public void onEventMainViewPager(MainViewPagerEvent event){
		listView.requestDisallowInterceptTouchEvent(event.getDisallowInterceptTouch());
		mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
	}

	/**
	 * Builds the JSON fields that DataParamsUtil.params wraps. position is the firstResult offset,
	 * for example 20 for the second page. maxResults 20 matches the page size tested in onScroll
	 * and processingDataMember.
	 */
	public void loadDataNet(long position){
		if(position==0){
			mPullToRefreshLayout.setRefreshing(true);
		}
		String params = "\"containsOwner\":true,\"firstResult\":"+position+",\"maxResults\":20,\"teamId\":"+teamId;
		getData(myHandler, "listTeamMembers", DataParamsUtil.params(getActivity(), params));
	}
	/**
	 * The first call builds the header and the adapter and adds the header before setAdapter,
	 * which ListView needs on older Android versions. Later calls only hand the grown list to the
	 * existing adapter.
	 */
	private void toAdapterMember(){
		if(memberAdapter!=null){
			memberAdapter.setData(teamMemberInfo.getValue(),memberType);
		}else {
            initHeadView();
			memberAdapter = new MemberAdapter(getActivity(), teamMemberInfo.getValue(), mApplication,memberType);
			memberAdapter.setOnClickInterface(new OnClickInterface() {
				@Override
				public void onClick(View view, int position) {
					if (!Util.isFastDoubleClick()) {
						showLoadingDialog();
						// position indexes teamMemberInfo's list; the invited user and the chosen
						// member are sent as invitedUserId and targetUserId.
						getData(myHandler, "inviteBindMember", DataParamsUtil.params(getActivity(), "\"invitedUserId\":\""+userInfo.getUserId()+"\",\"targetUserId\":\"" + teamMemberInfo.getValue().get(position).getUserId() + "\",\"teamId\":" + teamId));
					}
				}
			});
			memberAdapter.setOnJerseyClickInterface(new OnClickInterface() {
				@Override
				public void onClick(View view, int position) {
					if (!Util.isFastDoubleClick()) {
						editPosition = position;
						showCodeDialog(teamMemberInfo.getValue().get(position));
					}
				}
			});
            listView.setAdapter(memberAdapter);
		}
	}


	/**
	 * Opens the member editor for this team. Its result comes back to onActivityResult under
	 * EDIT_JERSERY_NUMBER.
	 */
	public void showCodeDialog(UserInfo userInfo) {
		Intent intent = new Intent(getActivity(), TeamEditMemberActivity.class);
		intent.putExtra("teamId", teamId);
		intent.putExtra("userInfo", userInfo);
		startActivityForResult(intent, EDIT_JERSERY_NUMBER);
	}

	private final static int EDIT_JERSERY_NUMBER = 1002;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is handled; the returned UserInfo replaces the row saved in
		// editPosition and the adapter is refreshed.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case EDIT_JERSERY_NUMBER:
					UserInfo userInfo = (UserInfo) data.getSerializableExtra("userInfo");
					teamMemberInfo.getValue().set(editPosition,userInfo);
					memberAdapter.setData(teamMemberInfo.getValue(), memberType);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * The header shows the invited user's nickname and avatar, and its team_add button routes
	 * through onClick to applyJoinTeam.
	 */
	private void initHeadView() {
		headerView = View.inflate(getActivity(), R.layout.item_team_member_add_header, null);
		((TextView) (headerView.findViewById(R.id.tx_team_top_tips))).setText("TA是新人：");
		((TextView) (headerView.findViewById(R.id.tx_team_bottom_tips))).setText("TA是球队中的某人：");
		CircularImageView team_logo = (CircularImageView)headerView.findViewById(R.id.team_logo);
		TextView team_name = (TextView)headerView.findViewById(R.id.team_name);
		TextView team_add = (TextView)headerView.findViewById(R.id.team_add);
		team_add.setText("发送邀请");
		team_add.setOnClickListener(this);
		team_name.setText(userInfo.getNickName());
		mApplication.loadImage(team_logo, userInfo.getAvatar());
		listView.addHeaderView(headerView);
	}

	/**
	 * Sends the inviteJoinTeam request for the invited user and team; the reply reaches
	 * processingDataTeamAdd.
	 */
	private void applyJoinTeam(){
		showLoadingDialog();
		getData(myHandler, "inviteJoinTeam", DataParamsUtil.params(getActivity(), "\"targetUserId\":\""+userInfo.getUserId() +"\",\"teamId\":"+teamId));
	}

	/**
	 * Marks loading so onScroll does not page during the reload. hasDataTeam is recomputed when
	 * the first page is parsed.
	 */
	@Override
	public void onRefresh() {
		isloading = true;
		loadDataNet(0);
	}

	@Override
	public void onClick(View v) {
		// Util.isFastDoubleClick drops rapid repeated taps so a single invite is not sent twice.
		if (!Util.isFastDoubleClick()) {
			int id = v.getId();
			switch (id) {
				case R.id.team_add:
					applyJoinTeam();
					break;
			}
		}
	}
}
