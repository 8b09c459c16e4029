package com.norbelia.android.widget.autofixtextview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行 TextView：文字放不下时缩小字号（最小 8sp）直到放得下。
 */
public class AutofitTextView extends TextView {

	private float mMaxTextSize;
	private final Paint mPaint = new Paint();

	public AutofitTextView(Context context) {
		this(context, null);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxTextSize = getTextSize();
		setSingleLine(true);
	}

	private void refit() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		float size = mMaxTextSize;
		mPaint.set(getPaint());
		mPaint.setTextSize(size);
		String text = getText().toString();
		while (size > min && mPaint.measureText(text) > width) {
			size -= 1;
			mPaint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refit();
	}
}
