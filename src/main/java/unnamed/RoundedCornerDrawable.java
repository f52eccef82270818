/*
 * Paints the bitmap through a BitmapShader whose matrix is rebuilt on every bounds change, so the
 * image always fills the current bounds. The image is clipped by drawing a rounded rectangle or an
 * oval with that paint. The shared rect holds the bounds for draw. Alpha and colour filter go to
 * the paint and trigger a redraw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled to the bounds with rounded corners, or as a circle (an ellipse on
 * non-square bounds). A null bitmap (a load that failed or was cancelled) draws nothing.
 */
public class RoundedCornerDrawable extends Drawable {

    public final Bitmap bitmap;
    public final float cornerRadius;
    public final boolean circular;
    public final Paint paint;
    public final BitmapShader shader;
    public final RectF rect = new RectF();

    public RoundedCornerDrawable(Bitmap bitmap, float cornerRadius, boolean circular) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        this.circular = circular;
        this.shader = bitmap != null ? new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Stored even without a bitmap, so rect always matches the bounds.
        rect.set(bounds);
        if (shader == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // FILL stretches each axis separately and does not keep the aspect ratio: a 100x50 bitmap
        // in 200x200 bounds scales by 2 across and 4 down.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (shader == null) {
            return;
        }
        if (circular) {
            // The oval is inscribed in rect and is a circle only when the bounds are square.
            canvas.drawOval(rect, paint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells Drawable users there is no intrinsic size.
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The area outside the rounded shape stays transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
