/*
 * Provides a password-reset form with phone, new password and SMS code fields. The send-code
 * button validates the phone, disables itself and requests sendRegisterCode. On success it starts
 * a 60-second countdown on its label. Submit validates all three fields and sends resetPassword.
 * DataHandler dismisses the loading dialog and routes each reply by getMethod(). A code 0 reset
 * closes the login screen and the host activity. onPause cancels any countdown and restores the
 * button.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.UserInfomation;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.ActivityLogin;
import com.norbelia.android.ui.AggrementActivity;
import com.norbelia.android.utils.AdvancedCountdownTimer;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class LoginForgetFragment extends BaseFragment implements View.OnClickListener{
	private View rootView;
	private EditText mobile_edit,pwd_edit,verify_edit;
	private String phone,pwd,verify;
	private UserInfomation userInfomation;
	private ImageButton edit_send;
	private Button verify_send;
	private AdvancedCountdownTimer countdownTimer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		TAG = LoginForgetFragment.class.getSimpleName();
	}
	@Override
	public void onPause() {
		// Cancels the countdown so its callbacks stop updating the button while paused, and
		// restores the button so a new code can be requested.
		if(countdownTimer!=null){
			countdownTimer.cancel();
			verify_send.setEnabled(true);
			verify_send.setText(R.string.text_verify);
		}
		super.onPause();
	}
	public static LoginForgetFragment newInstance() {
		LoginForgetFragment fragment = new LoginForgetFragment();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login_forget, container, false);
		mobile_edit = (EditText)rootView.findViewById(R.id.mobile_edit);
		pwd_edit = (EditText)rootView.findViewById(R.id.pwd_edit);
		verify_edit = (EditText)rootView.findViewById(R.id.verify_edit);
		edit_send = (ImageButton)rootView.findViewById(R.id.edit_send);
		verify_send = (Button)rootView.findViewById(R.id.verify_send);
		edit_send.setOnClickListener(this);
		verify_send.setOnClickListener(this);
		rootView.findViewById(R.id.user_agreement).setOnClickListener(this);
		return rootView;
	}
	/**
	 * Checks run in order: empty phone, phone format, empty password, empty code. Only the phone
	 * format is validated; the password and code need only be non-empty.
	 */
	private void login(){
		phone = mobile_edit.getText().toString();
		pwd = pwd_edit.getText().toString();
		verify = verify_edit.getText().toString();
		if(!StringUtils.isEmpty(phone)){
			if(!StringUtils.isPhone(phone)){
				toast("你输入的手机号码格式不正确");
				return;
			}
			if(StringUtils.isEmpty(pwd)){
				toast("请输入密码");
				return;
			}
			if(StringUtils.isEmpty(verify)){
				toast("请输入验证码");
				return;
			}
			loadData();
		}else{
			toast("请输入手机号码");
		}
	}
	/**
	 * Holds the fragment weakly; replies arriving after it is collected are ignored.
	 */
	private static class DataHandler extends Handler {
		private final WeakReference<LoginForgetFragment> mFragment;

		public DataHandler(LoginForgetFragment fragment) {
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginForgetFragment fragment = mFragment.get();
			if (fragment != null) {
				fragment.dismissLoadingDialog();
				switch (msg.what) {
					case 1:
						String dataType = fragment.getMethod();
						if(dataType.equals("sendRegisterCode")){
							fragment.processingDataVerity(fragment.getResultStr());
						}else if(dataType.equals("resetPassword")){
							fragment.processingData(fragment.getResultStr());
						}
						break;
					default:
						// A failed sendRegisterCode request re-enables the button that sendVerity
						// disabled.
						if(fragment.getMethod().equals("sendRegisterCode")){
							fragment.verify_send.setEnabled(true);
						}
						break;
				}
			}
		}
	}
	private final DataHandler myHandler = new DataHandler(this);

	/**
	 * The mobile number is inserted as-is; it has already passed StringUtils.isPhone in login.
	 */
	private void loadData(){
		showLoadingDialog();
		// user input is written as escaped JSON strings
		Gson gson = new Gson();
		String fields = "\"mobile\":\""+phone+"\","
				+"\"password\":"+gson.toJson(pwd)+","
				+"\"validateCode\":"+gson.toJson(verify);
		getData(myHandler, "resetPassword", DataParamsUtil.params(getActivity(), fields));
	}
	private void sendVerity(){
		phone = mobile_edit.getText().toString();
		if (!StringUtils.isEmpty(phone)) {
			if (!StringUtils.isPhone(phone)) {
				toast("你输入的手机号码格式不正确");
				return;
			}
			showLoadingDialog();
			// Stays disabled until the countdown finishes or is cancelled, or the send request fails.
			verify_send.setEnabled(false);
			String fields = "\"mobile\":\""+phone+"\"";
			getData(myHandler, "sendRegisterCode", DataParamsUtil.params(getActivity(), fields));
		}else{
			toast("请输入手机号码");
		}
	}
	/**
	 * A code 0 starts a 60000 ms countdown ticking every 1000 ms. The label shows the whole
	 * seconds left, for example 45000 ms left gives 45. Any other code re-enables the button and
	 * shows the server's memo.
	 */
	private void processingDataVerity(String result){
		Gson gson = new Gson();
		Type mType = new TypeToken<PostMessage>(){}.getType();
		PostMessage message = gson.fromJson(result,mType);
		if (message.getCode()==0) {
			toast("验证码已发送，请查收短信");
			countdownTimer = new AdvancedCountdownTimer(60000L, 1000) {
				@Override
				public void onTick(long millisUntilFinished, int percent) {
					verify_send.setText(getString(R.string.text_verify_re,millisUntilFinished / 1000));
				}
				@Override
				public void onFinish() {
					verify_send.setEnabled(true);
					verify_send.setText(R.string.text_verify);
				}
			};
			countdownTimer.start();
		}else{
			verify_send.setEnabled(true);
			toast(message.getMemo());
		}
	}
	/**
	 * A UserInfomation code 0 means the reset succeeded and goes to initUser; otherwise the
	 * server's memo is shown.
	 */
	private void processingData(String result) {
		Logger.d("Login", result);
		Gson gson = new Gson();
		userInfomation = gson.fromJson(result, UserInfomation.class);
		if (userInfomation.getCode() == 0) {
			initUser();
		} else {
			toast(userInfomation.getMemo());
		}
	}
	/**
	 * After a code 0 reply: closes the login screen if it is open, then this activity.
	 */
	private void initUser(){
		toast("密码设置成功");
		if (BaseService.getActivityByName(ActivityLogin.class.getSimpleName())!=null){
			BaseService.getActivityByName(ActivityLogin.class.getSimpleName()).finish();
		}
		if (getActivity()!=null){
			getActivity().finish();
		}
	}
	@Override
	public void onClick(View v) {
		// Taps arriving too quickly after the previous one are ignored.
		if (!Util.isFastDoubleClick()) {
			int id = v.getId();
			switch (id) {
				case R.id.verify_send:
					sendVerity();
					break;
				case R.id.edit_send:
					login();
					break;
				case R.id.user_agreement:
					// Opens the user agreement screen without leaving this form.
					Intent agreementIntent = new Intent(getActivity(), AggrementActivity.class);
					getActivity().startActivity(agreementIntent);
					break;
			}
		}
	}
}
