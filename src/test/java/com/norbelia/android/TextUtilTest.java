package com.norbelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.norbelia.android.utils.TextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** TextUtil: mention names, file names, and text drawn on pictures and tags. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Names come without their delimiter; a dotted folder with an extension-less file is left whole. */
	@Test
	public void mentionNamesAndFileNames() {
		assertEquals("张三,李四", TextUtil.getUserNames("@张三:你好 @李四 来打球", context));
		assertEquals("/sdcard/my.photos/IMG", TextUtil.fileNameWithoutExtension("/sdcard/my.photos/IMG"));
	}

	/** The picture caption wraps at the picture's pixel width and draws its last line and last character. */
	@Test
	public void pictureCaptionWrapsAndDrawsAllText() {
		int picture = R.drawable.base_color_d;
		int pictureHeight = BitmapFactory.decodeResource(context.getResources(), picture).getHeight();
		Bitmap oneLine = TextUtil.appendTextToPicture(context, picture, "ab");
		assertEquals(pictureHeight + 29 + 29 + 24, oneLine.getHeight());
		boolean drawn = false;
		for (int x = 0; x < oneLine.getWidth(); x++) {
			for (int y = 0; y < 29; y++) {
				drawn |= Color.red(oneLine.getPixel(x, y)) < 100 && Color.green(oneLine.getPixel(x, y)) < 100;
			}
		}
		assertTrue(drawn);
		assertTrue(TextUtil.appendTextToPicture(context, picture, "abcdefghij").getHeight() > oneLine.getHeight());
		assertFalse(TextUtil.appendTextToPicture(context, picture, "你好")
				.sameAs(TextUtil.appendTextToPicture(context, picture, "你好吗")));
	}

	/** A tag drawn in the default colour. */
	@Test
	public void tagInDefaultColour() {
		assertTrue(TextUtil.getImage(context, 0, 20, "标签", 14).getWidth() > 10);
	}
}
