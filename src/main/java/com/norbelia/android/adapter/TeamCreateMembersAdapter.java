/*
 * Drives an editable member list where each row shows a name field, a jersey number field, a
 * position label and a delete button, bound from TeamCreateMembersInfo entries. Edits and clicks
 * are not written into the list here; they go out through the registered callbacks, each tagged
 * with the row position. Because rows are recycled and rebound on every refresh, the adapter
 * remembers which row's field was last touched, or with focusLast the last row, and gives that
 * field focus and an end caret again during getView. Each inflated row gets its own pair of text
 * watchers, whose position is updated on every bind.
 */
package com.norbelia.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelia.android.R;
import com.norbelia.android.domain.TeamCreateMembersInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.Util;

import java.util.ArrayList;

public class TeamCreateMembersAdapter extends BallAdapter {
    public ArrayList<TeamCreateMembersInfo> infos;
    /**
     * Row whose name field was last touched, or -1; each rebind gives that row's name field focus
     * again.
     */
    private int mTouchItemNamePosition = -1;// 当前点击的item的position
    /**
     * Same as the name position, for the jersey field.
     */
    private int mTouchItemJerseyPosition = -1;// 当前点击的item的position
    private OnClickInterface mOnDelClickInterface;
    private OnClickInterface mOnPositionClickInterface;
    private OnEditChangedInterface mOnNameChangedInterface;
    private OnEditChangedInterface mOnJerseyChangedInterface;
    private OnClickInterface mOnJerseyDownClickInterface;
    /**
     * When true, the last row's name field takes focus on the next bind unless a touched name row
     * matches; either touch listener and setData without the flag clear it.
     */
    private boolean focusLast = false;

