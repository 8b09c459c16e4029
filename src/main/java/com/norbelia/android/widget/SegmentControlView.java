/*
 * Draws a rounded, outlined bar split into equal-width segments and fills the selected one. A
 * lifted touch picks the segment under its x position. Measuring gives every segment the width of
 * the widest label. Drawing and touch handling share one rule: segment i spans width/count × i up
 * to width/count × (i+1).
 */
package com.norbelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.norbelia.android.R;

/**
 * 分段选择器：文字来自 scv_texts（用 "|" 分隔），点中另一段时回调 OnSegmentChangedListener。
 * setSelectedIndex 只改显示，不回调。
 */
public class SegmentControlView extends View {

	public interface OnSegmentChangedListener {
		void onSegmentChanged(int newSelectedIndex);
	}

	/**
	 * Empty until the attribute is set. With no labels, nothing is drawn and touches are refused.
	 */
	private String[] texts = new String[0];
	/**
	 * Out-of-range values are accepted. Then no segment is filled and every label is drawn in the
	 * base colour.
	 */
	private int selectedIndex = 0;
	private OnSegmentChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int color;
	private final float density;

	public SegmentControlView(Context context) {
		this(context, null);
	}

	public SegmentControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SegmentControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControlView);
		String s = a.getString(R.styleable.SegmentControlView_scv_texts);
		a.recycle();
		if (s != null) {
			texts = s.split("\\|");
		}
		color = context.getResources().getColor(R.color.base_color);
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
		this.listener = listener;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float w = 0;
		for (String t : texts) {
			w = Math.max(w, paint.measureText(t));
		}
		// Each segment gets the widest label plus 24dp, and at least one segment is counted. For
		// example, a 40px widest label at density 2 with 3 labels wants (40+48)×3 = 264px.
		int width = (int) ((w + 24 * density) * Math.max(1, texts.length));
		int height = (int) (paint.getFontSpacing() + 12 * density);
		// resolveSize lets an EXACTLY spec replace this size and caps it at an AT_MOST limit.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (texts.length == 0) {
			return;
		}
		float stroke = density, r = 4 * density, seg = (float) getWidth() / texts.length;
		// Inset by half the stroke so the whole outline lies inside the view.
		rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setColor(color);
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(rect, r, r, paint);
		for (int i = 1; i < texts.length; i++) {
			canvas.drawLine(seg * i, 0, seg * i, getHeight(), paint);
		}
		paint.setStyle(Paint.Style.FILL);
		if (selectedIndex >= 0 && selectedIndex < texts.length) {
			canvas.save();
			// Clipping the filled round rect to one segment keeps rounded corners only on the
			// outer ends of the bar.
			canvas.clipRect(seg * selectedIndex, 0, seg * (selectedIndex + 1), getHeight());
			canvas.drawRoundRect(rect, r, r, paint);
			canvas.restore();
		}
		// Centres the text vertically. ascent is negative, so subtracting it moves the baseline
		// down.
		float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
		for (int i = 0; i < texts.length; i++) {
			paint.setColor(i == selectedIndex ? 0xFFFFFFFF : color);
			canvas.drawText(texts[i], seg * i + seg / 2, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on ACTION_DOWN means no later events of that gesture arrive.
		if (!isEnabled() || texts.length == 0) {
			return false;
		}
		// Only the release counts. With 3 segments on 300px, x = 250 gives index 2.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int index = (int) (event.getX() * texts.length / getWidth());
			// Lifting on the segment that is already selected changes nothing and fires no
			// callback.
			if (index >= 0 && index < texts.length && index != selectedIndex) {
				setSelectedIndex(index);
				if (listener != null) {
					listener.onSegmentChanged(index);
				}
			}
		}
		// Consuming every event keeps the gesture coming to this view, so the UP is seen.
		return true;
	}
}
