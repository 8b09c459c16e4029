package com.norbelia.android.utils;

import android.graphics.Bitmap;

/**
 * Hands one bitmap from one screen to the next (the main screen's snapshot to MainDialogMore).
 */
public class BitmapTransaction {
    private static final BitmapTransaction INSTANCE = new BitmapTransaction();
    private Bitmap bitmap;

    public static BitmapTransaction getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
