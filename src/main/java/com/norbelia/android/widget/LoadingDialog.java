/*
 * Shows a loading dialog whose layout plays the ic_loading GIF through the android-gif-drawable
 * library; touching outside does not close it.
 */
package com.norbelia.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.norbelia.android.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoadingDialog extends Dialog {
	/**
	 * Context
	 */
	private Context mContext = null;

	/**
	 * 显示的图片
	 */
	private GifImageView colorful_icon;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_loading_dialog);
		colorful_icon = (GifImageView) findViewById(R.id.colorful_icon);
		try {
			GifDrawable gifFromResource = new GifDrawable(getContext().getResources(), R.drawable.ic_loading);
			// In this library, a loop count of 0 means repeat forever.
			gifFromResource.setLoopCount(0);
			colorful_icon.setImageDrawable(gifFromResource);
		} catch (IOException e) {
			e.printStackTrace();
		}
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setLoadingText(String str) {
	}

	public void setLoadingText(int resid) {
	}
}
