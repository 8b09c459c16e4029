package com.norbelia.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norbelia.android.domain.UserInfo;
import com.norbelia.android.event.NetWorkStateReceiver;
import com.norbelia.android.log.Logger;
import com.norbelia.android.service.SystemTimeSynchronizationService;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.weibodialog.FastBlur;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * The application: login state (token in data_token, user info cached as JSON in data_user_info),
 * image loading, the gaming flag and the network type.
 */
public class BallApplication extends Application {
    private static final String TAG = BallApplication.class.getSimpleName();
    private static Context context;
    private UserInfo userInfo;
    /** True while StateMain records a game; NetWorkStateReceiver then holds back the sync. */
    private boolean gaming;
    /** Set while VersionService downloads an update. */
    private boolean checkVersion;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
        // The upload SDK would otherwise post its own logs to its vendor.
        com.qiniu.android.collect.Config.isRecord = false;
        com.qiniu.android.collect.Config.isUpload = false;
        initUserInfo();
        registerReceiver(new NetWorkStateReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            startService(new Intent(this, SystemTimeSynchronizationService.class));
        } catch (IllegalStateException e) {
            // A process started in the background may not start services (API 26+).
            Logger.printStackTrace(TAG, e);
        }
    }

    /** Reads the cached user info when none is held. */
    public void initUserInfo() {
        if (userInfo == null) {
            String json = Util.getBallData(this, "data_user_info");
            userInfo = StringUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserInfo.class);
        }
    }

    /** Logged in: a token is stored and the user info is known. */
    public boolean isLogin() {
        return Util.getBallData(this, "data_token") != null && userInfo != null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** Holds the user info and caches it, so it survives a restart; null forgets it. */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        Util.setBallData(this, "data_user_info", userInfo == null ? null : new Gson().toJson(userInfo));
    }

    public void cleanUserInfo() {
        setUserInfo(null);
    }

    /** The logged-in user's id, or null. */
    public String getUserId_2() {
        return userInfo == null ? null : userInfo.getUserId();
    }

    /** Shows an image from a URL or a local file path; an empty address leaves the view as it is. */
    public void loadImage(ImageView imageView, String url) {
        if (!StringUtils.isEmpty(url)) {
            x.image().bind(imageView, url);
        }
    }

    /** Sets a blurred copy of the image as the view's background. */
    public void loadImageBlur(final View view, String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        x.image().loadDrawable(url, null, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                view.setBackground(new BitmapDrawable(getResources(), blur(result)));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.d(TAG, "loadImageBlur : " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** Draws the image at most 40 px wide and blurs it with FastBlur; drawn large it looks soft. */
    private Bitmap blur(Drawable drawable) {
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        float scale = Math.min(1f, 40f / w);
        int sw = Math.max(1, (int) (w * scale)), sh = Math.max(1, (int) (h * scale));
        Bitmap small = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, sw, sh);
        drawable.draw(new Canvas(small));
        return FastBlur.doBlur(small, 2, true);
    }

    public boolean isGaming() {
        return gaming;
    }

    public void setGaming(boolean gaming) {
        this.gaming = gaming;
    }

    public void setCheckVersion(boolean checkVersion) {
        this.checkVersion = checkVersion;
    }

    /** 0 no connection, 1 wifi, 2 another network. */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
