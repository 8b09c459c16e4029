/*
 * Binds a list of court items to rows that show each court's name and address. The caller passes
 * the list to the constructor and can replace it with setData, which redraws the list. getView
 * inflates a row only when no recycled view is offered, and caches the row's two text views in a
 * ViewHolder stored as the view's tag.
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

import java.util.ArrayList;

public class CourtAdapter extends BallAdapter {

	public ArrayList<CourtInfo.CourtItem> infos;
	private BallApplication mApplication;

	public CourtAdapter(Context context, ArrayList<CourtInfo.CourtItem> list,
			BallApplication mApplication) {
		this.context = context;
		this.infos = list;
		this.mApplication = mApplication;
	}

	public void setData(ArrayList<CourtInfo.CourtItem> list) {
		this.infos = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view requests no rows until data has been
		// set.
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so a given id can point to a different court after setData
		// replaces or reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup partent) {
		ViewHolder viewHolder;
		// Only a fresh row is inflated and looked up. A recycled row returns its holder through
		// getTag, so the texts are set again on each bind to overwrite the previous court's
		// values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_court_select, partent, false);
			viewHolder = new ViewHolder();
			viewHolder.court_name = ((TextView) convertView
					.findViewById(R.id.court_name));

			viewHolder.court_location = ((TextView) convertView
					.findViewById(R.id.court_location));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (infos.size() > 0) {
			CourtInfo.CourtItem mCourtItem = (CourtInfo.CourtItem) getItem(position);

			if (mCourtItem != null) {
				viewHolder.court_name.setText(mCourtItem.getName());
				viewHolder.court_location.setText(mCourtItem.getAddress());
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView court_name;
		TextView court_location;
	}
}
