package com.norbelia.android.utils;

import android.widget.Toast;

import com.norbelia.android.BallApplication;

/**
 * Short toasts through the application context.
 */
public class ToastUtils {

    /** A null text (a reply with no memo) shows an empty toast, as the platform does. */
    public static void showToast(String text) {
        Toast.makeText(BallApplication.getContext(), text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(BallApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
