/*
 * Wraps the Tencent SDK for QQ login, sharing and profile reads behind one shared instance.
 * setInit must run first: it stores the activity and listener and creates the QQAuth and Tencent
 * objects that startOauth, getQQUser and getTQQUser use. SDK callbacks become OnQQOauthListener
 * calls, with errors going to onOauthException, cancels to onOauthCancel and each kind of success
 * to its own method.
 */
package com.norbelia.android.oauth;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norbelia.android.log.Logger;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQOauth
{

	private static final String TAG = QQOauth.class.getSimpleName();
	/**
	 * These fields are static, so the objects made by the latest setInit or share call are shared
	 * by every caller.
	 */
	private static QQAuth mQQAuth;
	private static Tencent mTencent;
	protected QQOauth.OnQQOauthListener mOnOauthListener;
	private Weibo mWeibo = null;
	private UserInfo mInfo;
	private FragmentActivity context;

	public static QQOauth getInstance()
	{
		return SingletonHolder.instance;
	}

	public QQAuth getQQAuth()
	{
		return mQQAuth;
	}

	public void setInit(FragmentActivity context, OnQQOauthListener listener)
	{
		this.context = context;
		mOnOauthListener = listener;
		mQQAuth = QQAuth.createInstance("", context);
		mTencent = Tencent.createInstance("", context);
	}

	public static class SingletonHolder
	{
		/**
		 * The holder class is loaded on the first getInstance call, which creates the single
		 * instance at that point.
		 */
		private static QQOauth instance = new QQOauth();
	}

	public void share2QQ(FragmentActivity context, final Bundle bundle, IUiListener iUiListener)
	{
		// Each share creates a new Tencent for the given activity, which replaces the one made in
		// setInit.
		mTencent = Tencent.createInstance("", context);
		mTencent.shareToQQ(context, bundle, iUiListener);
	}

	public void share2Qzone(FragmentActivity context, final Bundle bundle, IUiListener iUiListener)
	{
		mTencent = Tencent.createInstance("", context);
		mTencent.shareToQzone(context, bundle, iUiListener);
	}

	/**
	 * Casts every success response to JSONObject and passes it to doComplete; subclasses override
	 * doComplete, and the base version drops the response.
	 */
	private class BaseUiListener implements IUiListener
	{

		@Override
		public void onComplete(Object response)
		{
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values)
		{
		}

		@Override
		public void onError(UiError e)
		{
			mOnOauthListener.onOauthException(e);
		}

		@Override
		public void onCancel()
		{
			mOnOauthListener.onOauthCancel();
		}

	}

	public void startOauth()
	{
		Logger.d(TAG, "startOauth()");
		IUiListener listener = new BaseUiListener()
		{
			@Override
			protected void doComplete(JSONObject values)
			{
				mOnOauthListener.onOauthSucceed(values);
			}
		};
		// onOauthStart is reported right after the login request is issued, before its result
		// arrives through the listener.
		mTencent.loginWithOEM(context, "all", listener, "10000144", "10000144", "xxxx");
		mOnOauthListener.onOauthStart();
	}

	public void getQQUser()
	{
		// Does nothing unless setInit has created QQAuth and its session is valid; after that, the
		// raw SDK response goes to onOauthUser.
		if (getInstance().getQQAuth() != null)
		{
			if (getInstance().getQQAuth().isSessionValid())
			{
				IUiListener listener = new IUiListener()
				{
					@Override
					public void onError(UiError e)
					{
						mOnOauthListener.onOauthException(e);
					}

					@Override
					public void onComplete(final Object response)
					{
						Logger.d(TAG, response.toString());
						mOnOauthListener.onOauthUser(response);
					}

					@Override
					public void onCancel()
					{
						mOnOauthListener.onOauthCancel();
					}
				};
				mInfo = new UserInfo(context, getInstance().getQQAuth().getQQToken());
				mInfo.getUserInfo(listener);
			}
		}
	}

	public void getTQQUser()
	{
		// Needs setInit first, because it reads Weibo info with the QQAuth token and forwards the
		// JSON to onOauthTQQUser.
		mWeibo = new Weibo(context, getInstance().getQQAuth().getQQToken());
		IUiListener listener = new BaseUiListener()
		{
			@Override
			protected void doComplete(JSONObject values)
			{
				Logger.d(TAG, "values:" + values);
				mOnOauthListener.onOauthTQQUser(values);
			}
		};
		mWeibo.getWeiboInfo(listener);
	}

	/**
	 * The single listener set by setInit receives these callbacks, and each success path has its
	 * own method.
	 */
	public interface OnQQOauthListener
	{
		public void onOauthStart();

		public void onOauthUser(Object obj);

		public void onOauthTQQUser(Object obj);

		public void onOauthSucceed(JSONObject values);

		public void onOauthCancel();

		public void onOauthFault(String msg);

		public void onOauthException(UiError e);
	}

}
