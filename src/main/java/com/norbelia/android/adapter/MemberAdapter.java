/*
 * Binds a list of UserInfo members to team-member rows for an Android list view, with memberType
 * choosing how each row's action button and jersey area behave. The caller builds the adapter with
 * data, the application object and a type, and may later swap both through setData or only the
 * type through setMemberType. Two optional callbacks can be registered for taps. getView reuses
 * row views through a ViewHolder kept in the view tag, fills in name, jersey number and avatar,
 * then styles the action button from the member's bound state and the type. Taps on either control
 * pass the row position to the matching callback.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;

import java.util.ArrayList;

public class MemberAdapter extends BallAdapter {
    /**
     * The adapter reads this public list on every call, so changes made to it from outside only
     * reach the screen after notifyDataSetChanged.
     */
    public ArrayList<UserInfo> infos;
    /**
     * Receives taps on the row action button (team_add); while it is null, taps are logged and
     * ignored.
     */
    private OnClickInterface mOnClickInterface;
    /**
     * Receives taps on the jersey area, which is wired only when memberType is 257 or 258.
     */
    private OnClickInterface mOnJerseyClickInterface;
    private BallApplication mApplication;
    /**
     * Read on every getView, so a new value restyles all visible rows once the adapter is
     * notified.
     */
    private int memberType;

    /**
     * context is inherited from BallAdapter and serves inflation and resource colors; the list is
     * kept by reference, so the caller and adapter share it.
     */
    public MemberAdapter(Context context, ArrayList<UserInfo> infos, BallApplication app, int memberType) {
        this.context = context;
        this.infos = infos;
        this.mApplication = app;
        this.memberType = memberType;
    }

    public void setData(ArrayList<UserInfo> infos, int memberType) {
        this.infos = infos;
        this.memberType = memberType;
        // Makes the list rebind its rows, which is the only way the new list and type reach views
        // already on screen.
        this.notifyDataSetChanged();
    }
    public void setMemberType(int memberType) {
        this.memberType = memberType;
        this.notifyDataSetChanged();
    }
    public void setOnClickInterface(OnClickInterface mOnClickInterface) {
        this.mOnClickInterface = mOnClickInterface;
    }

    /**
     * Row listeners read this field at tap time, so a new callback applies to rows already on
     * screen without a rebind.
     */
    public void setOnJerseyClickInterface(OnClickInterface mOnClickInterface) {
        mOnJerseyClickInterface = mOnClickInterface;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no rows are requested before data arrives.
        return infos != null ? infos.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Unlike getCount, this expects infos to be non-null and the position to be in range.
        return infos.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids change whenever setData reorders or replaces the
        // list.
        return arg0;
    }

    // memberType: 256 = claim self, 257 = team leader, 258 = team manager, 259 = claim for another member
    @Override
    public View getView(final int position, View convertView, ViewGroup partent) {
        ViewHolder viewHolder = null;
        final UserInfo mTeamInfo;
        // A new row is inflated with attachToRoot false, because the list view attaches it itself.
        // Its child views are cached in a ViewHolder stored as the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_team_member, partent, false);
            viewHolder = new ViewHolder();
            viewHolder.team_name = (TextView) convertView.findViewById(R.id.team_name);
            viewHolder.member_jersey_num = (TextView) convertView.findViewById(R.id.member_jersey_num);
            viewHolder.team_logo = (CircularImageView) convertView.findViewById(R.id.team_logo);
            viewHolder.team_info = (TextView) convertView.findViewById(R.id.team_info);
            viewHolder.team_add = (TextView) convertView.findViewById(R.id.team_add);
            viewHolder.team_ll = (RelativeLayout) convertView.findViewById(R.id.team_ll);
            viewHolder.member_jersey_rl=(RelativeLayout)convertView.findViewById(R.id.member_jersey_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The size check guards getItem; when the item is null nothing is bound, and a recycled
        // row keeps its old content.
        if (infos.size() > 0) {
            mTeamInfo = (UserInfo) getItem(position);
            if (mTeamInfo != null) {
                mApplication.loadImageBlur(viewHolder.team_ll, mTeamInfo.getAvatar());
                mApplication.loadImage(viewHolder.team_logo, mTeamInfo.getAvatar());
                viewHolder.team_name.setText(mTeamInfo.getUserName());
                // Concatenating with an empty string hands setText a CharSequence, because a bare
                // int would be read as a string resource id.
                viewHolder.member_jersey_num.setText(mTeamInfo.getJerseyNumber() + "");
                // Bound state picks the status label and, together with memberType, the action
                // button's text, enabled flag, color and background. Each listed case sets all
                // four, because a recycled row would otherwise keep the previous member's button
                // state.
                if (mTeamInfo.isBind()) {
                    viewHolder.team_info.setTextColor(context.getResources().getColor(R.color.co_jersey_lv));
                    viewHolder.team_info.setText("已绑定");
                    switch (memberType) {
                        case 256:
                            viewHolder.team_add.setText("我是此人");
                            viewHolder.team_add.setEnabled(false);
                            viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.light_gray));
                            viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_gray);
                            break;
                        case 257:
                            // Under 257 a bound owner gets a disabled "队长" label, and any other
                            // bound member gets an enabled "队长交接" button. Unbound members get that
                            // button disabled, so only bound non-owners can be picked.
                            if(mTeamInfo.isOwner()){
                                viewHolder.team_add.setText("队长");
                                viewHolder.team_add.setEnabled(false);
                                viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.base_color));
                                viewHolder.team_add.setBackgroundResource(R.drawable.transparent);
                            }else{
                                viewHolder.team_add.setText("队长交接");
                                viewHolder.team_add.setEnabled(true);
                                viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.base_color));
                                viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
                            }
                            break;
                        case 258:
                            viewHolder.team_add.setText("球员移除");
                            viewHolder.team_add.setEnabled(true);
                            viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.base_color));
                            viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
                            break;
                        case 259:
                            viewHolder.team_add.setText("TA是此人");
                            viewHolder.team_add.setEnabled(false);
                            viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.light_gray));
                            viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_gray);
                            break;

                    }
                } else {
                    viewHolder.team_info.setTextColor(context.getResources().getColor(R.color.light_gray));
                    viewHolder.team_info.setText("未绑定");
                    // Unbound rows invert 256 and 259: the claim button is enabled here but
                    // disabled for bound members, while 258 stays enabled either way.
                    switch (memberType) {
                        case 256:
                            viewHolder.team_add.setText("我是此人");
                            viewHolder.team_add.setEnabled(true);
                            viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.base_color));
                            viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
                            break;
                        case 257:
                            viewHolder.team_add.setText("队长交接");
                            viewHolder.team_add.setEnabled(false);
                            viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.light_gray));
                            viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_gray);
                            break;
                        case 258:
                            viewHolder.team_add.setText("球员移除");
                            viewHolder.team_add.setEnabled(true);
                            viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.base_color));
                            viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
                            break;
                        case 259:
                            viewHolder.team_add.setText("TA是此人");
                            viewHolder.team_add.setEnabled(true);
                            viewHolder.team_add.setTextColor(context.getResources().getColor(R.color.base_color));
                            viewHolder.team_add.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
                            break;

                    }
                }

                // The jersey area is clickable only for 257 and 258. 256 and 259 clear the
                // listener because a recycled view may still hold one from an earlier type.
                switch (memberType) {
                    case 256:

                        viewHolder.member_jersey_rl.setOnClickListener(null);
                        break;
                    case 257:
                    case 258:
                        viewHolder.member_jersey_rl.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A tap is dropped when Util.isFastDoubleClick returns true.
                                // Otherwise the captured position, not the UserInfo, goes to the
                                // callback, which must look the member up in infos.
                                if (Util.isFastDoubleClick()) {
                                    return;
                                } else {
                                    Logger.d("更改号码：" + mTeamInfo.getName());
                                    if (mOnJerseyClickInterface != null) {
                                        mOnJerseyClickInterface.onClick(v, position);
                                    }
                                }
                            }
                        });

                        break;
                    case 259:
                        viewHolder.member_jersey_rl.setOnClickListener(null);
                        break;

                }
                // A new listener is set on every bind, so the captured position and member always
                // match the row shown now, not the row a recycled view last displayed.
                viewHolder.team_add.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (Util.isFastDoubleClick()) {
                            return;
                        } else {
                            Logger.d("申请加入：" + mTeamInfo.getName());
                            if (mOnClickInterface != null) {
                                mOnClickInterface.onClick(v, position);
                            }
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Being static, a holder keeps no reference to the adapter; its fields match the view ids
     * looked up in item_team_member.
     */
    static class ViewHolder {
        TextView team_name;
        TextView member_jersey_num;
        TextView team_add, team_info;
        CircularImageView team_logo;
        RelativeLayout team_ll,member_jersey_rl;
    }
}
