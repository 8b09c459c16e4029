/*
 * Binds a list of Team entries to rows of the item_team_my layout for a list view. Each row caches
 * its views in a ViewHolder stored as the view's tag, so a recycled row skips the view lookups.
 * The logo URL feeds two loads through the shared application object: a blurred copy as the row
 * background and a circular thumbnail. setData swaps the backing list and redraws, and getCount
 * reports zero while the list is null.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.TeamInfo.Team;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.SwipeListLayout;

import java.util.ArrayList;

public class MyTeamAdapter extends BallAdapter {
    /**
     * Read on every getCount and getView call, so changes to it show once notifyDataSetChanged
     * runs.
     */
    public ArrayList<Team> infos;
    /**
     * Supplies the image loading used for both the blurred background and the logo.
     */
    private BallApplication mApplication;

    public MyTeamAdapter(Context context, ArrayList<Team> infos, BallApplication application) {
        this.context = context;
        this.infos = infos;
        this.mApplication = application;
    }

    public void setData(ArrayList<Team> infos) {
        this.infos = infos;
        notifyDataSetChanged();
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
        // Row ids are positions, so they change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup partent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available; inflating with attachToRoot false
        // leaves attaching to the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_team_my, partent, false);
            viewHolder = new ViewHolder();
            viewHolder.team_swipe_fl = (SwipeListLayout) convertView.findViewById(R.id.team_swipe_fl);
            viewHolder.team_delete = (ImageButton) convertView.findViewById(R.id.team_delete);

            viewHolder.team_name = (TextView) convertView.findViewById(R.id.team_name);
            viewHolder.team_logo = (CircularImageView) convertView.findViewById(R.id.team_logo);
            viewHolder.team_info = (TextView) convertView.findViewById(R.id.team_info);
            viewHolder.team_ll = (RelativeLayout) convertView.findViewById(R.id.team_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An empty list skips binding; otherwise position is assumed to be within range.
        if (infos.size() > 0) {
            Team mTeamInfo = (Team) getItem(position);
            if (mTeamInfo != null) {
                mApplication.loadImageBlur(viewHolder.team_ll, mTeamInfo.getLogo());
                mApplication.loadImage(viewHolder.team_logo, mTeamInfo.getLogo());
                viewHolder.team_name.setText(mTeamInfo.getName());
                // Shows the city followed by the member count label, e.g. city "A" with 12 members
                // gives "A/成员：12人".
                viewHolder.team_info.setText(mTeamInfo.getCity() + "/成员：" + mTeamInfo.getMemberCount() + "人");
            }
        }
        return convertView;
    }

    static class ViewHolder {
        SwipeListLayout team_swipe_fl;
        ImageButton team_delete;
        TextView team_name;
        CircularImageView team_logo;
        TextView team_info;
        RelativeLayout team_ll;
    }
}
