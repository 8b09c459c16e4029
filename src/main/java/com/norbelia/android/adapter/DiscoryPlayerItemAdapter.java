/*
 * Renders player cards like the full player list, but with two callbacks: the invite button
 * reports to one OnClickInterface, and a tap on the card layout reports to another. Both pass the
 * row position, and both are filtered through Util.isFastDoubleClick. The card layout also
 * receives the avatar through loadImageBlur and, on the last row only, a right margin. Rows
 * recycle through a ViewHolder kept in the view tag.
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
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;

import java.util.ArrayList;

public class DiscoryPlayerItemAdapter extends BallAdapter {

	public ArrayList<UserInfo> infos;
	private BallApplication mApplication;
	private OnClickInterface mOnClickInterface;
	private OnClickInterface mOnItemClickInterface;

	public DiscoryPlayerItemAdapter(Context context, ArrayList<UserInfo> list, BallApplication mApplication) {
		this.context = context;
		this.infos = list;
		this.mApplication = mApplication;
	}

	public void setData(ArrayList<UserInfo> list) {
		this.infos = list;
		this.notifyDataSetChanged();
	}

	public void setOnClickInterface(OnClickInterface mOnClickInterface) {
		this.mOnClickInterface = mOnClickInterface;
	}

	public void setOnItemClickInterface(OnClickInterface mOnClickInterface) {
		this.mOnItemClickInterface = mOnClickInterface;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discory_player, partent, false);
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
			final UserInfo mTeamInfo = (UserInfo) getItem(position);
			if (mTeamInfo != null) {

				// the last item gets a right margin
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.team_ll
						.getLayoutParams();
				// With five players, only position 4 gets the value StringUtils.dip2px(context,
				// 16.0F) returns. The else branch resets the margin to 0, because a recycled view
				// that was once the last row would otherwise keep its margin.
				if (position == infos.size() - 1) {
					layoutParams.rightMargin = StringUtils.dip2px(context, 16.0F);
				} else {
					layoutParams.rightMargin = 0;
				}
				// setLayoutParams is called so the changed margin triggers a new layout pass;
				// editing the returned params object alone does not request one.
				viewHolder.team_ll.setLayoutParams(layoutParams);

				mApplication.loadImageBlur(viewHolder.team_ll, mTeamInfo.getAvatar());
				mApplication.loadImage(viewHolder.team_logo, mTeamInfo.getAvatar());
				viewHolder.team_name.setText(mTeamInfo.getNickName());
				viewHolder.team_info.setText(mTeamInfo.getPosition() + "/"
						+ mTeamInfo.getLocation());
				// Hides the invite button on the row whose user id equals getUserId_2. The null
				// check avoids calling equals on null, and the else branch restores visibility on
				// recycled rows.
				if (mApplication.getUserId_2() != null
						&& mApplication.getUserId_2().equals(mTeamInfo.getUserId()))
					viewHolder.team_add.setVisibility(View.GONE);
				else
					viewHolder.team_add.setVisibility(View.VISIBLE);
				viewHolder.team_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Util.isFastDoubleClick()) {
							Logger.d("邀请入队：" + mTeamInfo.getName());
							if (mOnClickInterface != null) {
								mOnClickInterface.onClick(v, position);
							}
						}
					}
				});
				// The card tap goes to mOnItemClickInterface, kept apart from the invite callback,
				// so a caller can tell opening a card from sending an invite.
				viewHolder.team_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Util.isFastDoubleClick()) {
							if (mOnItemClickInterface != null) {
								mOnItemClickInterface.onClick(v, position);
							}
						}
					}
				});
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
