/*
 * ImageView that, once startCrop runs, keeps a crop rectangle in bitmap pixels. It maps that
 * rectangle through the image matrix to draw it and maps touches back through the inverse to edit
 * it. onDraw dims everything outside the rectangle and outlines it with a corner handle.
 * onTouchEvent moves or resizes the rectangle inside the bitmap while keeping its ratio.
 * getCroppedBitmap cuts that area out of the bitmap. clear and setImageBitmapResetBase drop the
 * rectangle, which returns drawing and touch handling to plain ImageView behaviour.
 */
package com.norbelia.android.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示整张图片并在上面画一个固定宽高比的裁剪框：拖框内移动，拖右下角缩放，框外变暗。
 * 裁剪框以图片像素为单位保存。
 */
public class CropImageView extends ImageView {

	private Bitmap mBitmap;
	private RectF mCrop;
	private float mAspect = 1;
	/**
	 * 0 means the current gesture does nothing, 1 drags the whole rectangle and 2 resizes it from
	 * the bottom-right corner.
	 */
	private int mMode;
	/**
	 * Previous touch point in bitmap pixels, so each MOVE applies only the change since the last
	 * event.
	 */
	private float mLastX, mLastY;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mInverse = new Matrix();
	private final RectF mShown = new RectF();

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void clear() {
		setImageBitmap(null);
		mBitmap = null;
		mCrop = null;
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setImageBitmap(bitmap);
		mBitmap = bitmap;
		mCrop = null;
	}

	/** 在图片中央放一个宽高比为 aspect、占图片 80% 的裁剪框。 */
	void startCrop(Bitmap bitmap, float aspect) {
		mBitmap = bitmap;
		mAspect = aspect;
		// Example: a 1000×500 bitmap at aspect 1 gives w=800 and h=800. That is over 400, so h
		// becomes 400 and w becomes 400, and the box sits at left 300, top 50.
		float w = bitmap.getWidth() * 0.8f, h = w / aspect;
		if (h > bitmap.getHeight() * 0.8f) {
			h = bitmap.getHeight() * 0.8f;
			w = h * aspect;
		}
		float l = (bitmap.getWidth() - w) / 2, t = (bitmap.getHeight() - h) / 2;
		mCrop = new RectF(l, t, l + w, t + h);
		invalidate();
	}

	/** 裁剪框内的图片；没有裁剪框时返回整张图。 */
	Bitmap getCroppedBitmap() {
		if (mCrop == null) {
			return mBitmap;
		}
		Rect r = new Rect();
		// Rounds to whole pixels and clips to the bitmap. With no overlap, the whole bitmap is
		// returned instead.
		mCrop.round(r);
		if (!r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
			return mBitmap;
		}
		return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCrop == null) {
			return;
		}
		// The image matrix leaves out padding, because ImageView adds the padding offset
		// separately when drawing, so the offset is added here by hand.
		getImageMatrix().mapRect(mShown, mCrop);
		mShown.offset(getPaddingLeft(), getPaddingTop());
		int w = getWidth(), h = getHeight();
		float density = getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x99000000);
		// Four bands, above, below, left and right of the box, cover everything outside it with
		// translucent black.
		canvas.drawRect(0, 0, w, mShown.top, mPaint);
		canvas.drawRect(0, mShown.bottom, w, h, mPaint);
		canvas.drawRect(0, mShown.top, mShown.left, mShown.bottom, mPaint);
		canvas.drawRect(mShown.right, mShown.top, w, mShown.bottom, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(mShown.right, mShown.bottom, 6 * density, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * density);
		canvas.drawRect(mShown, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCrop == null || mBitmap == null) {
			return super.onTouchEvent(event);
		}
		// Padding is removed first, then the inverse matrix turns the touch point into bitmap
		// pixels so it compares directly with mCrop.
		getImageMatrix().invert(mInverse);
		float[] pt = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
		mInverse.mapPoints(pt);
		// A 24dp grab distance converted into bitmap pixels. Twice this value is also the smallest
		// width a resize allows.
		float touch = mInverse.mapRadius(24 * getResources().getDisplayMetrics().density);
		int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press within the grab distance of the bottom-right corner on both axes
				// resizes. A press elsewhere inside the box moves it, and a press outside makes
				// the whole gesture do nothing.
				if (Math.abs(pt[0] - mCrop.right) < touch && Math.abs(pt[1] - mCrop.bottom) < touch) {
					mMode = 2;
				} else {
					mMode = mCrop.contains(pt[0], pt[1]) ? 1 : 0;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = pt[0] - mLastX, dy = pt[1] - mLastY;
				if (mMode == 1) {
					// Clamps the step so the box stays inside the bitmap. For example, with left
					// at 10, a step of -30 becomes -10.
					dx = Math.max(-mCrop.left, Math.min(bw - mCrop.right, dx));
					dy = Math.max(-mCrop.top, Math.min(bh - mCrop.bottom, dy));
					mCrop.offset(dx, dy);
				} else if (mMode == 2) {
					// Height follows the ratio but is capped by the room below, then the width is
					// rebuilt from that height. Example: aspect 1, box at 0,0, bitmap 400×300,
					// wanted width 350: ch = min(300, 350) = 300, so the box becomes 300×300.
					float cw = Math.max(touch * 2, Math.min(bw - mCrop.left, mCrop.width() + dx));
					float ch = Math.min(bh - mCrop.top, cw / mAspect);
					mCrop.right = mCrop.left + ch * mAspect;
					mCrop.bottom = mCrop.top + ch;
				}
				invalidate();
				break;
			default:
				// UP, CANCEL and any other action end the gesture.
				mMode = 0;
				break;
		}
		// Stored after every event, DOWN included, so the first MOVE measures from the press
		// point.
		mLastX = pt[0];
		mLastY = pt[1];
		// Consuming every event, DOWN included, keeps the rest of the gesture coming to this view.
		return true;
	}
}
