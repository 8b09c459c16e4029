/*
 * Draws shot markers over a court image that fills the width as MyImageView does.
 * setGameShootCharts stores the shot list and asks for a redraw. onDraw paints the image, then one
 * circle per shot on top. Each shot's offsets are strings parsed by StringUtils.toFloat and
 * multiplied by the view size, so an offset is a fraction of the width or height. The width comes
 * from the latest layout; the height is read at draw time.
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.norbelia.android.domain.GameShootChartInfo;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;

import java.util.ArrayList;

public class ShootPositionImageView extends MyImageView {// 显示投篮点位置的ImageView

    public ShootPositionImageView(Context context) {
        super(context);
        initDraw(context);
    }

    public ShootPositionImageView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDraw(context);
    }

    public ShootPositionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDraw(context);
    }

    /**
     * Each instance keeps its own value, set by its own most recent layout. Before any layout it
     * is 0.
     */
    private float viewWidth = 0f;

    private static final float COURT_WIDTH = 1476f;

    private static final String TAG = ShootPositionImageView.class.getSimpleName();

    private static final int SHOOT_COLOR_MADE = 0xff81d135;

    private static final int SHOOT_COLOR_MADE_NO = 0xffac2b30;


    /**
     * Made shots are filled discs and missed shots are 10-pixel rings; both paints are set up once
     * in initDraw.
     */
    private Paint madePaint;

    private Paint missPaint;

    private float twoPointPaintMarginTop = 0f;

    private ArrayList<GameShootChartInfo.GameShootChart> gameShootCharts;

    public void setTwoPointPaintMarginTop(int twoPointPaintMarginTop) {
        this.twoPointPaintMarginTop = twoPointPaintMarginTop;
        invalidate();
    }

    /**
     * The list is kept by reference, so later changes to it show on the next redraw; null draws no
     * markers.
     */
    public void setGameShootCharts(ArrayList<GameShootChartInfo.GameShootChart> gameShootCharts) {
        this.gameShootCharts = gameShootCharts;
        invalidate();
    }

    private void initDraw(Context context){
        madePaint = new Paint();
        madePaint.setColor(SHOOT_COLOR_MADE);
        madePaint.setStyle(Paint.Style.FILL);
        madePaint.setAntiAlias(true);

        missPaint = new Paint();
        missPaint.setColor(SHOOT_COLOR_MADE_NO);
        missPaint.setStrokeWidth(10f);
        missPaint.setStyle(Paint.Style.STROKE);
        missPaint.setAntiAlias(true);

        setTwoPointPaintMarginTop(0);
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached from the measured width, which is final by the time layout runs.
        viewWidth = getMeasuredWidth()*1.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the markers paint over it.
        super.onDraw(canvas);
        drawTwoPointAreaAll(canvas);
    }

    private void drawTwoPointAreaAll(Canvas canvas) {
        if (gameShootCharts != null) {
            int arraylistSize = gameShootCharts.size();
            for (int j = 0; j < arraylistSize; j++) {
                GameShootChartInfo.GameShootChart shootChart = gameShootCharts.get(j);
                // Radii are in pixels and do not scale with the view: 16 for a made shot and 14
                // for a miss, whose 10-pixel stroke spans radius 9 to 19.
                if (shootChart.isMade()) {
                    // 画圈
                    canvas.drawCircle(getPositionHorizontal(shootChart.getHorizontalOffset()),
                            getPositionVertical(shootChart.getVerticalOffset()), 16, madePaint);
                } else {
                    canvas.drawCircle(getPositionHorizontal(shootChart.getHorizontalOffset()),
                            getPositionVertical(shootChart.getVerticalOffset()), 14, missPaint);
                }

            }
        }
    }

    private float getPositionHorizontal(String horizontalOffset) {
        Logger.d(TAG, "po h :" + viewWidth * StringUtils.toFloat(horizontalOffset));
        // For example, width 1000 and offset "0.25" give x = 250.
        return viewWidth * StringUtils.toFloat(horizontalOffset);
    }

    private float getPositionVertical(String verticalOffset) {
        Logger.d(TAG, "po v :" + getMeasuredHeight() * 1.0f * StringUtils.toFloat(verticalOffset));
        // Scales the same way against the measured height; for example, height 600 and "0.5" give
        // y = 300.
        return getMeasuredHeight() * 1.0f * StringUtils.toFloat(verticalOffset);
    }

}
