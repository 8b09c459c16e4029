/*
 * Runs a three-step Callback as an AsyncTask. onPrepare runs on the UI thread before execution,
 * optionally behind a progress dialog that ignores outside touches. onStart runs on the worker
 * thread. After the dialog is dismissed, onFinish runs back on the UI thread. A null callback or a
 * cancelled task skips the callbacks, and cancellation dismisses any dialog shown.
 */
package com.norbelia.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.norbelia.android.R;

public class AsyncDataLoader extends AsyncTask<Void, Long, Object> {
    /** 回调接口 **/
    private Callback mCallback;
    /**
     * Needed only to build the dialog and look up its text, so it is read only when showPro is
     * true and a callback is set.
     */
    Context context;
    private boolean showPro = true;
    ProgressDialog progressDialog;

    @Override
    protected Object doInBackground(Void... params) {
        if (!isCancelled() && mCallback != null) {
            mCallback.onStart();
        }
        // The task result is always null, and onPostExecute does not read it.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!isCancelled() && mCallback != null) {
            mCallback.onFinish();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With no callback, no dialog is shown even when showPro is true.
        if (!isCancelled() && mCallback != null) {
            if (showPro) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getResources().getString(R.string.processing));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
            mCallback.onPrepare();
        }
    }

    public AsyncDataLoader(Context context, Callback callback, boolean showProgressbar) {
        this.context = context;
        // Both values must be set before execute(), since onPreExecute reads them.
        this.setCallback(callback, showProgressbar);
    }

    /**
     * 设置回调操作及是否显示进度条
     */
    public void setCallback(Callback callback, boolean showProgressbar) {
        mCallback = callback;
        this.showPro = showProgressbar;
    }

    public interface Callback {
        /** 准备执行任务操作 **/
        void onPrepare();

        /** 任务有效时执行的操作 **/
        void onStart();

        /** 任务执行完毕 **/
        void onFinish();
    }

}
