/*
 * Paints a basketball half-court shooting heat map as ten filled zones, each labeled with a made
 * percentage and a made/attempted count. onLayout stores the measured width and derives the scaled
 * gap and side-rectangle sizes. onDraw then calls the ten zone drawers in order. Each drawer
 * rebuilds its path from getLength values, puts its bounds into the shared twoPointRectF and
 * clipRegion, fills that zone's Region, looks up the zone's entry by area number and chooses a
 * fill color. Data arrives through setHeatMaps, and setTwoPointPaintMarginTop shifts every zone
 * down; both trigger a redraw.
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.norbelia.android.domain.HeatMapInfo;
import com.norbelia.android.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Geometry is laid out on a court 1476 units wide, and y values are scaled by the same width
 * ratio, so the court keeps its shape at any width. The zones are drawn before super.onDraw, so
 * anything the superclass paints lies over them.
 */
public class BasketBallHalfTime extends MyImageView {

    private static final String TAG = BasketBallHalfTime.class.getSimpleName();

    /**
     * Zone fill colors chosen by setPaintColor: red at 50% or more, yellow from 35% up to 50%,
     * blue below 35% with attempts, and gray when the zone has no attempts or no entry.
     */
    private static final int DEFAULT_PAINT_COLOR_RED = 0xFFDF4242;
    private static final int DEFAULT_PAINT_COLOR_YELLOW = 0xFFF8A823;
    private static final int DEFAULT_PAINT_COLOR_BLUE = 0xFF398BFB;
    private static final int DEFAULT_PAINT_COLOR_GRAY = 0xFFA2A6BA;
    // 333333
    private static final int DEFAULT_PAINT_COLOR_BLACK = 0xFF333333;

    /**
     * 球场的总宽度代表值
     */
    private static final float COURT_WIDTH = 1476f;
    /**
     * Gap left between neighbouring zones and between the zones and the view edges. The 10 px
     * start value is replaced by getLength(16) on every layout pass.
     */
    private float thickLineWidth = 10f;

    /**
     * Width of this view, set by its own onLayout. It stays 0 until then, and every getLength
     * result is 0 with it.
     */
    private float viewWidth = 0.0f;

    /**
     * Width of the two top-corner rectangles, zones 6 and 10, set to getLength(110) in onLayout.
     * Zone 2 begins two gaps to the right of it.
     */
    private float twoPointLeft;

    /**
     * Height of the corner rectangles, set to getLength(240) in onLayout. Zones 7 and 9 start one
     * gap below this height.
     */
    private float twoPointLeftRectHeight;

    /**
     * Pixel offset added to every y coordinate of every zone, moving the whole court down.
     * initDraw sets it to 10.
     */
    private float twoPointPaintMarginTop = 0f;

    /**
     * Kept so the draw methods can convert dp offsets and the text size into pixels through
     * StringUtils.dip2px.
     */
    private Context context;

    /**
     * One paint serves every label. Center alignment makes the x passed to drawText the horizontal
     * middle of the text.
     */
    private Paint textPaint;


    /**
     * Each zone owns a Path, a Paint and a Region. The path and region are rebuilt on every draw,
     * and the paint's color is set again on every draw.
     */
    private Path area1Path;
    private Paint area1Paint;
    private Region area1Region;


    private Path area2Path;
    private Paint area2Paint;
    private Region area2Region;


    private Path area3Path;
    private Paint area3Paint;
    private Region area3Region;

    private Path area4Path;
    private Paint area4Paint;
    private Region area4Region;

    private Path area5Path;
    private Paint area5Paint;
    private Region area5Region;


    private Path area6Path;
    private Paint area6Paint;
    private Region area6Region;


    private Path area7Path;
    private Paint area7Paint;
    private Region area7Region;

    private Path area8Path;
    private Paint area8Paint;
    private Region area8Region;

    private Path area9Path;
    private Paint area9Paint;
    private Region area9Region;

    private Path area10Path;
    private Paint area10Paint;
    private Region area10Region;


    /*
    * 两分
    * */
    private RectF twoPointRectF;
    
    /**
     * Scratch rectangle reused by all ten zones. It holds the current path's bounds cast to int,
     * which drops the fractions (534.9 becomes 534). Region.setPath clips the zone's area to it.
     */
    private Region clipRegion;
    


