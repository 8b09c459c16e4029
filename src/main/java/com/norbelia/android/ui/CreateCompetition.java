/*
 * Collects the fields for one basketball game and creates, edits or deletes it through named
 * requests, both for standalone games and for games inside a league. onCreate picks the mode: a
 * leagueId extra means a league game, and a competitionDetail extra means editing that game and
 * fills the form from it. Clicks open pickers or other screens. Each result is written into the
 * matching id field and shown in its TextView. Every request goes out through getData with
 * myHandler. DataHandler then routes the reply by request name to one processing method, which
 * parses it with Gson and either updates the form or finishes the screen.
 */
package com.norbelia.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.Constants;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CourtInfo;
import com.norbelia.android.domain.GroupInfo;
import com.norbelia.android.domain.PointMappingsInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.BabyDialogBuilder;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

/**
 * 创建/编辑比赛界面
 */
public class CreateCompetition extends BaseActivity implements View.OnClickListener {

	private static final String TAG = CreateCompetition.class.getSimpleName();
	private static final int TEAM_SELECT = 11;//球队选择请求码
	/**
	 * Request code for the court picker. onActivityResult tells it apart from TEAM_SELECT.
	 */
	private static final int COURT_SELECT = 12;

	/**
	 * Holds the last parsed reply to a create, update or delete request. Only its code and memo
	 * are read.
	 */
	private PostMessage<Integer> postMessageCreate;
	private com.norbelia.android.domain.CompetitionDetail competitionDetail;

	private String competitionName,competitionTime,competitionDescription,competitionCourt;
	/**
	 * Zero means a standalone game. Any positive value makes this a league game, which has no name
	 * but needs a group.
	 */
	private long leagueId = 0;
	/**
	 * Only competitionCourtId gets the -1 initializer; host and guest start at 0, which accept()
	 * treats as "not chosen" and which the cancel and failed-check paths restore.
	 */
	private long competitionGuest,competitionHost,competitionCourtId = -1;
	/**
	 * -1 means no mode was picked, so loadData leaves out versusMode. Edit mode never sets this
	 * from the loaded game, so the stored mode is resent only if the user picks again.
	 */
	private int competitionMode = -1;
	/**
	 * Mirrors the full-court toggle and is sent as isFullCourt. The toggle listener keeps it in
	 * sync, including the setChecked call made in edit mode.
	 */
	private boolean competitionFull = true;
	private Button competition_accept;
	private EditText competition_name,competition_description;
	private TextView competition_name_tip,competition_court,competition_host,competition_guest,competition_time,competition_mode,competition_period_tip,competition_period ;
	private TextView competition_point_map , competition_point_map_tip;//增加计分规则
	private ToggleButton competition_full;
	private RelativeLayout tips_layout;

	/**
	 * Tells the shared team callbacks (activity result, code dialog, code check) whether host or
	 * guest is being filled. onClick sets it before each selectTeam call.
	 */
	private boolean isSelectHost = true;

	/**
	 * Id of the chosen league group. It stays 0 until a group is picked, and league team selection
	 * is blocked while it is 0.
	 */
	private long groupId = 0;
	/**
	 * Short name of the chosen scoring rule. It stays null until picked or loaded from the edited
	 * game, and accept() refuses to submit while it is empty.
	 */
	private String pointMap = null;

	/**
	 * One handler serves every request from this screen. The request is told apart by getMethod(),
	 * not by the message.
	 */
	private final DataHandler myHandler = new DataHandler(this);


	//========================================================Activity生命周期相关  开始========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with BaseService under TAG, the same registry processingDataDelete
		// uses to look up and close the detail screen by name.
		BaseService.addActivity(this,TAG);
		leagueId = getIntent().getLongExtra("leagueId",0);

		setContentView(R.layout.fragment_create_competition);

		competition_period = (TextView) findViewById(R.id.competition_period);
		competition_name = (EditText) findViewById(R.id.competition_name);
		competition_description = (EditText) findViewById(R.id.competition_description);
		competition_name_tip = (TextView) findViewById(R.id.competition_name_tip);
		competition_court = (TextView) findViewById(R.id.competition_court);
		competition_time = (TextView) findViewById(R.id.competition_time);
		competition_mode = (TextView) findViewById(R.id.competition_mode);
		competition_host = (TextView) findViewById(R.id.competition_host);
		competition_guest = (TextView) findViewById(R.id.competition_guest);
		competition_period_tip = (TextView) findViewById(R.id.competition_period_tip);
		competition_full = (ToggleButton) findViewById(R.id.competition_full);
		competition_accept = (Button) findViewById(R.id.competition_accept);
		tips_layout = (RelativeLayout) findViewById(R.id.tips_layout);
		competition_point_map_tip = (TextView) findViewById(R.id.competition_point_map_tip);
		competition_point_map = (TextView) findViewById(R.id.competition_point_map);

