/*
 * Drives Weibo single sign-on and profile lookup through one shared instance. setInit must run
 * before startOauth, because it builds the AuthInfo with the requested scopes and the SsoHandler.
 * When authorization ends, AuthListener parses the token; a valid token is saved through
 * WBAccessTokenKeeper and reported as success, and anything else is reported as a fault. getWBUser
 * later reads the saved token and, if it is valid, asks UsersAPI for the profile, which mListener
 * parses into a User.
 */
package com.norbelia.android.oauth;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.norbelia.android.log.Logger;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.LogUtil;

public class WBOauth
{
	private final static String TAG = WBOauth.class.getSimpleName();
	private UsersAPI mUsersAPI;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;

	private Oauth2AccessToken mAccessToken;

	private FragmentActivity context;

	protected WBOauth.OnWBOauthListener mOnOauthListener;

	public static WBOauth getInstance()
	{
		return SingletonHolder.instance;
	}

	public static class SingletonHolder
	{
		private static WBOauth instance = new WBOauth();
	}

	public void setInit(FragmentActivity context, OnWBOauthListener listener)
	{
		this.context = context;
		mOnOauthListener = listener;
		mAuthInfo = new AuthInfo(context, "", "http://app.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(context, mAuthInfo);
	}

	public void startOauth()
	{
		Logger.d(TAG, "startOauth()");
		mSsoHandler.authorize(new AuthListener());
	}

	/**
	 * Returns the handler made by setInit, or null before setInit is called.
	 */
	public SsoHandler getSsoHandler()
	{
		return mSsoHandler;
	}

	public void getWBUser()
	{
		// Reads from preferences rather than the in-memory token, so a session saved in an earlier
		// run is used.
		mAccessToken = WBAccessTokenKeeper.readAccessToken(context);
		if (mAccessToken.isSessionValid())
		{
			mUsersAPI = new UsersAPI(context,"",mAccessToken);
			// The stored uid must be a decimal number, because parseLong throws on anything else.
			long uid = Long.parseLong(mAccessToken.getUid());
			mUsersAPI.show(uid, mListener);
		}
	}

	class AuthListener implements WeiboAuthListener
	{

		@Override
		public void onComplete(Bundle values)
		{
			Logger.d(TAG, "AuthListener onComplete()");
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid())
			{
				// Only a valid token is saved and reported; an invalid one leaves the stored token
				// as it was.
				Logger.d(TAG, "AuthListener onComplete() 授权成功");
				WBAccessTokenKeeper.writeAccessToken(context, mAccessToken);
				mOnOauthListener.onOauthSucceed(mAccessToken);
			} else
			{
				Logger.d(TAG, "AuthListener onComplete() 授权失败");
				// For example, a code "abc" yields "授权失败\nObtained the code: abc"; with no code,
				// only the base text is sent.
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code))
				{
					message = message + "\nObtained the code: " + code;
				}
				mOnOauthListener.onOauthFault(message);
			}

		}

		@Override
		public void onCancel()
		{
			Logger.d(TAG, "AuthListener onCancel()");
			mOnOauthListener.onOauthCancel();
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			Logger.d(TAG, "AuthListener onWeiboException()");
			mOnOauthListener.onOauthException(e);
		}

	}

	private RequestListener mListener = new RequestListener()
	{
		@Override
		public void onComplete(String response)
		{
			// Empty responses, and ones that User.parse cannot turn into a User, are dropped
			// without any callback.
			if (!TextUtils.isEmpty(response))
			{
				LogUtil.i(TAG, response);
				// 调用 User#parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null)
				{
					mOnOauthListener.onOauthUser(user);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			// Request failures are logged and passed on to the listener.
			LogUtil.e(TAG, e.getMessage());
			mOnOauthListener.onOauthException(e);
		}
	};

	/**
	 * The single listener set by setInit receives these callbacks; success after authorization
	 * passes the token, and a profile lookup passes the parsed User.
	 */
	public interface OnWBOauthListener
	{
		public void onOauthStart();

		public void onOauthUser(User user);

		public void onOauthSucceed(Oauth2AccessToken accessToken);

		public void onOauthCancel();

		public void onOauthFault(String msg);

		public void onOauthException(WeiboException e);
	}

}
