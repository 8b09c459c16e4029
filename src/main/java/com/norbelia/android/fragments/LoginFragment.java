/*
 * Shows a mobile-number login form, checks the input, sends a loginByMobile request through the
 * inherited getData call and handles the reply. onCreateView wires each button to onClick, and the
 * send button runs login, which validates the fields and calls loadData. loadData shows a loading
 * dialog and posts the request with myHandler as the reply target. DataHandler dismisses the
 * dialog and passes a loginByMobile result string to processingData, which parses it into
 * mLoginInfo. initUser then either shows the server memo, or stores the token, starts push work,
 * sets the user and closes the activity.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.LoginInfo;
import com.norbelia.android.ui.ActivityLoginFroget;
import com.norbelia.android.ui.ActivityRegister;
import com.norbelia.android.ui.AggrementActivity;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

/**
 * 登录
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private EditText mobile_edit;
    private EditText pwd_edit;
    private ImageButton edit_send;
    private String phone;
    private String pwd;
    private LoginInfo mLoginInfo;
    private CheckBox pwd_check_box;
    /**
     * Created with the fragment and passed to getData so that replies come back through
     * DataHandler, which holds this fragment only weakly.
     */
    private final DataHandler myHandler = new DataHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
        TAG = LoginFragment.class.getSimpleName();
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_login, container, false);
        mobile_edit = (EditText) rootView.findViewById(R.id.mobile_edit);
        pwd_edit = (EditText) rootView.findViewById(R.id.pwd_edit);
        edit_send = (ImageButton) rootView.findViewById(R.id.edit_send);
        pwd_check_box = (CheckBox) rootView.findViewById(R.id.pwd_check_box);
        rootView.findViewById(R.id.register_tv).setOnClickListener(this);
        rootView.findViewById(R.id.forget_tv).setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.wechat).setOnClickListener(this);
        edit_send.setOnClickListener(this);
        rootView.findViewById(R.id.user_agreement).setOnClickListener(this);


        // Switches the password field between plain text when checked and masked input when
        // unchecked, then calls postInvalidate so the field redraws with the new transformation.
        pwd_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //选择状态 显示明文--设置为可见的密码
                    pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //默认状态隐藏密码
                    pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                pwd_edit.postInvalidate();
            }
        });

        return rootView;
    }

    /**
     * Checks in this order: phone not empty, phone format, password not empty. The first failed
     * check shows one toast and stops. Only when all three pass does it call loadData, which reads
     * the phone and pwd fields filled here.
     */
    private void login() {
        phone = mobile_edit.getText().toString();
        pwd = pwd_edit.getText().toString();
        if (!StringUtils.isEmpty(phone)) {
            if (StringUtils.isPhone(phone)) {
                if (StringUtils.isEmpty(pwd)) {
                    toast("请输入密码");
                } else {
                    loadData();
                }
            } else {
                toast("你输入的手机号码格式不正确");
            }
        } else {
            toast("请输入手机号码");
        }
    }

    /**
     * Load data from internet
     */
    private void loadData() {
        // DataHandler dismisses this dialog on any reply message, before it looks at the result.
        showLoadingDialog();
        // escape the password so quotes or backslashes cannot break the JSON fields
        String safePwd = pwd.replace("\\", "\\\\").replace("\"", "\\\"");
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, password a"b becomes a\"b, and the string ends with
        // "password":"a\"b". The result is a bare field list without braces, handed to
        // DataParamsUtil.params.
        String params = "\"mobile\":\"" + phone + "\",\"password\":\"" + safePwd + "\"";
        getData(myHandler, "loginByMobile", DataParamsUtil.params(getActivity(), params));
    }

    private void processingData(String str) {
        Gson gson = new Gson();
        // Gson parses the whole reply into one LoginInfo. For a non-generic class, the TypeToken
        // yields the same Type as LoginInfo.class.
        Type mType = new TypeToken<LoginInfo>() {
        }.getType();
        mLoginInfo = gson.fromJson(str, mType);
        initUser();
    }

    // init user
    private void initUser() {
        // A code above zero means failure, and only the memo is shown. Zero or below counts as
        // success, and the token and user info are read from getValue.
        if (mLoginInfo.getCode() > 0) {
            toast(mLoginInfo.getMemo());
        } else {
            // The token is saved under the key data_token before push work starts and before the
            // activity closes.
            Util.setBallData(getActivity(), "data_token", mLoginInfo.getValue().getToken());
            String pushAK = "YOUR_BAIDU_PUSH_API_KEY";
            // Uses the application context because the host activity is finished a few lines
            // below.
            PushManager.startWork(getActivity().getApplicationContext(), 0, pushAK);
            mApplication.setUserInfo(mLoginInfo.getValue().getUserInfo());
            toast("欢迎回来：" + mLoginInfo.getValue().getUserInfo().getNickName());
            getActivity().finish();
        }
    }


    public void onClick(View v) {
        // When Util.isFastDoubleClick returns true, the whole click is ignored, so no branch below
        // runs for it.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.close:
                    getActivity().finish();
                    break;
                case R.id.edit_send:
                    login();
                    break;
                case R.id.user_agreement:
                    Intent agreementIntent = new Intent(getActivity(), AggrementActivity.class);
                    getActivity().startActivity(agreementIntent);
                    break;
                case R.id.register_tv:
                    // Registration replaces the login screen because the host activity is
                    // finished. The agreement and forgot-password screens open on top of it
                    // instead.
                    Intent reg = new Intent(getActivity(), ActivityRegister.class);
                    getActivity().startActivity(reg);
                    getActivity().finish();
                    break;
                case R.id.forget_tv:
                    Intent forget = new Intent(getActivity(), ActivityLoginFroget.class);
                    getActivity().startActivity(forget);
                    break;
                case R.id.wechat:
                    // The wechat button sends a broadcast with action
                    // com.norbelia.android.login.wx and then closes this screen. Whatever receiver
                    // is registered for that action handles the rest.
                    Intent intent = new Intent();
                    intent.setAction("com.norbelia.android.login.wx");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles request results on the Looper of the thread that constructs the fragment. Because of
     * the WeakReference, the fragment can be collected while a request is pending, and a reply
     * that arrives after that is dropped.
     */
    private static class DataHandler extends Handler {
        private final WeakReference<LoginFragment> mFragment;

        public DataHandler(LoginFragment fragment) {
            mFragment = new WeakReference<LoginFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoginFragment fragment = mFragment.get();
            if (fragment != null) {
                // Runs for every message, before the what value is checked, so any reply clears
                // the dialog.
                fragment.dismissLoadingDialog();
                switch (msg.what) {
                    case 1: {
                        // Only a message with what equal to 1, for the loginByMobile method, is
                        // parsed. Any other message only closes the dialog.
                        if (fragment.getMethod().equals("loginByMobile")) {
                            fragment.processingData(fragment.getResultStr());
                        }
                    }

                    break;
                }
            }
        }
    }

}
