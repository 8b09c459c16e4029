/*
 * Builds an expandable standings list: each group is a league group with a name, an expand arrow
 * and an optional edit menu, and its children are one header row followed by one row per team. The
 * header row adds one to every child count, so child position n shows team n-1, and getChildView
 * does that shift before calling getChild. Team rows show games played, wins, losses, a rounded
 * win percentage and points. Clicks on the group menu, the header and team rows are forwarded to
 * callbacks set by the owner; data is swapped through setData.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.GroupPageInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.SquareImageView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class LeagueDetailGroupItemExpandableAdapter extends BallExpandableListAdapter {

	private BallApplication mApplication;
	public ArrayList<GroupPageInfo.GroupPageItem> infos;

	public LeagueDetailGroupItemExpandableAdapter(Context context, ArrayList<GroupPageInfo.GroupPageItem> infos, BallApplication applicaiton) {
		this.context = context;
		this.infos = infos;
		this.mApplication = applicaiton;
	}

	public void setData(ArrayList<GroupPageInfo.GroupPageItem> infos) {
		this.infos = infos;
		notifyDataSetChanged();
	}

	private OnClickInterface mOnGroupMenuClickInterface;
	/**
	 * Receives the raw child position, where 0 is the header row, so a listener wanting the team
	 * index must subtract 1.
	 */
	private OnExpandableClickInterface mOnChildClickInterface;

	public void setOnGroupMenuClickInterface(OnClickInterface onClickInterface) {
		mOnGroupMenuClickInterface = onClickInterface;
	}

	public void setOnChildClickInterface(OnExpandableClickInterface onChildClickInterface) {
		mOnChildClickInterface = onChildClickInterface;
	}

	@Override
	public int getGroupCount() {
		// Logs the count on each call before returning it; a null list counts as no groups.
		Logger.i("getGroupCount", "getGroupCount : " + (infos != null ? infos.size() : 0));
		return infos != null ? infos.size() : 0;
	}

	// each group has one extra child: the header row at position 0
	@Override
	public int getChildrenCount(int groupPosition) {
		Logger.i("groupPosition", "groupPosition : " + groupPosition);
		// A group with 3 teams returns 4: position 0 is the header and positions 1 to 3 map to
		// teams 0 to 2; a position past the last group returns 0.
		return groupPosition < getGroupCount() && infos != null ? infos.get(groupPosition).getTeams().size() + 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return infos != null ? infos.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Indexes the team list directly with no header shift, so callers pass childPosition - 1.
		return infos != null ? infos.get(groupPosition).getTeams().get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child reports id 0 and hasStableIds is false, so the list cannot match
		// rows across data changes by id.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_league_group_group, parent, false);
			viewHolder = new GroupViewHolder();
			viewHolder.group_name = (TextView) convertView.findViewById(R.id.group_name);
			viewHolder.group_indicator = (SquareImageView) convertView.findViewById(R.id.group_indicator);
			viewHolder.group_menu = (SquareImageView) convertView.findViewById(R.id.group_menu);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		if (getGroupCount() > 0) {
			GroupPageInfo.GroupPageItem mGroupInfo = (GroupPageInfo.GroupPageItem) getGroup(groupPosition);
			if (mGroupInfo != null) {
				viewHolder.group_name.setText(mGroupInfo.getName());
				// The menu listener is rebound on every call so a recycled group view reports its
				// current group position.
				viewHolder.group_menu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnGroupMenuClickInterface != null) {
							mOnGroupMenuClickInterface.onClick(v, groupPosition);
						}
					}
				});
				// Visibility is set in both branches because a recycled view may carry the state
				// of another group.
				if (mGroupInfo.isEnableEdit()) {
					viewHolder.group_menu.setVisibility(View.VISIBLE);
				} else {
					viewHolder.group_menu.setVisibility(View.GONE);
				}
				// The arrow shows the current expand state passed in by the list.
				if (isExpanded) {
					viewHolder.group_indicator.setImageResource(R.drawable.ic_arrow_up);
				} else {
					viewHolder.group_indicator.setImageResource(R.drawable.ic_arrow_down_base_color);
				}
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
		ChildrenViewHolder viewHolder = null;
		ChildrenHeaderViewHolder viewHolderHeader = null;
		View view = null;
		// convertView is ignored and a new view is inflated each call, since header and team rows
		// use different layouts and a recycled view of one kind could otherwise be bound as the
		// other.
		if (childPosition == 0) {
			view = LayoutInflater.from(context).inflate(R.layout.item_league_group_childen_header, parent, false);
			viewHolderHeader = new ChildrenHeaderViewHolder();
			viewHolderHeader.team_ll = (LinearLayout) view.findViewById(R.id.team_ll);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.item_league_group_childen, parent, false);
			viewHolder = new ChildrenViewHolder();
			viewHolder.team_ll = (LinearLayout) view.findViewById(R.id.team_ll);
			viewHolder.team_name = (TextView) view.findViewById(R.id.team_name);
			viewHolder.team_logo = (CircularImageView) view.findViewById(R.id.team_logo);
			viewHolder.team_totalCount = (TextView) view.findViewById(R.id.team_totalCount);
			viewHolder.team_win = (TextView) view.findViewById(R.id.team_win);
			viewHolder.team_lose = (TextView) view.findViewById(R.id.team_lose);
			viewHolder.team_winPercentage = (TextView) view.findViewById(R.id.team_winPercentage);
			viewHolder.team_points = (TextView) view.findViewById(R.id.team_points);
			view.setTag(viewHolder);
		}
		if (childPosition == 0) {
			// The header row reports a click with child position 0.
			viewHolderHeader.team_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnChildClickInterface != null) {
						mOnChildClickInterface.onClick(v, groupPosition, childPosition);
					}
				}
			});
		}
		// Position 0 is the header and has no team data to bind.
		if (getChildrenCount(groupPosition) > 0 && childPosition > 0) {
			// team rows are shifted by one because of the header row
			GroupPageInfo.GroupTeam mTeamInfo = (GroupPageInfo.GroupTeam) getChild(groupPosition, childPosition - 1);
			if (mTeamInfo != null) {
				if (viewHolder != null && viewHolder.team_logo != null) {
					mApplication.loadImage(viewHolder.team_logo, mTeamInfo.getLogo());
					// For 0.6667, times 100 gives about 66.67, rounded half up to one decimal
					// gives 66.7 and shows "66.7%"; for 0.5, 50.0 becomes "50.0", the regex strips
					// the trailing ".0" and shows "50%".
					float winPercentage = mTeamInfo.getWinPercentage() * 100;
					winPercentage = new BigDecimal(winPercentage).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					String winPercentageStr = winPercentage + "";
					winPercentageStr = winPercentageStr.replaceAll(".0+$", "");
					winPercentageStr = winPercentageStr + "%";
					viewHolder.team_name.setText(mTeamInfo.getName());
					// The numbers are turned into strings first, because TextView.setText with an
					// int would treat it as a string resource id.
					viewHolder.team_totalCount.setText(mTeamInfo.getTotalCount() + "");
					viewHolder.team_win.setText(mTeamInfo.getWin() + "");
					viewHolder.team_lose.setText(mTeamInfo.getLose() + "");
					viewHolder.team_winPercentage.setText(winPercentageStr);
					viewHolder.team_points.setText(mTeamInfo.getPoints() + "");
					// The last team row gets a bottom-border background so the group's box closes
					// under it.
					if (isLastChild) {
						viewHolder.team_ll.setBackgroundResource(R.drawable.bg_group_item_children_bottom_border);
					} else {
						viewHolder.team_ll.setBackgroundResource(R.drawable.bg_group_item_children_border);
					}
					// Reports the raw child position, so team index 0 arrives as position 1.
					viewHolder.team_ll.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mOnChildClickInterface != null) {
								mOnChildClickInterface.onClick(v, groupPosition, childPosition);
							}
						}
					});
				}

			}
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class GroupViewHolder {
		TextView group_name;
		SquareImageView group_indicator;
		SquareImageView group_menu;
	}

	static class ChildrenViewHolder {
		LinearLayout team_ll;
		TextView team_name;
		CircularImageView team_logo;
		TextView team_totalCount;
		TextView team_win;
		TextView team_lose;
		TextView team_winPercentage;
		TextView team_points;
	}

	static class ChildrenHeaderViewHolder {
		LinearLayout team_ll;
	}
}
