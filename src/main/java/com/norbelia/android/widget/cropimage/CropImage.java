/*
 * Hands cropping to a CropImageView. setScale must be called before crop, because crop passes the
 * stored width-to-height ratio (1 by default) to startCrop. cropAndSave returns the view's cropped
 * bitmap. saveToLocal writes a bitmap to a path as a quality-90 JPEG and logs any exception
 * instead of throwing it.
 */
package com.norbelia.android.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.norbelia.android.log.Logger;

import java.io.FileOutputStream;

/**
 * 驱动 CropImageView：setScale 给出裁剪框的宽高比（宽/高），crop 开始裁剪，
 * cropAndSave 取出裁剪结果，saveToLocal 把它写成 JPEG。
 */
public class CropImage {

	private static final String TAG = CropImage.class.getSimpleName();

	private final CropImageView mImageView;
	private float mScale = 1;

	public CropImage(Context context, CropImageView imageView, Handler handler) {
		mImageView = imageView;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public void crop(Bitmap bitmap) {
		mImageView.startCrop(bitmap, mScale);
	}

	public void cropCancel() {
		mImageView.clear();
	}

	public Bitmap cropAndSave() {
		return mImageView.getCroppedBitmap();
	}

	public void saveToLocal(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			Logger.e(TAG, "saveToLocal : " + e.getMessage());
		} finally {
			// Closing runs even when compress failed, and a failure while closing is only logged
			// too.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				Logger.e(TAG, "saveToLocal : " + e.getMessage());
			}
		}
	}
}
