/*
 * Shows a vertical list of competition groups taken from CompetitionInfo.getValue(), where each
 * row holds a horizontal HListView. That HListView is filled by a new CompetitionHomeItemAdapter
 * built from the group's games. Every inner adapter receives the same OnTeamClickInterface field.
 * That callback turns a logo tap into a TeamDetail launch for the host or guest team, and any
 * other tap into a CompetitionDetail launch for the game.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.CompetitionInfo;
import com.norbelia.android.domain.CompetitionMain;
import com.norbelia.android.domain.GameInfo;
import com.norbelia.android.ui.CompetitionDetail;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;

import it.sephiroth.android.library.widget.HListView;

public class CompetitionHomeMainAdapter extends BallAdapter {
    public CompetitionInfo infos;
    private BallApplication mApplication;
    /**
     * The clicked view's type picks the target. A CircularImageView is a team logo, so the team id
     * and name come from the host or the guest according to isHost. Any other view, such as the
     * card body, opens the game by its id.
     */
    private OnTeamClickInterface onTeamClickInterface = new OnTeamClickInterface() {

        @Override
        public void onClick(View view, GameInfo mGameInfo, boolean isHost, int position) {
            if (!Util.isFastDoubleClick()) {
                if (view instanceof CircularImageView) {
                    Intent intent = new Intent(context, TeamDetail.class);
                    if (isHost) {
                        intent.putExtra("teamId", mGameInfo.getHostId());
                        intent.putExtra("teamName", mGameInfo.getHostName());
                    } else {
                        intent.putExtra("teamId", mGameInfo.getGuestId());
                        intent.putExtra("teamName", mGameInfo.getGuestName());
                    }
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, CompetitionDetail.class);
                    intent.putExtra("id", mGameInfo.getId());
                    context.startActivity(intent);
                }
            }
        }
    };

    public CompetitionHomeMainAdapter(Context context, CompetitionInfo infos, BallApplication application) {
        this.context = context;
        this.infos = infos;
        this.mApplication = application;
    }

    public void setData(CompetitionInfo infos) {
        this.infos = infos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Both the wrapper and its list may be null, and either case counts as empty.
        return infos != null && infos.getValue() != null ? infos.getValue().size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Not null-guarded. It is only called with positions below getCount, which already checked
        // both levels.
        return infos.getValue().get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup partent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The time header is hidden once at inflation, and nothing later in getView changes
            // it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_competition_main, partent, false);
            viewHolder = new ViewHolder();
            viewHolder.horizontal_listview = (HListView) convertView.findViewById(R.id.horizontal_listview);
            viewHolder.competition_time = (TextView) convertView.findViewById(R.id.competition_time);
            viewHolder.competition_time.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new inner adapter is built on every bind, so a recycled row never keeps the games of
        // the group it showed before.
        if (infos.getValue().size() > 0) {
            final CompetitionMain mCompetitionMain = (CompetitionMain) getItem(position);
            if (mCompetitionMain != null) {
                CompetitionHomeItemAdapter mAdapter = new CompetitionHomeItemAdapter(context,
                        mCompetitionMain.getGames(), mApplication);
                mAdapter.setOnTeamClickInterface(onTeamClickInterface);
                viewHolder.horizontal_listview.setAdapter(mAdapter);
            }
        }
        return convertView;
    }

    /**
     * Caches the header and the horizontal list of one row, stored as the row's tag.
     */
    static class ViewHolder {
        TextView competition_time;
        HListView horizontal_listview;
    }
}
