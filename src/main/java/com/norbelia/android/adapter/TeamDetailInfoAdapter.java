/*
 * Shows one team's statistics as a single list row: win and loss counts, three percentage rings
 * with colour-coded labels, shot tallies, and a six-value grid that switches between per-game
 * averages and totals. getCount reports one row only while a TeamStatsInfo is set. getView
 * inflates the layout once and caches its views in a ViewHolder stored as the row's tag. setData,
 * setPointMappingDisplayName and an accepted segment tap all call notifyDataSetChanged, so getView
 * runs again and redraws every value from the adapter's current fields.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.TeamStatsInfo;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircleProgress;
import com.norbelia.android.widget.SegmentControlView;

import java.math.BigDecimal;

/**
 * Adapter that always exposes zero or one row; the row's content depends only on the adapter
 * fields, not on the position.
 */
public class TeamDetailInfoAdapter extends BallAdapter {
    /**
     * Stats for the one row. When null, getCount returns 0, so getView is not asked to draw
     * anything.
     */
    private TeamStatsInfo mTeamStatsInfo;
    private BallApplication mApplication;
    /**
     * Grid mode chosen in the segment control: 0 shows averages, and any other index shows totals.
     * It starts at 0 and is kept when setData swaps in new stats.
     */
    private int newSelected = 0;
    /**
     * Read when the label is tapped, not when the listener is attached, so a listener set after
     * the row exists still receives taps.
     */
    private OnClickInterface onPointMappingClickListener;
    /**
     * Starts as an empty string so setText has a value even before a display name is supplied.
     */
    private String pointMappingDisplayName = "";

    /**
     * Replacing the stats redraws the row; passing null empties the list because getCount drops to
     * 0.
     */
    public void setData(TeamStatsInfo team) {
        this.mTeamStatsInfo = team;
        notifyDataSetChanged();
    }

    /**
     * No redraw is needed here because the click handler reads this field at tap time.
     */
    public void setOnPointMappingClickListener(OnClickInterface onPointMappingClickListener) {
        this.onPointMappingClickListener = onPointMappingClickListener;
    }

    /**
     * Redraws the whole row, including the rings and their animation, just to update the label
     * text.
     */
    public void setPointMappingDisplayName(String displayName) {
        this.pointMappingDisplayName = displayName;
        notifyDataSetChanged();
    }

    /**
     * Sets the inherited context, which getView uses to inflate the layout and look up colours.
     */
    public TeamDetailInfoAdapter(Context context, TeamStatsInfo team, BallApplication application, String displayName) {
        this.context = context;
        this.mTeamStatsInfo = team;
        this.mApplication = application;
        this.pointMappingDisplayName = displayName;
    }

