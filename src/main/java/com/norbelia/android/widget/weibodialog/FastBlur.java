/*
 * Blurs a bitmap by running a clipped sliding box average over every row and then every column,
 * twice, on an int pixel array. The result is then written back. Each channel, alpha included, is
 * averaged on its own.
 */
package com.norbelia.android.widget.weibodialog;

import android.graphics.Bitmap;

/**
 * 模糊：横向、纵向各做两遍半径为 radius 的方框平均，效果接近高斯模糊。
 */
public class FastBlur {

	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// The input is changed in place only when reuse is allowed and it is mutable. Otherwise a
		// mutable ARGB_8888 copy is blurred and returned.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns that bitmap unblurred.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, w, h, 1, w, radius);
			// Passing len=h, lines=w, step=w and stride=1 walks columns instead of rows.
			boxBlur(pix, h, w, w, 1, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 对 lines 条线各做一次滑动平均；step 是线内相邻像素的下标差，stride 是相邻两条线的下标差。 */
	private static void boxBlur(int[] pix, int len, int lines, int step, int stride, int radius) {
		// Each line is copied out first, so every average reads values from before this pass and
		// not ones already written back.
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			int base = l * stride;
			for (int i = 0; i < len; i++) {
				line[i] = pix[base + i * step];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the ends, so n shrinks there. With radius 2, pixel 0
				// averages pixels 0 to 2, giving n=3.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = line[k];
					a += c >>> 24;
					r += (c >> 16) & 0xFF;
					g += (c >> 8) & 0xFF;
					b += c & 0xFF;
					n++;
				}
				pix[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
