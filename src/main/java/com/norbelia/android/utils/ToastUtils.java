package com.norbelia.android.utils;

import android.widget.Toast;

import com.norbelia.android.BallApplication;

/**
 * Short toasts through the application context.
 */
public class ToastUtils {

    public static void showToast(String text) {
        Toast.makeText(BallApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(BallApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
