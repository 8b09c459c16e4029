/*
 * Draws an icon above a centred label and cross-fades both between gray and a theme colour, driven
 * by one alpha value. setIconAlpha and setTipNum only store state and invalidate. onDraw
 * recomputes the icon square, text baseline and paint alphas from the current size on every frame.
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.norbelia.android.R;

/**
 * 底部 tab：图标加文字。setIconAlpha(0..1) 在灰色与 ccv_color 之间渐变；
 * setTipNum：小于 0 不显示提示，否则在图标右上角显示小红点。
 */
public class ChangeColorIconWithTextView extends View {

	private static final int GRAY = 0xFF888888;

	private Bitmap mIcon;
	private int mColor;
	private String mText = "";
	/**
	 * onDraw scales this by 255. For example, 0.5 gives alpha 127 on the coloured copy and 128 on
	 * the gray one.
	 */
	private float mAlpha = 0f;
	private int mTipNum = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Rect mIconRect = new Rect();
	private final float density;

	public ChangeColorIconWithTextView(Context context) {
		this(context, null);
	}

	public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChangeColorIconWithTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconWithTextView);
		Drawable d = a.getDrawable(R.styleable.ChangeColorIconWithTextView_ccv_icon);
		// Only a BitmapDrawable supplies an icon. Any other drawable type leaves mIcon null, and
		// then only the text and tip dot are drawn.
		if (d instanceof BitmapDrawable) {
			mIcon = ((BitmapDrawable) d).getBitmap();
		}
		mColor = a.getColor(R.styleable.ChangeColorIconWithTextView_ccv_color, context.getResources().getColor(R.color.base_color));
		String text = a.getString(R.styleable.ChangeColorIconWithTextView_ccv_text);
		if (text != null) {
			mText = text;
		}
		mPaint.setTextSize(a.getDimension(R.styleable.ChangeColorIconWithTextView_ccv_text_size,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics())));
		a.recycle();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setIconAlpha(float alpha) {
		mAlpha = alpha;
		invalidate();
	}

	public void setTipNum(int tipNum) {
		mTipNum = tipNum;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textHeight = mPaint.getFontSpacing();
		// The icon is a square sized to the padded width or to the height left after one text
		// line, whichever is smaller. For example, 60x100 with no padding and 20px font spacing
		// gives size 60.
		int size = (int) Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom() - textHeight);
		int left = (getWidth() - size) / 2;
		// Centres the icon-plus-text block, so the example above puts top at (100-20-60)/2 = 10.
		// The left offset uses the whole width, not the padding.
		int top = (int) (getHeight() - textHeight - size) / 2;
		mIconRect.set(left, top, left + size, top + size);
		int on = (int) (255 * mAlpha);
		if (mIcon != null && size > 0) {
			// The first pass draws the bitmap's own colours. The second pass recolours every
			// opaque pixel to mColor through SRC_IN. The two alphas always sum to 255.
			mPaint.setColorFilter(null);
			mPaint.setAlpha(255 - on);
			canvas.drawBitmap(mIcon, null, mIconRect, mPaint);
			mPaint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_IN));
			mPaint.setAlpha(on);
			canvas.drawBitmap(mIcon, null, mIconRect, mPaint);
			// Cleared so the text passes below draw in plain colours.
			mPaint.setColorFilter(null);
		}
		// The baseline sits one font spacing below the icon, minus the descent, so descenders end
		// at that line.
		float y = mIconRect.bottom + textHeight - mPaint.descent();
		// setColor also replaces the paint's alpha, so setAlpha has to follow each setColor call.
		mPaint.setColor(GRAY);
		mPaint.setAlpha(255 - on);
		canvas.drawText(mText, getWidth() / 2f, y, mPaint);
		mPaint.setColor(mColor);
		mPaint.setAlpha(on);
		canvas.drawText(mText, getWidth() / 2f, y, mPaint);
		if (mTipNum >= 0) {
			mPaint.setColor(0xFFDF4242);
			// A dot of radius 4dp centred on the icon's right edge, 4dp below its top. The
			// preceding setColor restores full opacity.
			canvas.drawCircle(mIconRect.right, mIconRect.top + 4 * density, 4 * density, mPaint);
		}
	}
}
