/*
 * Square centre-crop used as a Picasso transformation, for example for round thumbnails.
 */
package unnamed;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the loaded bitmap to its centred square.
 */
public class CropTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For example, a 400×300 source gives size 300 and a crop starting at x 50, y 0.
        Bitmap output = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap may return the source itself, for instance for an already square source,
        // and recycling it then would destroy the result.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso uses this key to cache the transformed result separately from the plain image.
        return "crop()";
    }
}
