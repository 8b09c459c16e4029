/*
 * Shows a horizontal-style list of teams as cards, each with a blurred logo background, a round
 * logo, name, city and member count, and a join button whose look depends on whether the user has
 * already joined. The list is read from the infos field, which setData swaps before asking the
 * view to redraw. Views are recycled through ViewHolder tags, so every bind resets the margin,
 * button style and listeners. Clicks on the join button and on the whole card go to two separate
 * OnClickInterface callbacks, each passed the row position and each filtered through
 * Util.isFastDoubleClick.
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
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;

import java.util.ArrayList;

public class DiscoryTeamItemAdapter extends BallAdapter {

	private BallApplication mApplication;

	/**
	 * May be null; getCount then reports 0 rows, so getView and getItem are not asked for any
	 * position.
	 */
	public ArrayList<TeamInfo.Team> infos;

	private OnClickInterface mOnClickInterface;

	private OnClickInterface mOnItemClickInterface;

	/**
	 * Stores the context in the inherited field that getView uses to inflate rows and resolve
	 * colors, and keeps the application for image loading.
	 */
	public DiscoryTeamItemAdapter(Context context, ArrayList<TeamInfo.Team> infos, BallApplication applicaiton) {
		this.context = context;
		this.infos = infos;
		this.mApplication = applicaiton;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes to the caller's list
	 * show up on the next redraw.
	 */
	public void setData(ArrayList<TeamInfo.Team> infos) {
		this.infos = infos;
		notifyDataSetChanged();
	}

	public void setOnClickInterface(OnClickInterface onClickInterface) {
		mOnClickInterface = onClickInterface;
	}

	public void setOnItemClickInterface(OnClickInterface onItemClickInterface) {
		mOnItemClickInterface = onItemClickInterface;
	}

	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so ids move when the list changes order.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup partent) {
		ViewHolder viewHolder = null;

		// A null convertView means a new row: inflate it and cache its child views in a ViewHolder
		// tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discory_team, partent, false);
			viewHolder = new ViewHolder();
			viewHolder.team_name = (TextView) convertView.findViewById(R.id.team_name);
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
				// the last item gets a right margin so it does not touch the edge
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.team_ll.getLayoutParams();
				// With 5 teams, only position 4 gets a 16dp margin, turned into pixels by
				// StringUtils.dip2px.
				if (position == infos.size() - 1) {
					layoutParams.rightMargin = StringUtils.dip2px(context, 16);
				} else {
					// A recycled view may have been the last row before, so the margin must be
					// cleared here or it would stay.
					layoutParams.rightMargin = 0;
				}
				viewHolder.team_ll.setLayoutParams(layoutParams);
				// The same logo URL feeds both the blurred card background and the round logo.
				mApplication.loadImageBlur(viewHolder.team_ll, mTeamInfo.getLogo());
				mApplication.loadImage(viewHolder.team_logo, mTeamInfo.getLogo());
				viewHolder.team_name.setText(mTeamInfo.getName());
				// For city X and 12 members this gives "X/成员：12人".
				viewHolder.team_info.setText(mTeamInfo.getCity() + "/成员：" + mTeamInfo.getMemberCount() + "人");
				if (mTeamInfo.isJoined()) {

					viewHolder.team_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_accept_gray, 0, 0, 0);
					viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_gray);
					viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.light_gray));
					viewHolder.team_add.setText("已加入");
					// Removes any join listener left on a recycled view from a row that was not
					// yet joined.
					viewHolder.team_add.setOnClickListener(null);

				} else {

					viewHolder.team_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_base_color, 0, 0, 0);
					viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
					viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.base_color));
					viewHolder.team_add.setText("申请加入");
					// The listener captures this row's position and team, so the callback gets the
					// position the row had when it was bound.
					viewHolder.team_add.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Logger.d("申请加入：" + mTeamInfo.getName());
								if (mOnClickInterface != null)
									mOnClickInterface.onClick(v, position);
							}
						}
					});
				}
				// The whole card reports clicks through the separate item callback, so the join
				// button and the card can lead to different actions.
				viewHolder.team_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!Util.isFastDoubleClick()) {
							if (mOnItemClickInterface != null)
								mOnItemClickInterface.onClick(v, position);
						}
					}
				});
			}
		}

		return convertView;
	}

	static class ViewHolder {
		TextView team_name;
		CircularImageView team_logo;
		TextView team_info;
		TextView team_add;
		RelativeLayout team_ll;
	}
}
