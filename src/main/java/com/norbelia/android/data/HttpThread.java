/*
 * Sends one POST through xUtils and reports back to the caller's Handler; it starts no thread of
 * its own. Requests run on one shared executor. The outcome is set in msg.what: 1 when a non-empty
 * body arrived, whether success or server error code, and 2 for an empty body or network failure,
 * with any error text under "error" in the bundle. After message 1 the caller reads the body with
 * getResultStr. Server code 511 also clears the stored token and sends refresh and login
 * broadcasts.
 */
package com.norbelia.android.data;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelia.android.BallApplication;
import com.norbelia.android.Constants;
import com.norbelia.android.domain.PostMessage;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.ToastUtils;
import com.norbelia.android.utils.Util;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpThread {
	private static final String TAG = HttpThread.class.getSimpleName();
	private static final int MAX_DOWNLOAD_THREAD = 5;
	private String method;
	private String params;
	private String resultStr;
	private Handler myHandler;
	/**
	 * Static, so every instance shares the same pool of at most MAX_DOWNLOAD_THREAD threads.
	 */
	private static final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
	private Callback.Cancelable cancelable;
	/**
	 * Only 1 (POST) is handled; any other value makes start send nothing.
	 */
	private int httpType;

	public HttpThread(Handler myHandler, String method, String params, int httpType) {
		super();
		this.method = method;
		this.params = params;
		this.myHandler = myHandler;
		this.httpType = httpType;
	}

	public void start() {
		// The message is taken from the caller's handler now and filled in later by the callbacks.
		Message msg = myHandler.obtainMessage();
		Bundle b = new Bundle();
		switch (httpType) {
		case 1:
			httpPost(msg, b);
			break;

		default:
			break;
		}

	}

	/**
	 * cancelable is set only once httpPost has run.
	 */
	public void cancle() {
		cancelable.cancel();
	}

	private void httpPost(final Message msg, final Bundle b) {
		// The method name goes in the query parameter m; the JSON goes in the body.
		String newUrl = "http://" + Constants.getServerHost() + "/apiServer/client/mobile?m=" + method;
		Logger.d("url:" + newUrl);
		// Cancels only an earlier request made by this same instance.
		if (null != cancelable && !cancelable.isCancelled()) {
			cancelable.cancel();

		}

		RequestParams mRequestParams = new RequestParams(newUrl);
		mRequestParams.setAutoResume(true);
		mRequestParams.setAutoRename(false);
		mRequestParams.setExecutor(executor);
		mRequestParams.setCancelFast(true);
		// The whole JSON string from DataParamsUtil is sent as one body parameter with no name.
		mRequestParams.addBodyParameter(null, params);
		cancelable = x.http().post(mRequestParams, new Callback.ProgressCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Logger.d(TAG, "onSuccess:" + result);
				if (StringUtils.isEmpty(result)) {
					msg.what = 2;
					b.putString("error", "网络错误，请稍后再试");
					msg.setData(b);
					myHandler.sendMessage(msg);
				} else {
					Gson gson = new Gson();
					Type mType = new TypeToken<PostMessage>() {}.getType();
					PostMessage<String> mPostMessage = gson.fromJson(result, mType);
					// A positive code is a server error. For 595 and 596 the full body is kept;
					// for any other code the value is set to null before storing, so a code-400
					// reply keeps only its code and memo.
					if (mPostMessage.getCode() > 0) {
						Logger.d(TAG, result);
						if (mPostMessage.getCode() == 595 || mPostMessage.getCode() == 596) {
							resultStr = result;
						} else {
							mPostMessage.setValue(null);
							resultStr = gson.toJson(mPostMessage, mType);
						}
						// Still sent as 1, so the caller parses the error code itself instead of
						// treating it as a network failure.
						msg.what = 1;
						b.putString("error", mPostMessage.getMemo());
						msg.setData(b);
						myHandler.sendMessage(msg);
						// After the handler is told, 511 clears the saved token and sends
						// refresh_data and logindialog broadcasts.
						if (mPostMessage.getCode() == 511) {
							Util.setBallData(BallApplication.getContext(), "data_token", null);
							Intent intent = new Intent();
							intent.setAction("com.norbelia.android.refresh_data");
							BallApplication.getContext().sendBroadcast(intent);
							Intent bintent = new Intent();
							bintent.setAction("com.norbelia.android.logindialog");
							BallApplication.getContext().sendBroadcast(bintent);
						}
					} else {
						// Success: the raw body is stored and the bundle has no error text.
						msg.what = 1;
						resultStr = result;
						msg.setData(b);
						myHandler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				msg.what = 2;
				Logger.d(TAG, "onError");
				// No toast for syncGame, so background syncs stay silent; UnknownHostException
				// gets its own toast below, so at most one is shown.
				if (!getMethod().equals("syncGame") && !(ex instanceof UnknownHostException)) {
					ToastUtils.showToast("网络错误，请稍后再试");
				}
				// An HttpException carries the HTTP status; its message is passed on as the error
				// text.
				if (ex instanceof HttpException) {
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
					Logger.e(TAG, "onError net");
					Logger.e(TAG, "net error : responseCode = " + responseCode + " , responseMsg = " + responseMsg + " , errorResult = " + errorResult);
					b.putString("error", responseMsg);
				} else if (ex instanceof UnknownHostException) {
					b.putString("error", "网络错误");
					if (!getMethod().equals("syncGame")) {
						ToastUtils.showToast("网络错误，请稍后再试");
					}
				} else {
					Logger.e(TAG, "onError net : ");
					ex.printStackTrace();
					b.putString("error", "网络错误");
				}
				// Each of onSuccess and onError sends msg exactly once.
				msg.setData(b);
				myHandler.sendMessage(msg);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Logger.d(TAG, "onCancelled:");
			}

			@Override
			public void onFinished() {
				Logger.d(TAG, "onFinished");
			}

			@Override
			public void onWaiting() {
				Logger.d(TAG, "onWaiting");
			}

			@Override
			public void onStarted() {
				Logger.d(TAG, "onStarted");
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				Logger.d(TAG, "onLoading:" + total + "--" + current);
			}

		});

	}

	/**
	 * When no body was stored, for example after onError, a PostMessage with code 1001 and null
	 * fields is serialised and cached, so callers always get JSON whose code is above zero.
	 */
	public String getResultStr() {
		if (StringUtils.isEmpty(resultStr)) {
			Gson gson = new Gson();
			Type mType = new TypeToken<PostMessage>() {}.getType();
			PostMessage<String> postMessage = new PostMessage<String>(1001, null, null);
			resultStr = gson.toJson(postMessage, mType);
		}
		return resultStr;
	}

	public String getMethod() {
		return method;
	}

}
