/*
 * Lets the user create a league group or edit an existing one: a group name, a start date and a
 * list of team slots. A group passed in through the intent switches the screen into edit mode;
 * without one, a blank group with two empty slots is built. Slot clicks open a team picker for a
 * result, and the date field opens a date picker that clamps choices to today or later. Create,
 * update, delete and team-removal-check requests all go through getData with myHandler. The
 * handler routes each reply by the method name of the last request. The shared editPosition ties a
 * slot click or delete click to its later result.
 */
package com.norbelia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.adapter.CreateGroupAdapter;
import com.norbelia.android.adapter.OnClickInterface;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.GroupPageInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CreateGroup extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TeamCreateMembersActivity.class
            .getSimpleName();
    private EditText group_name;
    private TextView group_time;
    private View headerView;
    private Button team_accept;
    private Button team_add_member;
    private ListView listView;
    /**
     * Read from the intent in initActionBar, defaulting to 0 when absent; sent as leagueId on save
     * and passed to the team picker.
     */
    private long leagueId;
    /**
     * Holds the most recent parsed reply from the create, update and delete handlers.
     */
    private PostMessage<Integer> postMessageCreate;
    private String groupName;
    /**
     * Index of the team slot whose picker result or removal check is pending. Both the slot-click
     * and delete-click paths overwrite it, so the later callback acts on whichever slot was
     * clicked last.
     */
    private int editPosition = 0;// 正在编辑的隊伍位置
    private static final int TEAM_SELECT = 11;
    /**
     * Working group being edited. In edit mode it is the same object as groupPageItemIntent, so
     * slot changes mutate the item read from the intent.
     */
    private GroupPageInfo.GroupPageItem groupPageItem;// 分组对象
    /**
     * Non-null only in edit mode; every edit-versus-create decision in this class tests this
     * field.
     */
    private GroupPageInfo.GroupPageItem groupPageItemIntent;// 分组对象
    /**
     * Start date text as produced by StringUtils.friendly_time_date; null until a group is loaded
     * or a date is picked, and save is refused while it is empty.
     */
    private String groupStartTime = null;
    private CreateGroupAdapter groupAdapter;
    /**
     * Today's year, month and day, captured each time the date picker opens, used as the lower
     * bound when clamping the picked date.
     */
    private int minYear;
    private int minMonth;
    private int minDay;
    /**
     * Receives every network reply; it holds the activity only weakly.
     */
    private final DataHandler myHandler = new DataHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseService.addActivity(this, TAG);
        setContentView(R.layout.ui_create_group);
        listView = (ListView) findViewById(R.id.list_item);
        team_add_member = (Button) findViewById(R.id.team_add_member);
        team_accept = (Button) findViewById(R.id.team_accept);
        team_add_member.setOnClickListener(this);
        team_accept.setOnClickListener(this);
        if (this.groupPageItemIntent != null) {// 编辑提交按钮文字
            team_accept.setText("确认保存");
        }
        initHeadView();// 初始化头部
        toAdapter();// 设置列表
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Both fields are assigned the same deserialized object here, so the working copy and the
        // edit-mode marker start out identical.
        leagueId = getIntent().getLongExtra("leagueId", 0);
        groupPageItem = groupPageItemIntent = (GroupPageInfo.GroupPageItem) getIntent()
                .getSerializableExtra("groupPageItem");
        getBaseActionBar().setDisplayShowTitleEnabled(true);
        getBaseActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        getBaseActionBar().setTitle("创建分组");
        if (this.groupPageItemIntent != null) {
            getBaseActionBar().setTitle("编辑分组");
        }
    }

    // 初始化头部
    private void initHeadView() {
        headerView = View.inflate(this, R.layout.item_create_group_header,
                null);
        group_name = (EditText) headerView.findViewById(R.id.group_name);
        group_time = (TextView) headerView.findViewById(R.id.group_time);
        group_time.setOnClickListener(this);
        // Prefills the name and date only when editing; for a new group both stay blank.
        if (groupPageItem != null) {
            groupStartTime = StringUtils.friendly_time_date(groupPageItem
                    .getStartTime());
            group_name.setText(groupPageItem.getName());
            group_time.setText(groupStartTime);
        }
        // The header is added before setAdapter, so list positions include it while adapter
        // positions do not.
        listView.addHeaderView(headerView);
    }

    // 设置列表
    private void toAdapter() {
        // A new group starts with two placeholder slots whose id 0 means no team chosen yet;
        // accept later refuses to save while any slot still has id 0.
        if (groupPageItem == null) {// 新建分组
            GroupPageInfo groupPageInfo = new GroupPageInfo();
            groupPageItem = groupPageInfo.new GroupPageItem();
            groupPageItem.setName("");
            groupPageItem.setId(0);
            ArrayList<GroupPageInfo.GroupTeam> teams = new ArrayList<GroupPageInfo.GroupTeam>();
            for (int i = 0; i < 2; i++) {
                GroupPageInfo.GroupTeam groupTeam = groupPageInfo.new GroupTeam();
                groupTeam.setId(0);
                groupTeam.setName(null);
                teams.add(groupTeam);
            }
            groupPageItem.setTeams(teams);
        }
        groupAdapter = new CreateGroupAdapter(this, groupPageItem.getTeams(),
                mApplication);

        groupAdapter.setOnDelClickInterface(new OnClickInterface() {

            @Override
            public void onClick(View v, int position) {
                Logger.i(TAG, "setOnDelClickInterface : " + position);
                Logger.i(TAG,
                        "team ："
                                + groupPageItem.getTeams().get(position)
                                .toString());
                // Slots in a new group, or empty slots while editing, are dropped locally at once.
                // A chosen team in an existing group needs the server's
                // checkEnableRemoveTeamFromGroup answer first, and the removal then happens in
                // processingDataCheckRemoveTeam at editPosition.
                if (groupPageItemIntent == null
                        || groupPageItem.getTeams().get(position).getId() == 0) {// 新建或未选队伍，本地删除
                    groupPageItem.getTeams().remove(position);
                    groupAdapter.setData(groupPageItem.getTeams());
                } else {// 编辑
                    editPosition = position;
                    if (groupPageItemIntent != null) {// 编辑才请求网络
                        showLoadingDialog();
                        // Builds a JSON fragment without braces, e.g. groupId 3 and team 8 give
                        // "groupId":3,"teamId":8, which DataParamsUtil.params wraps for the
                        // request.
                        String params = "\"groupId\":"
                                + groupPageItemIntent.getId()
                                + ",\"teamId\":"
                                + groupPageItem.getTeams().get(position)
                                .getId();
                        getData(myHandler,
                                "checkEnableRemoveTeamFromGroup",
                                DataParamsUtil.params(CreateGroup.this, params));
                    }
                }

            }
        });

        groupAdapter.setOnTeamClickInterface(new OnClickInterface() {

            @Override
            public void onClick(View v, int position) {
                Logger.i(TAG, "setOnTeamClickInterface : " + position);
                // Remembers the clicked slot so onActivityResult knows which slot to fill with the
                // picked team.
                editPosition = position;
                Intent intent = new Intent(CreateGroup.this,
                        SelectTeamInLeague.class);
                intent.putExtra("leagueId", leagueId);
                intent.putExtra("isSelect", true);
                startActivityForResult(intent, TEAM_SELECT);
            }
        });

        listView.setAdapter(groupAdapter);
    }

    /**
     * Appends a slot with id 0 to the same teams list the adapter shows, then refreshes the
     * adapter.
     */
    private void addEmptyTeam() {
        // 添加空白隊伍
        GroupPageInfo groupPageInfo = new GroupPageInfo();
        GroupPageInfo.GroupTeam groupTeam = groupPageInfo.new GroupTeam();
        groupTeam.setId(0);
        groupTeam.setName(null);
        ArrayList<GroupPageInfo.GroupTeam> teams = groupPageItem.getTeams();
        teams.add(groupTeam);
        groupAdapter.setData(groupPageItem.getTeams());
    }

    public void selectDate() {
        Calendar calendar = Calendar.getInstance();
        this.minYear = calendar.get(Calendar.YEAR);
        this.minMonth = calendar.get(Calendar.MONTH);
        this.minDay = calendar.get(Calendar.DAY_OF_MONTH);
        TimePickerView pvTime = new TimePickerView(this,
                TimePickerView.Type.YEAR_MONTH_DAY);
        // 控制时间范围
        pvTime.setRange(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.YEAR) + 50);
        // Opens on the stored start date when one exists, otherwise on today.
        pvTime.setTime(StringUtils.isEmpty(groupStartTime) ? new Date()
                : StringUtils.getDateDate(groupStartTime));

        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        // 时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Clamps a picked date that falls before today. With today at month index 5, day
                // 15, a pick at month 3, day 20 of the same year becomes month 5, day 20. That
                // date then passes the day check unchanged because it is not before day 15. A pick
                // at month 5, day 10 becomes day 15.
                if (c.get(Calendar.YEAR) == minYear
                        && c.get(Calendar.MONTH) < minMonth) {
                    // 如果同年且比最小月份小，那么就用最小月份的值
                    c.set(Calendar.MONTH, minMonth);
                }
                // 同年同月，日期比较
                if (c.get(Calendar.YEAR) == minYear
                        && c.get(Calendar.MONTH) == minMonth
                        && c.get(Calendar.DAY_OF_MONTH) < minDay) {
                    // 如果相同，那么日子就用最小日子的值
                    c.set(Calendar.DAY_OF_MONTH, minDay);
                }
                Date date2 = c.getTime();
                groupStartTime = StringUtils.friendly_time_date(date2);
                group_time.setText(groupStartTime);
            }
        });
        pvTime.show();
    }

    public void deleteCompetition() {
        // Only reachable from the delete menu, which onCreateOptionsMenu inflates only in edit
        // mode, so groupPageItemIntent is set here.
        String params = "\"groupId\":" + groupPageItemIntent.getId();
        getData(myHandler, "removeGroup",
                DataParamsUtil.params(CreateGroup.this, params));
    }

    private void accept() {
        // Each failed check shows a toast and returns without sending anything. Only the name and
        // date failures re-enable the accept button.
        groupName = group_name.getText().toString();
        if (StringUtils.isEmpty(groupName)) {
            toast("请输入分组名称");
            team_accept.setEnabled(true);
            return;
        }
        if (StringUtils.isEmpty(groupStartTime)) {
            toast("请选择起始日期");
            team_accept.setEnabled(true);
            return;
        }
        // Any slot still holding id 0 means a team was not chosen; one such slot is enough to
        // block the save.
        boolean haveEmpty = false;
        int len = groupPageItem.getTeams().size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (groupPageItem.getTeams().get(i).getId() == 0) {
                    haveEmpty = true;
                }
            }
        }
        if (haveEmpty) {
            toast("请选择球队");
            return;
        }
        // The loading dialog stays up until DataHandler dismisses it on the reply.
        showLoadingDialog();
        loadData();
    }

    private void loadData() {
        String groupIdStr = "";
        // Only updates carry groupId; the trailing comma keeps the concatenated fragment valid.
        if (groupPageItemIntent != null) {
            groupIdStr = "\"groupId\":" + groupPageItemIntent.getId() + ",";
        }
        String teamNumStr = "";
        int len = groupPageItem.getTeams().size();
        if (len > 0) {
            teamNumStr += "\"teams\":[";
            for (int i = 0; i < len; i++) {
                // accept has already rejected id 0, so every slot is written. A comma follows each
                // id except the last, e.g. ids 5 and 8 give "teams":[5,8],. An empty team list
                // omits the teams key entirely.
                if (groupPageItem.getTeams().get(i).getId() != 0) {
                    if (i < len - 1) {
                        teamNumStr += groupPageItem.getTeams().get(i).getId()
                                + ",";
                    } else {
                        teamNumStr += groupPageItem.getTeams().get(i).getId();
                    }
                }
            }
            teamNumStr += "],";
        }
        String leagueIdStr = "\"leagueId\":" + leagueId + ",";
        // 分组名称作为 JSON 字符串转义后拼接
        String params = groupIdStr
                + teamNumStr
                + leagueIdStr
                + "\"name\":"
                + new Gson().toJson(groupName)
                + ",\"startTime\":"
                + StringUtils
                .dateToTimestamp(groupStartTime + " 00:00:00");
        // The same parameter string goes to createGroup or updateGroupInfo depending on edit mode,
        // and the handler picks the matching result method by that name.
        if (groupPageItemIntent == null) {// 创建分组
            getData(myHandler, "createGroup",
                    DataParamsUtil.params(CreateGroup.this, params));
        } else {
            getData(myHandler, "updateGroupInfo",
                    DataParamsUtil.params(CreateGroup.this, params));
        }
    }

    private void processingData(String str) {
        team_accept.setEnabled(true);
        Logger.d("CREATE_GROUP", str);
        // A code of 0 means success. The activity then returns RESULT_OK with an empty intent, so
        // the caller can refresh; otherwise the server's memo text is shown.
        if (str != null) {
            Gson gson = new Gson();
            Type mType = new TypeToken<PostMessage>() {
            }.getType();
            postMessageCreate = gson.fromJson(str, mType);
            if (postMessageCreate.getCode() == 0) {// 成功
                toast("分组创建成功！");
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            } else {
                toast(postMessageCreate.getMemo());
            }
        }
    }

    /**
     * Same reply handling as processingData, but with an edit message and without the null check.
     */
    private void processingDataEdit(String str) {
        Logger.d("edit", str);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessageCreate = gson.fromJson(str, mType);
        if (postMessageCreate.getCode() == 0) {// 成功
            toast("分组修改成功！");
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        } else {
            toast(postMessageCreate.getMemo());
        }
    }

    /**
     * Same pattern for group removal; success closes the screen with RESULT_OK.
     */
    private void processingDataDelete(String str) {
        Logger.d("DELETE_GROUP", str);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        postMessageCreate = gson.fromJson(str, mType);
        if (postMessageCreate.getCode() == 0) {// 成功
            ToastUtils.showToast("分组删除成功！");
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastUtils.showToast(postMessageCreate.getMemo());
        }
    }

    /**
     * Runs after the server answers whether the team at editPosition may leave the group. Only a
     * code of 0 removes the slot locally and refreshes the list.
     */
    private void processingDataCheckRemoveTeam(String str) {
        Logger.d("processingDataCheckRemoveTeam", str);
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        PostMessage postMessage = gson.fromJson(str, mType);
        if (postMessage.getCode() == 0) {// 成功
            groupPageItem.getTeams().remove(editPosition);
            groupAdapter.setData(groupPageItem.getTeams());
        } else {
            ToastUtils.showToast(postMessage.getMemo());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (this.groupPageItemIntent != null) {
            getMenuInflater().inflate(R.menu.delete_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_delete:
                // Asks for confirmation first; only a message whose what equals 1 from the
                // dialog's handler triggers the removal request.
                Util.showDialog(this, "提示", "确定删除联赛分组吗？", null,
                        2, null, null, new Handler() {

                            @Override
                            public void dispatchMessage(Message msg) {
                                if (msg.what == 1) {
                                    deleteCompetition();
                                }
                            }

                        });

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK is ignored, including the call to super.
        if (resultCode == RESULT_OK) {// 获取操作选项
            switch (requestCode) {
                case TEAM_SELECT:
                    TeamInfo.Team mTeam = (TeamInfo.Team) data
                            .getSerializableExtra("data");
                    // 判断是否已存在
                    int len = groupPageItem.getTeams().size();
                    boolean isRepeatTeam = false;
                    for (int i = 0; i < len; i++) {
                        if (mTeam.getId() == groupPageItem.getTeams().get(i)
                                .getId()) {// 已存在
                            isRepeatTeam = true;
                            break;
                        }
                    }
                    if (isRepeatTeam) {
                        toast("球队已存在");
                        return;
                    }
                    // Fills the slot recorded in editPosition with the picked team's id, name and
                    // logo. The remove and add at the same index keep it in place before the
                    // adapter is refreshed.
                    GroupPageInfo.GroupTeam groupTeam = groupPageItem.getTeams()
                            .get(editPosition);
                    groupTeam.setName(mTeam.getName());
                    groupTeam.setId(mTeam.getId());
                    groupTeam.setLogo(mTeam.getLogo());
                    ArrayList<GroupPageInfo.GroupTeam> teams = groupPageItem
                            .getTeams();
                    teams.remove(editPosition);
                    teams.add(editPosition, groupTeam);
                    groupPageItem.setTeams(teams);
                    groupAdapter.setData(groupPageItem.getTeams());
                    break;

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_add_member:
                addEmptyTeam();
                break;
            case R.id.team_accept:// 确定事件
                accept();
                break;
            case R.id.group_time:// 联赛开始时间选择
                selectDate();
                break;
            default:
                break;
        }
    }

    /**
     * Static handler holding a WeakReference, so a reply arriving after the activity is gone is
     * dropped instead of keeping the activity alive.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<CreateGroup> mActivity;

        public DataHandler(CreateGroup activity) {
            mActivity = new WeakReference<CreateGroup>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateGroup activity = mActivity.get();
            if (activity != null) {
                // Dismisses the loading dialog for every message before dispatching.
                activity.dismissLoadingDialog();
                switch (msg.what) {
                    // Only what == 1 is handled. The reply is routed by the method name of the
                    // last request, as returned by getMethod(), and its body comes from
                    // getResultStr().
                    case 1:
                        String dataType = activity.getMethod();
                        if (dataType.equals("createGroup")) {// 创建分组
                            activity.processingData(activity.getResultStr());
                        } else if (dataType.equals("updateGroupInfo")) {// 修改分组
                            activity.processingDataEdit(activity.getResultStr());
                        } else if (dataType.equals("removeGroup")) {// 删除分组
                            activity.processingDataDelete(activity.getResultStr());
                        } else if (dataType
                                .equals("checkEnableRemoveTeamFromGroup")) {// 删除队伍
                            activity.processingDataCheckRemoveTeam(activity
                                    .getResultStr());
                        }
                        break;
                }
            }
        }
    }

}
