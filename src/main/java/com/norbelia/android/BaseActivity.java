/*
 * Adds screen-wide behaviour on top of BaseActivityNoResult. While a screen is resumed,
 * baseReceiver answers two app broadcasts: one opens the login chooser at most once, and the other
 * calls refreshData, which subclasses override. checkUpdate reads the cached update record from
 * prefs and compares it with the running version through isNewer and number. When the user
 * accepts, it marks the download in the application and starts VersionService. The guide overlay
 * needs setGuideView before addGuideImage, and removeGuideView tears the overlay down but leaves
 * the view reusable.
 */
package com.norbelia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.norbelia.android.domain.UpdateInfo;
import com.norbelia.android.fragments.DialogLoginFragment;
import com.norbelia.android.log.Logger;
import com.norbelia.android.service.VersionService;
import com.norbelia.android.utils.StringUtils;
import com.norbelia.android.utils.Util;
import com.norbelia.android.widget.BabyDialogBuilder;

import permissions.dispatcher.PermissionRequest;

/**
 * The base of every screen: BaseActivityNoResult plus the update check, the permission targets of
 * BaseActivityPermissionsDispatcher, the guide overlay and the expired-token receivers.
 */
public class BaseActivity extends BaseActivityNoResult {

    // Point-mapping tips overlay of ui_activity_fragment (CompetitionDetail).
    protected View point_map_tips_layout;
    /**
     * Kept after the overlay is removed, so a later addGuideImage can show the same view again
     * without another setGuideView.
     */
    private View guideView;
    /**
     * The overlay currently attached, or null when none is shown; addGuideImage removes any old
     * one first, so at most one exists.
     */
    private FrameLayout guideLayout;

    /**
     * Registered only while the screen is resumed, so just the visible screen reacts.
     */
    private final BroadcastReceiver baseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in onResume holds only these two actions, so any intent that is not
            // the login one is the refresh one.
            if ("com.norbelia.android.logindialog".equals(intent.getAction())) {
                // Every request answered 511 sends one: a chooser already showing is enough.
                if (getSupportFragmentManager().findFragmentByTag("login") == null) {
                    // showNow commits at once, so the fragment can be found by its tag before the
                    // next broadcast is handled, and a burst of broadcasts opens one chooser.
                    DialogLoginFragment.newInstance().showNow(getSupportFragmentManager(), "login");
                }
            } else {
                refreshData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tips view is found only if a content view holding it is already set by this point;
        // on other layouts the field stays null and showPointMappings would fail.
        point_map_tips_layout = findViewById(R.id.point_map_tips_layout);
    }