    /**
     * Per-zone statistics matched to zones by getArea. While it is null, every zone draws gray
     * with 0% and 0/0.
     */
    private ArrayList<HeatMapInfo.HeatMap> heatMaps;

    /**
     * Each of the three constructors passes to its super constructor and then runs initDraw, so
     * the paints and paths exist before the first layout or draw.
     */
    public BasketBallHalfTime(Context context) {
        super(context);
        initDraw(context);
    }

    /**
     * Takes pixels, not dp, and stores them as a float. invalidate makes the next onDraw rebuild
     * all paths with the new offset.
     */
    public void setTwoPointPaintMarginTop(int height) {
        this.twoPointPaintMarginTop = height;
        invalidate();
    }

    /**
     * Keeps the caller's list reference. Changes the caller makes to that list later show up only
     * when the view next redraws.
     */
    public void setHeatMaps(ArrayList<HeatMapInfo.HeatMap> heatMaps) {
        this.heatMaps = heatMaps;
        invalidate();
    }

    public BasketBallHalfTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDraw(context);
    }

    public BasketBallHalfTime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDraw(context);
    }

    /**
     * Creates all paints, paths and regions once, so the draw methods only reset and refill them.
     * The label text size is 9 dp converted to pixels.
     */
    private void initDraw(Context context) {
        this.context = context;


        textPaint = new Paint();
        textPaint.setColor(DEFAULT_PAINT_COLOR_BLACK);
        textPaint.setTextSize(StringUtils.dip2px(context, 9));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        area1Paint = new Paint();
        area1Path = new Path();
        area1Region = new Region();
        area1Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
        area1Paint.setStrokeWidth(4);
        area1Paint.setStyle(Paint.Style.FILL);
        area1Paint.setAntiAlias(true);


        area2Paint = new Paint();
        area2Path = new Path();
        area2Region = new Region();
        area2Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
        area2Paint.setStrokeWidth(4);
        area2Paint.setStyle(Paint.Style.FILL);
        area2Paint.setAntiAlias(true);


        area3Paint = new Paint();
        area3Path = new Path();
        area3Region = new Region();
        area3Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
        area3Paint.setStrokeWidth(4);
        area3Paint.setStyle(Paint.Style.FILL);
        area3Paint.setAntiAlias(true);


        area4Paint = new Paint();
        area4Path = new Path();
        area4Region = new Region();
        area4Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
        area4Paint.setStrokeWidth(4);
        area4Paint.setStyle(Paint.Style.FILL);
        area4Paint.setAntiAlias(true);


        area5Paint = new Paint();
        area5Path = new Path();
        area5Region = new Region();
        area5Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
        area5Paint.setStrokeWidth(4);
        area5Paint.setStyle(Paint.Style.FILL);
        area5Paint.setAntiAlias(true);


        area6Paint = new Paint();
        area6Path = new Path();
        area6Region = new Region();
        area6Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
        area6Paint.setStrokeWidth(4);
        area6Paint.setStyle(Paint.Style.FILL);
        area6Paint.setAntiAlias(true);


        area7Paint = new Paint();
        area7Path = new Path();
        area7Region = new Region();
        area7Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
        area7Paint.setStrokeWidth(4);
        area7Paint.setStyle(Paint.Style.FILL);
        area7Paint.setAntiAlias(true);


        area8Paint = new Paint();
        area8Path = new Path();
        area8Region = new Region();
        area8Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
        area8Paint.setStrokeWidth(4);
        area8Paint.setStyle(Paint.Style.FILL);
        area8Paint.setAntiAlias(true);


        area9Paint = new Paint();
        area9Path = new Path();
        area9Region = new Region();
        area9Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
        area9Paint.setStrokeWidth(4);
        area9Paint.setStyle(Paint.Style.FILL);
        area9Paint.setAntiAlias(true);


        area10Paint = new Paint();
        area10Path = new Path();
        area10Region = new Region();
        area10Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
        area10Paint.setStrokeWidth(4);
        area10Paint.setStyle(Paint.Style.FILL);
        area10Paint.setAntiAlias(true);



        twoPointRectF = new RectF();
        
        clipRegion = new Region();


        // Applies the default 10 px top offset through the setter, which also requests a draw.
        setTwoPointPaintMarginTop(10);
    }

    /**
     * Recomputes the width-dependent sizes on each layout pass, so a resized view redraws with
     * sizes that match its new width.
     */
    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Must come first because getLength reads viewWidth; the lengths below would otherwise
        // use the previous width. Example: a width of 1080 gives thickLineWidth = 1080 * 16 / 1476
        // ≈ 11.7 px.
        viewWidth = getMeasuredWidth();

        thickLineWidth = getLength(16);

        // Example at a width of 1080: twoPointLeft = 1080 * 110 / 1476 ≈ 80.5 px and
        // twoPointLeftRectHeight = 1080 * 240 / 1476 ≈ 175.6 px.
        twoPointLeft = getLength(110);
        twoPointLeftRectHeight = getLength(240);

    }

    /**
     * 画布
     */
    private Canvas canvas;

    /**
     * The ten zones are drawn one after another. Each drawer writes its labels straight after
     * computing its own bounds, because the next zone overwrites twoPointRectF.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        drawArea1(canvas);

        drawArea2(canvas);

        drawArea3(canvas);

        drawArea4(canvas);

        drawArea5(canvas);

        drawArea6(canvas);

        drawArea7(canvas);

        drawArea8(canvas);

        drawArea9(canvas);

        drawArea10(canvas);

        super.onDraw(canvas);

        // Stores the canvas from the first draw only. Later draws leave the field pointing at that
        // first canvas.
        if (this.canvas == null) {
            this.canvas = canvas;
        }


    }


    /**
     * [内二]
     *
     * @param canvas
     */
    private void drawArea1(Canvas canvas) {
        // Clears the previous frame's contour. Without the reset, each draw would add another copy
        // of the shape to the same path.
        area1Path.reset();
        // The top edge runs from 500 units plus the gap to 972 units minus the gap. 972 is 1476 −
        // 504, so the right edge sits one gap left of zone 5's left edge at viewWidth −
        // getLength(504).
        area1Path.moveTo(getLength(500) + thickLineWidth, twoPointPaintMarginTop);
        area1Path.lineTo(getLength(500) + thickLineWidth, twoPointPaintMarginTop + getLength(120));
        // The bottom edge is a cubic curve whose two control points sit 546 units in from each
        // side at 392 units down. It bows below the 120-unit depth of the side edges.
        area1Path.cubicTo(getLength(546), twoPointPaintMarginTop + getLength(392), viewWidth - getLength(546), twoPointPaintMarginTop + getLength(392), getLength(972) - thickLineWidth, twoPointPaintMarginTop + getLength(120));
        area1Path.lineTo(getLength(972) - thickLineWidth, twoPointPaintMarginTop);
        area1Path.close();

        // Passing true asks for the tight bounds of the curve itself, not just its control points.
        // The label centering and the clip rectangle both depend on this.
        area1Path.computeBounds(twoPointRectF, true);


        clipRegion.set((int) twoPointRectF.left,
                (int) twoPointRectF.top,
                (int) twoPointRectF.right,
                (int) twoPointRectF.bottom);

        // The zone's Region becomes the path's filled area limited to the clip rectangle built
        // from its own bounds.
        area1Region.setPath(area1Path, clipRegion);


        // With no entry for this zone, the paint is gray and the labels read 0% and 0/0.
        HeatMapInfo.HeatMap heatMap = getHeatMap(1);
        if(heatMap != null){
            setPaintColor(area1Paint, heatMap);
            canvas.drawPath(area1Path, area1Paint);
            // The percentage is drawn 7 dp above the bounds center and the counts 7 dp below.
            // Example: a fieldGoad of 0.4567 becomes "45.7%", and 12 made of 30 shots becomes
            // "12/30".
            canvas.drawText(getFieldGoad(heatMap.getFieldGoad()) + "%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText(heatMap.getTotalMade() +"/"+ heatMap.getTotalShoot(), twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }else{
            // Gray is set again here because the paint keeps whatever color an earlier draw gave
            // it.
            area1Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            canvas.drawPath(area1Path, area1Paint);
            canvas.drawText("0%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText("0/0", twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }

    }


    /**
     * [左二]
     *
     * @param canvas
     */
    private void drawArea2(Canvas canvas) {
        area2Path.reset();
        // Starts two gaps right of twoPointLeft. Zone 6 ends at twoPointLeft plus one gap, so one
        // gap separates the two zones.
        area2Path.moveTo(twoPointLeft + 2 * thickLineWidth, twoPointPaintMarginTop);
        area2Path.lineTo(twoPointLeft + 2 * thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight);
        // Curves down to 274 units plus the gap at 514 units, close to where zone 3's outline
        // begins at 288 units plus the gap and 528.
        area2Path.quadTo(getLength(176), twoPointPaintMarginTop + getLength(386), thickLineWidth + getLength(274), twoPointPaintMarginTop + getLength(514));
        // The straight edge runs to 560 units plus the gap at 280 down, next to zone 3's inner
        // corner at 572 units plus the gap and 290.
        area2Path.lineTo(getLength(560) + thickLineWidth, twoPointPaintMarginTop + getLength(280));

        area2Path.quadTo(getLength(510), twoPointPaintMarginTop + getLength(222), getLength(500), twoPointPaintMarginTop + getLength(120));

        // Closes along x = getLength(500) with no gap added. Zone 1 starts at getLength(500) +
        // thickLineWidth, so the gap on this side comes from zone 1.
        area2Path.lineTo(getLength(500), twoPointPaintMarginTop);
        area2Path.close();

        area2Path.computeBounds(twoPointRectF, true);

        clipRegion.set((int) twoPointRectF.left,
                (int) twoPointRectF.top,
                (int) twoPointRectF.right,
                (int) twoPointRectF.bottom);

        area2Region.setPath(area2Path, clipRegion);

        HeatMapInfo.HeatMap heatMap = getHeatMap(2);
        if(heatMap != null){
            setPaintColor(area2Paint, heatMap);
            canvas.drawPath(area2Path, area2Paint);
            canvas.drawText(getFieldGoad(heatMap.getFieldGoad()) + "%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText(heatMap.getTotalMade() +"/"+ heatMap.getTotalShoot(), twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }else{
            area2Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            canvas.drawPath(area2Path, area2Paint);
            canvas.drawText("0%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText("0/0", twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }

    }

    /**
     * [左三]
     *
     * @param canvas
     */
    private void drawArea3(Canvas canvas) {
        area3Path.reset();
        // Starts just below zone 2's lower-left curve end and sweeps down to the center line at
        // 708 units.
        area3Path.moveTo(thickLineWidth + getLength(288), twoPointPaintMarginTop + getLength(528));
        // Zone 3 ends at (viewWidth - gap) / 2 while zone 4 starts at (viewWidth + gap) / 2,
        // leaving exactly one gap around the center line. Example: width 1080 and gap 11.7 give
        // 534.15 and 545.85.
        area3Path.quadTo(getLength(492), twoPointPaintMarginTop + getLength(708), (viewWidth - thickLineWidth) / 2, twoPointPaintMarginTop + getLength(708));
        // Runs up the center line to 344 units and then curves back to the point near zone 2's
        // inner corner.
        area3Path.lineTo((viewWidth - thickLineWidth) / 2, twoPointPaintMarginTop + getLength(344));
        area3Path.quadTo(getLength(635), twoPointPaintMarginTop + getLength(332), getLength(572) + thickLineWidth, twoPointPaintMarginTop + getLength(290));
        area3Path.close();

        area3Path.computeBounds(twoPointRectF, true);

        clipRegion.set((int) twoPointRectF.left,
                (int) twoPointRectF.top,
                (int) twoPointRectF.right,
                (int) twoPointRectF.bottom);

        area3Region.setPath(area3Path, clipRegion);


        HeatMapInfo.HeatMap heatMap = getHeatMap(3);
        if(heatMap != null){
            setPaintColor(area3Paint,heatMap);
            canvas.drawPath(area3Path, area3Paint);
            canvas.drawText(getFieldGoad(heatMap.getFieldGoad()) + "%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText(heatMap.getTotalMade() +"/"+ heatMap.getTotalShoot(), twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }else{
            area3Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            canvas.drawPath(area3Path, area3Paint);
            canvas.drawText("0%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText("0/0", twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }

    }

    /**
     * [右三]
     *
     * @param canvas
     */
    private void drawArea4(Canvas canvas) {
        area4Path.reset();
        // Mirror of zone 3 on the right of the center line. The x values are viewWidth minus
        // nearly the same unit lengths zone 3 uses.
        area4Path.moveTo((viewWidth + thickLineWidth) / 2, twoPointPaintMarginTop + getLength(344));
        area4Path.lineTo((viewWidth + thickLineWidth) / 2, twoPointPaintMarginTop + getLength(708));
        // Several right-side lengths differ slightly from zone 3's (480 against 492, 286 against
        // 288, 702 against 708, 630 against 635), so the two halves are not exact mirrors.
        area4Path.quadTo(viewWidth - getLength(480), twoPointPaintMarginTop + getLength(702), viewWidth - getLength(286) - thickLineWidth, twoPointPaintMarginTop + getLength(526));
        area4Path.lineTo(viewWidth - getLength(572) - thickLineWidth, twoPointPaintMarginTop + getLength(290));
        area4Path.quadTo(viewWidth - getLength(630) - thickLineWidth, twoPointPaintMarginTop + getLength(336), (viewWidth + thickLineWidth) / 2, twoPointPaintMarginTop + getLength(344));

        area4Path.close();

        area4Path.computeBounds(twoPointRectF, true);

        clipRegion.set((int) twoPointRectF.left,
                (int) twoPointRectF.top,
                (int) twoPointRectF.right,
                (int) twoPointRectF.bottom);

        area4Region.setPath(area4Path, clipRegion);

        HeatMapInfo.HeatMap heatMap = getHeatMap(4);
        if(heatMap != null){
            setPaintColor(area4Paint, heatMap);
            canvas.drawPath(area4Path, area4Paint);
            canvas.drawText(getFieldGoad(heatMap.getFieldGoad()) + "%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText(heatMap.getTotalMade() +"/"+ heatMap.getTotalShoot(), twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }else{
            area4Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            canvas.drawPath(area4Path, area4Paint);
            canvas.drawText("0%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText("0/0", twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }

    }

    /**
     * [右二]
     *
     * @param canvas
     */
    private void drawArea5(Canvas canvas) {
        // Mirror of zone 2, with x measured from the right edge as viewWidth minus the
        // left-side lengths.
        area5Path.reset();
        area5Path.moveTo(viewWidth - thickLineWidth - getLength(272), twoPointPaintMarginTop + getLength(510));
        // The curve ends at the bottom-left corner of the gap beside zone 10, which sits at
        // viewWidth − twoPointLeft − thickLineWidth.
        area5Path.quadTo(viewWidth - getLength(176), twoPointPaintMarginTop + getLength(385), viewWidth - twoPointLeft - 2 * thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight);

        area5Path.lineTo(viewWidth - twoPointLeft - 2 * thickLineWidth, twoPointPaintMarginTop);
        // Top edge begins at viewWidth − getLength(504). This is one gap right of zone 1's right
        // edge, getLength(972) − thickLineWidth, because 972 + 504 = 1476.
        area5Path.lineTo(viewWidth - getLength(504), twoPointPaintMarginTop);
        area5Path.lineTo(viewWidth - getLength(504), twoPointPaintMarginTop + getLength(120));

        area5Path.quadTo(viewWidth - getLength(510), twoPointPaintMarginTop + getLength(212), viewWidth - getLength(558) - thickLineWidth, twoPointPaintMarginTop + getLength(280));

        area5Path.close();

        area5Path.computeBounds(twoPointRectF, true);

        clipRegion.set((int) twoPointRectF.left,
                (int) twoPointRectF.top,
                (int) twoPointRectF.right,
                (int) twoPointRectF.bottom);

        area5Region.setPath(area5Path, clipRegion);

        HeatMapInfo.HeatMap heatMap = getHeatMap(5);
        if(heatMap != null){
            setPaintColor(area5Paint, heatMap);
            canvas.drawPath(area5Path, area5Paint);
            canvas.drawText(getFieldGoad(heatMap.getFieldGoad()) + "%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText(heatMap.getTotalMade() +"/"+ heatMap.getTotalShoot(), twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }else{
            area5Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            canvas.drawPath(area5Path, area5Paint);
            canvas.drawText("0%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText("0/0", twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }


    }

    /**
     * [左一]
     *
     * @param canvas
     */
    private void drawArea6(Canvas canvas) {
        area6Path.reset();
        // Plain rectangle, one gap in from the left edge. Example at a width of 1080: x runs from
        // 11.7 to about 92.2 px, and the height is about 175.6 px.
        area6Path.moveTo(thickLineWidth, twoPointPaintMarginTop);
        area6Path.lineTo(twoPointLeft + thickLineWidth, twoPointPaintMarginTop);
        area6Path.lineTo(twoPointLeft + thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight);
        area6Path.lineTo(thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight);

        area6Path.close();

        area6Path.computeBounds(twoPointRectF, true);

        clipRegion.set((int) twoPointRectF.left,
                (int) twoPointRectF.top,
                (int) twoPointRectF.right,
                (int) twoPointRectF.bottom);

        area6Region.setPath(area6Path, clipRegion);

        HeatMapInfo.HeatMap heatMap = getHeatMap(6);
        if(heatMap != null){
            setPaintColor(area6Paint, heatMap);
            canvas.drawPath(area6Path, area6Paint);
            canvas.drawText(getFieldGoad(heatMap.getFieldGoad()) + "%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText(heatMap.getTotalMade() +"/"+ heatMap.getTotalShoot(), twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }else{
            area6Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            canvas.drawPath(area6Path, area6Paint);
            canvas.drawText("0%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText("0/0", twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }

    }

    /**
     * [左零]
     *
     * @param canvas
     */
    private void drawArea7(Canvas canvas) {

        area7Path.reset();
        // The top edge lies one gap below zone 6's bottom, so the two corner zones are separated
        // by the same gap as the others.
        area7Path.moveTo(thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth);
        area7Path.lineTo(twoPointLeft + thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth);

        // Curves toward zone 8's upper-left corner. Its end at 376 units plus two gaps and 619
        // units sits near zone 8's start at 406 units plus one gap and 630 units.
        area7Path.quadTo(getLength(182), getLength(482) + twoPointPaintMarginTop, getLength(376) + 2 * thickLineWidth, twoPointPaintMarginTop + thickLineWidth + getLength(619));

        // The bottom of the court is 1057 units down. Example at a width of 1080: 1080 * 1057 /
        // 1476 ≈ 773.4 px plus the top offset.
        area7Path.lineTo(thickLineWidth + getLength(36), twoPointPaintMarginTop + getLength(1057));
        area7Path.lineTo(thickLineWidth, twoPointPaintMarginTop + getLength(1057));
        area7Path.lineTo(thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth);

        area7Path.close();

        area7Path.computeBounds(twoPointRectF, true);

        clipRegion.set((int) twoPointRectF.left,
                (int) twoPointRectF.top,
                (int) twoPointRectF.right,
                (int) twoPointRectF.bottom);

        area7Region.setPath(area7Path, clipRegion);

        HeatMapInfo.HeatMap heatMap = getHeatMap(7);
        if(heatMap != null){
            setPaintColor(area7Paint, heatMap);
            canvas.drawPath(area7Path, area7Paint);
            // Labels are moved 20 dp left of the bounds center, toward the wide lower part of this
            // corner shape.
            canvas.drawText(getFieldGoad(heatMap.getFieldGoad()) + "%", twoPointRectF.centerX() - StringUtils.dip2px(context, 20), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText(heatMap.getTotalMade() +"/"+ heatMap.getTotalShoot(), twoPointRectF.centerX() - StringUtils.dip2px(context, 20), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }else{
            area7Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            canvas.drawPath(area7Path, area7Paint);
            canvas.drawText("0%", twoPointRectF.centerX() - StringUtils.dip2px(context, 20), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText("0/0", twoPointRectF.centerX() - StringUtils.dip2px(context, 20), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }


    }

    /**
     * [中]
     *
     * @param canvas
     */
    private void drawArea8(Canvas canvas) {
        area8Path.reset();
        // The bottom corners sit at 44 units plus two gaps from each side edge, so the zone is
        // symmetric about the center.
        area8Path.moveTo(getLength(406) + thickLineWidth, twoPointPaintMarginTop + thickLineWidth + getLength(630));

        area8Path.lineTo(2 * thickLineWidth + getLength(44), twoPointPaintMarginTop + getLength(1057));

        area8Path.lineTo(viewWidth - (2 * thickLineWidth + getLength(44)), twoPointPaintMarginTop + getLength(1057));

        area8Path.lineTo(viewWidth - getLength(406) - thickLineWidth, twoPointPaintMarginTop + thickLineWidth + getLength(626));

        // The upper boundary is a curve with its control point on the center line at 810 units
        // down, closing back at the left upper corner.
        area8Path.quadTo(viewWidth / 2, twoPointPaintMarginTop + getLength(810), getLength(406) + thickLineWidth, twoPointPaintMarginTop + thickLineWidth + getLength(626));

        area8Path.close();

        area8Path.computeBounds(twoPointRectF, true);

        clipRegion.set((int) twoPointRectF.left,
                (int) twoPointRectF.top,
                (int) twoPointRectF.right,
                (int) twoPointRectF.bottom);

        area8Region.setPath(area8Path, clipRegion);

        HeatMapInfo.HeatMap heatMap = getHeatMap(8);
        if(heatMap != null){
            setPaintColor(area8Paint, heatMap);
            canvas.drawPath(area8Path, area8Paint);
            // Labels are drawn 13 dp and 27 dp below the bounds center, lower than in the other
            // zones.
            canvas.drawText(getFieldGoad(heatMap.getFieldGoad()) + "%", twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 13), textPaint);
            canvas.drawText(heatMap.getTotalMade() +"/"+ heatMap.getTotalShoot(), twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 27), textPaint);
        }else{
            area8Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            canvas.drawPath(area8Path, area8Paint);
            canvas.drawText("0%", twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 13), textPaint);
            canvas.drawText("0/0", twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 27), textPaint);
        }


    }

    /**
     * [右零]
     *
     * @param canvas
     */
    private void drawArea9(Canvas canvas) {
        // Mirror of zone 7. getMeasuredWidth() and viewWidth hold the same value once onLayout
        // has run.
        area9Path.reset();
        area9Path.moveTo(getMeasuredWidth() - thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth);
        // getMeasuredWidth is used here and viewWidth below. Both give the same x only after
        // onLayout has stored the width.
        area9Path.lineTo(getMeasuredWidth() - twoPointLeft - thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth);

        area9Path.quadTo(viewWidth - getLength(182), getLength(482) + twoPointPaintMarginTop, viewWidth - getLength(376) - 2 * thickLineWidth, twoPointPaintMarginTop + thickLineWidth + getLength(619));

        area9Path.lineTo(viewWidth - thickLineWidth - getLength(36), twoPointPaintMarginTop + getLength(1057));
        area9Path.lineTo(viewWidth - thickLineWidth, twoPointPaintMarginTop + getLength(1057));
        area9Path.lineTo(viewWidth - thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth);

        area9Path.close();

        area9Path.computeBounds(twoPointRectF, true);

        clipRegion.set((int) twoPointRectF.left,
                (int) twoPointRectF.top,
                (int) twoPointRectF.right,
                (int) twoPointRectF.bottom);

        area9Region.setPath(area9Path, clipRegion);

        HeatMapInfo.HeatMap heatMap = getHeatMap(9);
        if(heatMap != null){
            setPaintColor(area9Paint, heatMap);
            canvas.drawPath(area9Path, area9Paint);

            // Labels are moved 20 dp right of the bounds center, mirroring zone 7's left shift.
            canvas.drawText(getFieldGoad(heatMap.getFieldGoad()) + "%", twoPointRectF.centerX() + StringUtils.dip2px(context, 20), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText(heatMap.getTotalMade() +"/"+ heatMap.getTotalShoot(), twoPointRectF.centerX() + StringUtils.dip2px(context, 20), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }else{
            area9Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            canvas.drawPath(area9Path, area9Paint);
            canvas.drawText("0%", twoPointRectF.centerX() + StringUtils.dip2px(context, 20), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText("0/0", twoPointRectF.centerX() + StringUtils.dip2px(context, 20), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }

    }

    /**
     * [右一]
     *
     * @param canvas
     */
    private void drawArea10(Canvas canvas) {
        area10Path.reset();
        // Mirror of zone 6 against the right edge: it spans one gap in from viewWidth across
        // twoPointLeft, with the same height.
        area10Path.moveTo(getMeasuredWidth() - twoPointLeft - thickLineWidth, twoPointPaintMarginTop);
        area10Path.lineTo(getMeasuredWidth() - thickLineWidth, twoPointPaintMarginTop);
        area10Path.lineTo(getMeasuredWidth() - thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight);
        area10Path.lineTo(getMeasuredWidth() - twoPointLeft - thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight);

        area10Path.close();

        area10Path.computeBounds(twoPointRectF, true);

        clipRegion.set((int) twoPointRectF.left,
                (int) twoPointRectF.top,
                (int) twoPointRectF.right,
                (int) twoPointRectF.bottom);

        area10Region.setPath(area10Path, clipRegion);

        HeatMapInfo.HeatMap heatMap = getHeatMap(10);
        if(heatMap != null){
            setPaintColor(area10Paint, heatMap);
            canvas.drawPath(area10Path, area10Paint);
            canvas.drawText(getFieldGoad(heatMap.getFieldGoad()) + "%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText(heatMap.getTotalMade() +"/"+ heatMap.getTotalShoot(), twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }else{
            area10Paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            canvas.drawPath(area10Path, area10Paint);
            canvas.drawText("0%", twoPointRectF.centerX(), twoPointRectF.centerY() - StringUtils.dip2px(context, 7), textPaint);
            canvas.drawText("0/0", twoPointRectF.centerX(), twoPointRectF.centerY() + StringUtils.dip2px(context, 7), textPaint);
        }

    }




    /**
     * Converts court units to pixels as viewWidth * length / COURT_WIDTH. Example: at a width
     * of 738 px, getLength(500) = 738 * 500 / 1476 = 250.
     */
    private float getLength(int length) {

        // y coordinates also pass through this width-based ratio, so heights never depend on the
        // view's measured height.
        return viewWidth * length * 1.0f / COURT_WIDTH;

    }

    /**
     * Linear search that returns the first entry whose getArea matches the zone number (1–10).
     * Later duplicates are ignored. A null list or no match gives null, which means gray with "0%"
     * and "0/0".
     */
    private HeatMapInfo.HeatMap getHeatMap(int area){
        if(heatMaps != null){
            int size = heatMaps.size();
            for (int i = 0;i < size; i ++){
                if(heatMaps.get(i).getArea() == area){
                    return heatMaps.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Turns a 0–1 ratio into a percentage rounded half-up to one decimal. Example: 0.4567 becomes
     * 45.67, then 45.7. The float is widened to double, so the BigDecimal holds that binary value
     * before rounding.
     */
    private float getFieldGoad(float fieldGoad){
        BigDecimal bigDecimal = new BigDecimal(fieldGoad * 100);
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    private void setPaintColor(Paint paint, HeatMapInfo.HeatMap heatMap){
        // Comparisons use the rounded percentage. Example: a ratio of 0.34955 rounds to 35.0 and
        // paints yellow, and 0.5 gives 50.0 and paints red.
        if(getFieldGoad(heatMap.getFieldGoad()) >= 50f){
            paint.setColor(DEFAULT_PAINT_COLOR_RED);
        }else if(getFieldGoad(heatMap.getFieldGoad()) >= 35f){
            paint.setColor(DEFAULT_PAINT_COLOR_YELLOW);
        }else{
            // Below 35% the shot total decides the color: it goes through the same ×100 rounding,
            // and a result of 0 (no attempts) paints gray. Example: 0 made of 10 shots gives
            // 1000.0 here and paints blue.
            if(getFieldGoad(heatMap.getTotalShoot()) == 0.0f){
                paint.setColor(DEFAULT_PAINT_COLOR_GRAY);
            }else{
                paint.setColor(DEFAULT_PAINT_COLOR_BLUE);
            }
        }
    }
}
