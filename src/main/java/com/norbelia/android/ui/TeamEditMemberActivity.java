/*
 * Changes one member's jersey number. The screen shows the member's name and current number and
 * sends updateMemberNumber through getData with hand-built JSON params. DataHandler then closes
 * the loading dialog, and for a reply with what == 1 processingData parses it as a PostMessage.
 * Code 0 updates the local member and returns it to the caller, while any other code shows the
 * server memo and keeps the screen open.
 */
package com.norbelia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Edits the jersey number of the member passed as "userInfo" in team "teamId" (updateMemberNumber)
 * and returns the changed member under "userInfo" with RESULT_OK.
 */
public class TeamEditMemberActivity extends BaseActivity {
	private static final String TAG = TeamEditMemberActivity.class.getSimpleName();
	private UserInfo userInfo;
	private long teamId;
	/**
	 * Kept from the tap so processingData can write the same value into userInfo once the server
	 * accepts it.
	 */
	private int jerseyNumber;
	private EditText jersey_edit;
	/**
	 * Built with the activity on the main thread, so replies are handled there; it holds the
	 * activity only weakly.
	 */
	private final DataHandler myHandler = new DataHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		// userInfo must be in the intent, since its name and number are read straight away.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		teamId = getIntent().getLongExtra("teamId", 0);
		// The layout goes into the base container before its views are looked up; the name shown
		// is userName, or nickName when userName is empty.
		getLayoutInflater().inflate(R.layout.extra_team_edit_member, fragment_container);
		((TextView) findViewById(R.id.user_name)).setText(StringUtils.isEmpty(userInfo.getUserName())
				? userInfo.getNickName() : userInfo.getUserName());
		jersey_edit = (EditText) findViewById(R.id.extra_jersey_number);
		jersey_edit.setText(String.valueOf(userInfo.getJerseyNumber()));
		// Puts the cursor after the prefilled number.
		jersey_edit.setSelection(jersey_edit.length());
		findViewById(R.id.extra_member_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = jersey_edit.getText().toString().trim();
				// Only emptiness is checked after trimming; the text is then parsed as an int.
				if (StringUtils.isEmpty(number)) {
					toast("请输入球衣号码");
					return;
				}
				jerseyNumber = Integer.parseInt(number);
				showLoadingDialog();
				// Params are built by concatenation: teamId 12, user id u1 and number 7 give
				// "teamId":12,"targetUserId":"u1","jerseyNumber":7, with the user id quoted and
				// the numbers bare.
				getData(myHandler, "updateMemberNumber", DataParamsUtil.params(TeamEditMemberActivity.this,
						"\"teamId\":" + teamId + ",\"targetUserId\":\"" + userInfo.getUserId() + "\",\"jerseyNumber\":" + jerseyNumber));
			}
		});
	}

	private void processingData(String str) {
		PostMessage postMessage = new Gson().fromJson(str, PostMessage.class);
		// Any code other than 0 shows the memo and leaves no result set.
		if (postMessage.getCode() != 0) {
			toast(postMessage.getMemo());
			return;
		}
		toast("更换球衣号码成功");
		userInfo.setJerseyNumber(jerseyNumber);
		Intent data = new Intent();
		data.putExtra("userInfo", userInfo);
		setResult(RESULT_OK, data);
		finish();
	}

	private static class DataHandler extends Handler {
		private final WeakReference<TeamEditMemberActivity> mActivity;

		public DataHandler(TeamEditMemberActivity activity) {
			mActivity = new WeakReference<TeamEditMemberActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A cleared reference means the activity is gone, and the message is dropped.
			TeamEditMemberActivity activity = mActivity.get();
			if (activity != null) {
				activity.dismissLoadingDialog();
				// The dialog closes on any message, but the reply is parsed only when what is 1
				// and the activity's last method was updateMemberNumber.
				if (msg.what == 1 && activity.getMethod().equals("updateMemberNumber")) {
					activity.processingData(activity.getResultStr());
				}
			}
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setTitle("修改球衣号码");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
