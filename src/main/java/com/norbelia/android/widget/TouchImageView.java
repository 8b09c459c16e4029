/*
 * Lays an invisible map of hit-test areas over an image view, scales it to the view's width, and
 * reports each press inside it to a listener while marking the press with a small filled circle.
 * onLayout reads the width and scales the fixed lengths through getLength. Clearing canvasSelf, in
 * onLayout or setTwoPointPaintMarginTop, makes the next onDraw reset every Path and rebuild it
 * together with its Region. Every area paint is transparent, so the only shape this class draws
 * visibly is the press marker. On ACTION_DOWN, onTouchEvent uses areaHalfRegion to accept the
 * press, the two arc regions to pick a TOUCH_ code, and getAreaNo to pick an area number from 1 to
 * 10.
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 前台画图背景
 */
public class TouchImageView extends MyImageView {
	/**
	 * Zone codes passed to onTouch as areaType. 256 is chosen when the press lies inside both arc
	 * regions.
	 */
	public static final int TOUCH_TWO = 256;//双点中
	/**
	 * 257 is the default, kept when the press is inside areaHalfRegion but outside the outer arc
	 * region.
	 */
	public static final int TOUCH_THREE = 257;//三点中
	/**
	 * 258 is chosen when the press is inside the outer arc region but not the inner one, that is,
	 * in the band between the two outlines.
	 */
	public static final int TOUCH_THREE_OTHER = 258;//三点外
	private static final String TAG = TouchImageView.class.getSimpleName();
	
	/**
	 * Holds this instance's width from its last onLayout. getLength() scales by it, and it stays
	 * 0 until the first onLayout.
	 */
	private float viewWidth;
	/**
	 * Reference width that every getLength argument is measured in; an argument of 1476 maps to
	 * the full view width.
	 */
	private static final float COURT_WIDTH = 1476;
	
	/**
	 * Used only as a flag. Null means the paths and regions must be rebuilt on the next onDraw;
	 * any non-null value means they are current. onDraw stores its canvas here.
	 */
	private Canvas canvasSelf;
	private OnTouchViewListener mOnTouchViewListener;
	
	
	/**
	 * When false, onTouchEvent returns false at once and onDraw moves the press marker to the
	 * origin.
	 */
	private boolean canTouch = true;
		
	private Paint clickPaint = new Paint();
	/**
	 * Center of the marker circle, taken from the last accepted press; it starts at (0, 0).
	 */
	private Point clickPoint = new Point();
	
	/**
	 * Each area has a Paint, a Path and a Region. Its builder fills the Path, turns it into the
	 * Region that the hit tests read, and strokes the Path with the Paint.
	 */
	private Paint twoPointPaint;
	private Path twoPointPath;
	/**
	 * Inner arc outline; onTouchEvent reads it only after a press has landed in the outer arc.
	 */
	private Region twoPointRegion;
	
	/**
	 * Outer arc outline, one thickLineWidth wider on each side and deeper than the inner one.
	 */
	private Paint twoPointPaintOther;
	private Path twoPointPathOther;
	private Region twoPointRegionOther;
	
	private Paint area1Paint;
	private Path area1Path;
	private Region area1Region;
	
	private Paint area2Paint;
	private Path area2Path;
	private Region area2Region;
	
	private Paint area3Paint;
	private Path area3Path;
	private Region area3Region;
	
	private Paint area4Paint;
	private Path area4Path;
	private Region area4Region;
	
	private Paint area5Paint;
	private Path area5Path;
	private Region area5Region;
	
	private Paint area6Paint;
	private Path area6Path;
	private Region area6Region;
	
	private Paint area7Paint;
	private Path area7Path;
	private Region area7Region;
	
	private Paint area8Paint;
	private Path area8Path;
	private Region area8Region;
	
	private Paint area9Paint;
	private Path area9Path;
	private Region area9Region;
	
	/**
	 * 好像是右边是第10个区域
	 */
	private Paint area10Paint;
	private Path area10Path;
	private Region area10Region;
	
	/**
	 * Rectangle covering all the areas; a press outside it triggers no callback.
	 */
	private Paint areaHalfPaint;
	private Path areaHalfPath;
	private Region areaHalfRegion;

