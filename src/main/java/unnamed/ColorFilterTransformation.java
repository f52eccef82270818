/*
 * Draws the source onto a copy of the same size in ARGB_8888, then fills the copy with the colour
 * under the chosen Porter-Duff mode, with the copy as destination and the colour as source; key
 * folds the colour and the mode into the cache key.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that composes a flat color with the image using a Porter-Duff mode
 * (DST_OVER puts the color behind a texture, MULTIPLY tints the image with it).
 */
public class ColorFilterTransformation implements Transformation {

    public final int color;
    public final PorterDuff.Mode mode;

    public ColorFilterTransformation(int color, PorterDuff.Mode mode) {
        this.color = color;
        this.mode = mode;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawColor(color, mode);
        // Recycled because the copy takes its place as the result.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "ColorFilterTransformation(color=" + color + ", mode=" + mode + ")";
    }
}
