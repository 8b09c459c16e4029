/*
 * Draws an icon tinted with two colors and fades between them in a loop. A Handler on the
 * constructing thread's Looper starts ticking when the view is attached. Each tick moves mAlpha by
 * 0.05 every 50 ms and asks for a redraw, and detaching removes the pending tick. Each onDraw
 * turns mAlpha into a 0–255 weight and builds two view-sized layers, each filling mIconRect with
 * one color masked to the icon's shape, then stacks them over the plain icon. onMeasure must run
 * before drawing because it sets mIconRect, and an icon must come from the XML attribute or
 * setIcon first.
 */
package com.norbelia.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.norbelia.android.R;

import java.lang.ref.WeakReference;

/**
 * 在两种颜色之间来回渐变的图标
 */
@SuppressLint("NewApi")
public class ColorfulIcon extends View {

	/**
	 * Direction of the animation: 0 raises mAlpha and 1 lowers it. The handler flips it at the 0.9
	 * and 0.1 bounds.
	 */
	private int changeType = 0;

	/**
	 * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState, so both
	 * sides must use the same keys.
	 */
	private static final String INSTANCE_STATE = "instance_state";

	private static final String STATE_ALPHA = "state_alpha";
	/**
	 * Message code for the animation tick; the same code is sent, rescheduled and removed.
	 */
	private static final int COLOR_PROGRESS = 0;

	private Rect mIconRect;

	private Paint mPaint;

	private Paint mPaintOther;

	private Bitmap mBitmap;

	private Bitmap mIconBitmap; // 原图

	private int mColor = 0xFF00B259; // 最终颜色

	private Bitmap mBitmapOther;

	private Canvas mCanvasOther;

	private int mColorOther = 0xFFB41E0A;

	/**
	 * Weight of mColor, from 0 to 1; mColorOther gets the remainder. ColorHandler reads and writes
	 * this field directly.
	 */
	private float mAlpha = 0;

	private Canvas mCanvas;

	/**
	 * Created with the field initializers, so it binds to the Looper of the thread that constructs
	 * the view. Holding the view weakly lets the view be collected while ticks are still queued.
	 */
	private ColorHandler mColorHandler = new ColorHandler(this);

	public ColorfulIcon(Context context) {
		super(context);
		mIconRect = new Rect();
	}

