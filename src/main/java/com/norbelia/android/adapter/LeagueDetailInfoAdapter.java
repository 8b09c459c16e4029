/*
 * Shows one league's details as the only group of an expandable list with no children: one group
 * when data is set, none when it is null. getGroupView fills a single detail layout with the
 * dates, founder, city, team count, league type, court and versus mode, and description, all read
 * from the value object that getValue returns. setData swaps the object and triggers a redraw.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.android.Constants;
import com.norbelia.android.R;
import com.norbelia.android.domain.LeagueDetailInfo;
import com.norbelia.android.utils.StringUtils;

public class LeagueDetailInfoAdapter extends BallExpandableListAdapter {

	private LeagueDetailInfo mLeagueDetailInfo;

	public LeagueDetailInfoAdapter(Context context, LeagueDetailInfo leagueDetailInfo) {
		this.context = context;
		this.mLeagueDetailInfo = leagueDetailInfo;
	}

	public void setData(LeagueDetailInfo leagueDetailInfo) {
		this.mLeagueDetailInfo = leagueDetailInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// The whole detail page is one group, present only when data has been set.
		return mLeagueDetailInfo != null ? 1 : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// No children, so the list has no child rows to request and getChildView is not asked for
		// views.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The detail layout is inflated once and its fields cached in a ViewHolder tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_league_info_detail, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.league_number = (TextView) convertView.findViewById(R.id.league_number);
			viewHolder.league_founder = (TextView) convertView.findViewById(R.id.league_founder);
			viewHolder.league_description = (TextView) convertView.findViewById(R.id.league_description);
			viewHolder.league_city = (TextView) convertView.findViewById(R.id.league_city);
			viewHolder.league_type = (TextView) convertView.findViewById(R.id.league_type);
			viewHolder.league_start_time = (TextView) convertView.findViewById(R.id.league_start_time);
			viewHolder.league_end_time = (TextView) convertView.findViewById(R.id.league_end_time);
			viewHolder.league_mode = (TextView) convertView.findViewById(R.id.league_mode);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the outer object is checked; getValue is expected to return non-null data here.
		if (mLeagueDetailInfo != null) {
			// Start and end times are shown as formatted by StringUtils.friendly_time_date.
			viewHolder.league_start_time.setText(StringUtils.friendly_time_date(mLeagueDetailInfo.getValue().getStartTime()));
			viewHolder.league_end_time.setText(StringUtils.friendly_time_date(mLeagueDetailInfo.getValue().getEndTime()));
			viewHolder.league_founder.setText(mLeagueDetailInfo.getValue().getFounder());
			viewHolder.league_city.setText(mLeagueDetailInfo.getValue().getCity());
			// The count is concatenated into a string because setText with an int would look up a
			// string resource id.
			viewHolder.league_number.setText(mLeagueDetailInfo.getValue().getTeamCount() + "");
			// League types start at 1, so type 1 reads index 0; a type of 0 or past the array's
			// length throws ArrayIndexOutOfBoundsException.
			viewHolder.league_type.setText(Constants.LEAGUE_TYPE_ARRAY[mLeagueDetailInfo.getValue().getLeagueType() - 1]);
			// The full or half court label is prefixed to the versus mode label, whose value is
			// also 1-based, so mode 3 reads index 2.
			viewHolder.league_mode.setText((mLeagueDetailInfo.getValue().isFullCourt() ? "全场" : "半场")
					+ Constants.LEAGUE_MODE_ARRAY[mLeagueDetailInfo.getValue().getVersusMode() - 1]);
			viewHolder.league_description.setText(mLeagueDetailInfo.getValue().getDescription());
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Returns null since there are no child rows to build.
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	static class ViewHolder {
		TextView league_number;
		TextView league_founder;
		TextView league_description;
		TextView league_city;
		TextView league_type;
		TextView league_start_time;
		TextView league_end_time;
		TextView league_mode;
	}
}
