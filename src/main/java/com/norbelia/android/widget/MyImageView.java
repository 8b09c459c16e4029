/*
 * Shows its image at the full available width, with a height that keeps the drawable's aspect
 * ratio. It also sets an image matrix that scales the drawable to cover the frame, centering any
 * horizontal overflow.
 */
package com.norbelia.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 填充满宽度
 * 
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Without a drawable there is no intrinsic size to scale from.
		if (getDrawable() == null) {
			return super.setFrame(l, t, r, b);
		}
		Matrix matrix = getImageMatrix();
		float scaleX = (float) getWidth() / (float) getDrawable().getIntrinsicWidth();
		float scaleY = (float) getHeight() / (float) getDrawable().getIntrinsicHeight();
		final float scale;
		// Takes the larger factor so the drawable covers both sides. For example, a 500x1000 view
		// over a 400x400 drawable gives 1.25 and 2.5, so the scale is 2.5 and (1000 - 500) / 2 =
		// 250 is shifted left to center it. When scaleX wins, nothing is shifted and the overflow
		// stays below.
		if (scaleX > scaleY) {
			scale = scaleX;
		} else {
			scale = scaleY;
		}
		matrix.setScale(scale, scale, 0, 0);
		if (scale == scaleY) {
			float tanslateX = (getDrawable().getIntrinsicWidth() * scale - getWidth()) / 2;
			matrix.postTranslate(-tanslateX, 0);
		}
		setImageMatrix(matrix);
		return super.setFrame(l, t, r, b);
	}

	@SuppressLint("FloatMath")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// For example, width 1080 and a 400x300 drawable give ceil(1080 * 300 / 400) = 810;
			// the height mode of the spec is ignored.
			int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
