package com.norbelia.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norbelia.android.log.Logger;

import java.io.FileOutputStream;

/**
 * Draws the whole content of a scrolling view (also the part scrolled out of sight) into one
 * picture, writes it as PNG to the given path and reports the path to the listener, or null when
 * it could not be written.
 */
public class ScrollScreenShot {
    private static final String TAG = ScrollScreenShot.class.getSimpleName();
    private static final ScrollScreenShot INSTANCE = new ScrollScreenShot();
    private OnShootFinished mOnShootFinished;

    public interface OnShootFinished {
        void onFinished(String picPath);
    }

    public static ScrollScreenShot getInstance() {
        return INSTANCE;
    }

    public void setOnShootFinished(OnShootFinished onShootFinished) {
        this.mOnShootFinished = onShootFinished;
    }

    /**
     * A ScrollView: its one child holds all the content. header is the parallax header inside the
     * content; it is drawn at its resting place.
     */
    public void shootScrollView(ViewGroup scrollView, View header, String path) {
        View content = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0) : scrollView;
        Bitmap bitmap = newBitmap(content.getWidth(), content.getHeight());
        float headerY = header == null ? 0 : header.getTranslationY();
        if (header != null) {
            header.setTranslationY(0);
        }
        content.draw(new Canvas(bitmap));
        if (header != null) {
            header.setTranslationY(headerY);
        }
        save(bitmap, path);
    }

    /** A ListView: every row of its adapter (header rows included) is drawn one under the other. */
    public void shootListView(ListView listView, View header, String path) {
        ListAdapter adapter = listView.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int width = listView.getWidth();
        View[] rows = new View[count];
        int height = 0;
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, listView);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
            rows[i] = row;
        }
        float headerY = header == null ? 0 : header.getTranslationY();
        if (header != null) {
            header.setTranslationY(0);
        }
        Bitmap bitmap = newBitmap(width, height);
        Canvas canvas = new Canvas(bitmap);
        for (View row : rows) {
            // A row already on screen (a header view) keeps its place in the list afterwards.
            boolean attached = row.getParent() != null;
            int left = row.getLeft(), top = row.getTop(), right = row.getRight(), bottom = row.getBottom();
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            row.draw(canvas);
            canvas.translate(0, row.getMeasuredHeight());
            if (attached) {
                row.layout(left, top, right, bottom);
            }
        }
        if (header != null) {
            header.setTranslationY(headerY);
        }
        save(bitmap, path);
    }

    private static Bitmap newBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    private void save(Bitmap bitmap, String path) {
        String result = path;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.printStackTrace(TAG, e);
            result = null;
        }
        bitmap.recycle();
        if (mOnShootFinished != null) {
            mOnShootFinished.onFinished(result);
        }
    }
}
