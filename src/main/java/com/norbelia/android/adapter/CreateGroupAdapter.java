/*
 * Lists the teams being entered for a new group, one row per team, each with a numbered label, the
 * team name and a delete button. Two separate OnClickInterface callbacks receive the row position:
 * one for the delete button and one for taps on the name field. setData swaps the list and redraws
 * it. getView reuses rows via a ViewHolder kept in the view tag.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.GroupPageInfo;
import com.norbelia.android.utils.StringUtils;

import java.util.ArrayList;

public class CreateGroupAdapter extends BallAdapter {

	public ArrayList<GroupPageInfo.GroupTeam> infos;
	private BallApplication mApplication;
	/**
	 * Receives taps on member_del, which is shown only from the third row on.
	 */
	private OnClickInterface mOnDelClickInterface;
	/**
	 * Receives taps on the team name text, competition_item.
	 */
	private OnClickInterface mOnTeamClickInterface;

	public CreateGroupAdapter(Context context,
			ArrayList<GroupPageInfo.GroupTeam> list, BallApplication mApplication) {
		this.context = context;
		this.infos = list;
		this.mApplication = mApplication;
	}

	public void setData(ArrayList<GroupPageInfo.GroupTeam> list) {
		this.infos = list;
		this.notifyDataSetChanged();
	}

	public void setOnDelClickInterface(OnClickInterface mOnClickInterface) {
		this.mOnDelClickInterface = mOnClickInterface;
	}

	public void setOnTeamClickInterface(OnClickInterface mOnClickInterface) {
		this.mOnTeamClickInterface = mOnClickInterface;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_create_group_team, partent, false);
			viewHolder = new ViewHolder();
			viewHolder.member_del = ((TextView) convertView.findViewById(R.id.member_del));
			viewHolder.competition_item_tip = ((TextView) convertView.findViewById(R.id.competition_item_tip));
			viewHolder.competition_item = ((TextView) convertView.findViewById(R.id.competition_item));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (infos.size() > 0) {
			GroupPageInfo.GroupTeam mGroupTeam = (GroupPageInfo.GroupTeam) getItem(position);
			if (mGroupTeam != null) {
				// Label numbers start at one: position 0 shows "球队1", and position 2 shows "球队3".
				viewHolder.competition_item_tip.setText("球队" + (position + 1));

				// An empty name is written as "" rather than skipped, so a recycled row does not
				// keep the previous team's name.
				if (StringUtils.isEmpty(mGroupTeam.getName())) {
					viewHolder.competition_item.setText("");
				} else {
					viewHolder.competition_item.setText(mGroupTeam.getName());
				}
			}

			// Positions 0 and 1 never show a delete button, and it is visible from position 2
			// onward. With three teams, only the last row can be deleted.
			if (position < 2) {
				viewHolder.member_del.setVisibility(View.GONE);
			} else {
				viewHolder.member_del.setVisibility(View.VISIBLE);
			}

			// This listener and the next are set even when the item is null. Both are replaced on
			// every bind, so each reports the row's current position.
			viewHolder.member_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnDelClickInterface != null) {
						mOnDelClickInterface.onClick(v, position);
					}
				}
			});
			viewHolder.competition_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnTeamClickInterface != null) {
						mOnTeamClickInterface.onClick(v, position);
					}
				}
			});
		}

		return convertView;
	}

	static class ViewHolder {
		TextView member_del;
		TextView competition_item_tip;
		TextView competition_item;
	}
}
