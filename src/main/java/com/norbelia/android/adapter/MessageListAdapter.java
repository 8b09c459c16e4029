/*
 * Binds a list of MessageValue items to rows built from R.layout.item_message_info. Category 2
 * items show as system notices with the app logo. All other items show a title and text chosen by
 * type, plus agree/refuse or view buttons. Tapping the logo or view button opens a user, team or
 * league screen. Tapping agree or refuse stores the row in bindPosition and calls the inherited
 * getData with myHandler. DataHandler then hands the reply to processingData, which marks that row
 * handled, redraws the list and posts a DetailCanEditEvent.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.MessageInfo.MessageData;
import com.norbelia.android.domain.MessageInfo.MessageValue;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.event.DetailCanEditEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.LeagueDetail;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.ui.UserProfile;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Purpose:消息列表页
 */
public class MessageListAdapter extends BallAdapter {

	/**
	 * Backing list, replaced by setData; getCount treats null as an empty list.
	 */
	public ArrayList<MessageValue> infos;
	/**
	 * Row index of the latest agree/refuse tap. processingData marks infos.get(bindPosition) as
	 * handled, so the value must still point at the tapped row when the reply arrives. Only the
	 * most recent tap is held.
	 */
	private int bindPosition = 0;
	private BallApplication mApplication;
	/**
	 * Bus that receives a DetailCanEditEvent(true) after each successful confirm request.
	 */
	private EventBus mEventBus;

	/**
	 * Stores references only and does no loading; context is assigned to the field inherited from
	 * BallAdapter and is used for inflation, intents and request params.
	 */
	public MessageListAdapter(Context context, ArrayList<MessageValue> infos,
			BallApplication mApplication, EventBus mEventBus) {
		this.context = context;
		this.infos = infos;
		this.mApplication = mApplication;
		this.mEventBus = mEventBus;
	}

	/**
	 * Replaces the whole list and asks the list view to rebind every visible row.
	 */
	public void setData(ArrayList<MessageValue> infos) {
		this.infos = infos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not called for it.
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable once the list is replaced or reordered.
		return position;
	}