    protected void showPointMappings(boolean show) {
        // GONE rather than INVISIBLE, so the hidden tips take no room in the layout.
        point_map_tips_layout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so each resume adds the receiver once and
        // only the foreground screen gets these broadcasts.
        IntentFilter filter = new IntentFilter("com.norbelia.android.logindialog");
        filter.addAction("com.norbelia.android.refresh_data");
        // From API 33 an app-only receiver must say so (required when targeting 34).
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(baseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(baseReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay paired.
        unregisterReceiver(baseReceiver);
    }

    /**
     * Called on com.norbelia.android.refresh_data (the token has expired).
     */
    protected void refreshData() {
    }

    /**
     * Offers the update stored in data_version_info when its newVersion is newer than this app's
     * version name. A forced update has no cancel button. silent: no toast when up to date.
     */
    public void checkUpdate(boolean silent) {
        // Gson returns null for a null string, so a missing data_version_info leads to the
        // up-to-date branch instead of a crash.
        final UpdateInfo info = new Gson().fromJson(Util.getBallData(this, "data_version_info"), UpdateInfo.class);
        // There are three ways to stop: nothing is cached, there is no version number, or the
        // cached version is not newer, for example a cached "1.2" against a running "1.2.0" or
        // "1.3".
        if (info == null || StringUtils.isEmpty(info.getNewVersion()) || !isNewer(info.getNewVersion(), BuildConfig.VERSION_NAME)) {
            if (!silent) {
                // Only a user-started check reports that nothing is new; a silent check returns
                // without notice.
                toast("已是最新版本");
            }
            return;
        }
        BabyDialogBuilder bb = new BabyDialogBuilder(this);
        bb.setTitle("发现新版本 " + info.getNewVersion());
        bb.setViewText(StringUtils.isEmpty(info.getDescription()) ? "是否立即更新？" : info.getDescription());
        bb.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mApplication.setCheckVersion(true);
                Intent intent = new Intent(BaseActivity.this, VersionService.class);
                // The APK name joins the build flavor and the new version; for example, flavor
                // "full" and version "2.3" give "full_2.3.apk".
                intent.putExtra("app_name", BuildConfig.FLAVOR + "_" + info.getNewVersion() + ".apk");
                intent.putExtra("upgrade_url", info.getNewVersionUrl());
                startService(intent);
                toast("正在后台下载新版本...");
            }
        });
        // A forced update gets no later button and is not cancelable, so neither back nor an
        // outside tap can close the dialog.
        if (!info.isForceUpdate()) {
            bb.setNegativeButton("以后再说", null);
        }
        bb.create().setCancelable(!info.isForceUpdate());
        bb.show();
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9".
     */
    static boolean isNewer(String version, String current) {
        // split takes a regex, so the dot is escaped; a bare "." would match every character and
        // leave no parts.
        String[] a = version.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A part missing from the shorter version counts as 0, so "1.2" against "1.2.0"
            // compares 1=1, 2=2 and 0=0.
            long x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                // The first unequal part decides. For "1.10" against "1.9" it compares 1=1, then
                // 10>9, and returns true, where a plain string compare would say false.
                return x > y;
            }
        }
        // Equal versions are not newer, so the running version is never offered as an update.
        return false;
    }

    private static long number(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            // A part that is not a whole number counts as 0, for example "3b" or the empty part in
            // "1..2"; a value beyond the long range also lands here.
            return 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This runs after the framework's own handling; only the request code and the grant
        // results are passed on, not the permission names.
        BaseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * The grant targets only log the grant; they are package-private, so only classes in this
     * package can override them.
     */
    void showCamera() {
        Logger.d(TAG, "camera permission granted");
    }

    void showPhoneState() {
        Logger.d(TAG, "phone state permission granted");
    }

    void showStorageWrite() {
        Logger.d(TAG, "storage permission granted");
    }

    /**
     * The three rationale targets differ only in the message they hand to showRationaleDialog
     * along with the pending request.
     */
    void showRationaleForCamera(PermissionRequest request) {
        showRationaleDialog(R.string.permission_camera_rationale, request);
    }

    void showRationaleForPhoneState(PermissionRequest request) {
        showRationaleDialog(R.string.permission_phone_state_rationale, request);
    }

    void showRationaleForStorageWrite(PermissionRequest request) {
        showRationaleDialog(R.string.permission_storage_write_rationale, request);
    }

    /**
     * All three denial targets show the same message; only the never-ask targets name the
     * permission.
     */
    void showDeniedForCamera() {
        toast(R.string.permission_denied);
    }

    void showDeniedForPhoneState() {
        toast(R.string.permission_denied);
    }

    void showDeniedForStorageWrite() {
        toast(R.string.permission_denied);
    }

    void showNeverAskForCamera() {
        toast(R.string.permission_camera_never_askagain);
    }

    void showNeverAskForPhoneState() {
        toast(R.string.permission_phone_state_never_askagain);
    }

    void showNeverAskForStorageWrite() {
        toast(R.string.permission_storage_write_never_askagain);
    }

    /**
     * The view that the next addGuideImage shows.
     */
    protected void setGuideView(View view) {
        // Only stores the view; nothing is shown until addGuideImage.
        guideView = view;
    }

    /**
     * Lays a full-size overlay over parent with the guide view at the given size and margins
     * (centred horizontally when center is 1). A tap on the overlay removes it.
     */
    protected void addGuideImage(ViewGroup parent, int width, int height, int center, int marginTop, int marginLeft) {
        // Without a view from setGuideView there is nothing to show, and any overlay already shown
        // stays.
        if (guideView == null) {
            return;
        }
        // Drops a previous overlay first, so repeated calls never stack overlays.
        removeGuideView();
        guideLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        // Any value other than 1 puts the view at the top-left, offset by the margins; with 1,
        // leftMargin still shifts the centred view.
        lp.gravity = center == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY;
        lp.topMargin = marginTop;
        lp.leftMargin = marginLeft;
        guideLayout.addView(guideView, lp);
        // The listener makes the overlay clickable, so it takes every tap across the parent and
        // the views beneath get none while it shows.
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeGuideView();
            }
        });
        // The overlay fills the parent, but it covers the other children only when the parent
        // stacks them, as a FrameLayout does.
        parent.addView(guideLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void removeGuideView() {
        if (guideLayout != null) {
            // Detaches guideView from the overlay; without this a later addGuideImage would fail,
            // since a view that still has a parent cannot be added again.
            guideLayout.removeAllViews();
            // The overlay may already have been taken out of its parent elsewhere; in that case
            // only the field is reset.
            if (guideLayout.getParent() != null) {
                ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
            }
            guideLayout = null;
        }
    }
}
