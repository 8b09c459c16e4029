/*
 * Shows a paged list of a team's members and sends member actions to the server, one fragment per
 * team and member type. loadDataNet builds a request from memberType, teamId and an offset and
 * passes it to getData with myHandler. DataHandler clears the refresh spinner and loading flag,
 * then routes the reply by call name to a processing method. List replies either replace
 * teamMemberInfo or, when the scroll listener has set isFoot, are appended to it, and
 * toAdapterMember pushes the result into a single MemberAdapter. Row clicks store editPosition
 * before a confirm dialog or edit screen, and the later reply or activity result acts on that
 * index.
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
import com.norbelia.android.R;
import com.norbelia.android.adapter.MemberAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamMemberInfo;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.TeamEditMemberActivity;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.SegmentControlView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class TeamMembersFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private View rootView, headerView;
	private ListView listView;
	private MemberAdapter memberAdapter;
	private TeamMemberInfo teamMemberInfo;
	private SegmentControlView team_member_seg;
	/**
	 * memberType selects the request parameters, segment visibility and row click action;
	 * editPosition is the row index that the remove, jersey and edit-result paths act on.
	 */
	private int memberType, editPosition = 0, setJerseyNumber = 0;
	private long teamId;
	private static final int EDIT_JERSERY_NUMBER = 1002;
	/**
	 * isloading starts true so the scroll listener cannot page before the first reply clears it;
	 * isFoot marks the pending list request as an append; hasDataTeam turns false once a page
	 * returns fewer than 20 rows, which stops paging until a reload from offset 0.
	 */
	private boolean needVerify, isloading = true, isFoot = false, hasDataTeam = true;
	private SwipeRefreshLayout mPullToRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fields are set directly on the new instance, and onCreateView and onViewCreated read them,
	 * so they must be set before the fragment is attached.
	 */
	public static TeamMembersFragment newInstance(long teamId, int memberType,
			boolean needVerify) {
		TeamMembersFragment f = new TeamMembersFragment();
		f.teamId = teamId;
		f.memberType = memberType;
		f.needVerify = needVerify;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_team_member, container, false);
		listView = (ListView) rootView.findViewById(R.id.list_item);
		team_member_seg = (SegmentControlView) rootView
				.findViewById(R.id.team_member_seg);
		listView.setOnScrollListener(ScrollLis);
		mPullToRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swip);

		mPullToRefreshLayout.setOnRefreshListener(this);
		// 设置下拉进度的主题颜色
		mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
		// Segment index 0 goes with type 258 and index 1 with any other type, the same mapping the
		// change listener reverses.
		if (memberType == 258) {
			team_member_seg.setSelectedIndex(0);
		} else {
			team_member_seg.setSelectedIndex(1);
		}
		team_member_seg
				.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
					@Override
					public void onSegmentChanged(int newSelectedIndex) {
						// Rapid repeated taps are ignored, and the control is set back to the
						// current type. Each accepted change reloads the list from offset 0 for the
						// new type.
						if (!Util.isFastDoubleClick()) {
							Logger.d(TAG, "newSelectedIndex : "
									+ newSelectedIndex);
							switch (newSelectedIndex) {
							case 0:
								memberType = 258;
								break;
							case 1:
								memberType = 257;
								break;
							default:
								break;
							}
							loadDataNet(0);
						} else if (newSelectedIndex != (memberType == 258 ? 0 : 1)) {
							team_member_seg.setSelectedIndex(memberType == 258 ? 0 : 1);
						}
					}
				});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TAG = TeamMembersFragment.class.getSimpleName();

		// Only types 257 and 258 map to segments, so the control is shown just for them; 256 hides
		// it and other values leave the layout default.
		switch (memberType) {

		case 256:
			team_member_seg.setVisibility(View.GONE);
			break;
		case 257:
		case 258:
			team_member_seg.setVisibility(View.VISIBLE);
			break;
		}

		// The first load starts at offset 0, which also resets hasDataTeam and shows the spinner.
		loadDataNet(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mPullToRefreshLayout!=null){
			mPullToRefreshLayout.setEnabled(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * isFoot is cleared here, so the next reply counts as a fresh list unless the scroll listener
	 * sets it again. A page shorter than 20, the page size in loadDataNet, ends paging; for
	 * example a first page of 12 rows sets hasDataTeam false. A null value on a fresh load hides
	 * the list and returns before the adapter is touched.
	 */
	private void processingDataMember(String response) {
		mPullToRefreshLayout.setRefreshing(false);
		Logger.d(TAG, "team:" + response);
		Gson gson = new Gson();
		if (isFoot) {
			isFoot = false;
			TeamMemberInfo infoNew = gson.fromJson(response,
					TeamMemberInfo.class);
			if (infoNew.getValue() != null) {
				// New rows are added to teamMemberInfo's list, and toAdapterMember below then
				// hands the grown list to the adapter.
				for (int i = 0; i < infoNew.getValue().size(); i++) {
					teamMemberInfo.getValue().add(infoNew.getValue().get(i));
				}
				if (infoNew.getValue().size() < 20) {
					hasDataTeam = false;
				}
			} else {
				hasDataTeam = false;
			}

		} else {
			teamMemberInfo = gson.fromJson(response, TeamMemberInfo.class);
			if (teamMemberInfo.getValue() == null) {
				listView.setVisibility(View.INVISIBLE);
				return;
			}else{
				if(listView.getVisibility()!=View.VISIBLE){
					listView.setVisibility(View.VISIBLE);
				}
			}
			if(teamMemberInfo.getValue().size() < 20){
				hasDataTeam = false;
			}
		}
		if (teamMemberInfo != null) {
			toAdapterMember();
		}
	}

	/**
	 * A positive code is treated as failure and its memo is toasted. Otherwise, with needVerify
	 * the join is only requested; without it the activity gets RESULT_OK with extra "data" set to
	 * true. Both success paths finish the host activity, and the null check skips this when the
	 * fragment has no activity.
	 */
	private void processingDataTeamAdd(String response) {
		dismissLoadingDialog();
		Logger.d(TAG, "team:" + response);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		PostMessage<Integer> mPostMessage = gson.fromJson(response, mType);
		if (mPostMessage.getCode() > 0) {
			toast(mPostMessage.getMemo());
		} else {
			if (getActivity() == null) {
				return;
			}
			if(needVerify){
				toast("已提交入队申请");
			}else{
				toast("已加入球队");
				Intent data = new Intent();
				data.putExtra("data", true);
				getActivity().setResult(Activity.RESULT_OK, data);
			}
			getActivity().finish();
		}
	}
	
	/**
	 * Same code check as the join handler; a successful bind request toasts and finishes the host
	 * activity.
	 */
	private void processingDataTeamAddBind(String response) {
		dismissLoadingDialog();
		Logger.d(TAG, "team:" + response);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		PostMessage<Integer> mPostMessage = gson.fromJson(response, mType);
		if (mPostMessage.getCode() > 0) {
			toast(mPostMessage.getMemo());
		} else {
			if (getActivity() == null) {
				return;
			}
			toast("已提交入队申请");
			getActivity().finish();
		}
	}

	/**
	 * Removes the row at editPosition, stored when the delete dialog opened, so the list must not
	 * change between the dialog and this reply for the right row to go.
	 */
	private void processingDataTeamMemberRemove(String response) {
		dismissLoadingDialog();
		Logger.d(TAG, "team:" + response);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		PostMessage<Integer> mPostMessage = gson.fromJson(response, mType);
		if (mPostMessage.getCode() > 0) {
			toast(mPostMessage.getMemo());
		} else {
			toast("移除队员成功");
			teamMemberInfo.getValue().remove(editPosition);
			memberAdapter.setData(teamMemberInfo.getValue(), memberType);
		}
	}

	/**
	 * After an owner transfer the list is reloaded from offset 0 instead of being edited locally.
	 */
	private void processingDataTeamMemberSwitch(String response) {
		dismissLoadingDialog();
		Logger.d(TAG, "team:" + response);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		PostMessage<Integer> mPostMessage = gson.fromJson(response, mType);
		if (mPostMessage.getCode() > 0) {
			toast(mPostMessage.getMemo());
		} else {
			toast("队长交接成功");
			loadDataNet(0);
		}
	}

	/**
	 * On success the row at editPosition gets setJerseyNumber and the adapter is refreshed.
	 */
	private void processingDataTeamMemberJersey(String response) {
		dismissLoadingDialog();
		Logger.d(TAG, "team:" + response);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		PostMessage<Integer> mPostMessage = gson.fromJson(response, mType);
		if (mPostMessage.getCode() > 0) {
			toast(mPostMessage.getMemo());
		} else {
			toast("更换球衣号码成功");
			teamMemberInfo.getValue().get(editPosition)
					.setJerseyNumber(setJerseyNumber);
			memberAdapter.setData(teamMemberInfo.getValue(), memberType);
		}
	}

	/**
	 * While the event asks to keep touches, the list stops parents intercepting and swipe refresh
	 * is disabled; when it is cleared, refresh is enabled again.
	 */
	@Subscribe
	public void onEventMainViewPager(MainViewPagerEvent event) {

		listView.requestDisallowInterceptTouchEvent(event
				.getDisallowInterceptTouch());
		mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());

	}

	/**
	 * position is the firstResult offset and pages are 20 rows. Offset 0 is a fresh load, so
	 * hasDataTeam is reset and the spinner shown. Types 256 and 257 send containsOwner true and
	 * 258 sends false; any other type sends an empty parameter string. The reply arrives through
	 * myHandler.
	 */
	public void loadDataNet(long position) {
		if(position == 0){
			hasDataTeam = true;
			mPullToRefreshLayout.setRefreshing(true);
		}
		String params = "";
		switch (memberType) {

		case 256: // 加入球队
			params = "\"containsOwner\":true,\"firstResult\":" + position
			+ ",\"maxResults\":20,\"teamId\":" + teamId;
			break;
		case 257:
			params = "\"containsOwner\":true,\"firstResult\":" + position
			+ ",\"maxResults\":20,\"teamId\":" + teamId;
			break;
		case 258:
			params = "\"containsOwner\":false,\"firstResult\":" + position
					+ ",\"maxResults\":20,\"teamId\":" + teamId;
			break;
		}
		// DataHandler matches this call name through getMethod to route the reply to
		// processingDataMember.
		getData(myHandler, "listTeamMembers",
				DataParamsUtil.params(getActivity(), params));
	}

	/**
	 * The first call builds the adapter and its click handlers once; later calls only pass new
	 * data.
	 */
	private void toAdapterMember() {
		if (memberAdapter != null) {
			memberAdapter.setData(teamMemberInfo.getValue(), memberType);
		} else {
			// The header is added before setAdapter below, and because the adapter is built once,
			// the header is added once.
			if (memberType == 256) {
				initHeadView();
			}
			memberAdapter = new MemberAdapter(getActivity(),
					teamMemberInfo.getValue(), mApplication, memberType);
			memberAdapter.setOnClickInterface(new OnClickInterface() {
				@Override
				public void onClick(View view, final int position) {
					if (!Util.isFastDoubleClick()) {
						// Type 256 sends a bind request for the row's user, 257 confirms and then
						// transfers ownership, and 258 opens the remove confirmation.
						switch (memberType) {
						case 256: // 绑定队员
							showLoadingDialog();
							getData(
									myHandler,
									"applyBindMember",
									DataParamsUtil.params(
											getActivity(),
											"\"targetUserId\":\""
													+ teamMemberInfo
															.getValue()
															.get(position)
															.getUserId()
													+ "\",\"teamId\":" + teamId));
							break;
						case 257:
							Util.showDialog(getActivity(), "提示",
									"确定移交队长权利？移交后，你将失去球队的管理权限", null,
									2, null, null, new Handler() {
										public void dispatchMessage(Message msg) {
											// Only a message with what equal to 1 sends the
											// request; any other value does nothing.
											if (msg.what == 1) {
												showLoadingDialog();
												editPosition = position;
												getData(
														myHandler,
														"switchTeamOwner",
														DataParamsUtil
																.params(getActivity(),
																		"\"targetUserId\":\""
																				+ teamMemberInfo
																						.getValue()
																						.get(position)
																						.getUserId()
																				+ "\",\"teamId\":"
																				+ teamId));
											}
										};
									});
							break;
						case 258:
							// showDeleteDialog and the remove reply both read editPosition rather
							// than the click position, so it is stored first.
							editPosition = position;
							showDeleteDialog();
							break;
						}
					}
				}
			});
			memberAdapter
					.setOnJerseyClickInterface(new OnClickInterface() {
						@Override
						public void onClick(View view, int position) {
							if (!Util.isFastDoubleClick()) {
								// editPosition tells onActivityResult which row to replace when
								// the edit screen returns.
								editPosition = position;
								showCodeDialog(
										teamMemberInfo.getValue()
												.get(position),
										teamMemberInfo.getValue()
												.get(position).getJerseyNumber());

							}
						}
					});

			listView.setAdapter(memberAdapter);
		}

	}
	

	
    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener(){

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fewer than 20 items means the first page was already short, so there is nothing more
			// to page.
			if(totalItemCount<20){
				return;
			}
			// Fires when the last visible row reaches the second-to-last item; for example total
			// 20, first 12, visible 7 gives 19 >= 19 and triggers. isloading then blocks repeats
			// until DataHandler clears it on the next reply.
			if (firstVisibleItem + visibleItemCount >= totalItemCount-1 && !isloading && hasDataTeam) {
				isloading = true;
				isFoot = true;
				if (teamMemberInfo != null && teamMemberInfo.getValue() != null
						&& teamMemberInfo.getValue().size() > 0) {
					// The number of loaded members is the next offset. For example, after 40 rows the
					// request asks from firstResult 40.
					loadDataNet(teamMemberInfo.getValue().size());
				} else {
					loadDataNet(0);
				}
			}
		}
    	
    };

	/**
	 * The member's user id is read from editPosition when the user confirms, not when the dialog
	 * opens.
	 */
	private void showDeleteDialog() {
		Util.showDialog(getActivity(), "提示", "确定移除球员？移除后，球员数据将无法恢复",
				null, 2, null, null,
				new Handler() {
					public void dispatchMessage(Message msg) {
						switch (msg.what) {
						case 1:
							showLoadingDialog();
							getData(
									myHandler,
									"removeTeamMember",
									DataParamsUtil.params(
											getActivity(),
											"\"targetUserId\":\""
													+ teamMemberInfo
															.getValue()
															.get(editPosition)
															.getUserId()
													+ "\",\"teamId\":" + teamId));
							break;
						}
					}
				});
		;
	}
	
	/**
	 * Opens the edit screen with the team id and member; the reply comes back to onActivityResult
	 * under EDIT_JERSERY_NUMBER.
	 */
	public void showCodeDialog(UserInfo userInfo, int jerseyNumber) {
		Intent intent = new Intent(getActivity(), TeamEditMemberActivity.class);
		intent.putExtra("teamId", teamId);
		intent.putExtra("userInfo", userInfo);
		startActivityForResult(intent, EDIT_JERSERY_NUMBER);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and the returned UserInfo replaces the whole row at
		// editPosition.
		if(resultCode == Activity.RESULT_OK){
		switch (requestCode) {
		case EDIT_JERSERY_NUMBER:
			UserInfo userInfo = (UserInfo) data.getSerializableExtra("userInfo");
			teamMemberInfo.getValue().set(editPosition, userInfo);
			memberAdapter.setData(teamMemberInfo.getValue(), memberType);
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	/**
	 * The header shows the current user's nickname and avatar, and its add button reaches
	 * applyJoinTeam through onClick.
	 */
	private void initHeadView() {
		headerView = View
				.inflate(getActivity(), R.layout.item_team_member_add_header, null);

		CircularImageView team_logo = (CircularImageView) headerView.findViewById(R.id.team_logo);

		TextView team_name = (TextView) headerView.findViewById(R.id.team_name);
		TextView team_add = (TextView) headerView.findViewById(R.id.team_add);
		team_add.setOnClickListener(this);
		team_name.setText(mApplication.getUserInfo().getNickName());
		mApplication.loadImage(team_logo, mApplication.getUserInfo().getAvatar());
		listView.addHeaderView(headerView);
	}
	

	
	/**
	 * The reply is routed by the name "applyJoinTeam" to processingDataTeamAdd.
	 */
	private void applyJoinTeam(){
		showLoadingDialog();
		getData(myHandler, "applyJoinTeam", DataParamsUtil.params(getActivity(), "\"teamId\":" + teamId));
	}
	
	@Override
	public void onRefresh() {

		// Pull-to-refresh reloads from offset 0.
		loadDataNet(0);
	
	}
	
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			int id = v.getId();
			switch (id) {
			case R.id.team_add:
				applyJoinTeam();
				break;
			}
		}
	}
	
	/**
	 * The handler holds the fragment weakly so pending replies do not keep it alive; once it is
	 * collected, replies are dropped.
	 */
	private final DataHandler myHandler = new DataHandler(TeamMembersFragment.this);
	private static class DataHandler extends Handler {

		private final WeakReference<TeamMembersFragment> mFragment;

		public DataHandler(TeamMembersFragment fragment) {
			mFragment = new WeakReference<TeamMembersFragment>(fragment);
		}

		/**
		 * Each message clears the spinner and isloading before routing, so paging unblocks even
		 * for replies that are not list loads. Only what 1 is routed, by the call name the
		 * fragment reports through getMethod, with the body from getResultStr.
		 */
		public void handleMessage(Message msg) {
			TeamMembersFragment fragment = mFragment.get();
			if (fragment != null) {
				
				if(fragment.mPullToRefreshLayout.isRefreshing()){
					fragment.mPullToRefreshLayout.setRefreshing(false);
				}
				
				fragment.isloading = false;
				switch (msg.what) {
				case 1:
					String dataType = fragment.getMethod();

					if (dataType.equals("listTeamMembers")) {
						fragment.processingDataMember(fragment.getResultStr());
					}else if (dataType.equals("applyJoinTeam")) {
						fragment.processingDataTeamAdd(fragment.getResultStr());
					}else if (dataType.equals("applyBindMember")) {
						fragment.processingDataTeamAddBind(fragment.getResultStr());
					}else if (dataType.equals("removeTeamMember")) {
						fragment.processingDataTeamMemberRemove(fragment.getResultStr());
					}else if (dataType.equals("switchTeamOwner")) {
						fragment.processingDataTeamMemberSwitch(fragment.getResultStr());
					}else if (dataType.equals("updateMemberNumber")) {
						fragment.processingDataTeamMemberJersey(fragment.getResultStr());
					}
					break;
				}
			}
		}
	}
	
}
