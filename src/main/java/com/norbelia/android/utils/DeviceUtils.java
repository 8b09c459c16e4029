/*
 * Static readers of build and device facts. Build fields are returned directly, while the network,
 * wifi and telephony readers return "none" or "" when their system service is missing.
 */
package com.norbelia.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device facts sent in every request envelope.
 */
public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    /** "wifi", "mobile", ... from the active network, or "none". */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Lowercased with Locale.US so a device locale such as Turkish cannot alter the letters,
        // as in "WIFI" becoming "wıfı".
        return info.getTypeName().toLowerCase(Locale.US);
    }

    public static String getMacAddress(Context context) {
        // The wifi service is taken from the application context, so the manager never holds an
        // activity on older releases.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null || wm.getConnectionInfo() == null ? "" : wm.getConnectionInfo().getMacAddress();
    }

    /** The subscriber id; "" where the system refuses it (API 29+ keeps it from ordinary apps). */
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null id both end up as "".
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
