/*
 * Binds a list of GameInfo games into the item_competition_all layout, one row per game, showing
 * both teams, a round label, the date and either scores or a status. getView inflates or reuses a
 * row through a cached ViewHolder and rewrites every game-dependent view on each bind, with
 * showScore choosing between the score views and the status views. Unlike the home item adapter,
 * taps on the two logos start TeamDetail directly with the host or guest id and name. Rows here
 * have no tap handler and no last-item margin.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.GameInfo;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;

import java.util.ArrayList;

public class CompetitionMyItemAdapter extends BallAdapter
{
	/**
	 * Used only to load the team logos and the blurred background.
	 */
	private BallApplication mApplication;

	/**
	 * May be null, and getCount then treats it as empty. Replace it through setData so the list
	 * redraws.
	 */
	public ArrayList<GameInfo> infos;

	public CompetitionMyItemAdapter(Context context, ArrayList<GameInfo> infos, BallApplication application)
	{
		this.context = context;
		this.infos = infos;
		this.mApplication = application;
	}

	/**
	 * Swaps the list by reference and asks the list view to rebind every visible row.
	 */
	public void setData(ArrayList<GameInfo> infos)
	{
		this.infos = infos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int arg0)
	{
		// Has no bounds or null check, because the list view only asks for positions below
		// getCount.
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		// The position doubles as the id, so ids are not stable across setData calls.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup partent)
	{
		ViewHolder viewHolder;
		// A null convertView means no recycled row exists, so a new one is inflated and its
		// children are looked up once. Otherwise the holder from the tag is reused.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_competition_all, partent, false);
			viewHolder = new ViewHolder();
			viewHolder.competition_time = (TextView) convertView.findViewById(R.id.competition_time);
			viewHolder.team_ll = (LinearLayout) convertView.findViewById(R.id.team_ll);
			viewHolder.team_01_logo = (ImageView) convertView.findViewById(R.id.team_01_logo);
			viewHolder.team_01_name = (TextView) convertView.findViewById(R.id.team_01_name);
			viewHolder.team_02_logo = (ImageView) convertView.findViewById(R.id.team_02_logo);
			viewHolder.team_02_name = (TextView) convertView.findViewById(R.id.team_02_name);
			viewHolder.team_time = (TextView) convertView.findViewById(R.id.team_time);
			viewHolder.team_status = (TextView) convertView.findViewById(R.id.team_status);
			viewHolder.team_status_btn = (ImageView) convertView.findViewById(R.id.team_status_btn);
			viewHolder.competition_item_name = (TextView) convertView.findViewById(R.id.competition_item_name);
			viewHolder.competition_item_status = (TextView) convertView.findViewById(R.id.competition_item_status);
			viewHolder.competition_name = (TextView) convertView.findViewById(R.id.competition_name);
			viewHolder.competition_date = (TextView) convertView.findViewById(R.id.competition_date);
			viewHolder.team_host_score = (TextView) convertView.findViewById(R.id.team_host_score);
			viewHolder.team_guest_score = (TextView) convertView.findViewById(R.id.team_guest_score);
			// These three views are hidden once at inflation and never changed later.
			// competition_date keeps whatever visibility the layout gives it.
			viewHolder.competition_time.setVisibility(View.GONE);
			viewHolder.competition_item_name.setVisibility(View.GONE);
			viewHolder.competition_item_status.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Mirrors getCount, since views are only requested while the count is above zero.
		if (infos.size() > 0)
		{
			final GameInfo mGameInfo = (GameInfo) getItem(position);
			if (mGameInfo != null)
			{
				// The host logo is used both for the blurred row background and for the first
				// logo.
				mApplication.loadImageBlur(viewHolder.team_ll, mGameInfo.getHostLogo());
				mApplication.loadImage(viewHolder.team_01_logo, mGameInfo.getHostLogo());
				mApplication.loadImage(viewHolder.team_02_logo, mGameInfo.getGuestLogo());
				viewHolder.team_01_name.setText(mGameInfo.getHostName());
				viewHolder.team_02_name.setText(mGameInfo.getGuestName());
				// League games show their period and other games show their name.
				viewHolder.competition_name.setText(mGameInfo.isLeague() ? mGameInfo.getPeriod() : mGameInfo.getName());
				final int hostScore = mGameInfo.getHostScore();
				final int guestScore = mGameInfo.getGuestScore();
				// Started games always show scores. A pending started game draws both scores in
				// light_gray.
				if (mGameInfo.isStating())
				{
					// 正在进行
					if (mGameInfo.isPending())
					{
						// 延期
						showScore(viewHolder, true);
						// Concatenating with an empty string keeps setText from treating the int
						// as a resource id.
						viewHolder.team_host_score.setText("" + hostScore);
						viewHolder.team_guest_score.setText("" + guestScore);
						// Clearing compound drawables removes any icon left on a recycled row.
						viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.light_gray));
						viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.light_gray));
					}
					else
					{
						showScore(viewHolder, true);
						viewHolder.team_host_score.setText("" + hostScore);
						viewHolder.team_guest_score.setText("" + guestScore);
						// Because the test is >=, ties favour the host. A score of 0-0 draws the
						// host in black_gray, while 2-4 draws the guest dark.
						if (hostScore >= guestScore)
						{
							viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.black_gray));
							viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.light_gray));
							viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						else
						{
							viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.light_gray));
							viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.black_gray));
							viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					}
				}
				else
				{
					// A game that has not started first shows the literal status text and its
					// formatted start time. If it is not pending, showScore(true) hides them again
					// and shows scores instead, so only pending games keep the status and start
					// time.
					showScore(viewHolder, false);
					viewHolder.team_status.setText("未开始");
					viewHolder.team_time.setText(StringUtils.friendly_time_time(mGameInfo.getStartTime()));
					if (!mGameInfo.isPending())
					{
						// 非延期
						showScore(viewHolder, true);
						viewHolder.team_host_score.setText("" + hostScore);
						viewHolder.team_guest_score.setText("" + guestScore);
						if (hostScore >= guestScore)
						{
							viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.black_gray));
							viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.light_gray));
							viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						else
						{
							viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.light_gray));
							viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.black_gray));
							viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					}
				}
				// The date is formatted with friendly_time_date, and it is replaced by the literal
				// 今天 when isToday accepts the formatted text.
				if (StringUtils.isToday(StringUtils.friendly_time_date(mGameInfo.getDay()))) {
					viewHolder.competition_date.setText("今天");
				} else {
					viewHolder.competition_date.setText(StringUtils.friendly_time_date(mGameInfo.getDay()));
				}
				// Listeners are reattached on every bind so that each one captures the game this
				// row now shows. A tap is ignored when isFastDoubleClick reports a repeat.
				viewHolder.team_01_logo.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (!Util.isFastDoubleClick()) {
							Intent intent = new Intent(context, TeamDetail.class);
							intent.putExtra("teamId", mGameInfo.getHostId());
							intent.putExtra("teamName", mGameInfo.getHostName());
							context.startActivity(intent);
						}
					}
				});
				// Same as the host logo, but it sends the guest id and name.
				viewHolder.team_02_logo.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (!Util.isFastDoubleClick()) {
							Intent intent = new Intent(context, TeamDetail.class);
							intent.putExtra("teamId", mGameInfo.getGuestId());
							intent.putExtra("teamName", mGameInfo.getGuestName());
							context.startActivity(intent);
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Switches between the score pair and the status-and-time pair. team_status_btn is hidden in
	 * both branches.
	 */
	private void showScore(ViewHolder viewHolder, boolean isShow) {
		if (isShow) {
			viewHolder.team_host_score.setVisibility(View.VISIBLE);
			viewHolder.team_guest_score.setVisibility(View.VISIBLE);
			viewHolder.team_status.setVisibility(View.GONE);
			viewHolder.team_status_btn.setVisibility(View.GONE);
			viewHolder.team_time.setVisibility(View.GONE);
		} else {
			viewHolder.team_host_score.setVisibility(View.GONE);
			viewHolder.team_guest_score.setVisibility(View.GONE);
			viewHolder.team_status.setVisibility(View.VISIBLE);
			viewHolder.team_status_btn.setVisibility(View.GONE);
			viewHolder.team_time.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Holds the row's child views, looked up once per inflated row and kept as its tag.
	 */
	static class ViewHolder
	{
		TextView competition_date;
		TextView competition_time;
		TextView competition_name;
		LinearLayout team_ll;
		ImageView team_01_logo;
		TextView team_01_name;
		ImageView team_02_logo;
		TextView team_02_name;
		TextView team_time;
		TextView team_status;
		ImageView team_status_btn;
		TextView competition_item_name;
		TextView competition_item_status;
		TextView team_host_score;
		TextView team_guest_score;

	}
}