	/** 线宽 */
	private float thickLineWidth = 10f;
	/** 两分线左侧宽度 */
	private float twoPointLeft;
	/** 两分线高度 */
	private float twoPointLeftRectHeight;
	/** 两分线2，8号宽度 */
	private float twoPointWidth;
	/** 两分线上边位置 */
	private float twoPointPaintMarginTop = 340;
	
	/**
	 * Receives each path's bounds just before they are copied into clipRegion.
	 */
	private RectF twoPointRectF;
	private Region clipRegion;

	
	
	public TouchImageView(Context context) {
		super(context);
		initDraw(context);
	}
	
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDraw(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDraw(context);
	}

	/**
	 * Invalidating lets onDraw apply the new state to the marker at once.
	 */
	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
		invalidate();
	}
	
	
	/**
	 * height is in view pixels and is not passed through getLength, unlike the other offsets.
	 * Clearing canvasSelf makes the next onDraw rebuild every area at the new top.
	 */
	public void setTwoPointPaintMarginTop(int height){
		twoPointPaintMarginTop = height;
		canvasSelf = null;
		invalidate();
	}
	
	/**
	 * Called from each constructor, so the paths, regions and scratch objects exist before any
	 * layout, draw or touch.
	 */
	private void initDraw(Context context) {	
		//通过Paint类设置  画笔的颜色 和画笔的宽度
		/* 延用颜色点中 */
		clickPaint = new Paint();
		clickPoint = new Point();
		// Of all the paints set up here, only this one has an opaque color.
		clickPaint.setColor(0xffffed00);

		twoPointPaint = new Paint();
		twoPointPath = new Path();
		twoPointRegion = new Region();
		// A transparent stroke leaves no mark, so the outline is invisible and serves only as a
		// hit-test shape. Giving it a visible color would show the outline on screen.
		twoPointPaint.setColor(Color.TRANSPARENT);
		twoPointPaint.setStrokeWidth(4);
		twoPointPaint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		twoPointPaint.setAntiAlias(true);
		
		twoPointPaintOther = new Paint();
		twoPointPathOther = new Path();
		twoPointRegionOther = new Region();
		twoPointPaintOther.setColor(Color.TRANSPARENT);
		twoPointPaintOther.setStrokeWidth(4);
		twoPointPaintOther.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		twoPointPaintOther.setAntiAlias(true);
		
		area1Paint = new Paint();
		area1Path = new Path();
		area1Region = new Region();
		area1Paint.setColor(Color.TRANSPARENT);
		area1Paint.setStrokeWidth(4);
		area1Paint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		area1Paint.setAntiAlias(true);
		
		area2Paint = new Paint();
		area2Path = new Path();
		area2Region = new Region();
		area2Paint.setColor(Color.TRANSPARENT);
		area2Paint.setStrokeWidth(4);
		area2Paint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		area2Paint.setAntiAlias(true);
		
		area3Paint = new Paint();
		area3Path = new Path();
		area3Region = new Region();
		area3Paint.setColor(Color.TRANSPARENT);
		area3Paint.setStrokeWidth(4);
		area3Paint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		area3Paint.setAntiAlias(true);
		
		area4Paint = new Paint();
		area4Path = new Path();
		area4Region = new Region();
		area4Paint.setColor(Color.TRANSPARENT);
		area4Paint.setStrokeWidth(4);
		area4Paint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		area4Paint.setAntiAlias(true);
		
		area5Paint = new Paint();
		area5Path = new Path();
		area5Region = new Region();
		area5Paint.setColor(Color.TRANSPARENT);
		area5Paint.setStrokeWidth(4);
		area5Paint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		area5Paint.setAntiAlias(true);
		
		area6Paint = new Paint();
		area6Path = new Path();
		area6Region = new Region();
		area6Paint.setColor(Color.TRANSPARENT);
		area6Paint.setStrokeWidth(4);
		area6Paint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		area6Paint.setAntiAlias(true);
		
		area7Paint = new Paint();
		area7Path = new Path();
		area7Region = new Region();
		area7Paint.setColor(Color.TRANSPARENT);
		area7Paint.setStrokeWidth(4);
		area7Paint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		area7Paint.setAntiAlias(true);
		
		area8Paint = new Paint();
		area8Path = new Path();
		area8Region = new Region();
		area8Paint.setColor(Color.TRANSPARENT);
		area8Paint.setStrokeWidth(4);
		area8Paint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		area8Paint.setAntiAlias(true);
		
		area9Paint = new Paint();
		area9Path = new Path();
		area9Region = new Region();
		area9Paint.setColor(Color.TRANSPARENT);
		area9Paint.setStrokeWidth(4);
		area9Paint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		area9Paint.setAntiAlias(true);
		
		area10Paint = new Paint();
		area10Path = new Path();
		area10Region = new Region();
		area10Paint.setColor(Color.TRANSPARENT);
		area10Paint.setStrokeWidth(4);
		area10Paint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		area10Paint.setAntiAlias(true);
		
		areaHalfPaint = new Paint();
		areaHalfPath = new Path();
		areaHalfRegion = new Region();
		areaHalfPaint.setColor(Color.TRANSPARENT);
		areaHalfPaint.setStrokeWidth(4);
		areaHalfPaint.setStyle(Paint.Style.STROKE);//设置畫筆的格式为空心
		areaHalfPaint.setAntiAlias(true);
		
		twoPointRectF = new RectF();
		clipRegion = new Region();

		// Sets the default top of 340 px and clears canvasSelf, so the first onDraw builds the
		// regions.
		setTwoPointPaintMarginTop(340);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = getMeasuredWidth();
		// Makes the next onDraw rebuild the areas for the new width.
		canvasSelf = null;
		
		// Scaled once per layout. For a width of 738: thickLineWidth = 738 * 16 / 1476 = 8,
		// twoPointLeft = 58 and twoPointLeftRectHeight = 120.
		thickLineWidth = this.getLength(16);
		twoPointLeft = this.getLength(116);
		twoPointLeftRectHeight = this.getLength(240);
		twoPointWidth = this.getLength(1211);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Rebuilds only after a layout or a top change; otherwise the regions from the last build
		// stay in use.
		if (canvasSelf == null) {
			// moveTo and lineTo append to a Path. Without these resets a rebuild would add a
			// second contour, and the regions would still include the old shapes.
			twoPointPath.reset();
			twoPointPathOther.reset();
			area1Path.reset();
			area2Path.reset();
			area3Path.reset();
			area4Path.reset();
			area5Path.reset();
			area6Path.reset();
			area7Path.reset();
			area8Path.reset();
			area9Path.reset();
			area10Path.reset();
			areaHalfPath.reset();
			// The builders share the scratch bounds objects and run one after another. Each writes
			// only its own Path and Region, so their order does not change any region.
			drawTwoPointAreaAll(canvas);
			drawTwoPointAreaAllOther(canvas);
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
			drawAreaHalf(canvas);
		}
		// A non-null value suppresses rebuilds until onLayout or setTwoPointPaintMarginTop clears
		// it again.
		canvasSelf = canvas;

		// With touches disabled the marker goes back to the origin, where it is still drawn.
		if (!canTouch) {
			clickPoint.x = 0;
			clickPoint.y = 0;
		}
		// The radius is 16 px and is not scaled by getLength.
		canvas.drawCircle(clickPoint.x, clickPoint.y, 16f, clickPaint);   
	}
	
	
	
	/**
	 * Inner arc: a top edge from twoPointLeft + 2 * thickLineWidth to its mirror, straight sides
	 * down twoPointLeftRectHeight, then two cubic curves that meet on the center line at
	 * getLength(730) - thickLineWidth below the top.
	 */
	private void drawTwoPointAreaAll(Canvas canvas){

		twoPointPath.moveTo(twoPointLeft + thickLineWidth*2, twoPointPaintMarginTop);
		twoPointPath.lineTo(viewWidth - twoPointLeft - thickLineWidth*2, twoPointPaintMarginTop);
		twoPointPath.lineTo(viewWidth - twoPointLeft - thickLineWidth*2, twoPointPaintMarginTop + twoPointLeftRectHeight);
		// Example with width 738 and top 340: the right side runs down x = 738 - 58 - 16 = 664 to
		// y = 460, and the curves meet at (369, 340 + 365 - 8 = 697).
		twoPointPath.cubicTo(viewWidth - twoPointLeft - thickLineWidth*2, twoPointPaintMarginTop + this.getLength(370), viewWidth/2 + this.getLength(380), twoPointPaintMarginTop + this.getLength(730) - thickLineWidth, viewWidth/2, twoPointPaintMarginTop + this.getLength(730) - thickLineWidth);
		twoPointPath.cubicTo(viewWidth/2 - this.getLength(380), twoPointPaintMarginTop + this.getLength(730) - thickLineWidth, twoPointLeft + thickLineWidth*2, twoPointPaintMarginTop + this.getLength(370), twoPointLeft + thickLineWidth*2, twoPointPaintMarginTop + twoPointLeftRectHeight);
		twoPointPath.close();
		twoPointPath.computeBounds(twoPointRectF, true);
		// twoPointRectF and clipRegion are scratch objects shared by every builder. Each
		// builder overwrites them before use.
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		// setPath keeps only the part of the path inside clipRegion. The int casts truncate the
		// bounds, so a right edge of 664.4 becomes 664.
		twoPointRegion.setPath(twoPointPath, clipRegion);
		canvas.drawPath(twoPointPath, twoPointPaint);
	}
	
	/**
	 * Outer arc: the same outline as the inner arc, but with its sides at twoPointLeft +
	 * thickLineWidth, control points 390 from the center instead of 380, and its bottom at
	 * getLength(730). A press inside it but outside twoPointRegion becomes TOUCH_THREE_OTHER.
	 */
	private void drawTwoPointAreaAllOther(Canvas canvas){

		twoPointPathOther.moveTo(twoPointLeft + thickLineWidth, twoPointPaintMarginTop);
		twoPointPathOther.lineTo(viewWidth - twoPointLeft - thickLineWidth, twoPointPaintMarginTop);
		twoPointPathOther.lineTo(viewWidth - twoPointLeft - thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight);
		twoPointPathOther.cubicTo(viewWidth - twoPointLeft - thickLineWidth, twoPointPaintMarginTop + this.getLength(370), viewWidth/2 + this.getLength(390), twoPointPaintMarginTop + this.getLength(730), viewWidth/2, twoPointPaintMarginTop + this.getLength(730));
		twoPointPathOther.cubicTo(viewWidth/2 - this.getLength(390), twoPointPaintMarginTop + this.getLength(730), twoPointLeft + thickLineWidth, twoPointPaintMarginTop + this.getLength(370), twoPointLeft + thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight);
		twoPointPathOther.close();
		twoPointPathOther.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		twoPointRegionOther.setPath(twoPointPathOther, clipRegion);
		canvas.drawPath(twoPointPathOther, twoPointPaintOther);
	}
	
	/**
	 * Area 1 is the top center strip between getLength(498) and getLength(970), less half a line
	 * width on each side. It runs down getLength(120) and is closed below by a cubic curve pulled
	 * toward getLength(396).
	 */
	private void drawArea1(Canvas canvas){

		area1Path.moveTo(this.getLength(498) + thickLineWidth/2, twoPointPaintMarginTop);
		area1Path.lineTo(this.getLength(498) + thickLineWidth/2, twoPointPaintMarginTop + this.getLength(120));
		area1Path.cubicTo(this.getLength(565), twoPointPaintMarginTop + this.getLength(396), viewWidth - this.getLength(565), twoPointPaintMarginTop + this.getLength(396), this.getLength(970) - thickLineWidth/2, twoPointPaintMarginTop + this.getLength(120));
		area1Path.lineTo(this.getLength(970) - thickLineWidth/2, twoPointPaintMarginTop);
		area1Path.close();
		area1Path.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		area1Region.setPath(area1Path, clipRegion);
		canvas.drawPath(area1Path, area1Paint);
	}
	
	/**
	 * Area 2 is the upper left part inside the arc. It goes down the left side, curves to
	 * (thickLineWidth + getLength(276), top + getLength(526)), runs up to the corner at
	 * getLength(570) and curves back to the left edge of area 1.
	 */
	private void drawArea2(Canvas canvas){

		area2Path.moveTo(twoPointLeft + thickLineWidth*3/2, twoPointPaintMarginTop);
		area2Path.lineTo(twoPointLeft + thickLineWidth*3/2, twoPointPaintMarginTop + twoPointLeftRectHeight);
		area2Path.quadTo(this.getLength(160), twoPointPaintMarginTop + this.getLength(390), thickLineWidth + this.getLength(276), twoPointPaintMarginTop + this.getLength(526));
		area2Path.lineTo(this.getLength(570) + thickLineWidth, twoPointPaintMarginTop + this.getLength(268));
		area2Path.quadTo(this.getLength(530), twoPointPaintMarginTop + this.getLength(222), this.getLength(496) + thickLineWidth/2, twoPointPaintMarginTop + this.getLength(120));
		area2Path.lineTo(this.getLength(494) + thickLineWidth/2, twoPointPaintMarginTop);
		area2Path.close();
		area2Path.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		area2Region.setPath(area2Path, clipRegion);
		canvas.drawPath(area2Path, area2Paint);
	
	}
	
	/**
	 * Area 3 starts and ends on the two corners that area 2 ends on, so the two areas share the
	 * straight edge between them. It follows the arc bottom to the center line and rises to
	 * getLength(332).
	 */
	private void drawArea3(Canvas canvas){

		area3Path.moveTo(thickLineWidth + this.getLength(276), twoPointPaintMarginTop + this.getLength(526));
		area3Path.quadTo(this.getLength(472), twoPointPaintMarginTop + this.getLength(720), viewWidth/2, twoPointPaintMarginTop + this.getLength(716) + thickLineWidth/2);
		area3Path.lineTo(viewWidth/2, twoPointPaintMarginTop + this.getLength(332));
		area3Path.quadTo(this.getLength(630), twoPointPaintMarginTop + this.getLength(322), this.getLength(570) + thickLineWidth, twoPointPaintMarginTop + this.getLength(268));
		area3Path.close();
		area3Path.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		area3Region.setPath(area3Path, clipRegion);
		canvas.drawPath(area3Path, area3Paint);

	}
	
	/**
	 * Starts on the center-line corner where area 3 ends, so areas 3 and 4 meet along x =
	 * viewWidth / 2.
	 */
	private void drawArea4(Canvas canvas){

		area4Path.moveTo(viewWidth/2, twoPointPaintMarginTop + this.getLength(332));
		area4Path.lineTo(viewWidth/2, twoPointPaintMarginTop + this.getLength(716) + thickLineWidth/2);
		// Mirrors area3 about viewWidth / 2.
		area4Path.quadTo(viewWidth - this.getLength(472), twoPointPaintMarginTop + this.getLength(720), viewWidth - this.getLength(276) - thickLineWidth, twoPointPaintMarginTop + this.getLength(526));
		area4Path.lineTo(viewWidth - this.getLength(570) - thickLineWidth, twoPointPaintMarginTop + this.getLength(268));
		area4Path.quadTo(viewWidth - this.getLength(630) - thickLineWidth, twoPointPaintMarginTop + this.getLength(322), viewWidth/2, twoPointPaintMarginTop + this.getLength(332));
		area4Path.close();
		area4Path.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		area4Region.setPath(area4Path, clipRegion);
		canvas.drawPath(area4Path, area4Paint);//设置一个画笔进行画画。
	
	}
	
	/**
	 * Area 5 is the right-hand counterpart of area 2. Its corners at viewWidth - getLength(276) -
	 * thickLineWidth and viewWidth - getLength(570) - thickLineWidth match those of area 4.
	 */
	private void drawArea5(Canvas canvas){

		area5Path.moveTo(viewWidth - thickLineWidth - this.getLength(276), twoPointPaintMarginTop + this.getLength(526));
		area5Path.quadTo(viewWidth - this.getLength(160), twoPointPaintMarginTop + this.getLength(390), viewWidth - twoPointLeft - thickLineWidth*3/2, twoPointPaintMarginTop + twoPointLeftRectHeight);
		area5Path.lineTo(viewWidth - twoPointLeft - thickLineWidth*3/2, twoPointPaintMarginTop);
		area5Path.lineTo(viewWidth - this.getLength(498) - thickLineWidth, twoPointPaintMarginTop);
		area5Path.lineTo(viewWidth - this.getLength(498) - thickLineWidth, twoPointPaintMarginTop + this.getLength(120));
		area5Path.quadTo(viewWidth - this.getLength(520), twoPointPaintMarginTop + this.getLength(202), viewWidth - this.getLength(570) - thickLineWidth, twoPointPaintMarginTop + this.getLength(268));
		area5Path.close();
		area5Path.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		area5Region.setPath(area5Path, clipRegion);
		canvas.drawPath(area5Path, area5Paint);

	}
	
	/**
	 * Area 6 is a plain rectangle beside the arc's left side. With width 738 and top 340 it spans
	 * x 8 to 70 and y 340 to 464.
	 */
	private void drawArea6(Canvas canvas){
		area6Path.moveTo(thickLineWidth, twoPointPaintMarginTop);
		area6Path.lineTo(twoPointLeft + thickLineWidth*3/2, twoPointPaintMarginTop);
		area6Path.lineTo(twoPointLeft + thickLineWidth*3/2, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth * 1/2);
		area6Path.lineTo(thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight  + thickLineWidth * 1/2);
		area6Path.close();
		area6Path.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		area6Region.setPath(area6Path, clipRegion);
		canvas.drawPath(area6Path, area6Paint);

	}
	
	/**
	 * Area 7 covers the lower left outside the arc, from just below area 6 down to
	 * getLength(1057), the same depth as areaHalfRegion. Its upper edge curves to the corner at
	 * getLength(376) + 2.5 * thickLineWidth, where area 8 starts.
	 */
	private void drawArea7(Canvas canvas){

		area7Path.moveTo(thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight  + thickLineWidth * 1/2);
		area7Path.lineTo(twoPointLeft + thickLineWidth*3/2, twoPointPaintMarginTop + twoPointLeftRectHeight  + thickLineWidth * 1/2);
		area7Path.quadTo(this.getLength(182), this.getLength(472) + twoPointPaintMarginTop, this.getLength(376) + thickLineWidth*5/2, twoPointPaintMarginTop + thickLineWidth*1/2 + this.getLength(619));
		area7Path.lineTo(thickLineWidth * 3/2 + this.getLength(36), twoPointPaintMarginTop + this.getLength(1057));
		area7Path.lineTo(thickLineWidth, twoPointPaintMarginTop + this.getLength(1057));
		area7Path.lineTo(thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth);
		area7Path.close();
		area7Path.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		area7Region.setPath(area7Path, clipRegion);
		canvas.drawPath(area7Path, area7Paint);

	}
	
	/**
	 * Area 8 is the bottom band under the arc. A straight bottom at getLength(1057) joins the
	 * inner corners of areas 7 and 9, and one quadratic curve through the center forms its top.
	 */
	private void drawArea8(Canvas canvas){

		area8Path.moveTo(this.getLength(376) + thickLineWidth*5/2, twoPointPaintMarginTop + thickLineWidth*1/2 + this.getLength(619));
		area8Path.lineTo(thickLineWidth * 3/2 + this.getLength(36), twoPointPaintMarginTop + this.getLength(1057));
		area8Path.lineTo(viewWidth - (thickLineWidth * 3/2 + this.getLength(44)), twoPointPaintMarginTop + this.getLength(1057));
		area8Path.lineTo(viewWidth - this.getLength(376) - thickLineWidth*5/2, twoPointPaintMarginTop + thickLineWidth*1/2 + this.getLength(619));
		area8Path.quadTo(viewWidth/2, twoPointPaintMarginTop + this.getLength(820), this.getLength(376) + thickLineWidth*5/2, twoPointPaintMarginTop + thickLineWidth*1/2 + this.getLength(619));                                          
		area8Path.close();
		area8Path.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		area8Region.setPath(area8Path, clipRegion);
		canvas.drawPath(area8Path, area8Paint);
	
	}
	
	/**
	 * Area 9 is the right-hand counterpart of area 7 and uses the same corner coordinates
	 * subtracted from viewWidth.
	 */
	private void drawArea9(Canvas canvas){
		
		area9Path.moveTo(viewWidth - thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight  + thickLineWidth / 2 );
		area9Path.lineTo(viewWidth - twoPointLeft - thickLineWidth*3/2, twoPointPaintMarginTop + twoPointLeftRectHeight  + thickLineWidth / 2 );
		area9Path.quadTo(viewWidth - this.getLength(182), this.getLength(472) + twoPointPaintMarginTop, viewWidth - this.getLength(376) - thickLineWidth*5/2, twoPointPaintMarginTop + thickLineWidth*1/2 + this.getLength(619));
		area9Path.lineTo(viewWidth - (thickLineWidth * 3/2 + this.getLength(44)), twoPointPaintMarginTop + this.getLength(1057));
		area9Path.lineTo(viewWidth - thickLineWidth, twoPointPaintMarginTop + this.getLength(1057));
		area9Path.lineTo(viewWidth - thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth);
		area9Path.close();
		area9Path.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		area9Region.setPath(area9Path, clipRegion);
		canvas.drawPath(area9Path, area9Paint);
	
	}
	
	/**
	 * Area 10 is the right-hand counterpart of area 6; with width 738 and top 340 it spans x 668
	 * to 730 and y 340 to 464.
	 */
	private void drawArea10(Canvas canvas){
		
		// getMeasuredWidth() is this view's own width, the value viewWidth takes at layout.
		area10Path.moveTo(getMeasuredWidth() - twoPointLeft - thickLineWidth*3/2, twoPointPaintMarginTop);
		area10Path.lineTo(getMeasuredWidth() - thickLineWidth, twoPointPaintMarginTop);
		area10Path.lineTo(getMeasuredWidth() - thickLineWidth, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth/2);
		area10Path.lineTo(getMeasuredWidth() - twoPointLeft - thickLineWidth*3/2, twoPointPaintMarginTop + twoPointLeftRectHeight + thickLineWidth/2);
		area10Path.close();
		area10Path.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		area10Region.setPath(area10Path, clipRegion);
		
		canvas.drawPath(area10Path, area10Paint);
		
	}
	
	private void drawAreaHalf(Canvas canvas){

		// A rectangle inset thickLineWidth from each side, from the top line down getLength(1057).
		// With width 738 and top 340 it spans x 8 to 730 and y 340 to 868.5, which the int clip
		// truncates to 868.
		areaHalfPath.moveTo(thickLineWidth, twoPointPaintMarginTop);
		areaHalfPath.lineTo(thickLineWidth, twoPointPaintMarginTop + this.getLength(1057));
		areaHalfPath.lineTo(viewWidth - thickLineWidth, twoPointPaintMarginTop + this.getLength(1057));
		areaHalfPath.lineTo(getMeasuredWidth() - thickLineWidth, twoPointPaintMarginTop);
		areaHalfPath.close();
		areaHalfPath.computeBounds(twoPointRectF, true);
		clipRegion.set((int) twoPointRectF.left, (int) twoPointRectF.top,
				(int) twoPointRectF.right, (int) twoPointRectF.bottom);
		areaHalfRegion.setPath(areaHalfPath, clipRegion);
		canvas.drawPath(areaHalfPath, areaHalfPaint);
	
	}
	
	/**
	 * The view holds a single listener, so each call replaces the previous one; with null, presses
	 * still move the marker.
	 */
	public void setOnTouchViewListener(
			OnTouchViewListener mOnTouchViewListener) {
		this.mOnTouchViewListener = mOnTouchViewListener;
	}
	
	/**
	 * Receives each accepted ACTION_DOWN with the event, one of the TOUCH_ codes and the number
	 * from getAreaNo.
	 */
	public interface OnTouchViewListener {
		public void onTouch(MotionEvent event, int areaType, int areaNo);
	}
	
	/**
	 * Mutable pair written in place by onDraw and onTouchEvent, so a single instance serves for
	 * the view's lifetime.
	 */
	class Point {
		float x;
		float y;
	}
	
	/**
	 * Scales a length on the 1476-unit reference to view pixels: getLength(730) is 738 * 730 /
	 * 1476 = 365 at width 738. Before the first onLayout, viewWidth is 0 and it returns 0.
	 */
	private float getLength(int length) {
        return 1.0f * viewWidth * length / COURT_WIDTH;
	}
	
	/** 返回第一个包含触点的区域号，都不包含时返回1 */
	private int getAreaNo(MotionEvent event){
		// The press is truncated to int for each Region.contains call. Testing areas 1 to 10 in
		// order decides which number is reported where regions overlap.
		int result = 0;
		if(area1Region.contains((int) event.getX(), (int) event.getY())){
			result = 1;
		}
		
		if(result > 0){
			return result;
		}
		if(area2Region.contains((int) event.getX(), (int) event.getY())){
			result = 2;
		}
		
		if(result > 0){
			return result;
		}
		if(area3Region.contains((int) event.getX(), (int) event.getY())){
			result = 3;
		}
		
		if(result > 0){
			return result;
		}
		if(area4Region.contains((int) event.getX(), (int) event.getY())){
			result = 4;
		}
		
		if(result > 0){
			return result;
		}
		
		if(area5Region.contains((int) event.getX(), (int) event.getY())){
			result = 5;
		}
		
		if(result > 0){
			return result;
		}
		
		if(area6Region.contains((int) event.getX(), (int) event.getY())){
			result = 6;
		}
		
		if(result > 0){
			return result;
		}
		
		if(area7Region.contains((int) event.getX(), (int) event.getY())){
			result = 7;
		}
		
		if(result > 0){
			return result;
		}
		
		if(area8Region.contains((int) event.getX(), (int) event.getY())){
			result = 8;
		}
		
		if(result > 0){
			return result;
		}
		
		if(area9Region.contains((int) event.getX(), (int) event.getY())){
			result = 9;
		}
		
		if(result > 0){
			return result;
		}
		
		if(area10Region.contains((int) event.getX(), (int) event.getY())){
			result = 10;
		}
		
		if(result > 0){
			return result;
		}
		
		return 1;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so this view receives none of its later events.
        if (!canTouch) {
        	return false;
        }
        // Only ACTION_DOWN is handled; moves, ups and other actions fall through to the default
        // branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
            	// Regions start empty, so a press before the first onDraw, or one outside this
            	// rectangle, skips the listener and leaves the marker where it was.
            	boolean isHalfTouch = areaHalfRegion.contains((int) event.getX(), (int) event.getY());

            	// TOUCH_THREE stays when the press lies outside the outer arc region.
            	int touchZone = TOUCH_THREE;
            	if(isHalfTouch){
            		// The outer region is tested first, so the inner test only decides between the
            		// two cases inside it.
            		boolean isOutTouch = twoPointRegionOther.contains((int) event.getX(), (int) event.getY());
            		if(isOutTouch){//落在两分区域内
            			boolean isInTouch = twoPointRegion.contains((int) event.getX(), (int) event.getY());
                		if(isInTouch){//靠近三点的一侧
                			touchZone = TOUCH_TWO;	
                		} else {//靠近三点内侧的另一侧
                			touchZone = TOUCH_THREE_OTHER;	
                		}
                	} else {//落在两分区域外

                	}
            		
            		if(mOnTouchViewListener != null){

                    	// The area number is computed here, on each accepted press, from the
                    	// regions of the last build.
                    	mOnTouchViewListener.onTouch(event, touchZone, getAreaNo(event));
                    }
       			 // The marker moves and the view redraws whether or not a listener is set.
       			 clickPoint.x = event.getX();
                 clickPoint.y = event.getY();
       			 invalidate();	
                   
                }
            	
            	break;
        	}
            default:
                break;
        }
        // While canTouch holds, every event returns true, including presses outside the rectangle,
        // so the view keeps receiving the gesture.
        return true;
    }
	
}
