// Small replacement for android-gif-drawable, whose native decoder can't load in the host JVM: the
// gif's first frame as a plain bitmap drawable (no animation).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("cannot decode resource " + id);
        }
        return bitmap;
    }

    /** A single frame never loops, so there is nothing to set. */
    public void setLoopCount(int loopCount) {
    }
}
