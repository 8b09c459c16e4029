// Small replacement for android-gif-drawable, whose native decoder can't load in the host JVM: a
// plain ImageView that shows a GifDrawable's first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
