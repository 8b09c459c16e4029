/*
 * ImageView that clips everything its base onDraw paints to a rounded rectangle the size of the
 * view. The corner radius comes from riv_corner_radius, or 5dp if that is absent.
 */
package com.norbelia.android.widget.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norbelia.android.R;

/**
 * 圆角 ImageView：内容按 riv_corner_radius（默认 5dp）剪成圆角矩形，颜色资源也可以。
 */
public class RoundedImageView extends ImageView {

	private final float mRadius;
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		// getDimension returns pixels. The fallback is 5dp scaled by screen density, so 10px at
		// density 2.
		mRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 5 * context.getResources().getDisplayMetrics().density);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw from the current size, so it follows resizes. Padding
		// is not subtracted, so the corners cut the view's outer bounds.
		mRect.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// save and restore confine the clip to the base drawing only.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
