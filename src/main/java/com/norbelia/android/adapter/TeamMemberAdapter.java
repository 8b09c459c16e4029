/*
 * Backs a list whose first row is a fixed header and whose remaining rows each show one team
 * member from a list of UserInfo. getView inflates a view for the row type, or reuses a recycled
 * one, and then binds it: row 0 binds to ViewHolderTitle and adapter position p ≥ 1 shows list
 * entry p - 1 through ViewHolder. Taps are passed on to OnClickInterface callbacks that the caller
 * sets through the setters. The header's twelve indicator tabs share one listener, which writes
 * tabIndex; getView reads that field to choose which tab to highlight. The owner flag shows or
 * hides the management controls in the header and the jersey edit icon in each member row.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.MyImageView;
import me.grantland.widget.AutofitTextView;

import java.util.ArrayList;

/**
 * Relies on the inherited context field, which the constructor fills in before any view is
 * inflated.
 */
public class TeamMemberAdapter extends BallAdapter {

	private static final String TAG = TeamMemberAdapter.class.getSimpleName();
	
	/**
	 * May be null, in which case the list shows only the header. The list reference is kept as
	 * passed and is not copied.
	 */
	private ArrayList<UserInfo> infos;
	/**
	 * Shows the header's management row and each member's jersey edit icon only when true.
	 */
	private boolean isOwner = false;
	private BallApplication mApplication;
	private OnClickInterface onIndicatorItemClick;
	private OnClickInterface onManagerItemClick;
	private OnClickInterface onMemberJerseryClick;
	private OnClickInterface onPointMappingClickListener;

	/**
	 * Index from 0 to 11 of the highlighted indicator tab. Tap handlers write it, and header
	 * binding in getView reads it.
	 */
	private int tabIndex = 0;
	
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_COUNT = 2;
	
	/**
	 * Text shown in the header's point-mapping view, refreshed on every header bind.
	 */
	private String pointMappingDisplayName = "";

	/**
	 * Does not call notifyDataSetChanged, so it should run before the adapter is attached to a
	 * list.
	 */
	public TeamMemberAdapter(Context context, ArrayList<UserInfo> infos, boolean isOwner, BallApplication application, String pointMappingDisplayName) {
		this.context = context;
		this.infos = infos;
		this.isOwner = isOwner;
		mApplication = application;
		this.pointMappingDisplayName = pointMappingDisplayName;
	}
	
	/**
	 * Swaps the list reference and notifies, so every row, the header included, is bound again
	 * against the new data.
	 */
	public void setData(ArrayList<UserInfo> infos) {
		this.infos = infos;
		notifyDataSetChanged();
	}
	
	public void setOnIndicatorItemClick(OnClickInterface onIndicatorItemClick) {
		this.onIndicatorItemClick = onIndicatorItemClick;
	}
	
	public void setOnManagerItemClick(OnClickInterface onItemClick) {
		this.onManagerItemClick = onItemClick;
	}
	
	public void setOnMemberJerseryClick(OnClickInterface onItemClick) {
		this.onMemberJerseryClick = onItemClick;
	}

	public void setOnPointMappingClickListener(OnClickInterface onPointMappingClickListener) {
		this.onPointMappingClickListener = onPointMappingClickListener;
	}
	
	/**
	 * Notifying rebinds the header, which is where the new name is written to its text view.
	 */
	public void setPointMappingDisplayName(String name) {
		pointMappingDisplayName = name;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row for the header. For example, three members give four rows, and a null list
		// gives one row.
		return infos != null ? infos.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Takes a raw index into infos, not an adapter position, so getView passes position - 1.
		// Adapter position 1 reads infos index 0.
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep header and member views in separate recycling pools, so a reused
		// view always carries the matching holder.
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return (position == 0) ? TYPE_TITLE : TYPE_ITEM;
	}

	/**
	 * Caches the header's child views, so findViewById runs once per inflated header rather than
	 * on every bind.
	 */
	private static class ViewHolderTitle {
		LinearLayout team_member_ll;
		TextView team_member_setting;
		TextView team_member_discovery;
		TextView team_member_add;
		
		TextView tx_indicator_0;
		TextView tx_indicator_1;
		TextView tx_indicator_2;
		TextView tx_indicator_3;
		TextView tx_indicator_4;
		TextView tx_indicator_5;
		TextView tx_indicator_6;
		TextView tx_indicator_7;
		TextView tx_indicator_8;
		TextView tx_indicator_9;
		TextView tx_indicator_10;
		TextView tx_indicator_11;
		TextView competition_point_map;
	}
	
