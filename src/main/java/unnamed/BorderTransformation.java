/*
 * Wraps a Picasso image in a solid white frame: transform draws the source onto a larger white
 * canvas offset by the border width, and key names the width so each width gets its own cache
 * entry.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that frames the image with a white border of the given width in pixels,
 * like a printed photo.
 */
public class BorderTransformation implements Transformation {

    public final int borderWidth;

    public BorderTransformation(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Each side grows by the border width; a 100x80 source with a width of 10 becomes 120x100.
        Bitmap result = Bitmap.createBitmap(source.getWidth() + 2 * borderWidth, source.getHeight() + 2 * borderWidth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(android.graphics.Color.WHITE);
        canvas.drawBitmap(source, borderWidth, borderWidth, null);
        // The source is recycled once it has been copied, because a new bitmap is returned in its
        // place.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "BorderTransformation(width=" + borderWidth + ")";
    }
}
