/*
 * Renders a list of games as the group rows of an expandable list that has no children. When
 * withState is set, position 0 is a header row instead of a game. That header is either a selector
 * label or a two-segment pending control, chosen by withGroup. The setters replace the data or a
 * flag and call notifyDataSetChanged, so every visible row is rebound from the shared fields. Game
 * rows show logos, names, and either scores or a start time, plus a date heading where the day
 * changes. Clicks go to the registered callbacks and are gated by Util.isFastDoubleClick.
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

/**
 * 竞赛
 */
public class CompetitionAllItemExpandableAdapter extends BallExpandableListAdapter {

    // declaring our ArrayList of items
    public ArrayList<GameInfo> infos;
    /**
     * Used only to load the logos and the blurred background of each game row.
     */
    private BallApplication mApplication;
    /**
     * Holds the selector view from the most recently inflated grouped header, so callers can reach
     * it through getGroup_selector.
     */
    private TextView group_selector;

    /**
     * When true, group position 0 is the header and game i sits at group position i + 1.
     */
    private boolean withState = false;
    /**
     * Picks the header layout, and can only be set in the constructor. Since it never changes, a
     * recycled header view always carries the holder type that the casts in getGroupView expect.
     */
    private boolean withGroup = false;
    /**
     * True selects segment 0 of the state control and false selects segment 1. Both setPending and
     * the control's own listener write it.
     */
    private boolean isPending = true;
    /**
     * Gets the newly chosen segment index as its second argument, with a null view.
     */
    private OnClickInterface onSegmentChangedListener;
    private OnClickInterface onGroupClickListener;
    /**
     * Text shown on the grouped header's selector until setGroupName replaces it.
     */
    private String groupName = "全部";

    /**
     * Gets the game, a flag that is true only for the host logo, and the game's index in infos,
     * which is already adjusted for the header.
     */
    private OnTeamClickInterface mOnTeamClickInterface;

    /**
     * Group view types. The list recycles a view only into a row of the same type, so a header
     * view is never bound as a game row.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Both group types, whether or not this adapter shows the state header, so every group's type
     * is in range.
     */
    private static final int TYPE_COUNT = 2;

    /**
     * Keeps the caller's list reference without copying it. Later changes the caller makes to that
     * list show up only after notifyDataSetChanged.
     */
    public CompetitionAllItemExpandableAdapter(Context context, ArrayList<GameInfo> infos,
                                               boolean withState, boolean withGroup, BallApplication mApplication) {
        this.context = context;
        this.infos = infos;
        this.withState = withState;
        this.withGroup = withGroup;
        this.mApplication = mApplication;
    }

