/*
 * Shows court names in rows that each carry a delete icon, and reports a tap on that icon, with
 * the row position, to a caller-supplied OnClickInterface. Data comes in through the constructor
 * or setData. getView reuses rows through a ViewHolder kept in the view tag, and rebinds the name
 * and the icon listener on every call.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.CourtInfo;
import com.norbelia.android.widget.SquareImageView;

import java.util.ArrayList;

public class CourtHistoryAdapter extends BallAdapter {

	public ArrayList<CourtInfo.CourtItem> infos;
	private BallApplication mApplication;
	private OnClickInterface onCourtClickListener;

	public CourtHistoryAdapter(Context context,
			ArrayList<CourtInfo.CourtItem> list, BallApplication mApplication) {
		this.context = context;
		this.infos = list;
		this.mApplication = mApplication;
	}

	public void setData(ArrayList<CourtInfo.CourtItem> list) {
		this.infos = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Can be set before or after rows are built, because each icon listener reads this field when
	 * tapped rather than when bound.
	 */
	public void setOnCourtClickListener(OnClickInterface courtClickListener) {
		this.onCourtClickListener = courtClickListener;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_court_history_select, partent, false);
			viewHolder = new ViewHolder();
			viewHolder.court_name = ((TextView) convertView.findViewById(R.id.court_name));
			viewHolder.court_delete = (SquareImageView) convertView.findViewById(R.id.court_icon_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (infos.size() > 0) {
			CourtInfo.CourtItem mCourtItem = (CourtInfo.CourtItem) getItem(position);
			if (mCourtItem != null) {
				viewHolder.court_name.setText(mCourtItem.getName());
				// A new listener replaces the old one on each bind, since a recycled row would
				// otherwise report the position it held before. position is declared final so the
				// anonymous listener can capture it.
				viewHolder.court_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCourtClickListener != null) {
							onCourtClickListener.onClick(v, position);
						}
					}
				});
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView court_name;
		SquareImageView court_delete;
	}
}