		// Keeps the description counter below the field up to date.
		competition_description.addTextChangedListener(new TextWatcher());

		competition_court.setOnClickListener(this);
		competition_host.setOnClickListener(this);
		competition_guest.setOnClickListener(this);
		competition_time.setOnClickListener(this);
		competition_mode.setOnClickListener(this);
		competition_accept.setOnClickListener(this);
		competition_period.setOnClickListener(this);
		tips_layout.setOnClickListener(this);
		competition_point_map_tip.setOnClickListener(this);
		competition_point_map.setOnClickListener(this);

		competition_full.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger.d(TAG, "是否全场？" + isChecked);
				competitionFull = isChecked;
			}
		});

		// First pass decides name versus group fields from leagueId alone. The edit branch below
		// overrides this with the game's own isLeague flag.
		if (leagueId > 0) {// 联赛创建比赛无名字不需要填写
			competition_name_tip.setVisibility(View.GONE);
			competition_name.setVisibility(View.GONE);
			competition_period_tip.setVisibility(View.VISIBLE);
			competition_period.setVisibility(View.VISIBLE);
		} else {
			competition_name_tip.setVisibility(View.VISIBLE);
			competition_name.setVisibility(View.VISIBLE);
			competition_period_tip.setVisibility(View.GONE);
			competition_period.setVisibility(View.GONE);
		}

		// competitionDetail is assigned in initActionBar, so this branch only runs if that has
		// happened before this point.
		if (competitionDetail != null) {
			if (competitionDetail.getValue().isLeague()) {
				competition_name_tip.setVisibility(View.GONE);
				competition_name.setVisibility(View.GONE);
				competition_period_tip.setVisibility(View.VISIBLE);
				competition_period.setVisibility(View.VISIBLE);
			}else {
				competition_name_tip.setVisibility(View.VISIBLE);
				competition_name.setVisibility(View.VISIBLE);
				competition_period_tip.setVisibility(View.GONE);
				competition_period.setVisibility(View.GONE);
			}

			//初始化数据
			competitionTime = StringUtils.friendly_time_date_time(competitionDetail.getValue().getStartTime());
			// competitionTime is filled in the same format selectDate produces, so accept() sees a
			// time and selectDate can parse it back.
			competition_name.setText(competitionDetail.getValue().getName());
			competition_period.setText(competitionDetail.getValue().getGroupName());
			competition_description.setText(competitionDetail.getValue().getDescription());
			competition_court.setText(competitionDetail.getValue().getCourt());
			competitionCourtId = competitionDetail.getValue().getCourtId();
			competition_time.setText(competitionTime);
			// versusMode is 1-based, matching the 1-based id selectMode stores. For example, a
			// stored mode of 2 shows array entry 1.
			competition_mode.setText(Constants.COMPETITION_MODE_ARRAY[competitionDetail.getValue().getVersusMode()-1]);
			competition_host.setText(competitionDetail.getValue().getHostName());
			competition_guest.setText(competitionDetail.getValue().getGuestName());
			competitionHost = competitionDetail.getValue().getHostId();
			competitionGuest = competitionDetail.getValue().getGuestId();
			competition_full.setChecked(competitionDetail.getValue().isFullCourt());
			competition_point_map.setText(competitionDetail.getValue().getPointMappingDisplayName());
			// Loading the short name here lets an edited game pass the scoring-rule check without
			// choosing again.
			pointMap = competitionDetail.getValue().getPointMappingShortName();
		}
	}

	@Override
	protected void initActionBar(){
		super.initActionBar();
		// Reads the game to edit from the intent. A null value means create mode, which decides
		// the title here and the delete menu later.
		competitionDetail = (com.norbelia.android.domain.CompetitionDetail) getIntent().getSerializableExtra("competitionDetail");

		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setDisplayShowCustomEnabled(true);
		if (competitionDetail == null) {
			getBaseActionBar().setTitle("创建比赛");
		} else {
			getBaseActionBar().setTitle("编辑比赛");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {//设置菜单menu
		// The delete menu only exists in edit mode, so deleteCompetition is only reachable when
		// competitionDetail is set.
		if (competitionDetail != null) {
			getMenuInflater().inflate(R.menu.delete_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {//菜单选项的Click事件方法
		boolean flag = false;
		switch (item.getItemId()) {
			case android.R.id.home:{
				super.onBackPressed();
				flag = true;
				break;
			}
			case R.id.action_delete:{
				// Deletion starts only when the dialog's handler receives what == 1. Any other
				// message leaves the game alone.
				Util.showDialog(this, "提示", "确定删除这场比赛吗？", null, 2, null, null , new Handler(){
					@Override
					public void dispatchMessage(Message msg) {
						if (msg.what == 1) {
							deleteCompetition();
						}
					}
				});
				flag = true;
				break;
			}
			default:
				flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, and super is only called for OK results.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TEAM_SELECT:{
					// The picked team arrives as a serialized object under the "data" extra.
					TeamInfo.Team mTeam = (TeamInfo.Team)data.getSerializableExtra("data");

					// 主客队不能相同
					if (isSelectHost && mTeam.getId() == competitionGuest) {
						toast("比赛双方不能为同一球队");
						return ;
					}

					// Each side is checked against the other side's current id. For example,
					// picking team 42 as guest while host is 42 is rejected and nothing changes.
					if (!isSelectHost && mTeam.getId() == competitionHost) {
						toast("比赛双方不能为同一球队");
						return ;
					}

					// 判断应添加验证队伍 是客队 且 非联赛
					if (leagueId == 0 && !isSelectHost) {
						// Only an opposing team in a standalone game needs its code checked. The
						// guest id is still stored below right away, and it is cleared later if
						// the dialog is cancelled or the check fails.
						showCodeDialog(mTeam.getId());
					}

					if (isSelectHost) {
						competition_host.setText(mTeam.getName());
						competitionHost = mTeam.getId();
					} else {
						competition_guest.setText(mTeam.getName());
						competitionGuest = mTeam.getId();
					}

					break;
				}
				case COURT_SELECT:{
					CourtInfo.CourtItem mCourt = (CourtInfo.CourtItem)data.getSerializableExtra("data");
					// Only the court name is taken from the picked item. The id sent as courtId is
					// reset to -1 here.
					competitionCourtId = -1;
					competition_court.setText(mCourt.getName());
					break;
				}
				default:
					break;
			}
			super.onActivityResult(requestCode,resultCode,data);
		}
	}
	//========================================================Activity生命周期相关 结束========================================================


	//========================================================自定义事件方法  开始========================================================
	class TextWatcher implements android.text.TextWatcher {
		/**
		 * The counter view is looked up again on each change rather than cached.
		 */
		private TextView view;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
							  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			view = (TextView)findViewById(R.id.competition_description_number);
			int num = s.length();
			// Shows the current length against a 300 character display limit. For example, 12
			// characters shows "12/300".
			view.setText(num+"/300");
		}
	};

	public void showCodeDialog(final long teamId){
		View mView = View.inflate(this,R.layout.item_edit_competition_code,null);
		final EditText editText = (EditText)mView.findViewById(R.id.item_edit_competition_code);
		editText.setHint("请输入球队口令");

		// Limits the team code to 4 characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(4)};
		editText.setFilters(filters);
		BabyDialogBuilder bb = new BabyDialogBuilder(this);
		bb.setTitle("球队口令");
		bb.setView(mView);
		bb.setCanceledOnTouchOutside(false);
		bb.setPositiveButton(R.string.accept, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
								int which) {
				// The code goes to the verify request with the team id captured when the dialog
				// was opened.
				getSessionWhitCode(teamId,editText.getText().toString());
			}
		});
		bb.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
								int which) {
				dialog.dismiss();
				closeInputMethod();
				// Cancelling drops whichever side was being picked, so the unverified team cannot
				// be submitted.
				if (isSelectHost) {
					competition_host.setText("");
					competitionHost = 0;
				} else {
					competition_guest.setText("");
					competitionGuest = 0;
				}
			}
		});
		bb.show();
		// Clears the flag that keeps dialog windows from taking the soft keyboard, so the code
		// field can bring it up.
		bb.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//强制弹起输入框
	}

	private void getSessionWhitCode(long teamId, String code) {
		// An empty code reopens the dialog instead of sending a request.
		if (StringUtils.isEmpty(code)) {
			toast("请输入球队口令");
			showCodeDialog(teamId);
		} else {
			showLoadingDialog();
			// Builds a bare list of JSON members for verifyTeamCode. The code is escaped because
			// it is user text placed inside quotes.
			String params = "\"code\":\"" + escapeJson(code) + "\",\"teamId\":" + teamId;
			getData(myHandler, "verifyTeamCode", DataParamsUtil.params(this, params));

		}
	}

	private void accept() {

		// The name, description and court are read from the views at submit time. The other values
		// come from fields already filled by the pickers.
		competitionName = competition_name.getText().toString();
		competitionDescription = competition_description.getText().toString();
		competitionCourt = competition_court.getText().toString();

		// Checks run in a fixed order and stop at the first missing value. Every failure
		// re-enables the accept button that onClick disabled, and only the request path leaves it
		// off until a reply arrives.
		Logger.i(TAG , "leagueId : " + leagueId);
		//此处leagueId需要为0
		if (leagueId == 0 && StringUtils.isEmpty(competitionName)) {
			toast("请输入比赛名称");
			competition_accept.setEnabled(true);
		}  else if (competitionHost == 0) {
			toast("请选择主队");
			competition_accept.setEnabled(true);
		} else if (competitionGuest == 0) {
			toast("请选择客队");
			competition_accept.setEnabled(true);
		} else if (StringUtils.isEmpty(competitionTime)) {
			toast("请选择比赛时间");
			competition_accept.setEnabled(true);
		} else if (StringUtils.isEmpty(competitionCourt)) {
			toast("请选择比赛地点");
			competition_accept.setEnabled(true);
		} else if (StringUtils.isEmpty(pointMap)) {
			toast("请选择计分规则");
			competition_accept.setEnabled(true);
		}else {
			showLoadingDialog();
			loadData();
		}

	}

	// 转义JSON字符串中的特殊字符
	private static String escapeJson(String value) {
		// Null passes through, and string concatenation then writes it as the text null.
		if (value == null) {
			return null;
		}
		// Backslashes are replaced first so the backslashes added for quotes and control
		// characters are not doubled. For example, a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	private void loadData(){

		// Each optional fragment ends with its own comma so the fixed tail built below can follow
		// it directly.
		String group = "";
		if(groupId  > 0){
			group = "\"groupId\":" + groupId + ",";
		}

		// Picks the identifying members. Editing sends gameId plus isLeague, and a standalone game
		// also sends the name. Creating sends leagueId for a league game or the name otherwise.
		// For example, creating in league 7 with group 5 gives "groupId":5,"leagueId":7,
		String constraints = null;
		if (competitionDetail!=null) {
			if (competitionDetail.getValue().isLeague()) {// 联赛比赛编辑
				constraints = group + "\"gameId\":" + competitionDetail.getValue().getId() + ",\"isLeague\":true," ;
			}else {// 单场比赛编辑
				constraints = "\"gameId\":" + competitionDetail.getValue().getId() + ",\"name\":\"" + escapeJson(competitionName) +"\",\"isLeague\":false,";
			}
		}else {
			if (leagueId > 0) {
				constraints = group + "\"leagueId\":" + leagueId + ",";
			}else {
				constraints = "\"name\":\"" + escapeJson(competitionName) +"\",";
			}
		}

		// versusMode is sent only when a mode was picked in this session.
		String paramsMode = "";
		if (competitionMode > 0) {
			paramsMode = "\"versusMode\":" + competitionMode + ",";
		}


		// Appends the shared members. The start time is converted with ":00" appended to
		// competitionTime, and the user text fields go through escapeJson.
		String constraintsSecond = constraints + paramsMode
				+ "\"courtId\":" + competitionCourtId +",\"isFullCourt\":" + competitionFull +",\"court\":\""+escapeJson(competitionCourt)+"\",\"startTime\":"
				+ StringUtils.dateToTimestamp(competitionTime + ":00") + ",\"description\":\""
				+ escapeJson(competitionDescription) + "\",\"guestId\":" + competitionGuest + ",\"hostId\":" + competitionHost +",\"pointMappingShortName\":\""+ pointMap +"\"";
		// The request name sets both the server action and how DataHandler routes the reply: the
		// two create requests share processingData, and the update goes to processingDataUpdate.
		if (competitionDetail == null) {
			if (leagueId > 0) {
				getData(myHandler, "createLeagueGame", DataParamsUtil.params(this, constraintsSecond));
			}else {
				getData(myHandler, "createSingleGame", DataParamsUtil.params(this, constraintsSecond));
			}
		}else {
			getData(myHandler, "updateGameInfo", DataParamsUtil.params(this, constraintsSecond));
		}
	}

	// 获取比赛分组
	public void loadDataGroups(){
		showLoadingDialog();
		// Fetches at most 100 groups of the current league starting at the first one. The reply is
		// shown by displayGroupSelector.
		String constraints = "\"leagueId\":" + leagueId + ",\"firstResult\":0,\"maxResults\":100";
		getData(myHandler, "listGroups", DataParamsUtil.params(this,constraints));
	}

	// 获取计分规则
	public void loadDataPointMappings(){
		showLoadingDialog();
		String constraints = "\"firstResult\":0,\"maxResults\":100";
		getData(myHandler, "listPointMappings", DataParamsUtil.params(this,constraints));
	}

	// 删除比赛
 	public void deleteCompetition() {
		// League games also send leagueId, taken from the intent, and isLeague. gameId is always
		// appended from the edited game.
		String constraints = "";
		if (competitionDetail != null) {
			if (competitionDetail.getValue().isLeague()) {// 联赛比赛删除
				constraints = "\"leagueId\":" + leagueId + ",\"isLeague\":true,";
			} else {// 单场比赛删除
				constraints = "\"isLeague\":false,";
			}
		}

		String constraintsSecond = constraints + "\"gameId\":" + competitionDetail.getValue().getId();
		getData(myHandler, "removeGame", DataParamsUtil.params(this, constraintsSecond));
	}

	//创建比赛请求回来做的具体操作
	private void processingData(String str) {
		// Re-enables submit first so a failed or empty reply leaves the form usable.
		competition_accept.setEnabled(true);
		Logger.d("CREATE_GAME",str);
		// A null reply does nothing beyond re-enabling the button.
		if (str!=null) {

			Gson gson = new Gson();
			Type mType = new TypeToken<PostMessage>(){}.getType();
			postMessageCreate = gson.fromJson(str,mType);
			if (postMessageCreate.getCode() == 0) {
				ToastUtils.showToast("比赛创建成功！");
				// After creating a standalone game, the user's game list opens in MyData. A league
				// game instead reports RESULT_OK back to the screen that started this one.
				if (leagueId == 0) {
					Intent intent = new Intent(this, MyData.class);
					intent.putExtra("dataType", MyData.DATA_COMPETITION);
					intent.putExtra("userInfo", mApplication.getUserInfo());
					intent.putExtra("canEdited", true);
					startActivity(intent);
				}else {
					final Intent data = new Intent();
					setResult(RESULT_OK, data);// 返回结果给前页面
				}

				finish();
			} else {
				ToastUtils.showToast(postMessageCreate.getMemo());
				competition_accept.setEnabled(true);
			}
		}

	}

	//编辑比赛请求回来做的具体操作
	private void processingDataUpdate(String str) {
		Logger.d("UPDATE_GAME",str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>(){}.getType();
		// The update reply is parsed with the raw PostMessage type. Only the code and memo are
		// used.
		postMessageCreate = gson.fromJson(str,mType);
		if (postMessageCreate.getCode() == 0) {
			ToastUtils.showToast("比赛修改成功！");
			final Intent data = new Intent();
			setResult(RESULT_OK, data);// 返回结果给前页面
			finish();
		} else {
			ToastUtils.showToast(postMessageCreate.getMemo());
			competition_accept.setEnabled(true);
		}

	}

	//删除比赛请求回来做的具体操作
	private void processingDataDelete(String str) {
		Logger.d("DELETE_GAME",str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>(){}.getType();
		postMessageCreate = gson.fromJson(str,mType);
		if (postMessageCreate.getCode() == 0) {
			ToastUtils.showToast("比赛删除成功！");
			// Also closes the game detail screen if it is still registered, since that game no
			// longer exists.
			if (BaseService.getActivityByName(CompetitionDetail.class.getSimpleName())!=null) {
				BaseService.getActivityByName(CompetitionDetail.class.getSimpleName()).finish();
			}
			Intent data = new Intent();
			setResult(RESULT_OK, data);// 返回结果给前页面
			finish();
		} else {
			ToastUtils.showToast(postMessageCreate.getMemo());
		}
	}

	//球队口令验证请求回来做的具体操作
	private void processingDataTeamCheck(String str) {
		Logger.d("VERIFY",str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>(){}.getType();
		// The raw PostMessage type is assigned to PostMessage<Boolean>, and getValue() is read as
		// the verification result.
		PostMessage<Boolean> check = gson.fromJson(str,mType);
		if (check.getCode() == 0) {
			// A false value means the code was wrong, so the side being picked is cleared again,
			// the same as on cancel.
			if (!check.getValue()) {
				toast("球队口令不正确");
				if (isSelectHost) {
					competition_host.setText("");
					competitionHost = 0;
				} else {
					competition_guest.setText("");
					competitionGuest = 0;
				}
			}
		} else {
			// A failed request also clears the side, so the team is never kept without a
			// successful check.
			toast(check.getMemo());
			if (isSelectHost) {
				competition_host.setText("");
				competitionHost = 0;
			} else {
				competition_guest.setText("");
				competitionGuest = 0;
			}
		}
	}

	//指定联赛获取比赛分组
	private void processingDataListGroup(String str) {
		Logger.d("ListGroup",str);
		Gson gson = new Gson();
		Type mType = new TypeToken<GroupInfo>(){}.getType();
		// The group list comes back as GroupInfo. A code of 0 means success, and any other code
		// shows the server memo.
		GroupInfo groupInfo = gson.fromJson(str,mType);
		if (groupInfo.getCode() == 0) {
			displayGroupSelector(groupInfo);
		} else {
			toast(groupInfo.getMemo());
		}
	}

	//获取计分规则结果后的数据处理逻辑
	private void processingDataListPointMappings(String str) {
		Logger.d("ListPointMappings",str);
		Gson gson = new Gson();
		Type mType = new TypeToken<PointMappingsInfo>(){}.getType();
		PointMappingsInfo pointMappingsInfo = gson.fromJson(str,mType);
		if (pointMappingsInfo.getCode() == 0) {
			// Before showing the picker, the raw successful reply is passed to Util.setBallData
			// under the key "data_point_mappings".
			Util.setBallData(this,"data_point_mappings",str);
			displayPointMappingsSelector(pointMappingsInfo);
		} else {
			toast(pointMappingsInfo.getMemo());
		}
	}



	//获取篮球队结果后的数据处理逻辑
	private void processingDataTeam(String str) {
		Logger.d(TAG,"team:" + str);
		Gson gson = new Gson();
		final TeamInfo mTeamInfo = gson.fromJson(str,TeamInfo.class);
		if (mTeamInfo != null) {
			// A positive code is an error. Code 0 or below is read as success and the team list is
			// used.
			if (mTeamInfo.getCode() > 0) {
				toast(mTeamInfo.getMemo());
			}else {
				//校验成功
				int teamCount = mTeamInfo.getValue().size();
				if (teamCount==0) {
					toast("你还没有自己的球队");
				}else{
					//获取所有-->一级菜单名
					String[] teamNameArray = new String[teamCount];
					// The picker gets names in list order, so a picked position maps straight back
					// to the same team.
					for (int i = 0; i < teamCount; i++) {
						teamNameArray[i] = mTeamInfo.getValue().get(i).getName();
					}

					//封装数据,创建Dialog
					ChooseOneUtil cityUtil = new ChooseOneUtil();
					String teamTypeStr = competition_mode.getText().toString();//数据采集
					cityUtil.createDialog(this, teamNameArray, teamTypeStr, new ChooseOneInterface() {
						@Override
						public void sure(String newSelected, int newSelectedId) {
							competition_host.setText(newSelected);//显示更新
							// newSelectedId is 1-based. For example, picking the first team gives
							// id 1 and reads list item 0. This list is only requested for the host
							// side, so it always fills the host.
							competitionHost = mTeamInfo.getValue().get(newSelectedId-1).getId();
							Logger.d(TAG, "competitionHost : " + competitionHost);
						}
					});
				}
			}
		}
	}

	//显示联赛分组选择框
	private void displayGroupSelector(final GroupInfo groupInfo) {
		// An empty group list shows a toast and opens no picker.
		int teamCount = groupInfo.getValue().size();
		if (teamCount==0) {
			toast("暂无联赛分组");
		}else{
			//获取所有-->一级菜单名
			String[] teamNameArray = new String[teamCount];
			for (int i = 0; i < teamCount; i++) {
				teamNameArray[i] = groupInfo.getValue().get(i).getName();
			}

			//封装数据,创建Dialog
			ChooseOneUtil cityUtil = new ChooseOneUtil();
			String teamTypeStr = competition_mode.getText().toString();//数据采集
			cityUtil.createDialog(this, teamNameArray, teamTypeStr, new ChooseOneInterface() {
				@Override
				public void sure(String newSelected, int newSelectedId) {
					competition_period.setText(newSelected);//显示更新
					// Same 1-based mapping as the team picker: the picked position minus one
					// indexes the group list.
					groupId = groupInfo.getValue().get(newSelectedId-1).getId();
					Logger.d(TAG, "groupId : " + groupId);
				}
			});
		}
	}

	//显示计分规则选择框
	private void displayPointMappingsSelector(final PointMappingsInfo pointMappingsInfo) {
		int pointCount = pointMappingsInfo.getValue().size();
		if (pointCount==0) {
			toast("暂无计分规则");
		}else{
			//获取所有-->一级菜单名
			String[] teamNameArray = new String[pointCount];
			for (int i = 0; i < pointCount; i++) {
				teamNameArray[i] = pointMappingsInfo.getValue().get(i).getDisplayName();
			}

			//封装数据,创建Dialog
			ChooseOneUtil cityUtil = new ChooseOneUtil();
			String teamTypeStr = competition_point_map.getText().toString();//数据采集
			cityUtil.createDialog(this, teamNameArray, teamTypeStr, new ChooseOneInterface() {
				@Override
				public void sure(String newSelected, int newSelectedId) {
					competition_point_map.setText(newSelected);//显示更新
					// Stores the rule's short name for the request, while the view shows its
					// display name.
					pointMap = pointMappingsInfo.getValue().get(newSelectedId-1).getShortName();
					Logger.d(TAG, "pointMap : " + pointMap);
				}
			});
		}
	}



	//========================================================自定义事件方法  结束========================================================


	//========================================================单击事件  开始========================================================
	private void selectCourt() {
		Intent intent = new Intent(this,SearchAll.class);
		// Opens the search screen for courts (type 1) in select mode. The pick comes back as
		// COURT_SELECT.
		intent.putExtra("type",1);
		intent.putExtra("isSelect",true);
		startActivityForResult(intent, COURT_SELECT);
	}

	private void selectMode() {
		ChooseOneUtil cityUtil = new ChooseOneUtil();
		String teamTypeStr = competition_mode.getText().toString();//数据采集
		cityUtil.createDialog(this, Constants.COMPETITION_MODE_ARRAY, teamTypeStr, new ChooseOneInterface() {
			@Override
			public void sure(String newSelected, int newSelectedId) {
				competition_mode.setText(newSelected);//显示更新
				// Stores the 1-based position, which is the versusMode value sent and matches the
				// -1 indexing used in onCreate.
				competitionMode = newSelectedId;
				Logger.d(TAG, "competitionMode : " + competitionMode);
			}
		});
	}

	public void selectDate(){
		TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
		Calendar calendarNow = Calendar.getInstance();
		// Years are limited to the current year through the next 50.
		pvTime.setRange(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.YEAR)+50);
		// Starts the picker on the chosen time if there is one, otherwise on now.
		pvTime.setTime(StringUtils.isEmpty(competitionTime)?new Date():StringUtils.getDateDateTime(competitionTime));
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				Calendar calendarDate = Calendar.getInstance();
				calendarDate.setTime(date);
				Date time = calendarDate.getTime();
				competitionTime = StringUtils.friendly_time_date_time(time);
				competition_time.setText(competitionTime);
			}
		});
		pvTime.show();
	}

	private void selectTeam() {

		// League games pick from the teams in the chosen group for both sides. Standalone games
		// differ by side, as below.
		if (leagueId > 0) {
			Intent intent = new Intent(this, SelectTeamInLeague.class);
			intent.putExtra("leagueId", leagueId);
			intent.putExtra("groupId", groupId);
			intent.putExtra("isSelect", true);
			startActivityForResult(intent, TEAM_SELECT);
		} else {
			// 主队从自己的球队中选择，客队通过搜索选择
			if (isSelectHost) {
				// Host candidates come from the user's own teams, up to 2000, and appear in a
				// picker built by processingDataTeam.
				showLoadingDialog();
				String params = "\"firstResult\":0,\"maxResults\":2000";
				getData(myHandler, "listBallerTeams", DataParamsUtil.params(this, params));
			} else {
				Intent intent = new Intent(this,SearchAll.class);
				intent.putExtra("type",4);
				intent.putExtra("isSelect", true);
				startActivityForResult(intent, TEAM_SELECT);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as too fast are ignored, so one tap cannot
		// start two requests or pickers.
		if(!Util.isFastDoubleClick()){
			switch (v.getId()) {
				case R.id.competition_time:{//选择比赛开始时间

					selectDate();
					break;
				}
				case R.id.competition_mode:{
					selectMode();
					break;
				}
				case R.id.competition_point_map_tip:{
					tips_layout.setVisibility(View.VISIBLE);
					// Submitting is blocked while the scoring-rule tips layer is visible. Tapping
					// the layer hides it and re-enables the button.
					competition_accept.setEnabled(false);
					break;
				}
				case R.id.competition_point_map:{
					loadDataPointMappings();
					break;
				}
				case R.id.competition_accept:{
					// Disabled before validation so repeated taps cannot send a second request.
					// accept() and the reply handlers turn it back on.
					competition_accept.setEnabled(false);
					accept();
					break;
				}
				case R.id.tips_layout:{
					tips_layout.setVisibility(View.GONE);
					competition_accept.setEnabled(true);
					break;
				}
				case R.id.competition_period:{
					loadDataGroups();
					break;
				}
				case R.id.competition_host:{

					// In a league game both sides need a group first, because SelectTeamInLeague
					// is given groupId.
					if (leagueId > 0) {//是联赛创建比赛
						if (groupId == 0) {
							toast("请先选择联赛分组");
							break;
						}
					}

					isSelectHost = true;
					selectTeam();
					break;
				}
				case R.id.competition_guest:{
					if (leagueId > 0) {//是联赛创建比赛
						if (groupId == 0) {
							toast("请先选择分组");
							break;
						}
					}
					isSelectHost = false;
					selectTeam();
					break;
				}
				case R.id.competition_court:{
					selectCourt();
					break;
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event){
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK://返回
				// Back closes the screen directly, and the key is still passed to super
				// afterwards.
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	//========================================================单击事件  结束========================================================


	//========================================================Handler类  开始========================================================
	//静态Handler，弱引用Activity，避免内存泄漏
	private static class DataHandler extends Handler{
		/**
		 * Only a weak reference is kept, so a reply that arrives after the screen is gone is
		 * dropped.
		 */
		private final WeakReference<CreateCompetition> mActivity;//弱引用

		public DataHandler(CreateCompetition activity) {
			mActivity = new WeakReference<CreateCompetition>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CreateCompetition activity = mActivity.get();
			if (activity != null) {
				// The loading dialog is dismissed for every message, including ones that match no
				// branch below.
				activity.dismissLoadingDialog();
				switch (msg.what) {
					case 1: {
						// Only what == 1 is routed. The target is chosen by the name of the last
						// request sent, so replies to earlier requests are read with that latest
						// name.
						String dataType = activity.getMethod();
						if (dataType.equals("createSingleGame")) {
							activity.processingData(activity.getResultStr());//单场比赛创建的 请求
						}
						if (dataType.equals("createLeagueGame")) {
							activity.processingData(activity.getResultStr());//联赛比赛创建的 请求
						}
						if (dataType.equals("updateGameInfo")) {
							activity.processingDataUpdate(activity.getResultStr());//编辑比赛
						}
						if (dataType.equals("removeGame")) {
							activity.processingDataDelete(activity.getResultStr());//删除比赛
						}
						if (dataType.equals("listBallerTeams")) {
							activity.processingDataTeam(activity.getResultStr());//球队信息 请求
						}
						if (dataType.equals("verifyTeamCode")) {
							activity.processingDataTeamCheck(activity.getResultStr());//球队口令 验证 请求
						}
						if (dataType.equals("listGroups")) {
							activity.processingDataListGroup(activity.getResultStr());//比赛分组 请求
						}
						if (dataType.equals("listPointMappings")) {
							activity.processingDataListPointMappings(activity.getResultStr());//计分规则 请求
						}
						break;
					}
				}
			}
		}
	}
	//========================================================Handler类  结束========================================================
}
