/*
 * Makes the height half the available width once it has a drawable, and uses the same
 * cover-scaling matrix as MyImageView.
 */
package com.norbelia.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewLong2 extends ImageView {

	public SquareImageViewLong2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public SquareImageViewLong2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public SquareImageViewLong2(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		if (getDrawable() == null) {
			return super.setFrame(l, t, r, b);
		}
		Matrix matrix = getImageMatrix();
		float scaleX = (float) getWidth() / (float) getDrawable().getIntrinsicWidth();
		float scaleY = (float) getHeight() / (float) getDrawable().getIntrinsicHeight();
		final float scale;
		// Takes the larger ratio so the drawable covers the frame, and centers any horizontal
		// overflow. For example, a 1000x500 view over an 800x200 drawable gives 1.25 and 2.5, so
		// the scale is 2.5 and (800 * 2.5 - 1000) / 2 = 500 is shifted left. When scaleX wins,
		// nothing is shifted.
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
			// Integer division drops the remainder, so width 1081 gives height 540; the height
			// spec is ignored.
			setMeasuredDimension(width, width / 2);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
