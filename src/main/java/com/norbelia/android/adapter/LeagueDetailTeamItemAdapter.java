/*
 * Shows a list of teams in a ListView, one row per team, and reuses row views through a ViewHolder
 * kept in each row's tag. Each row shows the team logo twice (blurred as the row background, and
 * sharp in a round image), plus the team name and a city/member-count line. Taps on the row body
 * and on the delete button go, with the row position, to two callbacks set after construction. The
 * select flag chosen at construction decides which callback a row tap reaches, and it also
 * switches swiping off, as does turning management off.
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
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.android.widget.SwipeListLayout;

import java.util.ArrayList;

public class LeagueDetailTeamItemAdapter extends BallAdapter {

    /**
     * Backing list, replaced by setData; getCount treats null as zero rows, while getItem and
     * getView index it directly.
     */
    public ArrayList<TeamInfo.Team> infos;
    private BallApplication mApplication;
    private OnClickInterface mOnClickInterface;
    /**
     * Receives taps on the row body, except in select mode, where mOnClickInterface gets them
     * instead.
     */
    private OnClickInterface mOnTeamClickInterface;
    /**
     * Set only by the first constructor; when true, swipe is disabled and row taps go to
     * mOnClickInterface.
     */
    private boolean isSelect = false;
    /**
     * Set only by the second constructor; when false, getView disables swipe on each bound row.
     */
    private boolean isEnableManage = false;

    /**
     * Select-mode constructor; isEnableManage keeps its default false, so swipe is off for every
     * row; it is told apart from the other constructor by where the boolean sits in the parameter
     * list.
     */
    public LeagueDetailTeamItemAdapter(Context context, ArrayList<TeamInfo.Team> infos, BallApplication mApplication, boolean isSelect) {
        this.context = context;
        this.infos = infos;
        this.mApplication = mApplication;
        this.isSelect = isSelect;
    }

    /**
     * Management constructor; isSelect stays false, so row taps reach mOnTeamClickInterface.
     */
    public LeagueDetailTeamItemAdapter(Context context, ArrayList<TeamInfo.Team> infos, boolean isEnableManage, BallApplication mApplication) {
        this.context = context;
        this.infos = infos;
        this.mApplication = mApplication;
        this.isEnableManage = isEnableManage;
    }

    /**
     * Keeps the caller's list reference and asks the attached list view to redraw.
     */
    public void setData(ArrayList<TeamInfo.Team> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    public void setOnClickInterface(OnClickInterface mOnClickInterface) {
        this.mOnClickInterface = mOnClickInterface;
    }

    public void setOnTeamClickInterface(OnClickInterface mOnTeamClickInterface) {
        this.mOnTeamClickInterface = mOnTeamClickInterface;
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
        // The position doubles as the id, so an id follows the slot, not the team, when the data
        // changes.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup partent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_team_league_detail, partent, false);
            viewHolder = new ViewHolder();
            viewHolder.team_swipe_fl = (SwipeListLayout) convertView.findViewById(R.id.team_swipe_fl);
            viewHolder.team_delete = (ImageButton) convertView.findViewById(R.id.team_delete);
            viewHolder.team_name = (TextView) convertView.findViewById(R.id.team_name);
            viewHolder.team_logo = (CircularImageView) convertView.findViewById(R.id.team_logo);
            viewHolder.team_info = (TextView) convertView.findViewById(R.id.team_info);
            viewHolder.team_add = (TextView) convertView.findViewById(R.id.team_add);
            viewHolder.team_ll = (RelativeLayout) convertView.findViewById(R.id.team_ll);
            viewHolder.team_border_corner = convertView.findViewById(R.id.team_border_corner);
            // The holder is stored in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (infos.size() > 0) {
            final TeamInfo.Team mTeamInfo = (TeamInfo.Team) this.getItem(position);

            if (mTeamInfo != null) {
                // The same logo URL feeds both the blurred background of team_ll and the round
                // logo below.
                mApplication.loadImageBlur(viewHolder.team_ll, mTeamInfo.getLogo());

                mApplication.loadImage(viewHolder.team_logo, mTeamInfo.getLogo());
                viewHolder.team_name.setText(mTeamInfo.getName());
                // Builds "city/成员：count人"; for example city "X" with 12 members gives "X/成员：12人".
                viewHolder.team_info.setText(mTeamInfo.getCity() + "/成员：" + mTeamInfo.getMemberCount() + "人");
                // Listeners are set again on every bind so that a recycled row reports the
                // position it now shows, not the one it was first inflated for.
                viewHolder.team_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap for which Util.isFastDoubleClick() returns true is dropped before
                        // logging or any callback.
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        Logger.d("删除");
                        if (mOnClickInterface != null) {
                            mOnClickInterface.onClick(v, position);
                        }
                    }
                });
                // Default row tap: forwards the position to the team-click callback, if one is
                // set.
                viewHolder.team_border_corner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        Logger.d("点击");
                        if (mOnTeamClickInterface != null) {
                            mOnTeamClickInterface.onClick(v, position);
                        }
                    }
                });
                if (!isEnableManage) {
                    viewHolder.team_swipe_fl.setCanSwipe(false);
                }
                if (isSelect) {
                    viewHolder.team_swipe_fl.setCanSwipe(false);
                    // Replaces the listener set just above, so in select mode row taps go to
                    // mOnClickInterface; this must stay after that assignment, or the team
                    // callback would win.
                    viewHolder.team_border_corner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Util.isFastDoubleClick()) {
                                return;
                            }
                            if (mOnClickInterface != null) {
                                mOnClickInterface.onClick(v, position);
                            }
                        }
                    });
                }

            }
        }

        return convertView;
    }

    /**
     * Caches one row's child views so getView can rebind without searching the layout again.
     */
    static class ViewHolder {
        SwipeListLayout team_swipe_fl;
        ImageButton team_delete;
        CircularImageView team_logo;
        TextView team_name;
        TextView team_info;
        TextView team_add;
        RelativeLayout team_ll;
        View team_border_corner;
    }
}
