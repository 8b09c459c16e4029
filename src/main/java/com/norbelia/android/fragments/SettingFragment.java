/*
 * Settings screen that shows whether the signed-in user has bound a mobile number and a WeChat
 * account, flags a pending update, shows the cache size and offers cache clearing, feedback, about
 * and logout. onViewCreated fixes the cache path. Each onResume then redraws every row from the
 * application's login state through initUserInfo, so changes made on other screens show up on
 * return. Taps that need a login when there is none send a login-dialog broadcast instead of
 * opening a screen. Logout takes two steps: a confirmation dialog starts the network request, and
 * DataHandler routes the reply to processingDataLoginOut, which clears the session and redraws.
 */
package com.norbelia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.R;
import com.norbelia.android.data.DataParamsUtil;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.domain.UpdateInfo;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.AboutUsActivity;
import com.norbelia.android.ui.ActivityBindMobile;
import com.norbelia.android.ui.FeedbackActivity;
import com.norbelia.android.ui.ProfileEdit;
import com.norbelia.android.utils.AsyncDataLoader;
import com.norbelia.android.utils.FileUtils;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.MyImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    // 私有属性定义变量
    private View rootView;
    private TextView setting_logout;
    private RelativeLayout setting_feedback_rl;
    private RelativeLayout setting_version_rl;
    private RelativeLayout setting_about_us_rl;
    private TextView setting_cache_tip;
    private TextView setting_bind_mobile;
    private TextView setting_bind_mobile_id;
    private TextView setting_bind_wechat;
    private TextView setting_bind_wechat_id;
    private TextView setting_version_text;
    private MyImageView setting_version_tip;
    private MyImageView setting_version;
    private UserInfo mUserInfo;
    private RelativeLayout setting_cache_rl;
    /**
     * Absolute path of the cache directory, set in onViewCreated. initUserInfo measures it and
     * cleanCache empties it, and both run only after the view exists.
     */
    private String fileCache = null;
    /**
     * Supplied by the host through setCheckupListener; while it is null, taps on the version row
     * do nothing.
     */
    private CheckupListener mCheckupListener;
    private static final int CLEAN_CACHE = 0x100;


    /**
     * Lets the host run the version check, since this fragment only forwards the tap on the
     * version row.
     */
    public interface CheckupListener {

        void check();
    }

    /**
     * Holds the fragment through a weak reference, so a network reply that arrives after the
     * fragment is gone is dropped instead of keeping the fragment in memory.
     */
    private final DataHandler myHandler = new DataHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 创建实例
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    // 创建View函数
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // 获取控件
        setting_logout = (TextView) rootView.findViewById(R.id.setting_logout);
        setting_bind_mobile = (TextView) rootView.findViewById(R.id.setting_bind_mobile);
        setting_bind_mobile_id = (TextView) rootView.findViewById(R.id.setting_bind_mobile_id);
        setting_bind_wechat = (TextView) rootView.findViewById(R.id.setting_bind_wechat);
        setting_bind_wechat_id = (TextView) rootView.findViewById(R.id.setting_bind_wechat_id);
        setting_cache_tip = (TextView) rootView.findViewById(R.id.setting_cache_tip);
        setting_version_text = (TextView) rootView.findViewById(R.id.setting_version_text);
        setting_feedback_rl = (RelativeLayout) rootView.findViewById(R.id.setting_feedback_rl);
        setting_cache_rl = (RelativeLayout) rootView.findViewById(R.id.setting_cache_rl);
        setting_version_rl = (RelativeLayout) rootView.findViewById(R.id.setting_version_rl);
        setting_about_us_rl = (RelativeLayout) rootView.findViewById(R.id.setting_about_us_rl);
        setting_version_tip = (MyImageView) rootView.findViewById(R.id.setting_version_tip);
        setting_version = (MyImageView) rootView.findViewById(R.id.setting_version);
        // 设置监听
        setting_logout.setOnClickListener(this);
        setting_bind_mobile.setOnClickListener(this);
        setting_bind_wechat.setOnClickListener(this);
        setting_feedback_rl.setOnClickListener(this);
        setting_cache_rl.setOnClickListener(this);
        setting_version_rl.setOnClickListener(this);
        setting_about_us_rl.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // TAG is set here, before onResume first calls initUserInfo, which logs with it.
        TAG = SettingFragment.class.getSimpleName();

        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is the fallback. The path is chosen once per view and is not checked
        // again.
        java.io.File cacheDir = getActivity().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getActivity().getCacheDir();
        }
        fileCache = cacheDir.getAbsolutePath();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Redrawn on every resume, so binding a phone or logging in or out on another screen shows
        // up on return.
        initUserInfo();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setCheckupListener(CheckupListener l) {
        mCheckupListener = l;
    }

    // 显示绑定状态、版本信息和缓存大小
    private void initUserInfo() {
        // When logged in, an empty mobile number or WeChat name leaves that button enabled in the
        // base colour, inviting the user to bind. A bound value is shown, and its button is
        // disabled and greyed, which also stops its taps from reaching onClick.
        if (mApplication.isLogin()) {
            mUserInfo = mApplication.getUserInfo();

            if (StringUtils.isEmpty(mUserInfo.getMobile())) {
                setting_bind_mobile_id.setText("未绑定");
                setting_bind_mobile.setText("去绑定");
                setting_bind_mobile.setEnabled(true);
                setting_bind_mobile.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
                setting_bind_mobile.setTextColor(getActivity().getResources().getColor(R.color.base_color));
            } else {
                setting_bind_mobile_id.setText(mUserInfo.getMobile());
                setting_bind_mobile.setText("已绑定");
                setting_bind_mobile.setEnabled(false);
                setting_bind_mobile.setBackgroundResource(R.drawable.bg_border_corner_no_solid_gray);
                setting_bind_mobile.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
            }

            if (StringUtils.isEmpty(mUserInfo.getWxName())) {
                setting_bind_wechat_id.setText("未绑定");
                setting_bind_wechat.setText("去绑定");
                setting_bind_wechat.setEnabled(true);
                setting_bind_wechat.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
                setting_bind_wechat.setTextColor(getActivity().getResources().getColor(R.color.base_color));
            } else {
                setting_bind_wechat_id.setText(mUserInfo.getWxName());
                setting_bind_wechat.setText("已绑定");
                setting_bind_wechat.setBackgroundResource(R.drawable.bg_border_corner_no_solid_gray);
                setting_bind_wechat.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                setting_bind_wechat.setEnabled(false);
            }

            setting_logout.setText("退出");
        } else {
            // When logged out, both buttons read as login buttons and stay enabled, and onClick
            // turns their taps into a login request.
            setting_bind_mobile_id.setText("未绑定");
            setting_bind_wechat_id.setText("未绑定");

            setting_logout.setText("登录");

            setting_bind_mobile.setText("登录");
            setting_bind_mobile.setEnabled(true);
            setting_bind_mobile.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
            setting_bind_mobile.setTextColor(getActivity().getResources().getColor(R.color.base_color));

            setting_bind_wechat_id.setText("未绑定");

            setting_bind_wechat.setText("登录");
            setting_bind_wechat.setEnabled(true);
            setting_bind_wechat.setBackgroundResource(R.drawable.bg_border_corner_no_solid_base_color);
            setting_bind_wechat.setTextColor(getActivity().getResources().getColor(R.color.base_color));
        }
        Gson gson = new Gson();
        Logger.e(TAG, Util.getBallData(getActivity(), "data_version_info"));
        // The stored update record is JSON. If parsing yields null or newVersion is empty, the
        // update tip is hidden; a record whose newVersion is "2.1" shows it.
        UpdateInfo updateInfo = gson.fromJson(Util.getBallData(getActivity(), "data_version_info"), UpdateInfo.class);
        if (updateInfo != null && !StringUtils.isEmpty(updateInfo.getNewVersion())) {
            setting_version_tip.setVisibility(View.VISIBLE);
        } else {
            setting_version_tip.setVisibility(View.GONE);

        }
        // StringUtils.getVerCode looks the version up for the app's own package name, and it is
        // shown after the fixed label.
        String version = StringUtils.getVerCode(getActivity(), "com.norbelia.android");

        setting_version_text.setText("当前版本：" + version);

        // 缓存大小，单位MB
        double fileSize = FileUtils.getFileOrFilesSize(fileCache, 3);
        // The measured double is appended as it is, so 12.5 becomes "12.5MB". cleanCache later
        // overwrites this text without measuring.
        setting_cache_tip.setText(fileSize + "MB");
    }

    // 数据处理
    private void processingData(String str) {
        Logger.d(TAG, "str:" + str);
        Gson gson = new Gson();
    }


    // 数据处理
    private void processingDataLoginOut(String str) {
        Logger.d(TAG, "str:" + str);

        Gson gson = new Gson();
        Type mType = new TypeToken<PostMessage>() {
        }.getType();
        PostMessage<String> mPostMessage = gson.fromJson(str, mType);
        // Any positive code counts as a refusal: its memo is shown as a toast and the session is
        // left as it was. Zero or below counts as success.
        if (mPostMessage.getCode() > 0) {
            toast(mPostMessage.getMemo());
        } else {

            // The token and user info are cleared before the getActivity check. A reply that
            // arrives after detach still logs the user out locally, and only the steps that need
            // the activity are skipped.
            Util.setBallData(mApplication, "data_token", null);


            mApplication.setUserInfo(null);
            mApplication.cleanUserInfo();
            if (getActivity() == null) {
                return;
            }


            String pushAK = "YOUR_BAIDU_PUSH_API_KEY";

            // Push work is started again with the app key once the session has been cleared.
            PushManager.startWork(getActivity().getApplicationContext(),
                    0,
                    pushAK);


            toast("退出成功");

            // Redraws the rows from the cleared session and remeasures the cache.
            initUserInfo();
        }

    }

    // 获取数据
    private void loadDataNet() {
        String fields = "";
        getData(myHandler, "loadBallerInfo",
                DataParamsUtil.params(getActivity(), fields));
    }

    /**
     * 登录注销
     */
    private void loginOut() {
        // getData is given myHandler and the method name "logout". DataHandler routes the reply by
        // comparing fragment.getMethod() with that same string, so the two must stay equal.
        String fields = "";
        getData(myHandler, "logout",
                DataParamsUtil.params(getActivity(), fields));
    }

    /**
     * 显示退出时的dailog
     */
    private void showExit() {
        // The dialog's result arrives as a Message. dispatchMessage is overridden so the message
        // is handled at once, and only what == 1 starts the logout request.
        Util.showDialog(getActivity(), "退出登录", "确定要退出吗？", null, 2, null, null, new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 1) {//确定退出
                    loginOut();
                }
            }

        });
    }


    private void cleanCache() {
        // The loading dialog shown here is closed only in onFinish.
        Util.showLoadingDialog(getActivity(), "正在清理缓存...");

        new AsyncDataLoader(getActivity(), new AsyncDataLoader.Callback() {
            @Override
            public void onStart() {
                // Removes the files under the path chosen in onViewCreated, through
                // FileUtils.deleteDir.
                FileUtils.deleteDir(fileCache, false);
            }

            @Override
            public void onPrepare() {


            }

            @Override
            public void onFinish() {
                Util.disLoadingDialog();
                toast("缓存清理完毕");
                // The label is set to zero directly rather than remeasured; the next initUserInfo
                // measures the directory again.
                setting_cache_tip.setText("0.0MB");
            }

        }, false).execute();
    }

    // 页面跳转和参数
    @Override
    public void onClick(View v) {
        // 按钮防止重复点击
        if (Util.isFastDoubleClick()) {
            return;
        }
        // Taps that need a login, made while logged out, broadcast the logindialog action so that
        // a receiver elsewhere shows the login, rather than opening the target screen.
        switch (v.getId()) {
            case R.id.user_logo:
                // 跳转到这里进入修改信息页面
                if (!mApplication.isLogin()) {
                    Intent intent = new Intent();
                    intent.setAction("com.norbelia.android.logindialog");
                    getActivity().sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ProfileEdit.class);
                    intent.putExtra("userInfo", mApplication.getUserInfo());
                    getActivity().startActivity(intent);
                }

                break;
            case R.id.setting_bind_mobile:
                // 跳转到这里进入绑定手机页面
                if (!mApplication.isLogin()) {
                    Intent intentLogin = new Intent();
                    intentLogin.setAction("com.norbelia.android.logindialog");
                    getActivity().sendBroadcast(intentLogin);
                } else {
                    Intent intent = new Intent(getActivity(), ActivityBindMobile.class);
                    getActivity().startActivity(intent);
                }

                break;
            // This tap always broadcasts the WeChat login action whatever the login state. When
            // WeChat is already bound the button is disabled, so taps arrive only when it is
            // unbound or the user is logged out.
            case R.id.setting_bind_wechat:
                // 跳转到这里进入绑定微信页面
                Intent intent = new Intent();
                intent.setAction("com.norbelia.android.login.wx");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.setting_feedback_rl:
                if (!mApplication.isLogin()) {
                    Intent intentLogin = new Intent();
                    intentLogin.setAction("com.norbelia.android.logindialog");
                    getActivity().sendBroadcast(intentLogin);
                } else {
                    // 跳转到这里进入意见反馈页面
                    Intent mIntent = new Intent(getActivity(), FeedbackActivity.class);
                    getActivity().startActivity(mIntent);
                }

                break;
            case R.id.setting_cache_rl:
                // 清除缓存，需要一个缓存目录
                cleanCache();
                break;
            // The version check is left to the host.
            case R.id.setting_version_rl:
                // 检测版本
                if (mCheckupListener != null) {
                    mCheckupListener.check();
                }

                break;
            case R.id.setting_about_us_rl:
                // 跳转到这里进入关于我们页面
                Intent mAboutIntent = new Intent(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(mAboutIntent);
                break;
            case R.id.setting_logout:
                // 已登录则确认退出，否则弹出登录
                if (mApplication.isLogin()) {
                    showExit();
                } else {
                    Intent intent11 = new Intent();
                    intent11.setAction("com.norbelia.android.logindialog");
                    getActivity().sendBroadcast(intent11);
                }
                break;
        }
    }

    // 数据处理类
    private static class DataHandler extends Handler {
        // 弱引用对象示例
        private final WeakReference<SettingFragment> mFragment;

        public DataHandler(SettingFragment fragment) {
            mFragment = new WeakReference<SettingFragment>(fragment);
        }

        // 处理
        @Override
        public void handleMessage(Message msg) {
            // A null referent means the fragment has been collected, and the message is dropped.
            SettingFragment fragment = mFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    // Only what == 1, a successful fetch, is handled. The reply goes to the
                    // processor whose name matches fragment.getMethod(), and other what values are
                    // ignored.
                    case 1:
                        String dataType = fragment.getMethod();
                        // 获取数据成功
                        if (dataType.equals("loadBallerInfo")) {
                            fragment.processingData(fragment.getResultStr());
                        } else if (dataType.equals("logout")) {
                            fragment.processingDataLoginOut(fragment.getResultStr());
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