    public TeamCreateMembersAdapter(Context context, ArrayList<TeamCreateMembersInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    /**
     * Replaces the list without moving focus to the last row; remembered touch positions stay, so
     * a touched field keeps focus after the refresh.
     */
    public void setData(ArrayList<TeamCreateMembersInfo> infos) {
        this.infos = infos;
        focusLast = false;
        notifyDataSetChanged();
    }

    /**
     * With focusLast true, clears both remembered touch positions so the last row takes name
     * focus; with false, the touch positions stay as they were.
     */
    public void setData(ArrayList<TeamCreateMembersInfo> infos, boolean focusLast) {
        this.infos = infos;
        this.focusLast = focusLast;
        if (focusLast) {// 重置记录的点击位置
            mTouchItemNamePosition = -1;
            mTouchItemJerseyPosition = -1;
        }
        notifyDataSetChanged();
    }

    public void setOnDelClickInterface(OnClickInterface onDelClickInterface) {
        this.mOnDelClickInterface = onDelClickInterface;
    }
    public void setOnPositionClickInterface(OnClickInterface onPositionClickInterface) {
        this.mOnPositionClickInterface = onPositionClickInterface;
    }
    public void setOnNameChangedInterface(OnEditChangedInterface onNameChangedInterface) {
        this.mOnNameChangedInterface = onNameChangedInterface;
    }
    public void setOnJerseyChangedInterface(OnEditChangedInterface onJerseyChangedInterface) {
        this.mOnJerseyChangedInterface = onJerseyChangedInterface;
    }
    public void setOnJerseyDownClickInterface(OnClickInterface onJerseyDownClickInterface) {
        this.mOnJerseyDownClickInterface = onJerseyDownClickInterface;
    }

    @Override
    public int getCount() {
        // Zero rows while the list is null.
        return infos != null ? infos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup partent) {
        ViewHolder viewHolder;
        // A fresh row gets its own watchers attached once; a recycled row keeps them and only
        // their position is changed.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_team_create_member, partent, false);
            viewHolder = new ViewHolder();
            viewHolder.member_del = (TextView) convertView.findViewById(R.id.member_del);
            viewHolder.member_name = (EditText) convertView.findViewById(R.id.member_name);
            viewHolder.member_jersey = (EditText) convertView.findViewById(R.id.member_jersey);
            viewHolder.member_position = (TextView) convertView.findViewById(R.id.member_position);

            viewHolder.nameTextWatcher = new NameTextWatcher(); // 创建自定义的监听器
            viewHolder.jerseyTextWatcher = new JerseyTextWatcher();
            viewHolder.member_name.addTextChangedListener(viewHolder.nameTextWatcher);// 给编辑框设置监听器
            // Position is set before the setText calls below, because setText fires
            // afterTextChanged and the callbacks must report this row.
            viewHolder.updateNamePosition(position);// 更新监听的position
            viewHolder.member_jersey.addTextChangedListener(viewHolder.jerseyTextWatcher);// 给编辑框设置监听器
            viewHolder.updateJerseyPosition(position);// 更新监听的position

            viewHolder.member_name.clearFocus();
            viewHolder.member_jersey.clearFocus();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Detaching the previous bind's focus listener first stops the clearFocus calls below
            // from running it, since it would restore the jersey number of the member the row
            // showed before.
            viewHolder.member_jersey.setOnFocusChangeListener(null);
            viewHolder.updateNamePosition(position);// 更新监听的position
            viewHolder.updateJerseyPosition(position);// 更新监听的position

            viewHolder.member_name.clearFocus();
            viewHolder.member_jersey.clearFocus();
        }

        if (infos.size() > 0) {
            TeamCreateMembersInfo membersInfo = (TeamCreateMembersInfo) getItem(position);
            if (membersInfo != null) {
                viewHolder.member_name.setText(membersInfo.getUserName());
                // Concatenating with an empty string turns the jersey number into text for
                // setText.
                viewHolder.member_jersey.setText(membersInfo.getJerseyNumber() + "");
                viewHolder.member_position.setText(membersInfo.getPosition());

                // Positions live in the views' tags because the listeners read the tag at event
                // time, which gives the row currently bound to a recycled view.
                viewHolder.member_del.setTag(position);
                // The first row shows no delete button, so it cannot be removed from here.
                if (position == 0) {
                    viewHolder.member_del.setVisibility(View.GONE);
                } else {
                    viewHolder.member_del.setVisibility(View.VISIBLE);
                }
                viewHolder.member_position.setTag(position);
                viewHolder.member_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Util.isFastDoubleClick filters rapid repeat taps, and with no callback
                        // registered the tap does nothing.
                        if (!Util.isFastDoubleClick()) {
                            if (mOnDelClickInterface != null) {
                                mOnDelClickInterface.onClick(v, (Integer) v.getTag()); // 此处的v就是点击事件的触发view
                            }
                        }
                    }
                });
                viewHolder.member_position.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (!Util.isFastDoubleClick()) {
                            if (mOnPositionClickInterface != null) {
                                mOnPositionClickInterface.onClick(v, (Integer) v.getTag()); // 此处的v就是点击事件的触发view
                            }
                        }
                    }
                });
                viewHolder.member_name.setTag(position);
                viewHolder.member_jersey.setTag(position);

                Logger.e("create", "mTouchItemNamePosition : " + mTouchItemNamePosition + " , mTouchItemJerseyPosition : " +
                        mTouchItemJerseyPosition + " , focusLast : " + focusLast);


                // The touched name row gets focus back with the caret moved to the end of its
                // text.
                if (mTouchItemNamePosition == position) {
                    viewHolder.member_jersey.clearFocus();
                    viewHolder.member_name.requestFocus();
                    viewHolder.member_name.setSelection(viewHolder.member_name.getText().length());
                } else {
                    viewHolder.member_name.clearFocus();
                    // With no touched name row matching, focusLast hands focus to the last row's
                    // name and records it as the touched row, so later rebinds keep focus there
                    // after focusLast is cleared.
                    if (infos.size() - 1 == position && focusLast) {
                        mTouchItemNamePosition = position;
                        viewHolder.member_jersey.clearFocus();
                        viewHolder.member_name.requestFocus();
                        viewHolder.member_name.setSelection(viewHolder.member_name.getText().length());
                    }
                }

                // Jersey focus is applied after the name step; each touch listener resets the
                // other position to -1, so one touch never leaves both set.
                if (mTouchItemJerseyPosition == position) {
                    viewHolder.member_name.clearFocus();
                    viewHolder.member_jersey.requestFocus();
                    viewHolder.member_jersey.setSelection(viewHolder.member_jersey.getText().length());
                } else {
                    viewHolder.member_jersey.clearFocus();
                }
                // Gaining focus empties the jersey field for fresh typing, and the jersey watcher
                // ignores empty text, so no blank number is reported; losing focus shows the
                // stored number of the member captured at this bind.
                viewHolder.member_jersey.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override public void onFocusChange(View v, boolean hasFocus) {
                        EditText et = (EditText) v;
                        if (hasFocus) {
                            et.setText("");
                        } else {
                            et.setText(membersInfo.getJerseyNumber() + "");
                        }
                    }
                });
                viewHolder.member_name.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Every touch event, not only the first, records this row as the name
                        // target and drops the jersey target and focusLast, so the next rebind
                        // restores focus here.
                        mTouchItemNamePosition = (int) view.getTag();
                        mTouchItemJerseyPosition = -1;
                        focusLast = false;


                        view.requestFocus();
                        Logger.e("create-name", "mTouchItemNamePosition : " + mTouchItemNamePosition + " , mTouchItemJerseyPosition : " +
                                mTouchItemJerseyPosition);

                        if (view.getId() == R.id.member_name) {
                            // While the text can scroll, the list is asked not to intercept so the
                            // drag scrolls the text, and the request is released on ACTION_UP;
                            // e.g. layout height 300, view height 120 and paddings 10 and 10 give
                            // a difference of 200, so at scrollY 0 it counts as scrollable, while
                            // text as tall as the field gives a difference of 0.
                            if (canVerticalScroll((EditText) view)) {
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    view.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            }
                        }
                        // Returning false lets the EditText still handle the touch itself, such as
                        // placing the caret.
                        return false;
                    }
                });
                viewHolder.member_jersey.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Same bookkeeping as the name field, with the two positions swapped.
                        mTouchItemJerseyPosition = (int) view.getTag();
                        mTouchItemNamePosition = -1;
                        focusLast = false;

                        view.requestFocus();
                        Logger.e("create-jersey", "mTouchItemNamePosition : " + mTouchItemNamePosition + " , mTouchItemJerseyPosition : " +
                                mTouchItemJerseyPosition);

                        if (view.getId() == R.id.member_jersey) {
                            if (canVerticalScroll((EditText) view)) {
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    view.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            }
                        }
                        return false;
                    }
                });
                viewHolder.member_jersey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only the Done action is consumed and reported with the row position; any
                        // other action returns false for default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            handled = true;
                            if (mOnJerseyDownClickInterface != null) {
                                mOnJerseyDownClickInterface.onClick(v, (Integer) v.getTag()); // 此处的v就是点击事件的触发view
                            }
                        }
                        return handled;
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * 判断EditText是否可以垂直滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        // 滚动的距离
        int scrollY = editText.getScrollY();
        // 控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        // 控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        // 控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // 只要总高度与显示高度不相同就说明可以垂直滚动
        return (scrollDifference != 0) && (scrollY > 0 || scrollY < scrollDifference - 1);
    }

    /**
     * Forwards each finished edit of a name field to the name callback, tagged with the position
     * last given through updatePosition; the other two methods do nothing.
     */
    class NameTextWatcher implements TextWatcher {
        private int mPosition;

        public void updatePosition(int position) {
            mPosition = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mOnNameChangedInterface != null) {
                mOnNameChangedInterface.afterTextChanged(s.toString(), mPosition);
            }
        }
    }

    /**
     * Works like NameTextWatcher for the jersey field, except that empty text is not forwarded, so
     * clearing the field on focus produces no callback.
     */
    class JerseyTextWatcher implements TextWatcher {
        private int mPosition;

        public void updatePosition(int position) {
            mPosition = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mOnJerseyChangedInterface != null && !TextUtils.isEmpty(s.toString())) {
                mOnJerseyChangedInterface.afterTextChanged(s.toString(), mPosition);
            }
        }
    }

    /**
     * Cached views of one row plus its two watchers, stored as the row's tag and reused whenever
     * the row is recycled.
     */
    static class ViewHolder {
        TextView member_del;
        EditText member_name;
        EditText member_jersey;
        TextView member_position;

        NameTextWatcher nameTextWatcher;// 该监听的作用是当position改变时，对应更新监听的position
        JerseyTextWatcher jerseyTextWatcher;// 该监听的作用是当position改变时，对应更新监听的position

        public void updateNamePosition(int position) {
            nameTextWatcher.updatePosition(position);
        }

        public void updateJerseyPosition(int position) {
            jerseyTextWatcher.updatePosition(position);
        }
    }
}
