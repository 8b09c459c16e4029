/*
 * Rounded image view that loads a URL through xUtils' image loader, using the view's own scale
 * type. It shows the resource from setDefaultImageResId at once, while loading and on failure.
 * That id must be set before setImageUrl, or the value 0 is used.
 */
package com.norbelia.android.widget.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 从网络加载图片的圆角 ImageView；加载中和失败时显示 setDefaultImageResId 给的图。
 */
public class NetworkRoundedImageView extends RoundedImageView {

	private int mDefaultImageResId;

	public NetworkRoundedImageView(Context context) {
		super(context);
	}

	public NetworkRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImageResId(int resId) {
		mDefaultImageResId = resId;
	}

	public void setImageUrl(String url) {
		// Replaces whatever picture the view held before the request starts.
		setImageResource(mDefaultImageResId);
		x.image().bind(this, url, new ImageOptions.Builder()
				.setLoadingDrawableId(mDefaultImageResId)
				.setFailureDrawableId(mDefaultImageResId)
				.setImageScaleType(getScaleType())
				.build());
	}
}
