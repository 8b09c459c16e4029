/*
 * Wraps an inflated guide layout: a RelativeLayout holder whose background and padding can change,
 * with a TextView for the message. Every constructor calls initView, which inflates the layout
 * once and keeps references to the holder and the text. The setters then update those references
 * and rely on initView having run.
 */
package com.norbelia.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelia.android.R;
import com.norbelia.android.log.Logger;
import com.norbelia.android.utils.StringUtils;

/**
 * 使用方法：setGuideText() 设置文本，setGuideBackground() 设置背景
 */
@SuppressLint("NewApi")
public class GuideView extends RelativeLayout {

	private static final String TAG = GuideView.class.getSimpleName();

	public GuideView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView(context);
	}

	public GuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GuideView(Context context) {
		super(context);
		initView(context);
	}

	private RelativeLayout mContainer;
	private RelativeLayout g_container;
	private TextView g_text;
	private Context context;

	private void initView(Context context) {
		this.context = context;
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Inflated with this view as parent for its layout params but not attached, then added
		// explicitly with wrap-content size.
		mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.ui_guideview, this, false);
		g_container = (RelativeLayout) mContainer
				.findViewById(R.id.g_container_rl);
		g_text = (TextView) mContainer.findViewById(R.id.g_text);
		addView(mContainer, lp);
	}

	/**
	 * 设置指示的背景图片
	 * 
	 * @param drawable
	 *            背景图片资源 id
	 */
	public void setGuideBackground(int drawable) {
		// Padding is set after the background so these values are the ones that stay. It passes 10
		// to StringUtils.dip2px for three sides and 16 for the bottom.
		g_container.setBackgroundResource(drawable);
		g_container.setPadding(StringUtils.dip2px(context, 10),
				StringUtils.dip2px(context, 10),
				StringUtils.dip2px(context, 10),
				StringUtils.dip2px(context, 16));
	}

	/**
	 * 设置指示的显示文字
	 * 
	 * @param text
	 *            指示的文本
	 */
	public void setGuideText(int text) {
		// text is a string resource id, which TextView resolves.
		g_text.setText(text);
	}

	public void setGuideText(String text) {
		Logger.d(TAG, text);
		g_text.setText(text);
	}
}
