package com.norbelia.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

import com.norbelia.android.BallApplication;
import com.norbelia.android.R;
import com.norbelia.android.data.HttpThread;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.widget.LoadingDialog;

/**
 * Base of the screens' fragments: one request at a time through HttpThread (as in
 * BaseActivityNoResult), the loading dialog, toasts and the refresh hook.
 */
public class BaseFragment extends Fragment {

    protected static String TAG = BaseFragment.class.getSimpleName();
    protected BallApplication mApplication;
    protected LoadingDialog dialog;
    private HttpThread indexThread;

    /**
     * Registered while the fragment is resumed: com.norbelia.android.refresh_data (expired token).
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDataUser();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mApplication = (BallApplication) context.getApplicationContext();
        dialog = new LoadingDialog(context, R.style.dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.norbelia.android.refresh_data");
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(refreshReceiver);
        dismissLoadingDialog();
    }

    protected void refreshDataUser() {
    }

    /**
     * Hook: MainActivity calls it on its first page's fragment when another page is selected.
     */
    public void onMoveAway(int position) {
    }

    /**
     * Each call replaces the previous thread, so getResultStr and getMethod reflect the latest request.
     */
    public void getData(Handler myHandler, String method, String params) {
        indexThread = new HttpThread(myHandler, method, params, 1);
        indexThread.start();
    }

    public String getResultStr() {
        return indexThread == null ? null : indexThread.getResultStr();
    }

    /**
     * "norbelia" before the first request, never null.
     */
    public String getMethod() {
        return indexThread == null ? "norbelia" : indexThread.getMethod();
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
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
