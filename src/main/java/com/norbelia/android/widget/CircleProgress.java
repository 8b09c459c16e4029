/*
 * Draws a gray full ring and a coloured arc that runs clockwise from the top, with a sweep equal
 * to the shown percentage. setMainProgress jumps straight to the clamped value. startCartoon
 * animates the shown value from 0 up to it.
 */
package com.norbelia.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度：setMainProgress 取 0~100 的百分比，startCartoon(秒) 让圆环从 0 动画走到该值。
 */
public class CircleProgress extends View {

	private float mProgress = 0;
	/**
	 * The value actually drawn. It differs from mProgress only while an animator started by
	 * startCartoon is running.
	 */
	private float mShown = 0;
	private int mMainColor = 0xFF398BFB;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setMainProgress(float progress) {
		// Clamping makes 150 become 100 and -5 become 0, which keeps the sweep within one turn.
		mProgress = Math.max(0, Math.min(100, progress));
		mShown = mProgress;
		invalidate();
	}

	public void setMainColor(int color) {
		mMainColor = color;
		invalidate();
	}

	public void startCartoon(int seconds) {
		// The target is read once here. A later setMainProgress does not change a running
		// animation's end, and the next animation frame overwrites mShown.
		ValueAnimator anim = ValueAnimator.ofFloat(0, mProgress);
		anim.setDuration(seconds * 1000L);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mShown = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		anim.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the shorter side, and the radius leaves a full stroke of
		// margin. A 120px view gets a 10px stroke on a radius of 50.
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		mRect.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xFFE5E5E5);
		canvas.drawArc(mRect, 0, 360, false, mPaint);
		mPaint.setColor(mMainColor);
		// -90 degrees is the top. At 25 percent the arc sweeps 90 degrees toward the right.
		canvas.drawArc(mRect, -90, 360 * mShown / 100f, false, mPaint);
	}
}
