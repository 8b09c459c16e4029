/*
 * Renders player cards with an avatar, a nickname and a "position/location" line, plus an invite
 * button whose taps go to an OnClickInterface with the row position. The avatar URL is passed to
 * the application twice: to loadImageBlur for the card layout and to loadImage for the round logo.
 * The invite button is hidden on the row whose user id equals the application's getUserId_2 value.
 * Rows are recycled through a ViewHolder stored in the view tag.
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
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;

import java.util.ArrayList;

public class DiscoryAllPlayerItemAdapter extends BallAdapter {

	public ArrayList<UserInfo> infos;
	private BallApplication mApplication;
	private OnClickInterface mOnClickInterface;

	public DiscoryAllPlayerItemAdapter(Context context, ArrayList<UserInfo> list, BallApplication mApplication) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discory_all_player, partent, false);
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
				mApplication.loadImageBlur(viewHolder.team_ll, mTeamInfo.getAvatar());
				mApplication.loadImage(viewHolder.team_logo, mTeamInfo.getAvatar());
				viewHolder.team_name.setText(mTeamInfo.getNickName());
				// Java string concatenation joins the two fields with a slash: position "Guard"
				// and location "Beijing" give "Guard/Beijing", and a null field appears as "null".
				viewHolder.team_info.setText(mTeamInfo.getPosition() + "/"
						+ mTeamInfo.getLocation());
				// The null check keeps equals from being called on null; when getUserId_2 is null,
				// the button shows on every row. Visibility is set both ways so a recycled row
				// does not carry over a hidden button.
				if (mApplication.getUserId_2() != null
						&& mApplication.getUserId_2().equals(mTeamInfo.getUserId()))
					viewHolder.team_add.setVisibility(View.GONE);
				else
					viewHolder.team_add.setVisibility(View.VISIBLE);
				viewHolder.team_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap is forwarded only when Util.isFastDoubleClick() returns false, and
						// only if a callback has been set.
						if (!Util.isFastDoubleClick()) {
							Logger.d("邀请入队：" + mTeamInfo.getName());
							if (mOnClickInterface != null) {
								mOnClickInterface.onClick(v, position);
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
