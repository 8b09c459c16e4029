package com.norbelia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CheckMessageInfo;
import com.norbelia.android.domain.MessageInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.event.MainViewPagerEvent;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.MessageActivity;
import com.norbelia.android.ui.SearchAll;
import com.norbelia.android.ui.TeamDetail;
import com.norbelia.android.ui.UserProfile;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.CircularImageView;
import com.norbelia.scrollactionbar.FadingActionBarHelper;
import com.norbelia.scrollactionbar.OnListViewScrollListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class MessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private LinearLayout message_system_ll, message_user_ll;
    private TextView message_title_system, message_info_system, message_time_system;
    private CircularImageView message_logo_system;
    private MessageInfo messageInfo;
    private CheckMessageInfo checkMessageInfo;
    private ViewHolder viewHolder;
    private FadingActionBarHelper mFadingHelper;
    private View message_dot_system, message_dot_user;
    private TextView tv_tab_1;
    private ImageView right_btn;
    private EventBus mEventBus;

    private boolean firstLoad = true;
    // 2 = loading system messages, 1 = loading user messages
    private int loadType = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The bus is kept in a field, not in arguments, so a fragment re-created by the system has a
     * null bus. The null checks in onResume and onPause cover that case.
     */
    public static MessageFragment newInstance(EventBus mEventBus) {
        MessageFragment fragment = new MessageFragment();
        fragment.mEventBus = mEventBus;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppCompatActivity activity = null;
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
        // Only an AppCompatActivity host builds the helper. onCreateView uses mFadingHelper
        // without a check, so it depends on this branch having run.
        if (activity != null) {
            mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                    .actionBarBackground(R.drawable.base_color_d)
                    .headerLayout(R.layout.index_message_head)
                    .contentLayout(R.layout.index_message_body)
                    .parallax(false)
                    .headerUpper(true)
                    .setContext(getActivity());
            mFadingHelper.setCustomizeHeight(StringUtils.dip2px(getActivity(), 32));
            mFadingHelper.setScrollListener(mScrollListener);
        }
    }

    /**
     * The header shrinks as ratio grows, and each size stops at a floor. At ratio 0.25 the text is
     * 27 and the button 27dp with a 10.5dp margin. From ratio 0.5 on, the text stays at 18, the
     * button (36dp * 0.5 = 18dp) is held at 22dp, its margin at 7dp, and the bottom margin at 1dp.
     */
    private void updateHeaderViews(float ratio) {
        Logger.d(TAG, "ratio : " + ratio);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_tab_1.getLayoutParams();
        int textMargin = Math.round(StringUtils.dip2px(getActivity(), 2) * (1f - ratio));
        if (textMargin <= StringUtils.dip2px(getActivity(), 1)) {
            textMargin = StringUtils.dip2px(getActivity(), 1);
        }
        layoutParams.bottomMargin = textMargin;
        tv_tab_1.setLayoutParams(layoutParams);

        // setTextSize(float) takes scaled pixels (sp), so 36 and 18 are sp values, unlike the
        // dp-based sizes around them.
        float textSize = (float) (36.0f * (1f - ratio));
        tv_tab_1.setTextSize(textSize > 18.0f ? textSize : 18.0f);

        RelativeLayout.LayoutParams layoutParamsBtn = (RelativeLayout.LayoutParams) right_btn.getLayoutParams();
        int btnWidth = Math.round(StringUtils.dip2px(getActivity(), 36) * (1f - ratio));
        if (btnWidth <= StringUtils.dip2px(getActivity(), 22)) {
            btnWidth = StringUtils.dip2px(getActivity(), 22);
        }
        int btnMargin = Math.round(StringUtils.dip2px(getActivity(), 14) * (1f - ratio));
        if (btnMargin <= StringUtils.dip2px(getActivity(), 7)) {
            btnMargin = StringUtils.dip2px(getActivity(), 7);
        }
        layoutParamsBtn.width = btnWidth;
        layoutParamsBtn.height = btnWidth;
        layoutParamsBtn.setMargins(btnMargin, btnMargin, btnMargin, btnMargin);
        right_btn.setLayoutParams(layoutParamsBtn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = mFadingHelper.createView(inflater);
        tv_tab_1 = (TextView) rootView.findViewById(R.id.tv_tab_1);
        right_btn = (ImageView) rootView.findViewById(R.id.right_btn);
        right_btn.setOnClickListener(this);
        message_system_ll = (LinearLayout) rootView.findViewById(R.id.message_system_ll);
        message_user_ll = (LinearLayout) rootView.findViewById(R.id.message_user_ll);
        message_title_system = (TextView) rootView.findViewById(R.id.message_title_system);
        message_time_system = (TextView) rootView.findViewById(R.id.message_time_system);
        message_info_system = (TextView) rootView.findViewById(R.id.message_info_system);
        message_logo_system = (CircularImageView) rootView.findViewById(R.id.message_logo_system);
        message_dot_system = rootView.findViewById(R.id.message_dot_system);
        viewHolder = new ViewHolder();
        viewHolder.message_time = (TextView) rootView.findViewById(R.id.message_time);
        viewHolder.message_info = (TextView) rootView.findViewById(R.id.message_info);
        viewHolder.message_action_refuse = (TextView) rootView.findViewById(R.id.message_action_refuse);
        viewHolder.message_action_agree = (TextView) rootView.findViewById(R.id.message_action_agree);
        viewHolder.message_action_view = (TextView) rootView.findViewById(R.id.message_action_view);
        viewHolder.message_logo = (CircularImageView) rootView.findViewById(R.id.message_logo);
        message_dot_user = rootView.findViewById(R.id.message_dot_user);
        message_system_ll.setOnClickListener(this);
        message_user_ll.setOnClickListener(this);
        mPullToRefreshLayout = mFadingHelper.getSwipeRefreshLayout();
        mPullToRefreshLayout.setOnRefreshListener(this);
        mPullToRefreshLayout.setColorSchemeResources(R.color.base_color);
        // The end offset adds 100 raw pixels to a dp value. On a density-2 screen the spinner
        // moves from 128px to 228px.
        mPullToRefreshLayout.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 64), StringUtils.dip2px(getActivity(), 64) + 100);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TAG = MessageFragment.class.getSimpleName();
        // Registration is paired with unregister in onPause, so pager events arrive only while the
        // fragment is resumed.
        if (mEventBus != null) {
            mEventBus.register(this);
        }
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(true);
        }
        // A logged-in resume re-runs the check, which in turn reloads both preview rows.
        if (mApplication.isLogin()) {
            loadCheckMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    private void processingDataCheck(String str) {
        Logger.d(TAG, "check:" + str);
        Gson gson = new Gson();
        checkMessageInfo = gson.fromJson(str, CheckMessageInfo.class);
        if (checkMessageInfo.getCode() == 0) {
            // The raw response is stored under "data_message_info" only when code is 0.
            Util.setBallData(getActivity(), "data_message_info", str);
            if (checkMessageInfo.getValue() != null) {
                boolean showSystem = false;
                boolean showUser = false;
                // Category 1 marks unread user messages and 2 unread system messages. A category
                // found anywhere in the array shows its dot, and the flags hide the dots whose
                // category is absent. Other values are ignored.
                for (int i = 0; i < checkMessageInfo.getValue().length; i++) {
                    int category = checkMessageInfo.getValue()[i];
                    if (category == 1) {
                        showUser = true;
                        message_dot_user.setVisibility(View.VISIBLE);
                    }
                    if (category == 2) {
                        showSystem = true;
                        message_dot_system.setVisibility(View.VISIBLE);
                    }
                }
                if (!showUser) {
                    message_dot_user.setVisibility(View.GONE);
                }
                if (!showSystem) {
                    message_dot_system.setVisibility(View.GONE);
                }
                Intent intent = new Intent();
                intent.setAction("com.norbelia.android.showmainmessage");
                // Receivers get true when either category has unread messages.
                intent.putExtra("show", showUser | showSystem);
                getActivity().sendBroadcast(intent);
                // A successful check always chains into the system load and then the user load, so
                // each check refreshes both preview rows.
                if (mApplication.isLogin()) {
                    loadType = 2;
                    loadDataSystem();
                }
            }
        }
    }

    private void processingData(String str) {
        // The spinner is stopped before parsing, so it also stops for an empty body.
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(false);
        }
        Logger.d(TAG, "str:" + str);
        // An empty body is ignored. Both rows stay unchanged and the chain ends.
        if (!StringUtils.isEmpty(str)) {
            Gson gson = new Gson();
            messageInfo = gson.fromJson(str, MessageInfo.class);
            // Any positive code shows the memo and ends the chain here, so the user row is not
            // requested after a failed system load.
            if (messageInfo.getCode() > 0) {
                toast(messageInfo.getMemo());
            } else {
                // loadType tells the two loadMessages responses apart, since both reach this
                // method through the same handler branch. A system response (2) always sets the
                // state to 1 and requests the user row, so one refresh makes two requests in that
                // order.
                if (loadType == 2) {
                    // Only the first item is read, matching maxResults 1 in the request. With an
                    // empty list the system row keeps its previous text.
                    if (messageInfo.getValue() != null && messageInfo.getValue().size() != 0) {
                        message_time_system.setText(StringUtils.friendly_time(messageInfo.getValue().get(0).getOccurTime()));
                        String msg = "";
                        // Types other than 16, 17 and 18 leave msg empty, which clears the preview
                        // text.
                        switch (messageInfo.getValue().get(0).getType()) {
                            case 16:
                                msg = messageInfo.getValue().get(0).getData().getContent();
                                break;
                            case 17:
                                msg = "你创建的联赛" + messageInfo.getValue().get(0).getData().getLeagueName() + "已审核通过";
                                break;
                            case 18:
                                msg = "你创建的联赛" + messageInfo.getValue().get(0).getData().getLeagueName() + "未审核通过";
                                break;
                        }

                        message_info_system.setText(msg);
                    }
                    loadType = 1;
                    loadDataUser();
                } else {
                    // An empty user list hides the whole row.
                    if (messageInfo.getValue() == null || messageInfo.getValue().size() == 0) {
                        message_user_ll.setVisibility(View.GONE);
                    } else {
                        message_user_ll.setVisibility(View.VISIBLE);
                        final MessageInfo.MessageData messageData = messageInfo.getValue().get(0).getData();
                        final MessageInfo.MessageValue messageValue = messageInfo.getValue().get(0);
                        // Agree and refuse appear only when the message can be handled and is not
                        // yet handled. Both other combinations hide them.
                        if (messageValue.isEnableHandle() && messageValue.isHandled()) {
                            viewHolder.message_action_refuse.setVisibility(View.GONE);
                            viewHolder.message_action_agree.setVisibility(View.GONE);
                        } else if (messageValue.isEnableHandle() && !messageValue.isHandled()) {
                            viewHolder.message_action_refuse.setVisibility(View.VISIBLE);
                            viewHolder.message_action_agree.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.message_action_refuse.setVisibility(View.GONE);
                            viewHolder.message_action_agree.setVisibility(View.GONE);
                        }
                        // INVISIBLE keeps the button's space in the layout. The type switch below
                        // shows it again for 8, 10, 13, 20 and 22, the same types that get its
                        // click listener.
                        viewHolder.message_action_view.setVisibility(View.INVISIBLE);
                        String info = "";
                        switch (messageValue.getType()) {
                            case 1:
                                info = "球员" + messageData.getUserName() + "申请加入球队" + messageData.getTeamName();
                                mApplication.loadImage(viewHolder.message_logo, messageData.getAvatar());
                                break;
                            case 2:
                                info = "球员" + messageData.getUserName() + "申请加入球队" + messageData.getTeamName() + "，并申请绑定队内球员" + messageData.getTargetUserName() + "的个人数据";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getAvatar());
                                break;
                            case 3:
                                info = "你加入球队" + messageData.getTeamName() + "的申请已通过";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getLogo());
                                break;
                            case 4:
                                info = "你加入球队" + messageData.getTeamName() + "，并绑定队内球员" + messageData.getTargetUserName() + "个人数据的申请已通过";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getLogo());
                                break;
                            case 5:
                                info = "你加入球队" + messageData.getTeamName() + "的申请<font color='#df4242'>被拒绝</font>";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getLogo());
                                break;
                            case 6:
                                info = "你加入球队" + messageData.getTeamName() + "，并绑定队内球员" + messageData.getTargetUserName() + "个人数据的申请<font color='#df4242'>被拒绝</font>";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getLogo());
                                break;
                            case 7:
                                info = "球员" + messageData.getUserName() + "邀请你加入球队" + messageData.getTeamName();
                                mApplication.loadImage(viewHolder.message_logo, messageData.getLogo());
                                break;
                            case 8:
                                info = "球员" + messageData.getUserName() + "同意加入球队" + messageData.getTeamName();
                                mApplication.loadImage(viewHolder.message_logo, messageData.getAvatar());
                                viewHolder.message_action_view.setVisibility(View.VISIBLE);
                                break;
                            case 9:
                                info = "球员" + messageData.getUserName() + "拒绝加入球队" + messageData.getTeamName();
                                mApplication.loadImage(viewHolder.message_logo, messageData.getAvatar());
                                break;
                            case 10:
                                info = "球员" + messageData.getUserName() + "已加入球队" + messageData.getTeamName();
                                mApplication.loadImage(viewHolder.message_logo, messageData.getAvatar());
                                viewHolder.message_action_view.setVisibility(View.VISIBLE);
                                break;
                            case 11:
                                info = "球员" + messageData.getUserName() + "已退出球队" + messageData.getTeamName();
                                mApplication.loadImage(viewHolder.message_logo, messageData.getAvatar());
                                break;
                            case 12:
                                info = "球队" + messageData.getTeamName() + "已被队长" + messageData.getUserName() + "解散";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getLogo());
                                break;
                            case 13:
                                info = "球队" + messageData.getTeamName() + "已任命球员" + messageData.getUserName() + "为队长";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getLogo());
                                viewHolder.message_action_view.setVisibility(View.VISIBLE);
                                break;
                            case 14:
                                info = "你已被移出球队" + messageData.getTeamName();
                                mApplication.loadImage(viewHolder.message_logo, messageData.getLogo());
                                break;
                            case 15:
                                info = "球员" + messageData.getUserName() + "已被移出球队" + messageData.getTeamName();
                                mApplication.loadImage(viewHolder.message_logo, messageData.getLogo());
                                break;
                            case 19:
                                info = "球员" + messageData.getUserName() + "邀请你加入球队" + messageData.getTeamName() + "，并绑定队内球员" + messageData.getTargetUserName() + "的个人数据";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getLogo());
                                break;
                            case 20:
                                info = "球员" + messageData.getUserName() + "同意加入球队" + messageData.getTeamName() + "，并绑定队内球员" + messageData.getTargetUserName() + "的个人数据";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getAvatar());
                                viewHolder.message_action_view.setVisibility(View.VISIBLE);
                                break;
                            case 21:
                                info = "球员" + messageData.getUserName() + "拒绝加入球队" + messageData.getTeamName() + "，并绑定队内球员" + messageData.getTargetUserName() + "的个人数据";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getAvatar());
                                break;
                            case 22:
                                info = "球员" + messageData.getUserName() + "已加入球队" + messageData.getTeamName() + "，并绑定队内球员" + messageData.getTargetUserName() + "的个人数据";
                                mApplication.loadImage(viewHolder.message_logo, messageData.getAvatar());
                                viewHolder.message_action_view.setVisibility(View.VISIBLE);
                                break;

                        }
                        // Logo clicks open the user profile for the types listed first and the
                        // team page for the second group. Type 12, a dissolved team, only shows a
                        // toast and opens nothing.
                        switch (messageValue.getType()) {
                            case 1:
                            case 2:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 20:
                            case 21:
                            case 22:
                                viewHolder.message_logo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            Intent intent = new Intent(getActivity(), UserProfile.class);
                                            intent.putExtra("userId", messageData.getUserId());
                                            getActivity().startActivity(intent);
                                        }
                                    }
                                });
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 19:
                                viewHolder.message_logo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            if (messageValue.getType() == 12) {
                                                ToastUtils.showToast("球队不存在");
                                            } else {
                                                Intent intent = new Intent(getActivity(), TeamDetail.class);
                                                intent.putExtra("teamName", messageData.getTeamName());
                                                intent.putExtra("teamId", messageData.getTeamId());
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    }
                                });
                                break;
                        }
                        switch (messageValue.getType()) {
                            case 8:
                            case 10:
                            case 13:
                            case 20:
                            case 22:
                                viewHolder.message_action_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            Intent intent = new Intent(getActivity(), TeamDetail.class);
                                            intent.putExtra("teamName", messageData.getTeamName());
                                            intent.putExtra("teamId", messageData.getTeamId());
                                            intent.putExtra("fromMessage",true);
                                            getActivity().startActivity(intent);
                                        }
                                    }
                                });
                                break;
                        }
                        // Each actionable type maps to one endpoint: 1 confirmJoinTeam, 2
                        // confirmBindMember, 7 confirmInvite, 19 confirmInviteBindMember. These
                        // names must also stay in the DataHandler list, or their responses are
                        // never parsed.
                        switch (messageValue.getType()) {
                            case 1:
                                viewHolder.message_action_agree.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            // The body is the accept flag plus the message id.
                                            // Refuse differs only in the flag.
                                            String params = "\"accept\":true,\"messageId\":" + messageValue.getId();
                                            getData(myHandler, "confirmJoinTeam", DataParamsUtil.params(getActivity(), params));
                                        }
                                    }
                                });
                                viewHolder.message_action_refuse.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            String params = "\"accept\":false,\"messageId\":" + messageValue.getId();
                                            getData(myHandler, "confirmJoinTeam", DataParamsUtil.params(getActivity(), params));
                                        }
                                    }
                                });
                                break;
                            case 2:
                                viewHolder.message_action_agree.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            String params = "\"accept\":true,\"messageId\":" + messageValue.getId();
                                            getData(myHandler, "confirmBindMember", DataParamsUtil.params(getActivity(), params));
                                        }
                                    }
                                });
                                viewHolder.message_action_refuse.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            String params = "\"accept\":false,\"messageId\":" + messageValue.getId();
                                            getData(myHandler, "confirmBindMember", DataParamsUtil.params(getActivity(), params));
                                        }
                                    }
                                });
                                break;
                            case 7:
                                viewHolder.message_action_agree.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            String params = "\"accept\":true,\"messageId\":" + messageValue.getId();
                                            getData(myHandler, "confirmInvite", DataParamsUtil.params(getActivity(), params));
                                        }
                                    }
                                });
                                viewHolder.message_action_refuse.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            String params = "\"accept\":false,\"messageId\":" + messageValue.getId();
                                            getData(myHandler, "confirmInvite", DataParamsUtil.params(getActivity(), params));
                                        }
                                    }
                                });
                                break;
                            case 19:
                                viewHolder.message_action_agree.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            String params = "\"accept\":true,\"messageId\":" + messageValue.getId();
                                            getData(myHandler, "confirmInviteBindMember", DataParamsUtil.params(getActivity(), params));
                                        }
                                    }
                                });
                                viewHolder.message_action_refuse.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!Util.isFastDoubleClick()) {
                                            String params = "\"accept\":false,\"messageId\":" + messageValue.getId();
                                            getData(myHandler, "confirmInviteBindMember", DataParamsUtil.params(getActivity(), params));
                                        }
                                    }
                                });
                                break;
                        }
                        // Html.fromHtml is needed because types 5 and 6 embed a font tag to show
                        // the refusal in red. Plain setText would display the tag literally.
                        viewHolder.message_info.setText(Html.fromHtml(info));
                        viewHolder.message_time.setText(StringUtils.friendly_time(messageValue.getOccurTime()));
                    }
                }
            }
        }
    }

    /**
     * Holds the views of the single user-message row in the root layout, not list items.
     */
    static class ViewHolder {
        TextView message_time, message_info, message_action_agree, message_action_refuse, message_action_view;
        CircularImageView message_logo;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        Logger.d(TAG, "isVisibleToUser:" + isVisibleToUser);
        // The first visible load starts after 100 ms. firstLoad is cleared only when the runnable
        // runs.
        if (isVisibleToUser && firstLoad) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPullToRefreshLayout != null) {
                        mPullToRefreshLayout.setRefreshing(true);
                    }
                    loadType = 2;
                    loadDataSystem();
                    firstLoad = false;
                }
            }, 100);
        }
        if (!isVisibleToUser) {
            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.setRefreshing(false);
            }
        }
        if (isVisibleToUser) {
            TAG = MessageFragment.class.getSimpleName();
            // When mApplication is null this returns before anything below runs, including the
            // super call.
            if (mApplication == null) {
                return;
            }
            if (mApplication.isLogin()) {
                // Dots are hidden up front. The check response shows them again for categories
                // that still have unread items.
                message_dot_user.setVisibility(View.GONE);
                message_dot_system.setVisibility(View.GONE);
                loadCheckMessage();
            } else {
                // Logged out: the rows are cleared and the login prompt is requested by broadcast.
                message_user_ll.setVisibility(View.GONE);
                message_time_system.setText("");
                message_info_system.setText("");
                if (mPullToRefreshLayout != null) {
                    mPullToRefreshLayout.setRefreshing(false);
                }
                Intent intent = new Intent();
                intent.setAction("com.norbelia.android.logindialog");
                getActivity().sendBroadcast(intent);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscribe
    public void onEventMainViewPager(MainViewPagerEvent event) {
        // Pull-to-refresh is disabled while the event reports that touch interception is
        // disallowed, and re-enabled when it is not.
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(!event.getDisallowInterceptTouch());
        }
    }

    private void loadDataSystem() {
        if (!mApplication.isLogin()) {
            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.setRefreshing(false);
            }
            return;
        }
        // The body is a JSON member list without outer braces. Only one item is requested because
        // the row shows just the first.
        String params = "\"clearUnread\":false,\"category\":" + 2 + ",\"firstResult\":0,\"maxResults\":1";
        getData(myHandler, "loadMessages", DataParamsUtil.params(getActivity(), params));
    }

    /**
     * There is no login check here. This is only called from processingData after a system load,
     * which already required login.
     */
    private void loadDataUser() {
        String params = "\"clearUnread\":false,\"category\":" + 1 + ",\"firstResult\":0,\"maxResults\":1";
        getData(myHandler, "loadMessages", DataParamsUtil.params(getActivity(), params));
    }

    private void loadCheckMessage() {
        getData(myHandler, "checkMessage", DataParamsUtil.params(getActivity(), ""));
    }

    private final DataHandler myHandler = new DataHandler(this);

    private static class DataHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while a request is pending. A response
         * arriving after that is dropped.
         */
        private final WeakReference<MessageFragment> mFragment;

        public DataHandler(MessageFragment fragment) {
            mFragment = new WeakReference<MessageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageFragment fragment = mFragment.get();
            if (fragment != null) {
                if (fragment.mPullToRefreshLayout != null) {
                    if (fragment.mPullToRefreshLayout.isRefreshing()) {
                        fragment.mPullToRefreshLayout.setRefreshing(false);
                    }
                }
                // Any message stops the refresh spinner first, but only what == 1 is parsed.
                switch (msg.what) {
                    case 1:
                        // The method name and result are read from the fragment, not from msg, so
                        // the last method name decides which parser runs.
                        String dataType = fragment.getMethod();
                        if (dataType.equals("loadMessages")) {
                            fragment.processingData(fragment.getResultStr());
                        } else if (dataType.equals("checkMessage")) {
                            fragment.processingDataCheck(fragment.getResultStr());
                        } else if (dataType.equals("confirmJoinTeam") || dataType.equals("confirmBindMember") || dataType.equals("confirmInvite") || dataType.equals("confirmInviteBindMember")) {
                            fragment.processingDataHandler(fragment.getResultStr());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only onScroll is used; it drives the header resize.
     */
    private OnListViewScrollListener mScrollListener = new OnListViewScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(float ratio) {
            updateHeaderViews(ratio);
        }

        @Override
        public void onScrollViewScrollEnd(boolean isScrollEnd) {

        }

        @Override
        public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The items use ids 0 and 1. onContextItemSelected defers to the superclass, so selecting
        // them has no handling here.
        menu.add(0, 0, 0, "1");
        menu.add(0, 1, 0, "2");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A pull restarts the chain at the system row. The user row follows from processingData.
        loadType = 2;
        loadDataSystem();
    }

    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.right_btn:
                    Intent intent = new Intent(getActivity(), SearchAll.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.message_system_ll:
                    // A logged-out tap only broadcasts the login prompt and opens nothing.
                    if (!mApplication.isLogin()) {
                        Intent intentLogin = new Intent();
                        intentLogin.setAction("com.norbelia.android.logindialog");
                        getActivity().sendBroadcast(intentLogin);
                        break;
                    }
                    Intent intentSystem = new Intent(getActivity(), MessageActivity.class);
                    // The system row passes 256 and the user row 257. These values must match what
                    // MessageActivity reads.
                    intentSystem.putExtra("dataType", MessageActivity.MESSAGE_SYSTEM);
                    getActivity().startActivity(intentSystem);
                    break;
                case R.id.message_user_ll:
                    if (!mApplication.isLogin()) {
                        Intent intentLogin = new Intent();
                        intentLogin.setAction("com.norbelia.android.logindialog");
                        getActivity().sendBroadcast(intentLogin);
                        break;
                    }
                    Intent intentUser = new Intent(getActivity(), MessageActivity.class);
                    intentUser.putExtra("dataType", MessageActivity.MESSAGE_USER);
                    getActivity().startActivity(intentUser);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On success the rows reload from the system row, so the user row shows the new handled state
     * with its buttons hidden. An error code only shows the memo.
     */
    private void processingDataHandler(String str) {
        Logger.d("message adapter", "str:" + str);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        PostMessage<String> message = gson.fromJson(str, mType);
        if (message.getCode() > 0) {
            ToastUtils.showToast(message.getMemo());
        } else {
            loadType = 2;
            loadDataSystem();
        }
    }

}