    /**
     * Swaps the list and rebinds. A null list gives a count of 0, or 1 when the header is shown.
     */
    public void setData(ArrayList<GameInfo> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    /**
     * Turning the header on or off shifts the group position of every game by one.
     */
    public void setWithState(boolean withState) {
        this.withState = withState;
        notifyDataSetChanged();
    }

    /**
     * Takes effect the next time the header is bound, when the segment selection is set from
     * isPending.
     */
    public void setPending(boolean pending) {
        isPending = pending;
        notifyDataSetChanged();
    }

    public void setGroupName(String info) {
        groupName = info;
        notifyDataSetChanged();
    }

    /**
     * Returns null until a grouped header has been inflated at least once.
     */
    public TextView getGroup_selector() {
        return group_selector;
    }

    public void setOnTeamClickInterface(OnTeamClickInterface onTeamClickInterface) {
        mOnTeamClickInterface = onTeamClickInterface;
    }

    /**
     * Called with the new segment index once a change passes the fast-click check.
     */
    public void setOnSegmentChangedListener(OnClickInterface onSegmentChangedListener) {
        this.onSegmentChangedListener = onSegmentChangedListener;
    }

    /**
     * Called when the grouped header's selector label is clicked.
     */
    public void setOnGroupClickListener(OnClickInterface onGroupClickListener) {
        this.onGroupClickListener = onGroupClickListener;
    }

    @Override
    public int getGroupCount() {
        // The header adds one row. For example, 3 games give 4 groups, and a null list still gives
        // 1 so the header stays visible.
        if (withState) {
            return infos != null ? infos.size() + 1 : 1;
        }
        return infos != null ? infos.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // No group ever expands into children, so the list never asks for a child view.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Indexes infos directly. getGroupView passes in the position after removing the header
        // offset, not the raw group position.
        return infos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group has id 0, which is consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Only position 0 can be the header, and only while withState is true.
        if (withState && groupPosition == 0) {
            return TYPE_TITLE;
        }
        return TYPE_ITEM;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ViewHolderTitle viewHolderTitle = null;
        ViewHolderTitleGroup viewHolderTitleGroup = null;
        // inflate the layout if necessary
        if (convertView == null) {
            // A fresh view is inflated for its type, and its holder is stored as the view tag so
            // later binds can skip findViewById.
            switch (getGroupType(groupPosition)) {
                case TYPE_TITLE:
                    if (withGroup) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_competition_group_state, parent, false);
                        viewHolderTitleGroup = new ViewHolderTitleGroup();
                        viewHolderTitleGroup.group_selector = convertView.findViewById(R.id.group_selector);
                        // Refreshed only when a grouped header is inflated, not when a recycled
                        // one is rebound.
                        group_selector = viewHolderTitleGroup.group_selector;
                        // store the holder with the view.
                        convertView.setTag(viewHolderTitleGroup);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_competition_state, parent, false);
                        viewHolderTitle = new ViewHolderTitle();
                        viewHolderTitle.team_games_state_seg = convertView.findViewById(R.id.team_games_state_seg);
                        // store the holder with the view.
                        convertView.setTag(viewHolderTitle);
                    }
                    break;
                case TYPE_ITEM:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_competition_all, parent, false);
                    // well set up the ViewHolder
                    viewHolder = new ViewHolder();
                    viewHolder.team_rl = convertView.findViewById(R.id.team_rl);
                    viewHolder.competition_time = convertView.findViewById(R.id.competition_time);
                    viewHolder.team_ll = convertView.findViewById(R.id.team_ll);
                    viewHolder.team_01_logo = convertView.findViewById(R.id.team_01_logo);
                    viewHolder.team_01_name = convertView.findViewById(R.id.team_01_name);
                    viewHolder.team_02_logo = convertView.findViewById(R.id.team_02_logo);
                    viewHolder.team_02_name = convertView.findViewById(R.id.team_02_name);
                    viewHolder.team_time = convertView.findViewById(R.id.team_time);
                    viewHolder.team_status = convertView.findViewById(R.id.team_status);
                    viewHolder.competition_item_name = convertView.findViewById(R.id.competition_item_name);
                    viewHolder.competition_item_status = convertView.findViewById(R.id.competition_item_status);
                    viewHolder.competition_name = convertView.findViewById(R.id.competition_name);
                    viewHolder.competition_date = convertView.findViewById(R.id.competition_date);
                    viewHolder.team_host_score = convertView.findViewById(R.id.team_host_score);
                    viewHolder.team_guest_score = convertView.findViewById(R.id.team_guest_score);
                    // Hidden once at inflation. Nothing else in this adapter shows these two views
                    // again.
                    viewHolder.competition_name.setVisibility(View.GONE);
                    viewHolder.competition_date.setVisibility(View.GONE);
                    // store the holder with the view.
                    convertView.setTag(viewHolder);
                    break;
            }
        } else {
            // A recycled view gets its holder back from the tag. The cast matches because the view
            // type and withGroup decide which holder was stored.
            switch (getGroupType(groupPosition)) {
                case TYPE_TITLE:
                    if (withGroup) {
                        viewHolderTitleGroup = (ViewHolderTitleGroup) convertView.getTag();
                    } else {
                        viewHolderTitle = (ViewHolderTitle) convertView.getTag();
                    }
                    break;
                case TYPE_ITEM:
                    // we've just avoided calling findViewById() on resource every
                    // time just use the viewHolder
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;

            }
        }

        // Binding runs on every call, whether the view was inflated or recycled, so every value
        // that varies per row is set here.
        switch (getGroupType(groupPosition)) {
            case TYPE_TITLE:
                if (withGroup) {
                    // The listener is attached again on each bind, which keeps it current after
                    // the callback is replaced.
                    viewHolderTitleGroup.group_selector.setText(groupName);
                    viewHolderTitleGroup.group_selector.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onGroupClickListener != null) {
                                // Always reports position 0, which is the header's group position.
                                onGroupClickListener.onClick(v, 0);
                            }
                        }
                    });

                } else {
                    // The selection is set before the listener is attached, so this programmatic
                    // change does not reach the listener from this bind.
                    viewHolderTitle.team_games_state_seg.setSelectedIndex(isPending ? 0 : 1);
                    // Held in a final local so the anonymous listener can move the selection back
                    // on this exact control.
                    final SegmentControlView stateSeg = viewHolderTitle.team_games_state_seg;
                    viewHolderTitle.team_games_state_seg.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
                        @Override
                        public void onSegmentChanged(int newSelectedIndex) {
                            // A click during a fast double click is dropped: isPending is left
                            // unchanged, the control is set back to it and no callback runs.
                            if (!Util.isFastDoubleClick()) {
                                Logger.d("competition item", "team_games_state_seg : " + newSelectedIndex);
                                // Writing the field here keeps later rebinds in step with what the
                                // user picked. For example, choosing index 1 sets isPending to
                                // false, and the next bind selects 1 again.
                                isPending = newSelectedIndex == 0;
                                if (onSegmentChangedListener != null) {
                                    onSegmentChangedListener.onClick(null, newSelectedIndex);
                                }
                            } else if (newSelectedIndex != (isPending ? 0 : 1)) {
                                // Only resets when the control now differs from isPending, which
                                // avoids a needless selection change.
                                stateSeg.setSelectedIndex(isPending ? 0 : 1);
                            }
                        }
                    });
                }
                break;
            case TYPE_ITEM:
                // With an empty list nothing is bound and the view is returned as it is.
                if (infos.size() > 0) {
                    // Removes the header offset. For example, with withState set, group position 2
                    // maps to infos index 1.
                    final int position = withState ? groupPosition - 1 : groupPosition;
                    // A null entry leaves the row unbound.
                    final GameInfo mGameInfo = (GameInfo) getGroup(position);
                    if (mGameInfo != null) {
                        mApplication.loadImageBlur(viewHolder.team_ll, mGameInfo.getHostLogo());
                        mApplication.loadImage(viewHolder.team_01_logo, mGameInfo.getHostLogo());
                        mApplication.loadImage(viewHolder.team_02_logo, mGameInfo.getGuestLogo());
                        viewHolder.team_01_name.setText(mGameInfo.getHostName());
                        viewHolder.team_02_name.setText(mGameInfo.getGuestName());
                        // League games show their period, and all others show their name.
                        viewHolder.competition_item_name.setText(mGameInfo.isLeague() ? mGameInfo.getPeriod() : mGameInfo.getName());
                        int homescore = mGameInfo.getHostScore();
                        int awayscore = mGameInfo.getGuestScore();
                        // A game that isStating always shows both scores. Only the text colour
                        // depends on isPending and on which score is higher.
                        if (mGameInfo.isStating()) {
                            // For a pending game both scores are light gray, so neither side
                            // stands out.
                            if (mGameInfo.isPending()) {
                                showScore(viewHolder, true);
                                viewHolder.team_host_score.setText("" + homescore);
                                viewHolder.team_guest_score.setText("" + awayscore);
                                // The compound drawables are cleared on every branch, so none
                                // carries over from a recycled row.
                                viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.light_gray));
                                viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.light_gray));
                            } else {
                                showScore(viewHolder, true);
                                viewHolder.team_host_score.setText("" + homescore);
                                viewHolder.team_guest_score.setText("" + awayscore);
                                // The higher score gets the dark colour, and a tie darkens the
                                // host. For example, 2 to 2 shows the host dark and the guest
                                // light.
                                if (homescore >= awayscore) {
                                    viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.black_gray));
                                    viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.light_gray));
                                    viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                } else {
                                    viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.light_gray));
                                    viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.black_gray));
                                    viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                }
                            }
                        } else {
                            // First shows the fixed status text and the formatted start time. If
                            // the game is not pending it then switches to the scores, which hides
                            // the status and time again.
                            showScore(viewHolder, false);
                            viewHolder.team_status.setText("未开始");
                            viewHolder.team_time.setText(StringUtils.friendly_time_time(mGameInfo.getStartTime()));
                            // Same colour rule as the started branch: the host is dark when its
                            // score is higher or equal.
                            if (!mGameInfo.isPending()) {
                                showScore(viewHolder, true);
                                viewHolder.team_host_score.setText("" + homescore);
                                viewHolder.team_guest_score.setText("" + awayscore);
                                if (homescore >= awayscore) {
                                    viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.black_gray));
                                    viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.light_gray));
                                    viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                } else {
                                    viewHolder.team_host_score.setTextColor(context.getResources().getColor(R.color.light_gray));
                                    viewHolder.team_guest_score.setTextColor(context.getResources().getColor(R.color.black_gray));
                                    viewHolder.team_host_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    viewHolder.team_guest_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                }
                            }
                        }

                        // The first game always gets a date heading. It gets the fixed today label
                        // when isToday accepts its formatted day, and the formatted day otherwise.
                        if (position == 0) {
                            viewHolder.competition_time.setVisibility(View.VISIBLE);
                            // isToday is given the already formatted day string, not the raw day
                            // value.
                            if (StringUtils.isToday(StringUtils.friendly_time_date(mGameInfo.getDay()))) {
                                viewHolder.competition_time.setText("今天");
                            } else {
                                viewHolder.competition_time.setText(StringUtils.friendly_time_date(mGameInfo.getDay()));
                            }
                        } else {
                            // Each later game is compared with the game just before it in infos.
                            // The heading is hidden when isSameDay matches, so adjacent games of
                            // one day share a single heading.
                            GameInfo mGameInfoBefore = (GameInfo) getGroup(position - 1);
                            if (StringUtils.isSameDay(mGameInfo.getDay(), mGameInfoBefore.getDay())) {
                                viewHolder.competition_time.setVisibility(View.GONE);
                            } else {
                                viewHolder.competition_time.setVisibility(View.VISIBLE);
                                viewHolder.competition_time.setText(StringUtils.friendly_time_date(mGameInfo.getDay()));
                            }
                        }

                        // Listeners are attached again on every bind and capture this row's game
                        // and index, so a recycled view never reports the game it showed before.
                        viewHolder.team_01_logo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!Util.isFastDoubleClick() && mOnTeamClickInterface != null) {
                                    // True marks the host logo.
                                    mOnTeamClickInterface.onClick(v, mGameInfo, true, position);
                                }
                            }
                        });
                        viewHolder.team_02_logo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!Util.isFastDoubleClick() && mOnTeamClickInterface != null) {
                                    // The guest logo passes false.
                                    mOnTeamClickInterface.onClick(v, mGameInfo, false, position);
                                }
                            }
                        });
                        // A click on the whole row also passes false, the same as the guest logo.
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
                break;
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Never requested, because every group reports zero children.
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child exists that could be selected.
        return false;
    }

    /**
     * Holder for the ungrouped header, which has only the state segment control.
     */
    static class ViewHolderTitle {
        SegmentControlView team_games_state_seg;
    }

    /**
     * Holder for the grouped header, which has only the selector label.
     */
    static class ViewHolderTitleGroup {
        TextView group_selector;
    }

    /**
     * Caches every view a game row binds, looked up once when the row is inflated.
     */
    static class ViewHolder {
        TextView competition_time;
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
        LinearLayout team_ll;
        RelativeLayout team_rl;
        TextView team_host_score;
        TextView team_guest_score;
    }

    /**
     * Shows the score pair or the status and time pair, so exactly one of the two is visible after
     * each call.
     */
    private void showScore(ViewHolder viewHolder, boolean show) {
        if (show) {
            viewHolder.team_host_score.setVisibility(View.VISIBLE);
            viewHolder.team_guest_score.setVisibility(View.VISIBLE);
            viewHolder.team_status.setVisibility(View.GONE);
            viewHolder.team_time.setVisibility(View.GONE);
        } else {
            viewHolder.team_host_score.setVisibility(View.GONE);
            viewHolder.team_guest_score.setVisibility(View.GONE);
            viewHolder.team_status.setVisibility(View.VISIBLE);
            viewHolder.team_time.setVisibility(View.VISIBLE);
        }
    }

}