	/**
	 * Shared by all twelve indicator tabs. It maps the tapped view id to its index, stores it in
	 * tabIndex and forwards it. It does not notify, so the highlight moves only when the header is
	 * next bound. Ids not listed fall to default and change nothing.
	 */
	View.OnClickListener tx_indicator_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.tx_indicator_0:
				tabIndex = 0;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_1:
				tabIndex = 1;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_2:
				tabIndex = 2;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_3:
				tabIndex = 3;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_4:
				tabIndex = 4;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_5:
				tabIndex = 5;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_6:
				tabIndex = 6;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_7:
				tabIndex = 7;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_8:
				tabIndex = 8;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_9:
				tabIndex = 9;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_10:
				tabIndex = 10;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;
			case R.id.tx_indicator_11:
				tabIndex = 11;
				if (null != onIndicatorItemClick) {
					onIndicatorItemClick.onClick(v, tabIndex);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup partent) {
		ViewHolderTitle viewHolderTitle = null;
		ViewHolder viewHolder = null;
		// A new view is inflated with attachToRoot false, because the list view attaches rows
		// itself.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case TYPE_TITLE:

				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_team_members_detail, partent, false);
				viewHolderTitle = new ViewHolderTitle();
				viewHolderTitle.team_member_ll = (LinearLayout) convertView.findViewById(R.id.team_member_ll);
				viewHolderTitle.team_member_setting = (TextView) convertView.findViewById(R.id.team_member_setting);
				viewHolderTitle.team_member_discovery = (TextView) convertView.findViewById(R.id.team_member_discovery);
				viewHolderTitle.team_member_add = (TextView) convertView.findViewById(R.id.team_member_add);
				viewHolderTitle.tx_indicator_0 = (TextView) convertView.findViewById(R.id.tx_indicator_0);
				viewHolderTitle.tx_indicator_1 = (TextView) convertView.findViewById(R.id.tx_indicator_1);
				viewHolderTitle.tx_indicator_2 = (TextView) convertView.findViewById(R.id.tx_indicator_2);
				viewHolderTitle.tx_indicator_3 = (TextView) convertView.findViewById(R.id.tx_indicator_3);
				viewHolderTitle.tx_indicator_4 = (TextView) convertView.findViewById(R.id.tx_indicator_4);
				viewHolderTitle.tx_indicator_5 = (TextView) convertView.findViewById(R.id.tx_indicator_5);
				viewHolderTitle.tx_indicator_6 = (TextView) convertView.findViewById(R.id.tx_indicator_6);
				viewHolderTitle.tx_indicator_7 = (TextView) convertView.findViewById(R.id.tx_indicator_7);
				viewHolderTitle.tx_indicator_8 = (TextView) convertView.findViewById(R.id.tx_indicator_8);
				viewHolderTitle.tx_indicator_9 = (TextView) convertView.findViewById(R.id.tx_indicator_9);
				viewHolderTitle.tx_indicator_10 = (TextView) convertView.findViewById(R.id.tx_indicator_10);
				viewHolderTitle.tx_indicator_11 = (TextView) convertView.findViewById(R.id.tx_indicator_11);
				// These listeners depend only on the view id and not on the position, so they are
				// attached once at inflation and stay in place on reuse.
				viewHolderTitle.tx_indicator_0.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_1.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_2.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_3.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_4.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_5.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_6.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_7.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_8.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_9.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_10.setOnClickListener(tx_indicator_click);
				viewHolderTitle.tx_indicator_11.setOnClickListener(tx_indicator_click);
				viewHolderTitle.competition_point_map = (TextView)convertView.findViewById(R.id.competition_point_map);
				viewHolderTitle.competition_point_map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (onPointMappingClickListener != null) {
							// Always passes 0 as the index, because there is a single
							// point-mapping control.
							onPointMappingClickListener.onClick(view, 0);
						}
					}
				});

				// The holder is stored as the tag so that a recycled view can get it back in the
				// else branch below.
				convertView.setTag(viewHolderTitle);
				
				break;
			case TYPE_ITEM:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_team_member_detail, partent, false);
				viewHolder = new ViewHolder();
				viewHolder.member_jersey_rl = (RelativeLayout) convertView.findViewById(R.id.member_jersey_rl);
				viewHolder.member_jersey_num = (TextView) convertView.findViewById(R.id.member_jersey_num);
				viewHolder.member_jersey_set = (MyImageView) convertView.findViewById(R.id.member_jersey_set);
				viewHolder.member_name = (TextView) convertView.findViewById(R.id.member_name);
				viewHolder.member_logo = (CircularImageView) convertView.findViewById(R.id.member_logo);
				viewHolder.member_info = (TextView) convertView.findViewById(R.id.member_info);
				viewHolder.member_avg = (AutofitTextView) convertView.findViewById(R.id.member_avg);
				viewHolder.member_total = (AutofitTextView) convertView.findViewById(R.id.member_total);
				
				convertView.setTag(viewHolder);
				break;

			default:
				break;
			}
		} else {
			// The recycled view is of the same type as this position, so casting the tag to that
			// type's holder matches what was stored at inflation.
			switch (getItemViewType(position)) {
			case TYPE_TITLE:
				viewHolderTitle = (ViewHolderTitle) convertView.getTag();
				break;
			case TYPE_ITEM:
				viewHolder = (ViewHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}
		
		switch (getItemViewType(position)) {
		case TYPE_TITLE:
			// When the row is hidden, the settings, discovery and add views inside it cannot be
			// tapped, although their listeners are still set below.
			if(isOwner){
				viewHolderTitle.team_member_ll.setVisibility(View.VISIBLE);
			}else{
				viewHolderTitle.team_member_ll.setVisibility(View.GONE);
			}
			// Here position is always 0, so the manager callback tells the three buttons apart by
			// the View it receives, not by the index.
			viewHolderTitle.team_member_setting.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps that Util.isFastDoubleClick flags are dropped before the callback runs.
					if(Util.isFastDoubleClick()){
						return;
					}
					if(null != onManagerItemClick){
						onManagerItemClick.onClick(v, position);
					}
				}
			});
			viewHolderTitle.team_member_discovery.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Util.isFastDoubleClick()){
						return;
					}
					if(null != onManagerItemClick){
						onManagerItemClick.onClick(v, position);
					}
				}
			});
			viewHolderTitle.team_member_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Util.isFastDoubleClick()){
						return;
					}
					if(null != onManagerItemClick){
						onManagerItemClick.onClick(v, position);
					}
				}
			});

			viewHolderTitle.competition_point_map.setText(pointMappingDisplayName);
			// Every tab is reset to the unselected look first, because a reused header may still
			// show an earlier highlight. After that, only the tab at tabIndex is highlighted.
			viewHolderTitle.tx_indicator_0.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_0.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_1.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_1.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_2.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_2.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_3.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_3.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_4.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_4.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_5.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_5.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_6.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_6.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_7.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_7.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_8.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_8.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_9.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_9.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_10.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_10.setBackgroundResource(R.drawable.transparent);
			viewHolderTitle.tx_indicator_11.setTextColor(context.getResources().getColor(R.color.light_gray));
			viewHolderTitle.tx_indicator_11.setBackgroundResource(R.drawable.transparent);
			
			// A tabIndex outside 0 to 11 matches no case, and then every tab stays in the
			// unselected style.
			switch (tabIndex) {
			case 0:
				viewHolderTitle.tx_indicator_0.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_0.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 1:
				viewHolderTitle.tx_indicator_1.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_1.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 2:
				viewHolderTitle.tx_indicator_2.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_2.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 3:
				viewHolderTitle.tx_indicator_3.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_3.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 4:
				viewHolderTitle.tx_indicator_4.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_4.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 5:
				viewHolderTitle.tx_indicator_5.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_5.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 6:
				viewHolderTitle.tx_indicator_6.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_6.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 7:
				viewHolderTitle.tx_indicator_7.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_7.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 8:
				viewHolderTitle.tx_indicator_8.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_8.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 9:
				viewHolderTitle.tx_indicator_9.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_9.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 10:
				viewHolderTitle.tx_indicator_10.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_10.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			case 11:
				viewHolderTitle.tx_indicator_11.setTextColor(context.getResources().getColor(R.color.base_color));
				viewHolderTitle.tx_indicator_11.setBackgroundResource(R.drawable.bg_indicator_base_color);
				break;
			default:
				break;
			}
			
			break;
		case TYPE_ITEM:
			// Rows from position 1 onward exist only when infos is non-null and non-empty, and
			// this check also covers an empty list. Position 3, for example, shows the member at
			// infos index 2.
			if(infos.size() > 0){
				UserInfo mUserInfo = (UserInfo) getItem(position - 1);
				if (mUserInfo != null) {
					mApplication.loadImage(viewHolder.member_logo, mUserInfo.getAvatar());
					// The concatenation turns the jersey number into text, so the CharSequence
					// overload of setText is used.
					viewHolder.member_jersey_num.setText(mUserInfo.getJerseyNumber() + "");
					viewHolder.member_name.setText(mUserInfo.getNickName());
					viewHolder.member_info.setText(mUserInfo.getPosition());
					viewHolder.member_avg.setText(mUserInfo.getAverage());
					viewHolder.member_total.setText(mUserInfo.getTotal());
					
					// Passes the adapter position, which counts the header. The tapped member is
					// therefore at infos index position - 1, so tapping the first member reports
					// 1.
					viewHolder.member_jersey_rl.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(null != onMemberJerseryClick){
								onMemberJerseryClick.onClick(v, position);
							}
						}
					});
					
					// Set on every bind, because a reused row may come from a time when the
					// visibility was different.
					if(isOwner){
						viewHolder.member_jersey_set.setVisibility(View.VISIBLE);
					}else{
						viewHolder.member_jersey_set.setVisibility(View.GONE);
					}
				}
			}

			break;

		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Caches the child views of a member row so they are looked up once per inflated row; getView
	 * fills them from the UserInfo at position - 1.
	 */
	private static class ViewHolder {
		RelativeLayout member_jersey_rl;//球衣
		TextView member_jersey_num;
		MyImageView member_jersey_set;//编辑球员
		TextView member_name;
		CircularImageView member_logo;
		TextView member_info;
		AutofitTextView member_avg;
		AutofitTextView member_total;
		
	}

}
