/*
 * Adds a list of members to the team given by teamId, which newInstance stores directly on the
 * field. teamCreateMembersInfos is one list shared by the adapter callbacks, the position chooser
 * and accept. Edits write into it, and adding, removing or choosing a position passes it back to
 * the adapter. accept checks every row, builds a JSON members array by hand and calls getData with
 * "createTeamMembers". DataHandler passes the reply to processingData, which closes the activity
 * on code 0 and otherwise shows a toast.
 */
package com.norbelia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.Constants;
import com.norbelia.android.R;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.adapter.OnEditChangedInterface;
import com.norbelia.android.adapter.TeamCreateMembersAdapter;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessageInt;
import com.norbelia.android.domain.TeamCreateMembersInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class TeamCreateMembersFragment extends BaseFragment implements View.OnClickListener {

        private View rootView;

    /**
     * The adapter's rows are backed by this list, and each callback reaches into it by row index,
     * so its order must match the rows.
     */
    private ArrayList<TeamCreateMembersInfo> teamCreateMembersInfos = new ArrayList<TeamCreateMembersInfo>();
    private ListView list_item;
    private TeamCreateMembersAdapter adapter;

    private long teamId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        TAG = TeamCreateMembersFragment.class.getSimpleName();
    }

    public static TeamCreateMembersFragment newInstance(long teamId) {
        TeamCreateMembersFragment fragment = new TeamCreateMembersFragment();
        fragment.teamId = teamId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_create_members, container, false);

        list_item = (ListView) rootView.findViewById(R.id.list_item);

        rootView.findViewById(R.id.team_add_member).setOnClickListener(this);
        rootView.findViewById(R.id.team_accept).setOnClickListener(this);
        
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TAG = TeamCreateMembersFragment.class.getSimpleName();

        // Begins with one row that has an empty name, the default position label and jersey 0, so
        // accept stops on the name check until a name is typed.
        TeamCreateMembersInfo membersInfo = new TeamCreateMembersInfo("", "小前锋", 0);
        teamCreateMembersInfos.add(membersInfo);

        adapter = new TeamCreateMembersAdapter(getActivity(), teamCreateMembersInfos);

        // After remove, later rows shift down by one; setData hands back the shorter list so the
        // rows bind to the new indices.
        adapter.setOnDelClickInterface(new OnClickInterface(){
			@Override
			public void onClick(View v, int position) {
                teamCreateMembersInfos.remove(position);
                adapter.setData(teamCreateMembersInfos);
			}
        });

        adapter.setOnPositionClickInterface(new OnClickInterface() {
            @Override
            public void onClick(View v, int position) {
                if (!Util.isFastDoubleClick()) {
                    selectPosition(position, teamCreateMembersInfos.get(position).getPosition());
                }
            }
        });

        // Tapping the jersey control on a row adds a new row at the end, as the add button does.
        adapter.setOnJerseyDownClickInterface(new OnClickInterface() {
            @Override
            public void onClick(View v, int position) {
                addMember();
            }
        });

        // Name and jersey edits change the entry in place and do not call setData, so the row is
        // not rebound while the user types.
        adapter.setOnNameChangedInterface(new OnEditChangedInterface() {
                    @Override
                    public void afterTextChanged(String s, int position) {
                        TeamCreateMembersInfo membersInfo = teamCreateMembersInfos.get(position);
                        membersInfo.setUserName(s);
                        teamCreateMembersInfos.set(position, membersInfo);
                    }
                }
        );

        adapter.setOnJerseyChangedInterface(new OnEditChangedInterface() {
                    @Override
                    public void afterTextChanged(String s, int position) {
                        TeamCreateMembersInfo membersInfo = teamCreateMembersInfos.get(position);
                        // 0 is the fallback given to StringUtils.toInt for text it cannot turn
                        // into an int.
                        membersInfo.setJerseyNumber(StringUtils.toInt(s, 0));
                        teamCreateMembersInfos.set(position, membersInfo);
                    }
                }
        );

        list_item.setAdapter(adapter);
    }

    private void accept() {
        // The loading dialog opens first, so each early return below must dismiss it; otherwise
        // DataHandler dismisses it.
        showLoadingDialog();

        String members = "";

        int memberCount = teamCreateMembersInfos.size();

        if (memberCount == 0) {
            dismissLoadingDialog();
            toast("请添加球员");
            return;
        }

        // Stops at the first row with a missing name or position, scrolls the list to it and sends
        // nothing.
        for (int i = 0; i < memberCount; i++) {
            TeamCreateMembersInfo membersInfo = teamCreateMembersInfos.get(i);
            if (StringUtils.isEmpty(membersInfo.getUserName())) {
                toast("请输入姓名");
                list_item.smoothScrollToPosition(i);
                dismissLoadingDialog();
                return;
            }
            if (StringUtils.isEmpty(membersInfo.getPosition())) {
                toast("请选择球场位置");
                list_item.smoothScrollToPosition(i);
                dismissLoadingDialog();
                return;
            }
            // the user-typed name is written as an escaped JSON string
            String m =  "{\"userName\":" + new Gson().toJson(membersInfo.getUserName()) + ","
                        + "\"position\":\"" + membersInfo.getPosition() + "\","
                        + "\"jerseyNumber\":" + membersInfo.getJerseyNumber()
                        + "}";
            // Commas go only between objects, so two members give {...},{...} with no trailing
            // comma.
            if (i < memberCount - 1) {
                m += ",";
            }
            members += m;
        }
        
        // params is an object body without outer braces, such as "teamId":12,"members":[{...}],
        // and DataParamsUtil.params receives it as is.
        String params = "\"teamId\":" + teamId + ","
                        + "\"members\":[" + members + "]";
        
        // The reply comes back through myHandler, which checks the method name before parsing.
        getData(myHandler, "createTeamMembers", DataParamsUtil
                .params(getActivity(), params));
    }

    private void processingData(String str)  {
        Logger.d("CREATE_TEAM", str);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessageInt>() {
        }.getType();
        PostMessageInt postMessageCreate = gson.fromJson(str, mType);
        Logger.e(TAG, "postMessageCreate : " + postMessageCreate);
        // Code 0 means the members were added: a toast shows and the hosting activity, if still
        // attached, is finished.
        if (postMessageCreate.getCode() == 0){

            toast("添加球员成功！");
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (postMessageCreate.getCode() == 595 || postMessageCreate.getCode() == 596) {
            // Codes 595 and 596 share one message that ends with getValue() from the reply; any
            // other nonzero code shows the reply's memo.
            toast("已存在的球衣号码：" + postMessageCreate.getValue());
        } else {
            toast(postMessageCreate.getMemo());
        }
    }

    /**
     * A static class holding a WeakReference, so pending messages do not keep the fragment alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class DataHandler extends Handler {

        private final WeakReference<TeamCreateMembersFragment> mFragment;

        public DataHandler(TeamCreateMembersFragment fragment) {
            mFragment = new WeakReference<TeamCreateMembersFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TeamCreateMembersFragment fragment = mFragment.get();
            if (fragment != null) {
                // The loading dialog closes for every message, before what is checked.
                fragment.dismissLoadingDialog();
                switch (msg.what) {
                    // Only what 1 with method "createTeamMembers" reaches processingData; other
                    // messages only close the loading dialog.
                    case 1:
                        if (fragment.getMethod().equals("createTeamMembers")) {
                            fragment.processingData(fragment.getResultStr());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Appends a row with the same defaults as the first one, refreshes the adapter and selects the
     * last row so the new one comes into view.
     */
    private void addMember() {
        TeamCreateMembersInfo membersInfo = new TeamCreateMembersInfo("", "小前锋", 0);
        teamCreateMembersInfos.add(membersInfo);
        adapter.setData(teamCreateMembersInfos, true);
        list_item.setSelection(adapter.getCount() - 1);
    }

    /**
     * A field initializer, so the handler exists from construction on, before accept can send
     * anything.
     */
    private final DataHandler myHandler = new DataHandler(this);

    /**
     * Closes the keyboard first, then opens a single-choice dialog over
     * Constants.USER_POSITION_ARRAY; an empty current value is passed as null, so nothing is
     * preselected.
     */
    private void selectPosition(final int position, String positionStr) {
        closeInputMethod();
        ChooseOneUtil cityUtil = new ChooseOneUtil();
        cityUtil.createDialog(getActivity(), Constants.USER_POSITION_ARRAY,
                StringUtils.isEmpty(positionStr) ? null : positionStr, new ChooseOneInterface() {

                    @Override
                    public void sure(String newSelected, int newSelectedId) {
                        TeamCreateMembersInfo membersInfo = teamCreateMembersInfos.get(position);
                        membersInfo.setPosition(newSelected);
                        teamCreateMembersInfos.set(position, membersInfo);
                        adapter.setData(teamCreateMembersInfos);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Both buttons ignore a click when Util.isFastDoubleClick returns true, which keeps a fast
        // double tap from adding two rows or sending twice.
        if(!Util.isFastDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.team_add_member:
                    addMember();
                    break;
                case R.id.team_accept:
                    accept();
                    break;
            }

        }
    }
}
