package com.norbelia.android.utils;

import android.view.DragEvent;
import android.view.View;

/**
 * Drop zones for drag and drop.
 */
public class DragUtils {

    /**
     * Makes view accept drags, so drops inside it are consumed there. listener, when given,
     * decides on each event instead.
     */
    public static void bindDragInZone(View view, final View.OnDragListener listener) {
        view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return listener == null || listener.onDrag(v, event);
            }
        });
    }
}
