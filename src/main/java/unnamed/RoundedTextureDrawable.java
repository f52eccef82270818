/*
 * Fixes its size once, in the constructor. It takes the given rect's size placed at the origin,
 * scales the shader to fill it and sets the bounds to match. draw then paints that rounded rect
 * with the shader, whatever bounds are set later.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a texture bitmap stretched over a rounded rectangle the size of the given rect.
 */
public class RoundedTextureDrawable extends Drawable {

    public final Bitmap bitmap;
    public final RectF rect;
    public final float radius;
    public final Paint paint;

    public RoundedTextureDrawable(Bitmap bitmap, RectF rect, float radius) {
        this.bitmap = bitmap;
        // Only width and height are taken; the rect's left and top are dropped.
        this.rect = new RectF(0, 0, rect.width(), rect.height());
        this.radius = radius;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Scales each axis separately: a 50x50 bitmap over a 200x100 rect scales by 4 and 2.
        matrix.setScale(this.rect.width() / bitmap.getWidth(), this.rect.height() / bitmap.getHeight());
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Whole pixels only: a rect 10.7 wide gives bounds 10 wide.
        setBounds(0, 0, (int) this.rect.width(), (int) this.rect.height());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) rect.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) rect.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