	/**
	 * One handler per adapter, passed to every getData call; it holds the adapter only weakly.
	 */
	private final DataHandler myHandler = new DataHandler(this);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse the ViewHolder stored as the tag, so every visibility, text and
		// listener below must be set on each bind or a value from an earlier row stays visible.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_message_info, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.message_title = (TextView) convertView
					.findViewById(R.id.message_title);
			viewHolder.message_time = (TextView) convertView
					.findViewById(R.id.message_time);
			viewHolder.message_info = (TextView) convertView
					.findViewById(R.id.message_info);
			viewHolder.message_action_refuse = (TextView) convertView
					.findViewById(R.id.message_action_refuse);
			viewHolder.message_action_agree = (TextView) convertView
					.findViewById(R.id.message_action_agree);
			viewHolder.message_action_view = (TextView) convertView
					.findViewById(R.id.message_action_view);
			viewHolder.message_logo = (CircularImageView) convertView
					.findViewById(R.id.message_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Guard against an empty list; getItem indexes infos directly.
		if (infos.size() > 0) {
			final MessageValue messageValue = (MessageValue) getItem(position);
			if (messageValue != null) {
				final MessageData messageData = messageValue.getData();
				// Category 2 rows are system notices: no title, no agree/refuse buttons, the app
				// logo, and text chosen by type 16, 17 or 18. Any other type leaves the text
				// empty.
				if (messageValue.getCategory() == 2) {
					viewHolder.message_action_refuse.setVisibility(View.GONE);
					viewHolder.message_action_agree.setVisibility(View.GONE);
					viewHolder.message_action_view.setVisibility(View.INVISIBLE);
					viewHolder.message_title.setVisibility(View.GONE);
					viewHolder.message_logo
							.setImageResource(R.drawable.ic_launcher_logo);
					String msg = "";
					switch (messageValue.getType()) {
					case 16:
						msg = messageData.getContent();
						break;
					case 17:
						msg = "你创建的联赛" + messageData.getLeagueName() + "已审核通过";
						break;
					case 18:
						msg = "你创建的联赛" + messageData.getLeagueName() + "未审核通过";
						break;
					default:
						break;
					}
					viewHolder.message_info.setText(msg);
					// Clears a listener left by a recycled row; only a type 17 notice gets one
					// back, which opens LeagueDetail with canEdited true.
					viewHolder.message_logo.setOnClickListener(null);
					if(messageValue.getType()==17){
						viewHolder.message_logo
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Util.isFastDoubleClick filters a repeated tap, so one click
								// starts one activity.
								if (!Util.isFastDoubleClick()) {
									Intent intent = new Intent(
											MessageListAdapter.this.context,
											LeagueDetail.class);
									intent.putExtra("leagueId",
											messageData.getLeagueId());
									intent.putExtra("leagueName",
											messageData.getLeagueName());
									intent.putExtra("canEdited", true);
									MessageListAdapter.this.context
											.startActivity(intent);
								}
							}
						});
					}
				} else {
					// The two buttons are shown only when isEnableHandle() is true and isHandled()
					// is false. For example, enableHandle=true and handled=false gives VISIBLE for
					// both, while handled=true or enableHandle=false hides them with GONE.
					if (messageValue.isEnableHandle()
							&& messageValue.isHandled() == true) {
						viewHolder.message_action_refuse
								.setVisibility(View.GONE);
						viewHolder.message_action_agree.setVisibility(View.GONE);
					} else if (messageValue.isEnableHandle()
							&& messageValue.isHandled() == false) {
						viewHolder.message_action_refuse
								.setVisibility(View.VISIBLE);
						viewHolder.message_action_agree
								.setVisibility(View.VISIBLE);
					} else {
						viewHolder.message_action_refuse
								.setVisibility(View.GONE);
						viewHolder.message_action_agree.setVisibility(View.GONE);
					}
					// The view button defaults to INVISIBLE, keeping its layout space. Types 8,
					// 10, 13, 20 and 22 make it VISIBLE in the switch below.
					viewHolder.message_action_view.setVisibility(View.INVISIBLE);
					viewHolder.message_title.setVisibility(View.VISIBLE);

					// Builds the title, the text and the logo from type 1 to 22 (16 to 18 are not
					// listed). Rows about a user load getAvatar(), rows about a team load
					// getLogo(). Types 5 and 6 embed a font tag, so the text is later rendered
					// through Html.fromHtml.
					String info = "";
					switch (messageValue.getType()) {
					case 1:
						viewHolder.message_title.setText("入队申请");
						info = "球员" + messageData.getUserName() + "申请加入球队"
								+ messageData.getTeamName();
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getAvatar());
						break;
					case 2:
						viewHolder.message_title.setText("入队申请");
						info = "球员" + messageData.getUserName() + "申请加入球队"
								+ messageData.getTeamName() + "，并申请绑定队内球员"
								+ messageData.getTargetUserName() + "的个人数据";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getAvatar());
						break;
					case 3:
						viewHolder.message_title.setText("申请已通过");
						info = "你加入球队" + messageData.getTeamName() + "的申请已通过";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getLogo());
						break;
					case 4:
						viewHolder.message_title.setText("申请已通过");
						info = "你加入球队" + messageData.getTeamName() + "，并绑定队内球员"
								+ messageData.getTargetUserName() + "个人数据的申请已通过";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getLogo());
						break;
					case 5:
						viewHolder.message_title.setText("申请被拒绝");
						info = "你加入球队" + messageData.getTeamName()
								+ "的申请<font color='#df4242'>被拒绝</font>";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getLogo());
						break;
					case 6:
						viewHolder.message_title.setText("申请被拒绝");
						info = "你加入球队" + messageData.getTeamName() + "，并绑定队内球员"
								+ messageData.getTargetUserName()
								+ "个人数据的申请<font color='#df4242'>被拒绝</font>";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getLogo());
						break;
					case 7:
						viewHolder.message_title.setText("邀请入队");
						info = "球员" + messageData.getUserName() + "邀请你加入球队"
								+ messageData.getTeamName();
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getLogo());
						break;
					case 8:
						viewHolder.message_title.setText("同意入队");
						info = "球员" + messageData.getUserName() + "同意加入球队"
								+ messageData.getTeamName();
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getAvatar());
						viewHolder.message_action_view.setVisibility(View.VISIBLE);
						break;
					case 9:
						viewHolder.message_title.setText("拒绝入队");
						info = "球员" + messageData.getUserName() + "拒绝加入球队"
								+ messageData.getTeamName();
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getAvatar());
						break;
					case 10:
						viewHolder.message_title.setText("球员入队");
						info = "球员" + messageData.getUserName() + "已加入球队"
								+ messageData.getTeamName();
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getAvatar());
						viewHolder.message_action_view.setVisibility(View.VISIBLE);
						break;
					case 11:
						viewHolder.message_title.setText("球员退队");
						info = "球员" + messageData.getUserName() + "已退出球队"
								+ messageData.getTeamName();
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getAvatar());
						break;
					case 12:
						viewHolder.message_title.setText("解散球队");
						info = "球队" + messageData.getTeamName() + "已被队长"
								+ messageData.getUserName() + "解散";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getLogo());
						break;
					case 13:
						viewHolder.message_title.setText("队长交接");
						info = "球队" + messageData.getTeamName() + "已任命球员"
								+ messageData.getUserName() + "为队长";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getLogo());
						viewHolder.message_action_view.setVisibility(View.VISIBLE);
						break;
					case 14:
						viewHolder.message_title.setText("球员移除");
						info = "你已被移出球队" + messageData.getTeamName();
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getLogo());
						break;
					case 15:
						viewHolder.message_title.setText("球员移除");
						info = "球员" + messageData.getUserName() + "已被移出球队"
								+ messageData.getTeamName();
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getLogo());
						break;
					case 19:
						viewHolder.message_title.setText("邀请入队");
						info = "球员" + messageData.getUserName() + "邀请你加入球队"
								+ messageData.getTeamName() + "，并绑定队内球员"
								+ messageData.getTargetUserName() + "的个人数据";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getLogo());
						break;
					case 20:
						viewHolder.message_title.setText("同意入队");
						info = "球员" + messageData.getUserName() + "同意加入球队"
								+ messageData.getTeamName() + "，并绑定队内球员"
								+ messageData.getTargetUserName() + "的个人数据";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getAvatar());
						viewHolder.message_action_view.setVisibility(View.VISIBLE);
						break;
					case 21:
						viewHolder.message_title.setText("拒绝入队");
						info = "球员" + messageData.getUserName() + "拒绝加入球队"
								+ messageData.getTeamName() + "，并绑定队内球员"
								+ messageData.getTargetUserName() + "的个人数据";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getAvatar());
						break;
					case 22:
						viewHolder.message_title.setText("球员入队");
						info = "球员" + messageData.getUserName() + "已加入球队"
								+ messageData.getTeamName() + "，并绑定队内球员"
								+ messageData.getTargetUserName() + "的个人数据";
						mApplication.loadImage(viewHolder.message_logo,
								messageData.getAvatar());
						viewHolder.message_action_view.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}

					// Logo tap target: types naming a user open UserProfile with userId; types
					// naming a team open TeamDetail with teamName and teamId.
					switch (messageValue.getType()) {
					case 1:
					case 2:
					case 8:
					case 9:
					case 10:
					case 11:
					case 20:
					case 21:
					case 22:
						viewHolder.message_logo
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											Intent intent = new Intent(
													MessageListAdapter.this.context,
													UserProfile.class);
											intent.putExtra("userId",
													messageData.getUserId());
											MessageListAdapter.this.context.startActivity(intent);
										}
									}
								});
						break;
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 12:
					case 13:
					case 14:
					case 15:
					case 19:
						viewHolder.message_logo
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											// For type 12 the team has been disbanded, so a toast
											// is shown instead of opening TeamDetail.
											if (messageValue.getType() == 12) {
												ToastUtils.showToast("球队不存在");
											} else {
												Intent intent = new Intent(
														MessageListAdapter.this.context,
														TeamDetail.class);
												intent.putExtra("teamName",
														messageData.getTeamName());
												intent.putExtra("teamId",
														messageData.getTeamId());
												MessageListAdapter.this.context.startActivity(intent);
											}
										}
									}
								});
						break;
					default:
						break;
					}
					// Same five types that made the view button visible; it opens TeamDetail with
					// fromMessage true.
					switch (messageValue.getType()) {
					case 8:
					case 10:
					case 13:
					case 20:
					case 22:
						viewHolder.message_action_view
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											Intent intent = new Intent(
													MessageListAdapter.this.context,
													TeamDetail.class);
											intent.putExtra("teamName",
													messageData.getTeamName());
											intent.putExtra("teamId",
													messageData.getTeamId());
											intent.putExtra("fromMessage", true);
											MessageListAdapter.this.context.startActivity(intent);
										}
									}
								});
						break;
					default:
						break;
					}
					// 入队申请同意，拒绝
					switch (messageValue.getType()) {
					// Types 1, 2, 7 and 19 map to the server methods confirmJoinTeam,
					// confirmBindMember, confirmInvite and confirmInviteBindMember. Agree sends
					// accept true, refuse sends false. For example, agree on a type 7 message with
					// id 42 builds "accept":true,"messageId":42, a fragment with no braces, and
					// passes it to DataParamsUtil.params.
					case 1:
						viewHolder.message_action_agree
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											// Recorded before the request so processingData can
											// find the row when the reply comes back; position and
											// messageValue are the final values captured from this
											// bind.
											bindPosition = position;
											String params = "\"accept\":true,"
													+ "\"messageId\":"
													+ messageValue.getId();
											getData(
													myHandler,
													"confirmJoinTeam",
													DataParamsUtil
															.params(MessageListAdapter.this.context,
																	params));
										}
									}
								});
						viewHolder.message_action_refuse
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											bindPosition = position;
											String params = "\"accept\":false,"
													+ "\"messageId\":"
													+ messageValue.getId();
											getData(
													myHandler,
													"confirmJoinTeam",
													DataParamsUtil
															.params(MessageListAdapter.this.context,
																	params));
										}
									}
								});
						break;
					// Same agree/refuse flow as type 1, but sent to confirmBindMember.
					case 2:
						viewHolder.message_action_agree
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											bindPosition = position;
											String params = "\"accept\":true,"
													+ "\"messageId\":"
													+ messageValue.getId();
											getData(
													myHandler,
													"confirmBindMember",
													DataParamsUtil
															.params(MessageListAdapter.this.context,
																	params));
										}
									}
								});
						viewHolder.message_action_refuse
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											bindPosition = position;
											String params = "\"accept\":false,"
													+ "\"messageId\":"
													+ messageValue.getId();
											getData(
													myHandler,
													"confirmBindMember",
													DataParamsUtil
															.params(MessageListAdapter.this.context,
																	params));
										}
									}
								});
						break;
					// Invitation reply for type 7, sent to confirmInvite.
					case 7:
						viewHolder.message_action_agree
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											bindPosition = position;
											String params = "\"accept\":true,"
													+ "\"messageId\":"
													+ messageValue.getId();
											getData(
													myHandler,
													"confirmInvite",
													DataParamsUtil
															.params(MessageListAdapter.this.context,
																	params));
										}
									}
								});
						viewHolder.message_action_refuse
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											bindPosition = position;
											String params = "\"accept\":false,"
													+ "\"messageId\":"
													+ messageValue.getId();
											getData(
													myHandler,
													"confirmInvite",
													DataParamsUtil
															.params(MessageListAdapter.this.context,
																	params));
										}
									}
								});
						break;
					// Invitation with data binding for type 19, sent to confirmInviteBindMember.
					case 19:
						viewHolder.message_action_agree
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											bindPosition = position;
											String params = "\"accept\":true,"
													+ "\"messageId\":"
													+ messageValue.getId();
											getData(
													myHandler,
													"confirmInviteBindMember",
													DataParamsUtil
															.params(MessageListAdapter.this.context,
																	params));
										}
									}
								});
						viewHolder.message_action_refuse
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										if (!Util.isFastDoubleClick()) {
											bindPosition = position;
											String params = "\"accept\":false,"
													+ "\"messageId\":"
													+ messageValue.getId();
											getData(
													myHandler,
													"confirmInviteBindMember",
													DataParamsUtil
															.params(MessageListAdapter.this.context,
																	params));
										}
									}
								});
						break;
					default:
						break;
					}
					// Renders the font tags in types 5 and 6 so "被拒绝" appears in red; plain text
					// passes through unchanged.
					viewHolder.message_info.setText(Html.fromHtml(info));
				}
				// Shown for both categories, formatted relative to now by
				// StringUtils.friendly_time.
				viewHolder.message_time.setText(StringUtils
						.friendly_time(messageValue.getOccurTime()));
			}
		}
		return convertView;
	}

	/**
	 * Parses the reply as a PostMessage. A code above zero is a failure, and its memo is shown as
	 * a toast with nothing else changed. Otherwise the row at bindPosition is marked handled. The
	 * redraw then takes the handled branch of getView and hides that row's buttons, and a
	 * DetailCanEditEvent(true) is posted on the shared bus.
	 */
	private void processingData(String json) {
		Logger.d("message adapter","str:" + json);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		PostMessage<String> message = gson.fromJson(json, mType);
		if (message.getCode() > 0) {
			ToastUtils.showToast(message.getMemo());
		} else {
			// Depends on bindPosition still matching the tapped row; replacing the list through
			// setData before the reply changes what this index points at.
			infos.get(bindPosition).setHandled(true);
			this.notifyDataSetChanged();
			mEventBus.post(new DetailCanEditEvent(true));

		}
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	static class ViewHolder {
		private TextView message_title;
		private TextView message_time;
		private TextView message_info;
		private TextView message_action_agree;
		private TextView message_action_refuse;
		private TextView message_action_view;
		private CircularImageView message_logo;
	}

	/**
	 * Delivers request results to the adapter. The weak reference keeps a pending message from
	 * holding the adapter and its context alive; if the adapter is already gone, the message is
	 * dropped.
	 */
	private static class DataHandler extends Handler {
		private final WeakReference<MessageListAdapter> mActivity;

		public DataHandler(MessageListAdapter activity) {
			mActivity = new WeakReference<MessageListAdapter>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MessageListAdapter activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// Only what value 1 is handled; any other value is ignored.
				case 1:
					// Reads the method name through the adapter's getMethod() and acts only on the
					// four confirm methods this adapter sends, so replies to other calls never
					// reach processingData.
					String dataType = activity.getMethod();
					if (dataType.equals("confirmJoinTeam")
							|| dataType.equals("confirmBindMember") || dataType.equals("confirmInvite")
							|| dataType.equals("confirmInviteBindMember")) {
						activity.processingData(activity.getResultStr());
					}
					break;
				}
			}
		}
	}
}
