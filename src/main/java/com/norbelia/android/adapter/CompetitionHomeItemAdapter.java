/*
 * Binds a list of GameInfo games into the item_competition card layout, one card per game, and
 * passes taps on the cards out through an OnTeamClickInterface callback. getView inflates a row or
 * reuses a recycled one, and caches its child views in a ViewHolder. It then fills in team names,
 * logos, the date, a round label and either scores or a status, and showScore decides which of
 * those views are visible. Rows are recycled, so every bind rewrites margins, colours, drawables
 * and click listeners from the current game instead of relying on what an earlier game left
 * behind. Taps are reported only after setOnTeamClickInterface has supplied a callback.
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
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;

import java.util.ArrayList;

public class CompetitionHomeItemAdapter extends BallAdapter {
    /**
     * Games in display order. It may be null, and getCount then reports 0. getView reads it
     * directly, so replace it through setData so the list view redraws.
     */
    public ArrayList<GameInfo> infos;
    private BallApplication mApplication;
    /**
     * Receiver of logo and card taps. While it is null, the checks in the click listeners drop
     * every tap.
     */
    private OnTeamClickInterface mOnTeamClickInterface;

    public CompetitionHomeItemAdapter(Context context, ArrayList<GameInfo> infos, BallApplication application) {
        this.context = context;
        this.infos = infos;
        this.mApplication = application;
    }

    /**
     * Replaces the backing list by reference, without copying it, and asks the list view to rebind
     * every visible row.
     */
    public void setData(ArrayList<GameInfo> infos) {
        this.infos = infos;
        this.notifyDataSetChanged();
    }

    public void setOnTeamClickInterface(OnTeamClickInterface mOnTeamClickInterface) {
        this.mOnTeamClickInterface = mOnTeamClickInterface;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws nothing instead of failing.
        return infos != null ? infos.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Has no bounds or null check, because the list view only asks for positions below
        // getCount.
        return infos.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids change when setData reorders or replaces the
        // games.
        return arg0;
    }

    /**
     * Returns the card for one game, either by inflating item_competition or by reusing the
     * recycled view's holder, then rebinding it from the game at this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup partent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // children are looked up once. Otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_competition, partent, false);
            viewHolder = new ViewHolder();
            viewHolder.team_rl = (RelativeLayout) convertView.findViewById(R.id.team_rl);
            viewHolder.competition_time = (TextView) convertView.findViewById(R.id.competition_time);
            viewHolder.team_ll = (LinearLayout) convertView.findViewById(R.id.team_ll);
            viewHolder.team_01_logo = (CircularImageView) convertView.findViewById(R.id.team_01_logo);
            viewHolder.team_01_name = (TextView) convertView.findViewById(R.id.team_01_name);
            viewHolder.team_02_logo = (CircularImageView) convertView.findViewById(R.id.team_02_logo);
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
            // Nothing later in getView changes these visibilities, so setting them once at
            // inflation holds for every reuse of the row.
            viewHolder.competition_time.setVisibility(View.GONE);
            viewHolder.competition_item_name.setVisibility(View.GONE);
            viewHolder.competition_item_status.setVisibility(View.GONE);
            viewHolder.competition_date.setVisibility(View.VISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Mirrors getCount. The list view only asks for views when the count is above zero.
        if (infos.size() > 0) {
            final GameInfo mGameInfo = (GameInfo) getItem(position);
            // The last card gets a 16dp right margin, converted to pixels. Every other card gets
            // 0, and that reset is needed because a row that was last can be recycled into a
            // middle position. With 5 games, only position 4 gets the margin.
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) (viewHolder.team_rl)
                    .getLayoutParams();
            if (position == infos.size() - 1) {
                mLayoutParams.rightMargin = StringUtils.dip2px(context, 16);
            } else {
                mLayoutParams.rightMargin = 0;
            }
            (viewHolder.team_rl).setLayoutParams(mLayoutParams);
            if (mGameInfo != null) {
                // The host logo fills both the blurred background of team_ll and the first logo.
                // The guest logo only fills the second.
                mApplication.loadImageBlur(viewHolder.team_ll, mGameInfo.getHostLogo());
                mApplication.loadImage(viewHolder.team_01_logo, mGameInfo.getHostLogo());
                mApplication.loadImage(viewHolder.team_02_logo, mGameInfo.getGuestLogo());
                viewHolder.team_01_name.setText(mGameInfo.getHostName());
                viewHolder.team_02_name.setText(mGameInfo.getGuestName());
                // The day is formatted by friendly_time_date and checked with isToday. When it is
                // today, the literal 今天 replaces the formatted date; otherwise the formatted date
                // is shown.
                if (StringUtils.isToday(StringUtils.friendly_time_date(mGameInfo.getDay()))) {
                    viewHolder.competition_date.setText("今天");
                } else {
                    viewHolder.competition_date.setText(StringUtils.friendly_time_date(mGameInfo.getDay()));
                }
                // League games show their period and other games show their name.
                viewHolder.competition_name.setText(mGameInfo.isLeague() ? mGameInfo.getPeriod() : mGameInfo.getName());
                final int hostScore = mGameInfo.getHostScore();
                final int guestScore = mGameInfo.getGuestScore();
                // Started games always show scores. A pending started game shows both scores in
                // light_gray with no highlight.
                if (mGameInfo.isStating()) {
                    // 正在进行
                    if (mGameInfo.isPending()) {
                        // 延期
                        showScore(viewHolder, true);
                        // The int is concatenated with an empty string because setText with a bare
                        // int would treat it as a string resource id.
                        viewHolder.team_host_score.setText("" + hostScore);
                        viewHolder.team_guest_score.setText("" + guestScore);
                        // Clearing compound drawables on every bind removes any icon a recycled
                        // row might still carry.
                        viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.light_gray));
                        viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.light_gray));
                    } else {
                        showScore(viewHolder, true);
                        viewHolder.team_host_score.setText("" + hostScore);
                        viewHolder.team_guest_score.setText("" + guestScore);
                        // Because the test is >=, ties favour the host. A score of 2-2 draws the
                        // host in black_gray and the guest in light_gray, while 1-3 draws the
                        // guest dark.
                        if (hostScore >= guestScore) {
                            viewHolder.team_host_score.setTextColor(context.getResources().getColor(
                                    R.color.black_gray));
                            viewHolder.team_guest_score.setTextColor(context.getResources()
                                    .getColor(R.color.light_gray));
                            viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            viewHolder.team_host_score
                                    .setTextColor(context.getResources().getColor(R.color.light_gray));
                            viewHolder.team_guest_score.setTextColor(context.getResources().getColor(
                                    R.color.black_gray));
                            viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                } else {
                    // A game that has not started first switches to the status layout, showing the
                    // literal status text and the formatted start time. If it is not pending, the
                    // later showScore(true) hides status and time again. As a result, only pending
                    // games keep the status and start time, and the rest show scores coloured as
                    // for started games.
                    showScore(viewHolder, false);
                    viewHolder.team_status.setText("未开始");
                    viewHolder.team_time.setText(StringUtils.friendly_time_time(mGameInfo.getStartTime()));
                    if (!mGameInfo.isPending()) {
                        // 非延期
                        showScore(viewHolder, true);
                        viewHolder.team_host_score.setText("" + hostScore);
                        viewHolder.team_guest_score.setText("" + guestScore);
                        if (hostScore >= guestScore) {
                            viewHolder.team_host_score.setTextColor(context.getResources().getColor(
                                    R.color.black_gray));
                            viewHolder.team_guest_score.setTextColor(context.getResources()
                                    .getColor(R.color.light_gray));
                            viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            viewHolder.team_host_score
                                    .setTextColor(context.getResources().getColor(R.color.light_gray));
                            viewHolder.team_guest_score.setTextColor(context.getResources().getColor(
                                    R.color.black_gray));
                            viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                }
                // Listeners are set on every bind so that a recycled row reports the game and
                // position it currently shows. Each listener checks isFastDoubleClick and a
                // non-null callback before forwarding the tap.
                viewHolder.team_01_logo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!Util.isFastDoubleClick() && mOnTeamClickInterface != null) {
                            // true marks the host logo, and the second logo below passes false.
                            mOnTeamClickInterface.onClick(v, mGameInfo, true, position);
                        }
                    }
                });
                viewHolder.team_02_logo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!Util.isFastDoubleClick() && mOnTeamClickInterface != null) {
                            mOnTeamClickInterface.onClick(v, mGameInfo, false, position);
                        }
                    }
                });
                // A tap on the card body also passes isHost false, so a receiver can tell it apart
                // from a guest-logo tap only by the type of the view it gets.
                viewHolder.team_rl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!Util.isFastDoubleClick() && mOnTeamClickInterface != null) {
                            mOnTeamClickInterface.onClick(v, mGameInfo, false, position);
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
     * Holds the row's child views, looked up once per inflated row and stored as its tag, so
     * reuses skip findViewById.
     */
    static class ViewHolder {
        RelativeLayout team_rl;
        TextView competition_date;
        TextView competition_time;
        TextView competition_name;
        LinearLayout team_ll;
        CircularImageView team_01_logo;
        TextView team_01_name;
        CircularImageView team_02_logo;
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