	public ColorfulIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mIconRect = new Rect();
	}

	/**
	 * Only this constructor reads XML attributes; the others keep the default colors and no icon.
	 */
	public ColorfulIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ColorfulIcon);
		int indexCount = typedArray.getIndexCount();
		int attr = 0;
		for (int i = 0; i < indexCount; i++) {
			attr = typedArray.getIndex(i);
			// 属性下标：0 图标，1 颜色，2 另一种颜色
			switch (attr) {
			case 0:
				// The icon attribute must resolve to a BitmapDrawable for this cast to succeed.
				BitmapDrawable bd = (BitmapDrawable) typedArray
						.getDrawable(attr);
				mIconBitmap = bd.getBitmap();
				break;
			case 1:
				mColor = typedArray.getColor(attr, 0xFF00B259);
				break;
			case 2:
				mColorOther = typedArray.getColor(attr, 0xFFB41E0A);
				break;
			default:
				break;
			}
		}
		typedArray.recycle();

		mIconRect = new Rect();
	}

	public ColorfulIcon(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mIconRect = new Rect();
	}

	@Override
	protected void onAttachedToWindow() {
		// Starts the loop; each tick reschedules itself, so this one message keeps it going until
		// detach.
		mColorHandler.sendEmptyMessage(COLOR_PROGRESS);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the queued tick so the loop stops and the handler no longer touches this view.
		mColorHandler.removeMessages(COLOR_PROGRESS);
		super.onDetachedFromWindow();
	}

	/***
	 * 设置透明度
	 * 
	 * @param alpha
	 */
	public void setIconAlpha(float alpha) {
		// While attached, the handler keeps stepping mAlpha, so this value is only where the next
		// step starts.
		this.mAlpha = alpha;
		invalidateView();
	}

	private void invalidateView() {
		// invalidate() works only on the UI thread; postInvalidate() queues the redraw from any
		// other thread.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	/**
	 * Fills mIconRect with mColor at the given alpha, then draws the icon with DST_IN. DST_IN
	 * keeps the filled pixels only where the icon is opaque, weighted by the icon's alpha. Alpha
	 * goes back to 255 first, so only the icon's own alpha shapes the mask.
	 */
	private void setupTargetBitmap(int alpha) {
		mBitmap = Bitmap.createBitmap(getMeasuredWidth(),
				getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mPaint = new Paint();
		mPaint.setColor(mColor);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setAlpha(alpha);
		mCanvas.drawRect(mIconRect, mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mPaint.setAlpha(255);
		mCanvas.drawBitmap(mIconBitmap, null, mIconRect, mPaint);
	}

	/**
	 * Same masking as setupTargetBitmap, for mColorOther with its own bitmap, canvas and paint.
	 */
	private void setupTargetBitmapOther(int alpha) {
		mBitmapOther = Bitmap.createBitmap(getMeasuredWidth(),
				getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		mCanvasOther = new Canvas(mBitmapOther);
		mPaintOther = new Paint();
		mPaintOther.setColor(mColorOther);
		mPaintOther.setAntiAlias(true);
		mPaintOther.setDither(true);
		mPaintOther.setAlpha(alpha);
		mCanvasOther.drawRect(mIconRect, mPaintOther);
		mPaintOther.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mPaintOther.setAlpha(255);
		mCanvasOther.drawBitmap(mIconBitmap, null, mIconRect, mPaintOther);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Splits 255 between the two colors. For example, mAlpha 0.5 gives ceil(127.5) = 128 for
		// mColor and 127 for mColorOther.
		int count = (int) Math.ceil(255 * mAlpha);

		canvas.drawBitmap(mIconBitmap, null, mIconRect, null);

		setupTargetBitmap(count);
		setupTargetBitmapOther(255 - count);

		// Stacking order: the plain icon at the bottom, then the other color, then mColor on top.
		canvas.drawBitmap(mBitmapOther, 0, 0, null);
		canvas.drawBitmap(mBitmap, 0, 0, null);

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The icon area is a square whose side is the smaller padded dimension, centered in the
		// view. For example, 100x80 with padding 10 on every side gives side min(80, 60) = 60,
		// left 50 - 30 = 20 and top 40 - 30 = 10.
		int bitmapWidth = Math.min(getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight(), getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom());
		int left = getMeasuredWidth() / 2 - bitmapWidth / 2;
		int top = getMeasuredHeight() / 2 - bitmapWidth / 2;
		mIconRect.set(left, top, left + bitmapWidth, top + bitmapWidth);
	}

	/**
	 * 设置图标颜色
	 * 
	 * @param color
	 */
	public void setIconColor(int color) {
		// No redraw is requested here; onDraw rebuilds its paints on every draw, so the new color
		// appears on the next draw.
		this.mColor = color;
	}

	/**
	 * 设置图标颜色
	 * 
	 * @param color
	 */
	public void setIconColorOther(int color) {
		this.mColorOther = color;
	}

	/**
	 * 设置图标图片
	 * 
	 * @param resId
	 */
	public void setIcon(int resId) {
		mIconBitmap = BitmapFactory.decodeResource(getResources(), resId);
		if (mIconRect != null) {
			invalidateView();
		}
	}

	public void setIcon(Bitmap bitmap) {
		mIconBitmap = bitmap;
		if (mIconRect != null) {
			invalidateView();
		}
	}

	private static class ColorHandler extends Handler {

		private WeakReference<ColorfulIcon> mColorfulIcon;

		public ColorHandler(ColorfulIcon colorfulIcon) {
			mColorfulIcon = new WeakReference<ColorfulIcon>(colorfulIcon);
		}

		@Override
		public void handleMessage(Message msg) {
			ColorfulIcon colorfulIcon = mColorfulIcon.get();
			switch (msg.what) {
			case COLOR_PROGRESS:
				// Turns around at the bounds before stepping, so mAlpha goes back and forth
				// between about 0.1 and 0.9.
				if (colorfulIcon.mAlpha >= 0.9) {
					colorfulIcon.changeType = 1;
				} else if (colorfulIcon.mAlpha <= 0.1) {
					colorfulIcon.changeType = 0;
				}
				if (colorfulIcon.changeType == 0) {
					colorfulIcon.mAlpha += 0.05;
				} else {
					colorfulIcon.mAlpha -= 0.05;
				}
				colorfulIcon.invalidateView();
				// The next tick comes in 50 ms; at 0.05 per step, a rise from 0.1 to 0.9 takes
				// about 16 ticks, roughly 0.8 s.
				sendEmptyMessageDelayed(COLOR_PROGRESS, 50);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Bundle state = new Bundle();
		state.putParcelable(INSTANCE_STATE, superState);
		state.putFloat(STATE_ALPHA, mAlpha);
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Unpacks the Bundle built by onSaveInstanceState; any other Parcelable goes to the parent
		// unchanged.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			mAlpha = bundle.getFloat(STATE_ALPHA);
			Parcelable superState = bundle.getParcelable(INSTANCE_STATE);
			super.onRestoreInstanceState(superState);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

}
