/*
 * Checks the typed mobile number, requests an SMS code, then sends the number and code to bind
 * them. Both replies come through one Handler, which parses a PostMessage and branches on the
 * request name. The send button stays disabled while a request or the 60-second countdown runs,
 * and a null countdownTimer marks the countdown as idle.
 */
package com.norbelia.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.utils.AdvancedCountdownTimer;
import com.norbelia.android.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Binds a mobile number to the logged-in account: sendRegisterCode, then bindMobile (mobile,
 * validateCode). On success the cached user gets the mobile and the screen closes.
 */
public class ActivityBindMobile extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ActivityBindMobile.class.getSimpleName();
	private EditText mobile_edit, verify_edit;
	private Button verify_send;
	/**
	 * The number read on the latest click; a successful bindMobile reply stores this value in the
	 * cached user.
	 */
	private String phone;
	/**
	 * Non-null only while a resend countdown runs; the error paths re-enable the send button only
	 * when it is null.
	 */
	private AdvancedCountdownTimer countdownTimer;
	private final DataHandler myHandler = new DataHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		getLayoutInflater().inflate(R.layout.extra_bind_mobile, fragment_container);
		mobile_edit = (EditText) findViewById(R.id.mobile_edit);
		verify_edit = (EditText) findViewById(R.id.verify_edit);
		verify_send = (Button) findViewById(R.id.verify_send);
		verify_send.setOnClickListener(this);
		findViewById(R.id.extra_bind_accept).setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		// onFinish is called directly after cancel so that leaving the screen clears the timer and
		// restores the button's text and enabled state.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer.onFinish();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler, so the number is validated before either request; an
		// empty field and a malformed one get different toasts.
		phone = mobile_edit.getText().toString().trim();
		if (!StringUtils.isPhone(phone)) {
			toast(StringUtils.isEmpty(phone) ? "请输入手机号码" : "你输入的手机号码格式不正确");
		} else if (v.getId() == R.id.verify_send) {
			verify_send.setEnabled(false);
			showLoadingDialog();
			getData(myHandler, "sendRegisterCode", DataParamsUtil.params(this, "\"mobile\":\"" + phone + "\""));
		} else if (StringUtils.isEmpty(verify_edit.getText().toString().trim())) {
			toast("请输入验证码");
		} else {
			showLoadingDialog();
			getData(myHandler, "bindMobile", DataParamsUtil.params(this, "\"mobile\":\"" + phone
					+ "\",\"validateCode\":\"" + verify_edit.getText().toString().trim() + "\""));
		}
	}

	private void processingData(String method, String str) {
		PostMessage postMessage = new Gson().fromJson(str, PostMessage.class);
		// A nonzero code is a server-side failure: its memo is shown, and the send button is
		// re-enabled unless a countdown is running.
		if (postMessage.getCode() != 0) {
			verify_send.setEnabled(countdownTimer == null);
			toast(postMessage.getMemo());
		} else if (method.equals("sendRegisterCode")) {
			toast("验证码已发送，请查收短信");
			// 60000 ms counted in 1000 ms steps; with 59000 ms left the button label shows 59.
			countdownTimer = new AdvancedCountdownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished, int percent) {
					verify_send.setText(getString(R.string.text_verify_re, millisUntilFinished / 1000));
				}

				@Override
				public void onFinish() {
					countdownTimer = null;
					verify_send.setEnabled(true);
					verify_send.setText(R.string.text_verify);
				}
			};
			countdownTimer.start();
		} else {
			// The cached user is updated and then set back on mApplication.
			UserInfo userInfo = mApplication.getUserInfo();
			userInfo.setMobile(phone);
			mApplication.setUserInfo(userInfo);
			toast("绑定成功");
			finish();
		}
	}

	/**
	 * Holds the activity through a WeakReference so that a late reply does not keep a finished
	 * screen in memory; once the activity is gone, the reply is dropped.
	 */
	private static class DataHandler extends Handler {
		private final WeakReference<ActivityBindMobile> mActivity;

		public DataHandler(ActivityBindMobile activity) {
			mActivity = new WeakReference<ActivityBindMobile>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityBindMobile activity = mActivity.get();
			if (activity != null) {
				activity.dismissLoadingDialog();
				String method = activity.getMethod();
				// A message with what 1 and a known request name goes to processingData; anything
				// else only undoes the disabled send button.
				if (msg.what == 1 && (method.equals("sendRegisterCode") || method.equals("bindMobile"))) {
					activity.processingData(method, activity.getResultStr());
				} else {
					activity.verify_send.setEnabled(activity.countdownTimer == null);
				}
			}
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		getBaseActionBar().setDisplayShowTitleEnabled(true);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setTitle("绑定手机");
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
