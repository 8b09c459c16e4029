/*
 * Serves as a base activity. onCreate inflates a shared layout holding a BaseLayout and a
 * RelativeLayout, sets up the status bar and the support action bar, and creates the loading
 * dialog that subclasses show and hide. getData starts a background HttpThread and keeps only the
 * latest one, and getResultStr and getMethod read from it. Lifecycle hooks tie these together:
 * onResume calls the application's initUserInfo, and onPause closes the loading dialog and the
 * soft keyboard. Helpers cover permission rationale prompts, opening the login screen, toasts, and
 * translucent status bar handling on API 19 and 20.
 */
package com.norbelia.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norbelia.android.data.HttpThread;
import com.norbelia.android.log.Logger;
import com.norbelia.android.ui.ActivityLogin;
import com.norbelia.android.utils.AndroidBug54971Workaround;
import com.norbelia.android.utils.SystemBarTintManager;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.widget.BaseLayout;
import com.norbelia.android.widget.LoadingDialog;
import com.norbelia.android.widget.statusbar.StatusBarFontHelper;
import com.umeng.analytics.MobclickAgent;

import permissions.dispatcher.PermissionRequest;

public class BaseActivityNoResult extends AppCompatActivity {

    /**
     * Cast from getApplication() in onCreate, so the manifest's application class must be
     * BallApplication or the cast throws ClassCastException.
     */
    public BallApplication mApplication;
    protected BaseLayout fragment_container;
    protected RelativeLayout activity_container;
    protected ActionBar actionBar;
    /**
     * Holds only the most recent request thread. Each getData call overwrites it, so earlier
     * requests can no longer be reached through getResultStr or getMethod.
     */
    private HttpThread indexThread;
    /**
     * Created in onCreate. The null checks in showLoadingDialog and dismissLoadingDialog cover
     * calls made before that.
     */
    protected LoadingDialog dialog = null;
    protected static String TAG = BaseActivityNoResult.class.getSimpleName();

    //指引页
    private FrameLayout imageViewLayout;
    private View guideView;
    private int guideResourceId = 0;

    private ViewGroup rootView;

    /**
     * Starts a new thread on every call and returns without waiting for it. The handler goes to
     * the thread, and the previous reference is overwritten.
     */
    public void getData(Handler myHandler, String method, String params) {
        indexThread = new HttpThread(myHandler, method, params, 1);
        indexThread.start();
    }

    /**
     * Returns null until getData has been called at least once; after that it delegates to the
     * latest thread.
     */
    public String getResultStr() {
        if(indexThread == null) {
            return null;
        }else {
            return indexThread.getResultStr();
        }
    }

    /**
     * Returns "norbelia" when no request has been started or the activity is finishing, so callers
     * never get null here. Otherwise it returns the method of the latest request.
     */
    public String getMethod() {
        if(indexThread == null || isFinishing()) {
            return "norbelia";
        }else {
            return indexThread.getMethod();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (BallApplication) getApplication();
        // setContentView must run before the findViewById calls below. initActionBar uses
        // activity_container with no null check, so it has to follow the lookups.
        setContentView(R.layout.ui_activity_fragment);
        fragment_container = (BaseLayout) findViewById(R.id.fragment_container);
        activity_container = (RelativeLayout) findViewById(R.id.activity_ly);
        initSystemBar(true);

        initActionBar();
        dialog = new LoadingDialog(this, R.style.dialog);
        // Turns off automatic activity duration tracking in the analytics library.
        MobclickAgent.openActivityDurationTrack(false);

        // On every system UI visibility change, such as bars appearing or hiding, the content view
        // is passed to the workaround helper again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Logger.d(TAG, "visibility --------------------------- : " + visibility);
                AndroidBug54971Workaround.assistActivity(BaseActivityNoResult.this, findViewById(android.R.id.content));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from another activity such as the login
        // screen opened by showLoginDialog.
        mApplication.initUserInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the dialog and the keyboard here means neither stays on screen once another
        // activity covers this one.
        dismissLoadingDialog();
        closeInputMethod();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存实例状态
    }

    protected void initSystemBar(boolean translucent) {
        // Only API 19 and 20 get past this check. For example, SDK_INT 19 passes both tests, while
        // 18 and 21 return here without touching the window.
        if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            return;
        }
        // With translucent false the flag is cleared and tinting is disabled; only the true case
        // sets the tint drawable.
        setTranslucentStatus(translucent);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(translucent);
        if (translucent) {
            tintManager.setStatusBarTintResource(R.drawable.ic_actionbar_bg_white);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears just this one bit so other window flags are kept. The change takes effect
        // only once the attributes are handed back through setAttributes.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @TargetApi(19)
    protected void setTranslucentStatusWithNavigation(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        final int bits_navigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (on) {
            winParams.flags |= bits;
            winParams.flags |= bits_navigation;
        } else {
            winParams.flags &= ~bits;
            winParams.flags &= ~bits_navigation;
        }
        win.setAttributes(winParams);
    }

    protected void setPaddingTop() {
        // From API 19 the top padding is the action bar height plus the status bar height, read
        // from the tint manager config, whether or not the action bar is showing. For example, 56
        // px plus 24 px gives 80 px.
        if (Build.VERSION.SDK_INT >= 19) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            activity_container.setPadding(0, config.getActionBarHeight() + config.getStatusBarHeight(), 0, 0);
        } else {
            // Below API 19 the padding is set only while an action bar is showing, and it uses the
            // theme's actionBarSize alone.
            if(actionBar == null || !actionBar.isShowing()) {
                return;
            }
            TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
            // Falls back to 0 when the theme lacks actionBarSize. The TypedArray must be recycled
            // after the read so it returns to the pool.
            int h = actionbarSizeTypedArray.getDimensionPixelSize(0, 0);
            actionbarSizeTypedArray.recycle();
            activity_container.setPadding(0, h, 0, 0);
        }
    }

    protected void initActionBar() {
        // activity_container is dereferenced here, so this must only run after the lookup in
        // onCreate.
        activity_container.setFitsSystemWindows(true);
        StatusBarFontHelper.setStatusBarMode(this, true);
        // getSupportActionBar returns null when the theme has no action bar, so actionBar and
        // getBaseActionBar can both be null.
        actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }


    protected ActionBar getBaseActionBar() {
        return this.actionBar;
    }


    /**
     * setCancelable(false) forces a choice. Allow calls request.proceed(), which with the
     * dispatcher's requests opens the system permission prompt, and Deny calls request.cancel().
     */
    protected void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }

    /**
     * Starts the login activity rather than showing a dialog.
     */
    public void showLoginDialog() {
        Intent intent = new Intent(this, ActivityLogin.class);
        startActivity(intent);
    }


    public void toast(String str) {
        ToastUtils.showToast(str);
    }

    public void toast(int res) {
        ToastUtils.showToast(res);
    }

    public void showLoadingDialog() {
        if (dialog != null)
            dialog.show();
    }

    public void dismissLoadingDialog() {
        // The isShowing check skips the dismiss when the dialog is already hidden.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setCanTouch(boolean b) {
        fragment_container.setCanTouch(b);

    }

    public void closeInputMethod() {
        //获取InputMethodManager，隐藏软键盘
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the focused view's window token, so nothing happens when no view has focus.
        // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
        boolean isAcive = imm.isActive();
        if(isAcive && getCurrentFocus()!=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
