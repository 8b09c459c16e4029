/*
 * Shows leagues in a ListView, one row per league with logo, name, city, a start-to-end date range
 * and a status badge. Row views are reused through a ViewHolder kept in the tag. Each bind reads
 * the league's state code and sets the badge's text and background drawable from it.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.LeagueInfo;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.widget.roundedimageview.NetworkRoundedImageView;

import java.util.ArrayList;

public class LeagueItemAdapter extends BallAdapter {

    /**
     * Backing list, replaced by setData; getCount treats null as zero rows, while getItem indexes
     * it directly.
     */
    public ArrayList<LeagueInfo> infos;
    private BallApplication mApplication;

    public LeagueItemAdapter(Context context, ArrayList<LeagueInfo> infos, BallApplication mApplication) {
        this.context = context;
        this.infos = infos;
        this.mApplication = mApplication;
    }

    /**
     * Keeps the caller's list reference and asks the attached list view to redraw.
     */
    public void setData(ArrayList<LeagueInfo> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (infos != null) ? infos.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return infos.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids follow slots rather than leagues.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup partent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_league, partent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.image = (NetworkRoundedImageView) convertView.findViewById(R.id.image);
            viewHolder.image_cover = (NetworkRoundedImageView) convertView.findViewById(R.id.image_cover);
            viewHolder.location = (TextView) convertView.findViewById(R.id.location);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            // The holder is stored in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (infos.size() > 0) {
            LeagueInfo mLeagueInfo = (LeagueInfo) this.getItem(position);
            if (mLeagueInfo != null) {
                // The default resource is set before the logo URL on each bind.
                viewHolder.image.setDefaultImageResId(R.drawable.league_bg);
                viewHolder.image.setImageUrl(mLeagueInfo.getLogo());
                viewHolder.name.setText(mLeagueInfo.getName());
                viewHolder.location.setText(mLeagueInfo.getCity());
                // Joins the two dates, each formatted by StringUtils.friendly_time_date, with "至"
                // between them, giving "start至end".
                viewHolder.time.setText(StringUtils.friendly_time_date(mLeagueInfo.getStartTime()) + "至" + StringUtils.friendly_time_date(mLeagueInfo.getEndTime()));
                // 赛事状态(1 审核中,2 未开始,3 进行中, 4已结束)
                switch (mLeagueInfo.getLeagueState()) {
                    // Each known state sets both the label and a matching bordered background; any
                    // other state matches no case and leaves the badge's text and background as
                    // they were.
                    case 1:
                        viewHolder.status.setText("审核中");
                        viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.bg_border_corner_gray));
                        break;
                    case 2:
                        viewHolder.status.setText("未开始");
                        viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.bg_border_corner_blue));
                        break;
                    case 3:
                        viewHolder.status.setText("进行中");
                        viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.bg_border_corner_base_color));
                        break;
                    case 4:
                        viewHolder.status.setText("已结束");
                        viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.bg_border_corner_red));
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * Caches one league row's child views so getView can rebind without searching the layout
     * again.
     */
    static class ViewHolder {
        NetworkRoundedImageView image;
        NetworkRoundedImageView image_cover;
        TextView name;
        TextView location;
        TextView time;
        TextView status;
    }
}
