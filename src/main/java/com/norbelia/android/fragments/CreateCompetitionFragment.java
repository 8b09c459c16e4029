/*
 * Drives a form screen that creates a single game, creates a game inside a league, or edits an
 * existing game. Two values given to newInstance choose the mode: a non-null competitionDetail
 * means edit; otherwise leagueId above zero means a league game and zero means a single game. The
 * same pair decides whether the name field or the period field is shown. Picks come from dialogs,
 * a time picker and child activities that return through onActivityResult, and they are kept in
 * the competition* fields. accept validates them, loadData sends one request through getData, and
 * DataHandler routes each reply by method name to the matching processing method.
 */
package com.norbelia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.BaseService;
import com.norbelia.android.Constants;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.CompetitionDetail;
import com.norbelia.android.domain.CourtInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.TeamInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.ActivityLoginFroget;
import com.norbelia.android.ui.SearchAll;
import com.norbelia.android.ui.SelectTeamInLeague;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.citychoose.ChooseOneInterface;
import com.norbelia.android.widget.citychoose.ChooseOneUtil;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

public class CreateCompetitionFragment extends BaseFragment implements
		View.OnClickListener {

	private View rootView;

	private EditText competition_name;
	private EditText competition_period;
	private EditText competition_description;
	private TextView competition_name_tip;
	private TextView competition_period_tip;
	private TextView competition_court;
	private TextView competition_time;
	private TextView competition_mode;
	private TextView competition_host;
	private TextView competition_guest;
	private ToggleButton competition_full;
	private Button competition_accept;

	private String competitionName;
	private String competitionDescription;
	private String competitionPeriod;

	private String competitionCourt;
	/**
	 * Stays at -1 until an existing game supplies its court id, and a court picked through
	 * COURT_SELECT puts it back to -1. It is sent as courtId.
	 */
	private long competitionCourtId = -1;
	private String competitionTime;
	/**
	 * One-based mode number: onViewCreated shows COMPETITION_MODE_ARRAY[mode - 1], so the default
	 * of 1 matches the first array entry.
	 */
	private int competitionMode = 1;
	/**
	 * Team ids, where 0 means no team has been chosen yet; accept stops with a toast while either
	 * one is 0.
	 */
	private long competitionHost;
	private long competitionGuest;
	/**
	 * Kept in step with the full-court toggle by its listener and sent as isFullCourt.
	 */
	private boolean competitionFull = true;

	private int minYear;
	private int minMonth;
	private int minDay;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them.
	 */
	private static final int TEAM_SELECT = 11;
	private static final int COURT_SELECT = 12;
	
	/**
	 * Set by onClick just before selectTeam runs. selectTeam uses it to pick how teams are listed,
	 * and onActivityResult uses it to decide which side the returned team fills.
	 */
	private boolean isSelectHost = true;// false for guest

	private String[] competitionTypeArray = new String[] { "校园联赛", "企业联赛",
			"民间联赛", "官方联赛", "机构联赛" };
	
	private long leagueId = 0;

	/**
	 * Receives every getData reply made by this fragment.
	 */
	private final DataHandler myHandler = new DataHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// TAG is set to this class's simple name on each resume, and the Logger calls below use
		// it.
		TAG = CreateCompetitionFragment.class.getSimpleName();
	}
	
	/**
	 * A null competitionDetail creates a new game. A leagueId above 0 ties the game to that
	 * league, and 0 makes it a single game.
	 */
	public static CreateCompetitionFragment newInstance(CompetitionDetail competitionDetail, long leagueId) {
		CreateCompetitionFragment fragment = new CreateCompetitionFragment();
		fragment.competitionDetail = competitionDetail;
		fragment.leagueId = leagueId;
		return fragment;
	}
	
	private CompetitionDetail competitionDetail;

	/**
	 * Inflates the form, caches every widget and routes clicks to onClick. The full-court toggle
	 * is the exception: it writes straight into competitionFull instead.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_create_competition,
				container, false);
		
		competition_period = (EditText) rootView
				.findViewById(R.id.competition_period);
		competition_name = (EditText) rootView
				.findViewById(R.id.competition_name);
		competition_description = (EditText) rootView
				.findViewById(R.id.competition_description);
		competition_name_tip = (TextView) rootView
				.findViewById(R.id.competition_name_tip);
		competition_court = (TextView) rootView
				.findViewById(R.id.competition_court);
		competition_time = (TextView) rootView
				.findViewById(R.id.competition_time);
		competition_mode = (TextView) rootView
				.findViewById(R.id.competition_mode);
		competition_host = (TextView) rootView
				.findViewById(R.id.competition_host);
		competition_guest = (TextView) rootView
				.findViewById(R.id.competition_guest);
		competition_period_tip = (TextView) rootView
				.findViewById(R.id.competition_period_tip);
		competition_full = (ToggleButton) rootView
				.findViewById(R.id.competition_full);
		competition_accept = (Button) rootView
				.findViewById(R.id.competition_accept);

		competition_description.addTextChangedListener(new TextWatcher());
		
		competition_court.setOnClickListener(this);
		competition_host.setOnClickListener(this);
		competition_guest.setOnClickListener(this);
		competition_time.setOnClickListener(this);
		competition_mode.setOnClickListener(this);
		competition_accept.setOnClickListener(this);
		
		competition_full
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Logger.d(TAG, "是否全场？" + isChecked);
						competitionFull = isChecked;
					}
				});
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Visibility is first set from leagueId. For an edited game, the block below overrides it
		// using the game's own isLeague flag.
		if(leagueId > 0)
		{
			competition_name_tip.setVisibility(View.GONE);
			competition_name.setVisibility(View.GONE);
			competition_period_tip.setVisibility(View.VISIBLE);
			competition_period.setVisibility(View.VISIBLE);
		}
		else {
			competition_name_tip.setVisibility(View.VISIBLE);
			competition_name.setVisibility(View.VISIBLE);
			competition_period_tip.setVisibility(View.GONE);
			competition_period.setVisibility(View.GONE);
		}
		if(competitionDetail != null) 
		{
			if(competitionDetail.getValue().isLeague())
			{
				competition_name_tip.setVisibility(View.GONE);
				competition_name.setVisibility(View.GONE);
				competition_period_tip.setVisibility(View.VISIBLE);
				competition_period.setVisibility(View.VISIBLE);
			}
			else {
				competition_name_tip.setVisibility(View.VISIBLE);
				competition_name.setVisibility(View.VISIBLE);
				competition_period_tip.setVisibility(View.GONE);
				competition_period.setVisibility(View.GONE);
			}
			// Uses the same formatter as selectDate, so loadData can convert either value back in
			// the same way.
			competitionTime = StringUtils.friendly_time_date_time(competitionDetail.getValue().getStartTime());
			competition_name.setText(competitionDetail.getValue().getName());
			competition_period.setText(competitionDetail.getValue().getPeriod());
			competition_description.setText(competitionDetail.getValue().getDescription());
			competition_court.setText(competitionDetail.getValue().getCourt());
			competitionCourtId = competitionDetail.getValue().getCourtId();
			competition_time.setText(competitionTime);
			// versusMode is one-based, so a value of 0 or one above the array length would throw
			// ArrayIndexOutOfBoundsException here.
			competition_mode.setText(Constants.COMPETITION_MODE_ARRAY[competitionDetail.getValue().getVersusMode() - 1]);
			competitionMode = competitionDetail.getValue().getVersusMode();
			competition_host.setText(competitionDetail.getValue().getHostName());
			competition_guest.setText(competitionDetail.getValue().getGuestName());
			competitionHost = competitionDetail.getValue().getHostId();
			competitionGuest = competitionDetail.getValue().getGuestId();
			competition_full.setChecked(competitionDetail.getValue().isFullCourt());
		}
	}

	/**
	 * Only RESULT_OK replies are handled, and super is called only for them. The returned object
	 * is read from the "data" extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TEAM_SELECT: {
				TeamInfo.Team mTeam = (TeamInfo.Team) data.getSerializableExtra("data");

				// isSelectHost was set by the click that opened the picker, so the team lands on
				// the side the user tapped.
				if (isSelectHost) {
					competition_host.setText(mTeam.getName());
					competitionHost = mTeam.getId();
				} else {
					competition_guest.setText(mTeam.getName());
					competitionGuest = mTeam.getId();
				}
			}
				break;
			case COURT_SELECT: {
				CourtInfo.CourtItem mCourt = (CourtInfo.CourtItem) data
						.getSerializableExtra("data");
				
				// The court id goes back to -1 while the chosen name is shown. accept later reads
				// the court name from this view.
				competitionCourtId = -1;
				competition_court.setText(mCourt.getName());
			}
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Updates the character counter under the description on every edit; for example, 42
	 * characters shows "42/300".
	 */
	class TextWatcher implements android.text.TextWatcher {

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
			view = (TextView) rootView.findViewById(R.id.competition_description_number);
			int num = s.length();
			view.setText(num + "/300");
		}
	}

	/**
	 * Copies the text fields into the competition* strings, then runs checks in order and stops at
	 * the first failure with a toast. It checks the name when leagueId is 0 or the period when
	 * leagueId is above 0, then host, guest, time and court.
	 */
	private void accept() {
		competitionName = competition_name.getText().toString();
		competitionDescription = competition_description.getText().toString();
		competitionCourt = competition_court.getText().toString();
		competitionPeriod = competition_period.getText().toString();

		// onClick disables the button before calling this. Every failed check re-enables it, and
		// on success it stays disabled until processingData runs or the request fails.
		if(leagueId == 0 && StringUtils.isEmpty(competitionName))
		{
			toast("请输入比赛名称");
			competition_accept.setEnabled(true);
		}
		else if (leagueId > 0 && StringUtils.isEmpty(competitionPeriod)) {
			toast("请输入联赛阶段");
			competition_accept.setEnabled(true);
		}
		else if (competitionHost == 0) {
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
		} else {
			// All checks passed. The loading dialog stays up until DataHandler dismisses it when
			// the reply arrives.
			showLoadingDialog();
			loadData();
		}
	}
	private PostMessage<Integer> postMessageCreate;

	/**
	 * Builds args as JSON members without enclosing braces: a mode-specific head, then the shared
	 * fields. For a new single game named Cup, the head is "name":"Cup", followed by courtId,
	 * isFullCourt, court, startTime, versusMode, description, guestId and hostId. The same tests
	 * then choose the method: createLeagueGame, createSingleGame or updateGameInfo.
	 */
	private void loadData() {
		// user text is quoted and escaped as JSON string literals
		String args = "";
		if (competitionDetail != null) 
		{
			if(competitionDetail.getValue().isLeague())
			{
				// Edits send gameId plus the isLeague flag. League games send a period and single
				// games send a name, mirroring which field onViewCreated showed.
				args = "\"gameId\":"+competitionDetail.getValue().getId()+",\"period\":"+JSONObject.quote(competitionPeriod)+",\"isLeague\":true"+",";
			}else {
				args = "\"gameId\":"+competitionDetail.getValue().getId()+",\"name\":"+JSONObject.quote(competitionName)+",\"isLeague\":false"+",";
			}
		}else {
			if(leagueId > 0)
			{
				args = "\"period\":"+JSONObject.quote(competitionPeriod)+",\"leagueId\":"+leagueId+",";
			}
			else {
				args = "\"name\":" + JSONObject.quote(competitionName) + ",";
			}
		}
		
		// competitionTime gets ":00" appended as the seconds before StringUtils.dateToTimestamp
		// turns it into the numeric startTime.
		args = args + "\"courtId\":"+competitionCourtId+","+"\"isFullCourt\":"+competitionFull+","+"\"court\":"+JSONObject.quote(competitionCourt)+","+"\"startTime\":"+StringUtils.dateToTimestamp(competitionTime+":00")+","+
				"\"versusMode\":"+competitionMode+","+"\"description\":"+
				JSONObject.quote(competitionDescription)+","+"\"guestId\":"+competitionGuest+","+"\"hostId\":"+competitionHost;
		if (competitionDetail == null) 
		{
			if(leagueId > 0)
				getData(myHandler, "createLeagueGame", DataParamsUtil.params(getActivity(), args));
			else {
				getData(myHandler, "createSingleGame", DataParamsUtil.params(getActivity(), args));
			}
		} else {
			getData(myHandler, "updateGameInfo", DataParamsUtil.params(getActivity(), args));
		}
		
	}
	
	/**
	 * Sends removeGame for the game being edited. League games also carry leagueId and isLeague
	 * true, while single games carry isLeague false. It reads competitionDetail, so it needs an
	 * edited game.
	 */
	public void deleteCompetition()
	{
		String args = "";
		if (competitionDetail != null) 
		{
			if(competitionDetail.getValue().isLeague())
			{
				args = "\"leagueId\":"+leagueId+",\"isLeague\":true"+",";
			}else {
				args = "\"isLeague\":false"+",";
			}
		}
		args = args + "\"gameId\":"+competitionDetail.getValue().getId();
		getData(myHandler, "removeGame", DataParamsUtil.params(getActivity(), args));
	}

	/**
	 * Static, with a weak reference, so a queued reply does not keep the fragment alive. If the
	 * fragment has already been collected, the message is dropped.
	 */
	private static class DataHandler extends Handler {

		private final WeakReference<CreateCompetitionFragment> mFragment;

		public DataHandler(CreateCompetitionFragment fragment) {
			mFragment = new WeakReference<CreateCompetitionFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			CreateCompetitionFragment fragment = mFragment.get();
			if (fragment != null) {
				// The loading dialog is dismissed for every reply, whether it succeeded or not.
				fragment.dismissLoadingDialog();
				switch (msg.what) {
				// A what of 1 is a successful reply. The name returned by getMethod() decides
				// which processing method parses getResultStr().
				case 1:
					String dataType = fragment.getMethod();
					if (dataType.equals("createSingleGame")) {
						fragment.processingData(fragment.getResultStr());
					} else if(dataType.equals("createLeagueGame"))
					{
						fragment.processingData(fragment.getResultStr());
					}
					else if(dataType.equals("updateGameInfo"))
					{
						fragment.processingDataUpdate(fragment.getResultStr());
					}else if(dataType.equals("removeGame"))
					{
						fragment.processingDataDelete(fragment.getResultStr());
					}else if(dataType.equals("listBallerTeams"))
					{
						fragment.processingDataTeam(fragment.getResultStr());
					}
					break;
				// Any other what re-enables accept so the user can retry.
				default:
					fragment.competition_accept.setEnabled(true);
					break;
				}
			}
		}
	};
	
	/**
	 * Parses a create reply. Code 0 shows a success toast and closes the host activity; any other
	 * code shows the server's memo. A null response only re-enables the button.
	 */
	private void processingData(String response)
	{
		competition_accept.setEnabled(true);
		Logger.d("CREATE_GAME", response);
		if (response != null) {
			Gson gson = new Gson();
			Type mType = new TypeToken<PostMessage>() {
			}.getType();
			postMessageCreate = gson
					.fromJson(response, mType);

			if (postMessageCreate.getCode() == 0) {
				ToastUtils.showToast("比赛创建成功！");
				getActivity().finish();
			}
			else {
				ToastUtils.showToast(postMessageCreate.getMemo());
			}
		}
	}
	/**
	 * Works like processingData but for an edit. On success it also sets RESULT_OK before
	 * finishing, so the activity that started this screen receives a result.
	 */
	private void processingDataUpdate(String response)
	{
		competition_accept.setEnabled(true);
		Logger.d("UPDATE_GAME", response);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		postMessageCreate = gson
				.fromJson(response, mType);

		if (postMessageCreate.getCode() == 0) {
			ToastUtils.showToast("比赛修改成功！");
			Intent data = new Intent();
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
		else {
			ToastUtils.showToast(postMessageCreate.getMemo());
		}
	}
	/**
	 * On code 0 it also finishes the CompetitionDetail screen if BaseService returns one under
	 * that class's simple name, then finishes its own activity. It does not re-enable the accept
	 * button.
	 */
	private void processingDataDelete(String response)
	{
		Logger.d("DELETE_GAME", response);
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>() {
		}.getType();
		postMessageCreate = gson
				.fromJson(response, mType);

		if (postMessageCreate.getCode() == 0) {
			ToastUtils.showToast("比赛删除成功！");
			if(BaseService.getActivityByName(com.norbelia.android.ui.CompetitionDetail.class.getSimpleName())
					!= null)
				BaseService.getActivityByName(com.norbelia.android.ui.CompetitionDetail.class.getSimpleName()).finish();
			getActivity().finish();
		}
		else {
			ToastUtils.showToast(postMessageCreate.getMemo());
		}
	}
	
	/**
	 * Handles the listBallerTeams reply, which selectTeam requests only when choosing the host of
	 * a single game. A positive code shows the memo and an empty list shows a toast; otherwise the
	 * team names go into a pick-one dialog.
	 */
	private void processingDataTeam(String response) {
		Logger.d(TAG, "team:" + response);
		Gson gson = new Gson();
		final TeamInfo mTeamInfo = gson.fromJson(response,
				TeamInfo.class);
		if (mTeamInfo != null) 
		{
			if (mTeamInfo.getCode() > 0) 
			{
				toast(mTeamInfo.getMemo());
			}
			else {
				int teamCount = mTeamInfo.getValue().size();
				if(teamCount == 0)
				{
					toast("你还没有自己的球队");
				}
				else {
					String[] teamNameArray = new String[teamCount];
					for(int i = 0; i < teamCount; i++)
					{
						teamNameArray[i] = mTeamInfo.getValue().get(i).getName();
					}
					
					ChooseOneUtil cityUtil = new ChooseOneUtil();
					String teamTypeStr = competition_mode.getText().toString();
					cityUtil.createDialog(getActivity(), teamNameArray, teamTypeStr,
							new ChooseOneInterface() {

								@Override
								public void sure(String newSelected, int newSelectedId) {
									competition_host.setText(newSelected);
									// The team is read at newSelectedId - 1: an id of 2 reads
									// get(1), the second team in the list.
									competitionHost = mTeamInfo.getValue().get(newSelectedId - 1).getId();
									Logger.d(TAG, "competitionHost : "
											+ competitionHost);
								}
							});
				}
			}
		}
		
	}
	
	/**
	 * Opens SearchAll in select mode with a type extra of 1. The chosen court comes back to
	 * onActivityResult under COURT_SELECT.
	 */
	private void selectCourt()
	{
		Intent intent = new Intent(getActivity(), SearchAll.class);

		intent.putExtra("type", 1);
		intent.putExtra("isSelect", true);
    	startActivityForResult(intent, COURT_SELECT);
	}

	/**
	 * Stores the dialog's index as competitionMode unchanged, while onViewCreated indexes
	 * COMPETITION_MODE_ARRAY with mode - 1.
	 */
	private void selectMode() {

		ChooseOneUtil cityUtil = new ChooseOneUtil();
		String teamTypeStr = competition_mode.getText().toString();
		cityUtil.createDialog(getActivity(), Constants.COMPETITION_MODE_ARRAY, teamTypeStr,
				new ChooseOneInterface() {

					@Override
					public void sure(String newSelected, int newSelectedId) {
						competition_mode.setText(newSelected);
						competitionMode = newSelectedId;
						Logger.d(TAG, "competitionMode : "
								+ competitionMode);
					}
				});
	}

	/**
	 * The picker covers the current year up to 50 years ahead and opens at the stored time, or at
	 * now when none is set. calendarNow is taken when the picker opens, so the clamp compares
	 * against that moment.
	 */
	public void selectDate() {
		TimePickerView pvTime = new TimePickerView(getActivity(), TimePickerView.Type.ALL);

		final Calendar calendarNow = Calendar.getInstance();
		pvTime.setRange(calendarNow.get(Calendar.YEAR),
				calendarNow.get(Calendar.YEAR) + 50);
		pvTime.setTime(StringUtils.isEmpty(competitionTime) ? new Date() : StringUtils.getDateDateTime(competitionTime));
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);

		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// clamp the selected time so it is not earlier than now
				Calendar calendarDate = Calendar.getInstance();

				calendarDate.setTime(date);
				// The clamp cascades field by field, and each step applies only when every larger
				// field equals now's. If now is 14:30 today and 09:10 today is picked, the hour
				// rises to 14; that makes the minute test apply, so 10 becomes 30, giving 14:30.
				// The year needs no step because the picker's range starts at the current year.
				if (calendarDate.get(Calendar.YEAR) == calendarNow
						.get(Calendar.YEAR)
						&& calendarDate.get(Calendar.MONTH) < calendarNow
								.get(Calendar.MONTH)) {
					calendarDate.set(Calendar.MONTH,
							calendarNow.get(Calendar.MONTH));
				}
				
				if (calendarDate.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)
						&& calendarDate.get(Calendar.MONTH) == calendarNow.get(Calendar.MONTH)
						&& calendarDate.get(Calendar.DAY_OF_MONTH) < calendarNow.get(Calendar.DAY_OF_MONTH))
				{
					calendarDate.set(Calendar.DAY_OF_MONTH, calendarNow.get(Calendar.DAY_OF_MONTH));
				}
				if (calendarDate.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)
						&& calendarDate.get(Calendar.MONTH) == calendarNow.get(Calendar.MONTH)
						&& calendarDate.get(Calendar.DAY_OF_MONTH) == calendarNow.get(Calendar.DAY_OF_MONTH)
						&& calendarDate.get(Calendar.HOUR_OF_DAY) < calendarNow.get(Calendar.HOUR_OF_DAY))
				{
					calendarDate.set(Calendar.HOUR_OF_DAY, calendarNow.get(Calendar.HOUR_OF_DAY));
				}
				if (calendarDate.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)
						&& calendarDate.get(Calendar.MONTH) == calendarNow.get(Calendar.MONTH)
						&& calendarDate.get(Calendar.DAY_OF_MONTH) == calendarNow.get(Calendar.DAY_OF_MONTH)
						&& calendarDate.get(Calendar.HOUR_OF_DAY) == calendarNow.get(Calendar.HOUR_OF_DAY)
						&& calendarDate.get(Calendar.MINUTE) < calendarNow.get(Calendar.MINUTE))
				{
					calendarDate.set(Calendar.MINUTE, calendarNow.get(Calendar.MINUTE));
				}

				Date dateNew = calendarDate.getTime();
				// Reformatted with the same formatter that onViewCreated uses, so loadData handles
				// both values alike.
				competitionTime = StringUtils.friendly_time_date_time(dateNew);
				competition_time.setText(competitionTime);
			}
		});
		pvTime.show();
	}
	
	/**
	 * League games list the league's own teams through SelectTeamInLeague. For a single game, the
	 * host comes from the user's teams fetched from the server, and the guest comes from SearchAll
	 * in select mode with a type extra of 4.
	 */
	private void selectTeam()
	{
		if(leagueId > 0) {
			Intent intent = new Intent(getActivity(), SelectTeamInLeague.class);

			intent.putExtra("leagueId", leagueId);
			intent.putExtra("isSelect", true);
	    	startActivityForResult(intent, TEAM_SELECT);
		}
		else {
			if(isSelectHost)
			{
				showLoadingDialog();
				// Requests the first 20 teams, starting at offset 0. The reply reaches
				// processingDataTeam through DataHandler.
				String args = "\"firstResult\":"+0+","+
						"\"maxResults\":"+20;
				getData(myHandler, "listBallerTeams", DataParamsUtil.params(getActivity(), args));
			}
			else {
				Intent intent = new Intent(getActivity(), SearchAll.class);

				intent.putExtra("type", 4);
				intent.putExtra("isSelect", true);
		    	startActivityForResult(intent, TEAM_SELECT);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that Util.isFastDoubleClick reports as too quick are ignored.
		if (Util.isFastDoubleClick()) {

		} else {
			int id = v.getId();
			switch (id) {
			case R.id.competition_time:
				selectDate();
				break;
			case R.id.competition_mode:
				selectMode();
				break;
			case R.id.competition_accept:
				competition_accept.setEnabled(false);
				accept();
				break;
			case R.id.competition_host:
				isSelectHost = true;
				selectTeam();
				break;
			case R.id.competition_guest:
				isSelectHost = false;
				selectTeam();
				break;
			case R.id.competition_court:
				selectCourt();
				break;
			case R.id.forget_tv:// 忘记密码
				Intent forget = new Intent(getActivity(),
						ActivityLoginFroget.class);
				getActivity().startActivity(forget);
				break;
			default:
				break;

			}
		}
	}
}
