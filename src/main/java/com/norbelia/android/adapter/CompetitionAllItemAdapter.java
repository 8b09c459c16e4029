/*
 * Binds a list of GameInfo matches to list rows, with an optional title row at position 0 when
 * withState is set. Depending on withGroup, the title row is either a group selector or a
 * two-segment control tied to isPending. Item rows show team logos, names, and either scores or a
 * start time, plus a date header that appears only when the day differs from the previous match.
 * Setters change state and call notifyDataSetChanged so visible rows rebind. Clicks on logos or
 * rows go to OnTeamClickInterface with the data index; segment and group clicks go to their own
 * OnClickInterface listeners.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.GameInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.SegmentControlView;

import java.util.ArrayList;

public class CompetitionAllItemAdapter extends BallAdapter {
	
	/**
	 * Supplies image loading for the team logos and the blurred row background.
	 */
	private BallApplication mApplication;
	
	/**
	 * The adapter keeps this same list reference, so later changes to it show up on the next
	 * rebind; getCount treats null as empty.
	 */
	public ArrayList<GameInfo> infos;
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * Both row types, whether or not this adapter shows the title row, so a recycled view always
	 * matches its type.
	 */
	private static final int TYPE_COUNT = 2;
	/**
	 * When true, getCount adds one row and position 0 becomes the title row.
	 */
	private boolean withState = false;
	/**
	 * Chooses between the group title layout and the segment title layout; it matters only when
	 * withState is true.
	 */
	private boolean withGroup = false;
	/**
	 * true maps to segment index 0 and false to index 1; both setPending and the segment listener
	 * write it.
	 */
	private boolean isPending = true;
	/**
	 * Set from the most recently inflated group title view, and null until one has been inflated.
	 */
	private TextView group_selector;
	/**
	 * Text shown in the group selector on every bind of the group title.
	 */
	private String groupName = "全部";

	/**
	 * Leaves withState and withGroup false, so this adapter shows no title row.
	 */
	public CompetitionAllItemAdapter(Context context, ArrayList<GameInfo> infos,BallApplication mApplication){
		this.context = context;
	    this.infos = infos;
	    this.mApplication = mApplication;
	}
	
	/**
	 * withGroup stays false, so any title row uses the segment layout.
	 */
	public CompetitionAllItemAdapter(Context context, ArrayList<GameInfo> infos, boolean withState,BallApplication mApplication){
		this.context = context;
	    this.infos = infos;
	    this.withState = withState;
	    this.mApplication = mApplication;
	}
	
	public CompetitionAllItemAdapter(Context context, ArrayList<GameInfo> infos, boolean withState,boolean withGroup,BallApplication mApplication){
		this.context = context;
	    this.infos = infos;
	    this.withState = withState;
	    this.withGroup = withGroup;
	    this.mApplication = mApplication;
	}
	
	public void setData(ArrayList<GameInfo> infos){
		this.infos = infos;
		this.notifyDataSetChanged();
	}
	
	public void setWithState(boolean withState){
		this.withState = withState;
		notifyDataSetChanged();
	}
	
	/**
	 * Changes only what the segment shows on the next bind; it does not call
	 * onSegmentChangedListener.
	 */
	public void setPending(boolean isPending){
		this.isPending = isPending;
		notifyDataSetChanged();
	}
	
	public void setGroupName(String name){
		this.groupName = name;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null until a grouped title row has been inflated.
	 */
	public TextView getGroup_selector() {
		return group_selector;
	}

	private OnTeamClickInterface mOnTeamClickInterface;
	/**
     * Set on team click listener.
     * @param onTeamClickInterface
     */
    public void setOnTeamClickInterface(OnTeamClickInterface onTeamClickInterface) {
        this.mOnTeamClickInterface = onTeamClickInterface;
    }
    
    private OnClickInterface onSegmentChangedListener;
    public void setOnSegmentChangedListener(OnClickInterface onSegmentChangedListener) {
		this.onSegmentChangedListener = onSegmentChangedListener;
	}
    
    private OnClickInterface onGroupClickListener;
    public void setOnGroupClickListener(OnClickInterface onGroupClickListener) {
		this.onGroupClickListener = onGroupClickListener;
	}
	
	@Override
	public int getCount() {
		if (withState) {
			// For example, 5 games with withState give 6 rows, and a null list still gives 1 row
			// for the title.
			return infos!=null ? infos.size() + 1 : 1;
		}
		
		return infos!=null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Takes a data index, not a row position; getView removes the title offset before calling
		// it.
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (withState) {
			// Only position 0 can be a title, and only when withState is true.
			return position==0 ? TYPE_TITLE : TYPE_ITEM;
		}
		return TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup partent) {
		 
		ViewHolderTitle holderTitle = null;
		ViewHolder holder = null;
		ViewHolderTitleGroup holderTitleGroup = null;
		
		// New rows are inflated and their holder is cached in the view tag; recycled rows take the
		// holder back from the tag, since getItemViewType keeps each row type's views apart.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case TYPE_ITEM:
				convertView = LayoutInflater.from(context).inflate(R.layout.item_competition_all, partent, false);
				holder = new ViewHolder();
				holder.team_rl = (RelativeLayout) convertView.findViewById(R.id.team_rl);
				holder.competition_time = (TextView) convertView.findViewById(R.id.competition_time);
				holder.team_ll = (LinearLayout) convertView.findViewById(R.id.team_ll);
				holder.team_01_logo = (ImageView) convertView.findViewById(R.id.team_01_logo);
				holder.team_01_name = (TextView) convertView.findViewById(R.id.team_01_name);
				holder.team_02_logo = (ImageView) convertView.findViewById(R.id.team_02_logo);
				holder.team_02_name = (TextView) convertView.findViewById(R.id.team_02_name);
				holder.team_time = (TextView) convertView.findViewById(R.id.team_time);
				holder.team_status = (TextView) convertView.findViewById(R.id.team_status);
				holder.competition_item_name = (TextView) convertView.findViewById(R.id.competition_item_name);
				holder.competition_item_status = (TextView) convertView.findViewById(R.id.competition_item_status);
				holder.competition_name = (TextView) convertView.findViewById(R.id.competition_name);
				holder.competition_date = (TextView) convertView.findViewById(R.id.competition_date);
				holder.team_host_score = (TextView) convertView.findViewById(R.id.team_host_score);
				holder.team_guest_score = (TextView) convertView.findViewById(R.id.team_guest_score);
				
				// Hidden on every inflated item row, and nothing below makes them visible again.
				holder.competition_name.setVisibility(View.GONE);
				holder.competition_date.setVisibility(View.GONE);
				
				convertView.setTag(holder);
				break;
			case TYPE_TITLE:
				if (withGroup) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_competition_group_state, partent, false);
					holderTitleGroup = new ViewHolderTitleGroup();
					// Also stored in the field so that callers can reach the selector through
					// getGroup_selector.
					group_selector = holderTitleGroup.group_selector = (TextView) convertView.findViewById(R.id.group_selector);
					convertView.setTag(holderTitleGroup);
					
				}else {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_competition_state, partent, false);
					holderTitle = new ViewHolderTitle();
					holderTitle.team_games_state_seg = (SegmentControlView) convertView.findViewById(R.id.team_games_state_seg);
					convertView.setTag(holderTitle);
				}
				break;
			}
		}else {
			switch (getItemViewType(position)) {
			case TYPE_ITEM:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_TITLE:
				if (withGroup) {
					holderTitleGroup = (ViewHolderTitleGroup) convertView.getTag();
				}else {
					holderTitle = (ViewHolderTitle) convertView.getTag();
				}
				break;
			}
		}
		
		switch (getItemViewType(position)) {
		case TYPE_ITEM:
			if(infos.size() > 0){
				
				// the title row shifts the data index by one
				final int finalPosition = withState ? position-1 : position;
				final GameInfo mGameInfo = (GameInfo) getItem(finalPosition);
				
				if (mGameInfo != null) {
					
					// The host logo serves as both the blurred row background and the first team's
					// logo.
					mApplication.loadImageBlur(holder.team_ll, 
							mGameInfo.getHostLogo());
					mApplication.loadImage(holder.team_01_logo, 
							mGameInfo.getHostLogo());
					mApplication.loadImage(holder.team_02_logo, 
							mGameInfo.getGuestLogo());
					holder.team_01_name.setText(mGameInfo.getHostName());
					holder.team_02_name.setText(mGameInfo.getGuestName());
					
					// League games show their period; other games show their name.
					holder.competition_item_name.setText(mGameInfo.isLeague() ? mGameInfo.getPeriod() : mGameInfo.getName());
					
					int host_score = mGameInfo.getHostScore();
					int guest_score = mGameInfo.getGuestScore();
					
					// For started games, a pending game shows both scores in light gray; otherwise
					// the score at or above the other is dark, so 2–1 and 1–1 both darken the host
					// score.
					if(mGameInfo.isStating()) {
						
						if (mGameInfo.isPending()) {
							showScore(holder, true);
							holder.team_host_score.setText(""+host_score);
							holder.team_guest_score.setText(""+guest_score);
							holder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.team_host_score.setTextColor(context.getResources().getColor(R.color.light_gray));
							holder.team_guest_score.setTextColor(context.getResources().getColor(R.color.light_gray));
						}else {
							showScore(holder, true);
							holder.team_host_score.setText(""+host_score);
							holder.team_guest_score.setText(""+guest_score);
							if (host_score>=guest_score) {
								holder.team_host_score.setTextColor(context.getResources().getColor(R.color.black_gray));
								holder.team_guest_score.setTextColor(context.getResources().getColor(R.color.light_gray));
							}else {
								holder.team_host_score.setTextColor(context.getResources().getColor(R.color.light_gray));
								holder.team_guest_score.setTextColor(context.getResources().getColor(R.color.black_gray));
							}
							holder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						
					} else{
						// A game that has not started first shows its status and start time; if it
						// is not pending, showScore(true) below hides them again so that scores
						// take their place.
						showScore(holder, false);
						holder.team_status.setText("未开始");
						holder.team_time.setText(StringUtils.friendly_time_time(mGameInfo.getStartTime()));
						
						if (!mGameInfo.isPending()) {
							
							showScore(holder, true);
							holder.team_host_score.setText(""+host_score);
							holder.team_guest_score.setText(""+guest_score);
							if (host_score>=guest_score) {
								holder.team_host_score.setTextColor(context.getResources().getColor(R.color.black_gray));
								holder.team_guest_score.setTextColor(context.getResources().getColor(R.color.light_gray));
							}else {
								holder.team_host_score.setTextColor(context.getResources().getColor(R.color.light_gray));
								holder.team_guest_score.setTextColor(context.getResources().getColor(R.color.black_gray));
							}
							holder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							holder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					}
					
					// The first data item always shows a date header, and later items show one
					// only when their day differs from the previous item's; days A, A, B give
					// headers at 0 and 2. Only the first item can show the literal label, and
					// later items always show the formatted date.
					if(finalPosition == 0){	
						holder.competition_time.setVisibility(View.VISIBLE);
						if (StringUtils.isToday(StringUtils.friendly_time_date(mGameInfo.getDay()))) {
							holder.competition_time.setText("今天");
						}else {
							holder.competition_time.setText(StringUtils.friendly_time_date(mGameInfo.getDay()));
						}
					}else{
						GameInfo mGameInfoBefore = (GameInfo) getItem(finalPosition - 1);
						if (StringUtils.isSameDay(mGameInfo.getDay(), mGameInfoBefore.getDay())) {
							holder.competition_time.setVisibility(View.GONE);
						}else {
							holder.competition_time.setVisibility(View.VISIBLE);
							holder.competition_time.setText(StringUtils.friendly_time_date(mGameInfo.getDay()));
						}
					}
					
					
					// This is the data index with the title offset already removed, and it is
					// passed to the team click callbacks.
					final int pos = finalPosition;
					
					holder.team_01_logo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// isFastDoubleClick filters rapid repeated taps, and the listener may
							// be null.
							if (!Util.isFastDoubleClick() && mOnTeamClickInterface != null){
								// The boolean is true only for the host logo; the guest logo and
								// the whole row pass false.
								mOnTeamClickInterface.onClick(v, mGameInfo, true , pos);
							}
						}
					});
					holder.team_02_logo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick() && mOnTeamClickInterface != null){
								mOnTeamClickInterface.onClick(v, mGameInfo, false , pos);
							}
						}
					});
					holder.team_rl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick() && mOnTeamClickInterface != null){
								mOnTeamClickInterface.onClick(v, mGameInfo, false , pos);
							}
						}
					});
				}
			}
			break;
		case TYPE_TITLE:
			if (withGroup) {
				// The listener is replaced on each bind; each click reports the view with index 0.
				holderTitleGroup.group_selector.setText(groupName);
				holderTitleGroup.group_selector.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onGroupClickListener!=null) onGroupClickListener.onClick(v, 0);
					}
				});
			}else {
				// Resets the segment from isPending, so a recycled title row reflects the current
				// state.
				holderTitle.team_games_state_seg.setSelectedIndex(isPending?0:1);
				final SegmentControlView stateSeg = holderTitle.team_games_state_seg;
				holderTitle.team_games_state_seg.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
					@Override
					public void onSegmentChanged(int newSelectedIndex) {
						// An accepted change updates isPending before notifying, and the listener
						// gets a null view plus the new index.
						if(!Util.isFastDoubleClick()){
							Logger.d("competition item", "team_games_state_seg : " + newSelectedIndex);
							
							isPending = (newSelectedIndex == 0) ? true : false;
							if (onSegmentChangedListener != null) onSegmentChangedListener.onClick(null, newSelectedIndex);
						} else if (newSelectedIndex != (isPending?0:1)) {
							stateSeg.setSelectedIndex(isPending?0:1);
						}
					}
				});
			}
			
			break;
		}
		return convertView;
	}
	
	/**
	 * Switches between the two score views and the status and time views, so exactly one of the
	 * two pairs is visible.
	 */
	private void showScore(ViewHolder holder,boolean isShow){
		if (isShow) {
			holder.team_host_score.setVisibility(View.VISIBLE);
			holder.team_guest_score.setVisibility(View.VISIBLE);
			
			holder.team_status.setVisibility(View.GONE);
			holder.team_time.setVisibility(View.GONE);
		}else {
			holder.team_host_score.setVisibility(View.GONE);
			holder.team_guest_score.setVisibility(View.GONE);
			
			holder.team_status.setVisibility(View.VISIBLE);
			holder.team_time.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Holders cached in row tags so that rebinding skips findViewById; each title layout has its
	 * own holder type.
	 */
	static class ViewHolderTitle { 
		SegmentControlView team_games_state_seg;
	}
	
	static class ViewHolderTitleGroup { 
		TextView group_selector;
	}
	
	static class ViewHolder { 
		RelativeLayout team_rl;
		TextView competition_time;
		LinearLayout team_ll;
		ImageView team_01_logo;
		TextView team_01_name;
		ImageView team_02_logo;
		TextView team_02_name;
		TextView team_time;
		TextView team_status;
		TextView competition_item_name;
		TextView competition_item_status;
		TextView competition_name;
		TextView competition_date;
		TextView team_host_score;
		TextView team_guest_score;
	}
}