    @Override
    public int getCount() {
        // The adapter has a single row per team, so the count is 1 or 0 and never larger.
        return mTeamStatsInfo != null ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Callers that use getItem get null; the row's data lives only in mTeamStatsInfo.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // With at most one row this is always 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup partent) {
        ViewHolder viewHolder;
        // The layout is inflated and its views looked up only for a new row; a recycled row reuses
        // the holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_team_info_detail, partent, false);
            viewHolder = new ViewHolder();
            viewHolder.user_win = (TextView) convertView.findViewById(R.id.user_win);
            viewHolder.user_lose = (TextView) convertView.findViewById(R.id.user_lose);

            viewHolder.avg_point = (CircleProgress) convertView.findViewById(R.id.avg_point);
            viewHolder.avg_three_point = (CircleProgress) convertView.findViewById(R.id.avg_three_point);
            viewHolder.avg_rebounds = (CircleProgress) convertView.findViewById(R.id.avg_rebounds);

            viewHolder.avg_point_text = (TextView) convertView.findViewById(R.id.avg_point_text);
            viewHolder.avg_three_point_text = (TextView) convertView.findViewById(R.id.avg_three_point_text);
            viewHolder.avg_rebounds_text = (TextView) convertView.findViewById(R.id.avg_rebounds_text);

            viewHolder.avg_point_text_score = (TextView) convertView.findViewById(R.id.avg_point_text_score);
            viewHolder.avg_three_point_text_score = (TextView) convertView.findViewById(R.id.avg_three_point_text_score);
            viewHolder.avg_rebounds_text_score = (TextView) convertView.findViewById(R.id.avg_rebounds_text_score);


            viewHolder.avg_point_text_hint = (TextView) convertView.findViewById(R.id.avg_point_text_hint);
            viewHolder.avg_three_point_text_hint = (TextView) convertView.findViewById(R.id.avg_three_point_text_hint);
            viewHolder.avg_rebounds_text_hint = (TextView) convertView.findViewById(R.id.avg_rebounds_text_hint);

            viewHolder.data_bar_seg = (SegmentControlView) convertView.findViewById(R.id.data_bar_seg);

            viewHolder.user_text_01_hint = (TextView) convertView.findViewById(R.id.user_text_01_hint);
            viewHolder.user_text_01 = (TextView) convertView.findViewById(R.id.user_text_01);
            viewHolder.user_text_02_hint = (TextView) convertView.findViewById(R.id.user_text_02_hint);
            viewHolder.user_text_02 = (TextView) convertView.findViewById(R.id.user_text_02);
            viewHolder.user_text_03_hint = (TextView) convertView.findViewById(R.id.user_text_03_hint);
            viewHolder.user_text_03 = (TextView) convertView.findViewById(R.id.user_text_03);
            viewHolder.user_text_04_hint = (TextView) convertView.findViewById(R.id.user_text_04_hint);
            viewHolder.user_text_04 = (TextView) convertView.findViewById(R.id.user_text_04);
            viewHolder.user_text_05_hint = (TextView) convertView.findViewById(R.id.user_text_05_hint);
            viewHolder.user_text_05 = (TextView) convertView.findViewById(R.id.user_text_05);
            viewHolder.user_text_06_hint = (TextView) convertView.findViewById(R.id.user_text_06_hint);
            viewHolder.user_text_06 = (TextView) convertView.findViewById(R.id.user_text_06);

            viewHolder.competition_point_map = (TextView) convertView.findViewById(R.id.competition_point_map);
            // Attached once at inflation rather than on every bind, and it always reports position
            // 0 because there is only one row.
            viewHolder.competition_point_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPointMappingClickListener != null) {
                        onPointMappingClickListener.onClick(v, 0);
                    }
                }
            });
            // Storing the holder lets the else branch skip every findViewById on later binds.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Guards the bind; every getter below is called on getValue() of the current stats.
        if (mTeamStatsInfo != null) {

            viewHolder.competition_point_map.setText(pointMappingDisplayName);

            // Each count gets a fixed one-character suffix appended.
            viewHolder.user_win.setText(mTeamStatsInfo.getValue().getWin() + "胜");
            viewHolder.user_lose.setText(mTeamStatsInfo.getValue().getLose() + "负");

            // The ratios are scaled to percentages. Going by the getters, avgPoint comes from the
            // two-point ratio and avgRebounds from the free-throw ratio, so each ring shows that
            // ratio, whatever its variable is called.
            float avgPoint = mTeamStatsInfo.getValue().getTwoPtsFieldGoad() * 100;
            float avgThreePoint = mTeamStatsInfo.getValue().getThreePtsFieldGoad() * 100;
            float avgRebounds = mTeamStatsInfo.getValue().getFreeThrowFieldGoad() * 100;

            // Rounds to one decimal, with halves going up. For example, a ratio of 0.4567 becomes
            // about 45.67 after scaling and 45.7 here. BigDecimal is built from the float's exact
            // binary value, so a result can land slightly off the decimal one expects.
            avgPoint = new BigDecimal(avgPoint).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            avgThreePoint = new BigDecimal(avgThreePoint).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            avgRebounds = new BigDecimal(avgRebounds).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            // The float is concatenated with "", so a whole value prints with a trailing ".0", for
            // example "50.0".
            viewHolder.avg_point_text.setText(avgPoint + "");
            viewHolder.avg_three_point_text.setText(avgThreePoint + "");
            viewHolder.avg_rebounds_text.setText(avgRebounds + "");

            // Each ring and its text get the same rounded number, so they always agree.
            viewHolder.avg_point.setMainProgress(avgPoint);
            viewHolder.avg_three_point.setMainProgress(avgThreePoint);
            viewHolder.avg_rebounds.setMainProgress(avgRebounds);

            // Three colour bands apply: 30 or below is blue, above 50 is red, and anything
            // between, such as 30.1 to 50.0, is the orange-named colour. A value of exactly 50.0
            // is therefore not red.
            if (avgPoint <= 30) {
                viewHolder.avg_point.setMainColor(context.getResources().getColor(R.color.co_blue));
                viewHolder.avg_point_text.setTextColor(context.getResources().getColor(R.color.co_blue));
                viewHolder.avg_point_text_hint.setTextColor(context.getResources().getColor(R.color.co_blue));
            } else if (avgPoint > 50) {
                viewHolder.avg_point.setMainColor(context.getResources().getColor(R.color.co_progress_red));
                viewHolder.avg_point_text.setTextColor(context.getResources().getColor(R.color.co_progress_red));
                viewHolder.avg_point_text_hint.setTextColor(context.getResources().getColor(R.color.co_progress_red));
            } else {
                viewHolder.avg_point.setMainColor(context.getResources().getColor(R.color.co_progress_ori));
                viewHolder.avg_point_text.setTextColor(context.getResources().getColor(R.color.co_progress_ori));
                viewHolder.avg_point_text_hint.setTextColor(context.getResources().getColor(R.color.co_progress_ori));
            }

            // Same bands as above, applied to the ring built from the free-throw ratio.
            if (avgRebounds <= 30) {
                viewHolder.avg_rebounds.setMainColor(context.getResources().getColor(R.color.co_blue));
                viewHolder.avg_rebounds_text.setTextColor(context.getResources().getColor(R.color.co_blue));
                viewHolder.avg_rebounds_text_hint.setTextColor(context.getResources().getColor(R.color.co_blue));
            } else if (avgRebounds > 50) {
                viewHolder.avg_rebounds.setMainColor(context.getResources().getColor(R.color.co_progress_red));
                viewHolder.avg_rebounds_text.setTextColor(context.getResources().getColor(R.color.co_progress_red));
                viewHolder.avg_rebounds_text_hint.setTextColor(context.getResources().getColor(R.color.co_progress_red));
            } else {
                viewHolder.avg_rebounds.setMainColor(context.getResources().getColor(R.color.co_progress_ori));
                viewHolder.avg_rebounds_text.setTextColor(context.getResources().getColor(R.color.co_progress_ori));
                viewHolder.avg_rebounds_text_hint.setTextColor(context.getResources().getColor(R.color.co_progress_ori));
            }

            // Same bands again, for the three-point ring.
            if (avgThreePoint <= 30) {
                viewHolder.avg_three_point.setMainColor(context.getResources().getColor(R.color.co_blue));
                viewHolder.avg_three_point_text.setTextColor(context.getResources().getColor(R.color.co_blue));
                viewHolder.avg_three_point_text_hint.setTextColor(context.getResources().getColor(R.color.co_blue));
            } else if (avgThreePoint > 50) {
                viewHolder.avg_three_point.setMainColor(context.getResources().getColor(R.color.co_progress_red));
                viewHolder.avg_three_point_text.setTextColor(context.getResources().getColor(R.color.co_progress_red));
                viewHolder.avg_three_point_text_hint.setTextColor(context.getResources().getColor(R.color.co_progress_red));
            } else {
                viewHolder.avg_three_point.setMainColor(context.getResources().getColor(R.color.co_progress_ori));
                viewHolder.avg_three_point_text.setTextColor(context.getResources().getColor(R.color.co_progress_ori));
                viewHolder.avg_three_point_text_hint.setTextColor(context.getResources().getColor(R.color.co_progress_ori));
            }

            // Each tally is two counts joined by "/": first the made total, then the matching
            // getTotal...Points or getTotal...Throws value.
            viewHolder.avg_point_text_score.setText(mTeamStatsInfo.getValue().getTotalTwoPtsMade() + "/" + mTeamStatsInfo.getValue().getTotalTwoPoints());
            viewHolder.avg_three_point_text_score.setText(mTeamStatsInfo.getValue().getTotalThreePtsMade() + "/" + mTeamStatsInfo.getValue().getTotalThreePoints());
            viewHolder.avg_rebounds_text_score.setText(mTeamStatsInfo.getValue().getTotalFreeThrowMade() + "/" + mTeamStatsInfo.getValue().getTotalFreeThrows());

            // Runs on every bind, so any notifyDataSetChanged, including a label or mode change,
            // starts these calls again.
            viewHolder.avg_point.startCartoon(1);
            viewHolder.avg_rebounds.startCartoon(1);
            viewHolder.avg_three_point.startCartoon(1);


            // Mode 0 fills the grid with per-game averages; each number is converted to text by
            // concatenation.
            if (newSelected == 0) {
                viewHolder.user_text_01.setText(mTeamStatsInfo.getValue().getAvgPoints() + "");
                viewHolder.user_text_02.setText(mTeamStatsInfo.getValue().getAvgRebounds() + "");
                viewHolder.user_text_03.setText(mTeamStatsInfo.getValue().getAvgAssists() + "");
                viewHolder.user_text_04.setText(mTeamStatsInfo.getValue().getAvgThreePoint() + "");
                viewHolder.user_text_05.setText(mTeamStatsInfo.getValue().getAvgSteals() + "");
                viewHolder.user_text_06.setText(mTeamStatsInfo.getValue().getAvgBlocks() + "");
            } else {
                // Any non-zero index selects totals. The fourth cell uses getTotalThreePtsMade,
                // the same count that leads the three-point tally above.
                viewHolder.user_text_01.setText(mTeamStatsInfo.getValue().getTotalPoints() + "");
                viewHolder.user_text_02.setText(mTeamStatsInfo.getValue().getTotalRebounds() + "");
                viewHolder.user_text_03.setText(mTeamStatsInfo.getValue().getTotalAssists() + "");
                viewHolder.user_text_04.setText(mTeamStatsInfo.getValue().getTotalThreePtsMade() + "");
                viewHolder.user_text_05.setText(mTeamStatsInfo.getValue().getTotalSteals() + "");
                viewHolder.user_text_06.setText(mTeamStatsInfo.getValue().getTotalBlocks() + "");
            }

            // A new listener replaces the previous one on every bind. Taps that
            // Util.isFastDoubleClick rejects leave the mode unchanged and set the control back to
            // it, and an accepted tap rebinds the single row, which also restarts the three ring
            // animations below.
            viewHolder.data_bar_seg.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
                @Override
                public void onSegmentChanged(int newSelectedIndex) {
                    // Util.isFastDoubleClick decides whether this tap is accepted; only an
                    // accepted tap changes newSelected.
                    if (!Util.isFastDoubleClick()) {
                        newSelected = newSelectedIndex;
                        notifyDataSetChanged();
                    } else if (newSelectedIndex != newSelected) {
                        viewHolder.data_bar_seg.setSelectedIndex(newSelected);
                    }
                }
            });
        }

        // Returned as is when mTeamStatsInfo is null, so a recycled view would keep whatever it
        // showed before.
        return convertView;
    }

    /**
     * Holds direct references to the row's views so they are looked up once per inflated layout.
     * The three ring, text and hint groups are recoloured together on each bind, and data_bar_seg
     * gets a new listener each time.
     */
    static class ViewHolder {
        TextView user_win;
        TextView user_lose;

        CircleProgress avg_point;
        CircleProgress avg_three_point;
        CircleProgress avg_rebounds;

        TextView avg_point_text;
        TextView avg_three_point_text;
        TextView avg_rebounds_text;

        TextView avg_point_text_score;
        TextView avg_three_point_text_score;
        TextView avg_rebounds_text_score;

        TextView avg_point_text_hint;
        TextView avg_three_point_text_hint;
        TextView avg_rebounds_text_hint;

        SegmentControlView data_bar_seg;

        TextView user_text_01_hint;
        TextView user_text_01;
        TextView user_text_02_hint;
        TextView user_text_02;
        TextView user_text_03_hint;
        TextView user_text_03;
        TextView user_text_04_hint;
        TextView user_text_04;
        TextView user_text_05_hint;
        TextView user_text_05;
        TextView user_text_06_hint;
        TextView user_text_06;

        TextView competition_point_map;


    }


}
