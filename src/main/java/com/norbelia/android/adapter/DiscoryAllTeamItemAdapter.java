/*
 * Renders team cards (logo, name, and a city and member-count line) whose action button depends on
 * a mode fixed at construction: join status, team selection or invitation. The three-argument
 * constructor keeps TEAM_NONE, and the four-argument one takes a mode value. Wherever a listener
 * is attached, a tap that Util.isFastDoubleClick does not filter goes to the single
 * OnClickInterface with the row position, so the caller reads the tap according to the mode it
 * chose. Rows recycle through a ViewHolder kept in the view tag.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;

import java.util.ArrayList;

public class DiscoryAllTeamItemAdapter extends BallAdapter {

	public ArrayList<TeamInfo.Team> infos;

	// TEAM_NONE 显示申请加入或已加入 TEAM_SELECT 选择球队 TEAM_INVITE 发送邀请
	private int selectType = TEAM_NONE;
	/**
	 * Any selectType other than these three falls to the default branch, which leaves team_add
	 * untouched, so a recycled row keeps whatever the previous bind set.
	 */
	public static final int TEAM_NONE = 256;
	public static final int TEAM_SELECT = 257;
	public static final int TEAM_INVITE = 258;

	private BallApplication mApplication;
	private OnClickInterface mOnClickInterface;

	public DiscoryAllTeamItemAdapter(Context context, ArrayList<TeamInfo.Team> list, BallApplication mApplication) {
		this.context = context;
		this.infos = list;
		this.mApplication = mApplication;
	}

	public DiscoryAllTeamItemAdapter(Context context, ArrayList<TeamInfo.Team> list, BallApplication mApplication,
			int selectType) {
		this.context = context;
		this.infos = list;
		this.mApplication = mApplication;
		this.selectType = selectType;
	}

	public void setData(ArrayList<TeamInfo.Team> list) {
		this.infos = list;
		this.notifyDataSetChanged();
	}

	public void setOnClickInterface(OnClickInterface mOnClickInterface) {
		this.mOnClickInterface = mOnClickInterface;
	}

	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup partent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discory_all_team, partent, false);
			viewHolder = new ViewHolder();
			viewHolder.team_name = ((TextView) convertView.findViewById(R.id.team_name));
			viewHolder.team_logo = (CircularImageView) convertView.findViewById(R.id.team_logo);
			viewHolder.team_info = (TextView) convertView.findViewById(R.id.team_info);
			viewHolder.team_add = (TextView) convertView.findViewById(R.id.team_add);
			viewHolder.team_ll = (RelativeLayout) convertView.findViewById(R.id.team_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (infos.size() > 0) {
			final TeamInfo.Team mTeamInfo = (TeamInfo.Team) getItem(position);
			if (mTeamInfo != null) {
				mApplication.loadImageBlur(viewHolder.team_ll, mTeamInfo.getLogo());
				mApplication.loadImage(viewHolder.team_logo, mTeamInfo.getLogo());
				viewHolder.team_name.setText(mTeamInfo.getName());
				// For example, city "Shanghai" and a member count of 12 give "Shanghai/成员：12人".
				viewHolder.team_info.setText(mTeamInfo.getCity() + "/成员：" + mTeamInfo.getMemberCount() + "人");

				switch (selectType) {
				case TEAM_NONE:
					viewHolder.team_add.setVisibility(View.VISIBLE);
					// Joined teams get a gray "已加入" button. Its listener is cleared to null
					// because a recycled row may still hold the join listener bound for another
					// team.
					if (mTeamInfo.isJoined()) {
						viewHolder.team_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_accept_gray, 0, 0, 0);
						viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_gray);
						viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.light_gray));
						viewHolder.team_add.setText("已加入");
						viewHolder.team_add.setOnClickListener(null);
					} else {
						viewHolder.team_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_base_color, 0, 0, 0);
						viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
						viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.base_color));
						viewHolder.team_add.setText("申请加入");
						viewHolder.team_add.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!Util.isFastDoubleClick()) {
									Logger.d("申请加入：" + mTeamInfo.getName());
									if (mOnClickInterface != null) {
										mOnClickInterface.onClick(v, position);
									}
								}
							}
						});
					}
					break;
				// The button is styled and given a listener, then set INVISIBLE. INVISIBLE keeps
				// the button's layout space, and an invisible view receives no taps.
				case TEAM_SELECT:
					viewHolder.team_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_base_color, 0, 0, 0);
					viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
					viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.base_color));
					viewHolder.team_add.setText("选择球队");
					viewHolder.team_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Logger.d("选择球队：" + mTeamInfo.getName());
								if (mOnClickInterface != null) {
									mOnClickInterface.onClick(v, position);
								}
							}
						}
					});
					viewHolder.team_add.setVisibility(View.INVISIBLE);
					break;
				case TEAM_INVITE:
					// Uses the third, right-hand slot of setCompoundDrawablesWithIntrinsicBounds
					// for the arrow, a transparent background and empty text, so the button shows
					// only the arrow.
					viewHolder.team_add.setVisibility(View.VISIBLE);
					viewHolder.team_add.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_right, 0);
					viewHolder.team_add.setBackgroundResource(R.drawable.transparent);
					viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.base_color));
					viewHolder.team_add.setText("");
					// Each invitation tap reports the row position, which the caller maps back to
					// a team through infos.
					viewHolder.team_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Logger.d("发送邀请：" + mTeamInfo.getName());
								if (mOnClickInterface != null) {
									mOnClickInterface.onClick(v, position);
								}
							}
						}
					});
					break;
				default:
					break;
				}
			}
		}

		return convertView;
	}

	static class ViewHolder {
		TextView team_name;
		RelativeLayout team_ll;
		CircularImageView team_logo;
		TextView team_info;
		TextView team_add;
	}
}
