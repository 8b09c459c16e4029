/*
 * Drives a sign-up screen that collects a phone number, password and SMS verification code, then
 * hands them on to ActivityRegisterProfile. Button taps enter through onClick, which validates the
 * inputs and sends a named request through getData with myHandler as the callback target. When a
 * reply arrives, DataHandler reads the pending method name back from the fragment and passes the
 * result string to the matching processingData* method, which parses it with Gson. The phone, pwd,
 * verify and countdownTimer fields carry state from the tap that sent a request to the code that
 * handles its reply.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.LoginInfo;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.ActivityLogin;
import com.norbelia.android.ui.ActivityRegisterProfile;
import com.norbelia.android.ui.AggrementActivity;
import com.norbelia.android.utils.AdvancedCountdownTimer;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class RegisterFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Filled from the edit texts when a request is validated, not re-read when its reply arrives,
     * so loadData forwards the values as they were at the time of the tap.
     */
    private String phone, pwd, verify;
    private EditText mobile_edit, pwd_edit, verify_edit;
    private ImageButton edit_send;
    private Button verify_send;
    private PostMessage<String> postMessage;
    private LoginInfo mLoginInfo;
    /**
     * Created only after a sendRegisterCode reply with code 0, so it stays null until then;
     * onPause checks for that.
     */
    private AdvancedCountdownTimer countdownTimer;
    private CheckBox pwd_check_box;

    private View rootView;
    /**
     * Passed to getData on every request, so every reply for this screen, whichever the method,
     * comes back through this one handler.
     */
    private final DataHandler myHandler = new DataHandler(this);

    public RegisterFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reassigned on each resume, so the inherited TAG names this class while the fragment is
        // showing.
        TAG = RegisterFragment.class.getSimpleName();
    }

    /**
     * Stops the countdown so its ticks no longer touch verify_send once the fragment is paused,
     * and restores the send button so a code can be requested again on return.
     */
    @Override
    public void onPause() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            verify_send.setEnabled(true);
            verify_send.setText(R.string.text_verify);
        }
        super.onPause();
    }

    public static RegisterFragment newInstance(){
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_register, container, false);
        mobile_edit = (EditText) rootView.findViewById(R.id.mobile_edit);
        pwd_edit = (EditText) rootView.findViewById(R.id.pwd_edit);
        verify_edit = (EditText) rootView.findViewById(R.id.verify_edit);
        edit_send = (ImageButton) rootView.findViewById(R.id.edit_send);
        verify_send = (Button) rootView.findViewById(R.id.verify_send);
        pwd_check_box = (CheckBox) rootView.findViewById(R.id.pwd_check_box);
        rootView.findViewById(R.id.wechat).setOnClickListener(this);
        rootView.findViewById(R.id.login_tv).setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        edit_send.setOnClickListener(this);
        verify_send.setOnClickListener(this);
        rootView.findViewById(R.id.user_agreement).setOnClickListener(this);
        // When checked, the password is shown as plain text; when unchecked, it is masked again.
        pwd_check_box.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Redraws the field so the new transformation appears without waiting for further
                // input.
                pwd_edit.postInvalidate();
            }
        });
        return rootView;
    }



    /**
     * Checks run in a fixed order (phone present, phone format, password, code), and only the
     * first failure is toasted; no request is made here, loadData is called directly.
     */
    private void login(){
        phone = mobile_edit.getText().toString();
        pwd = pwd_edit.getText().toString();
        verify = verify_edit.getText().toString();
        if (!StringUtils.isEmpty(phone)) {
            if (!StringUtils.isPhone(phone)){
                toast("你输入的手机号码格式不正确");
            }else {
                if (StringUtils.isEmpty(pwd)) {
                    toast("请输入密码");
                }else {
                    if (StringUtils.isEmpty(verify)) {
                        toast("请输入验证码");
                    }else {
                        loadData();
                    }
                }
            }
        }else {
            toast("请输入手机号码");
        }
    }

    /**
     * Forwards the three values under the extra keys "phone", "pwd" and "verify"; it expects those
     * fields to have been filled by an earlier validation.
     */
    private void loadData(){
        Intent intent = new Intent(getActivity(), ActivityRegisterProfile.class);
        intent.putExtra("phone", phone);
        intent.putExtra("pwd", pwd);
        intent.putExtra("verify", verify);
        getActivity().startActivity(intent);
    }
    private void sendVerity(){
        phone = mobile_edit.getText().toString();
        if (!StringUtils.isEmpty(phone)) {
            if (!StringUtils.isPhone(phone)){
                toast("你输入的手机号码格式不正确");
            }else {
                showLoadingDialog();
                // Disabled before the request so repeated taps cannot request another code. It is
                // re-enabled on an error reply, a failed request or when the countdown finishes.
                verify_send.setEnabled(false);
                // The fields string is a JSON member list without braces; for phone 12345 it reads
                // "mobile":"12345", and DataParamsUtil.params builds the request parameters from
                // it.
                String fields = "\"mobile\":\"" + phone + "\"";
                getData(myHandler,"sendRegisterCode", DataParamsUtil.params(getActivity(),fields));
            }
        }else {
            toast("请输入手机号码");
        }
    }
    /**
     * Validates in the same order as sendVerity, but also requires a password and a code.
     * edit_send is disabled for the duration of the request, and DataHandler re-enables it on
     * every reply.
     */
    private void checkVerifyCode(){
        phone = mobile_edit.getText().toString();
        pwd = pwd_edit.getText().toString();
        verify = verify_edit.getText().toString();
        if (!StringUtils.isEmpty(phone)) {
            if (!StringUtils.isPhone(phone)){
                toast("你输入的手机号码格式不正确");
            }else {
                if (StringUtils.isEmpty(pwd)) {
                    toast("请输入密码");
                }else {
                    if (StringUtils.isEmpty(verify)) {
                        toast("请输入验证码");
                    }else {
                        showLoadingDialog();
                        edit_send.setEnabled(false);
                        // Only the code is trimmed, so a phone number with spaces fails isPhone
                        // above rather than being sent.
                        String fields = "\"mobile\":\"" + phone + "\",\"validateCode\":\"" + verify.trim() + "\"";
                        getData(myHandler,"verifyCode", DataParamsUtil.params(getActivity(),fields));
                    }
                }
            }
        }else {
            toast("请输入手机号码");
        }
    }
    /**
     * Expects a sendRegisterCode reply; code 0 starts the resend countdown, while any other code,
     * including a negative one, re-enables the button and toasts the server memo.
     */
    private void processingDataVerity(String str){
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>(){}.getType();
        PostMessage postMessage = gson.fromJson(str, mType);
        if (postMessage.getCode() == 0) {
            toast("验证码已发送，请查收短信");
            // Runs 60000 ms in 1000 ms steps, so the button shows roughly 60 ticks before onFinish
            // re-enables it.
            countdownTimer = new AdvancedCountdownTimer(60000 ,1000) {
                @Override
                public void onTick(long millisUntilFinished, int percent) {
                    // Whole seconds come from integer division, so 42500 ms remaining displays as
                    // 42.
                    verify_send.setText(getString(R.string.text_verify_re, millisUntilFinished / 1000));
                }
                @Override
                public void onFinish() {
                    verify_send.setEnabled(true);
                    verify_send.setText(R.string.text_verify);
                }
            };
            countdownTimer.start();
        }else {
            verify_send.setEnabled(true);
            toast(postMessage.getMemo());
        }
    }
    /**
     * Expects a verifyCode reply. Any positive code counts as a wrong code; zero or negative
     * proceeds to the profile screen with the values captured at the tap.
     */
    private void processingDataCheck(String str){
        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>(){}.getType();
        PostMessage<String> postMessage = gson.fromJson(str, mType);
        if (postMessage.getCode() > 0) {
            toast("验证码不正确");
        }else {
            loadData();
        }
    }
    /**
     * Parses the reply as a LoginInfo and keeps it in mLoginInfo, which initUser then reads.
     */
    private void processingData(String str){
        Logger.d("Register",str);
        Gson gson = new Gson();
        Type mType = new TypeToken<LoginInfo>(){}.getType();
        mLoginInfo = gson.fromJson(str, mType);
        initUser();
    }

    /**
     * A positive code toasts the memo. Otherwise the token is stored under "data_token", the user
     * info is set on the application, and the login activity (when BaseService finds one open) and
     * the host activity are both finished.
     */
    private void initUser(){
        if (mLoginInfo.getCode() > 0) {
            toast(mLoginInfo.getMemo());
        }else {
            Util.setBallData(getActivity(), "data_token", mLoginInfo.getValue().getToken());
            mApplication.setUserInfo(mLoginInfo.getValue().getUserInfo());
            toast("欢迎回来：" + mLoginInfo.getValue().getUserInfo().getNickName());
            if (BaseService.getActivityByName(ActivityLogin.class.getSimpleName()) != null) {
                BaseService.getActivityByName(ActivityLogin.class.getSimpleName()).finish();
            }
            getActivity().finish();
        }
    }
    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick reports as too quick are ignored, so no request or
        // navigation runs for them.
        if (!Util.isFastDoubleClick()){
            switch (v.getId()) {
                case R.id.verify_send:
                    sendVerity();
                    break;
                case R.id.edit_send:
                    checkVerifyCode();
                    break;
                case R.id.user_agreement:
                    Intent intent = new Intent(getActivity(), AggrementActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.wechat:
                    Intent intent2 = new Intent();
                    // Announces the WeChat login choice by broadcasting this action and then
                    // closes the host, so the register screen does not remain in the back stack.
                    intent2.setAction("com.norbelia.android.login.wx");
                    getActivity().sendBroadcast(intent2);
                    getActivity().finish();
                    break;
                case R.id.login_tv:
                    // Opens the login screen and finishes this one, so the two screens replace
                    // each other rather than stacking.
                    Intent intent3 = new Intent(getActivity(), ActivityLogin.class);
                    getActivity().startActivity(intent3);
                    getActivity().finish();
                    break;
                case R.id.close:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Static and holding the fragment only weakly, so a reply that is still queued does not keep a
     * destroyed fragment alive; such a reply is simply dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<RegisterFragment> mFragment;

        public DataHandler(RegisterFragment fragment) {
            mFragment = new WeakReference<RegisterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterFragment fragment = mFragment.get();
            if (fragment != null) {
                // Runs for every reply, success or not, so the loading dialog and edit_send never
                // stay locked after any request.
                fragment.dismissLoadingDialog();
                fragment.edit_send.setEnabled(true);
                switch (msg.what) {
                    // The what value 1 routes by the method name the fragment recorded for the
                    // last request; a name not listed here is ignored.
                    case 1:
                        String dataType = fragment.getMethod();
                        if (dataType.equals("sendRegisterCode")) {
                            fragment.processingDataVerity(fragment.getResultStr());
                        }else if (dataType.equals("registerUser")) {
                            fragment.processingData(fragment.getResultStr());
                        }else if (dataType.equals("verifyCode")) {
                            fragment.processingDataCheck(fragment.getResultStr());
                        }
                        break;
                    default:
                        // Any other what value only restores verify_send, and only when the
                        // pending request was sendRegisterCode, since only that request disables
                        // it.
                        if (fragment.getMethod().equals("sendRegisterCode")) {
                            fragment.verify_send.setEnabled(true);
                        }
                        break;
                }
            }
        }
    }

}
