/*
 * Shows a magnified, circular view of the area under the finger. A caller calls show once with the
 * capture, the touch position and a ratio, then calls update for each move. update takes ownership
 * of each capture, recycles the one it replaces and invalidates the view. onDraw maps a source
 * rectangle of size view/ratio, centred on the touch point, onto the whole view. It clips the
 * result to a circle and then draws an unclipped cross and ring on top.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Magnifier shown above the finger while drawing a line: it draws the part of a capture of the
 * painting view around the touch position, enlarged by a ratio, in a circle with a cross at the
 * touch point.
 */
public class StrokePreviewView extends View {

    /**
     * The capture now belonging to the view; it is recycled when update replaces it with a
     * different bitmap.
     */
    public Bitmap bitmap;
    public float[] position = new float[2];
    /**
     * A ratio above 1 magnifies. The view size is divided by the ratio, so the ratio must not be
     * 0.
     */
    public float ratio = 1.0F;
    public final Paint borderPaint;
    public final Path clipPath = new Path();
    public final Rect srcRect = new Rect();
    public final RectF dstRect = new RectF();

    public StrokePreviewView(Context context) {
        super(context);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        borderPaint.setColor(0xFF424242);
    }

    /**
     * Starts a preview of the capture at the touch position, magnified by ratio.
     */
    public void show(Bitmap capture, float[] pos, float ratio) {
        this.ratio = ratio;
        update(capture, pos);
    }

    /**
     * Replaces the capture and touch position; the former capture is recycled.
     */
    public void update(Bitmap capture, float[] pos) {
        // A bitmap passed in again as the same instance is not recycled, so redrawing with an
        // unchanged capture does not destroy it.
        if (bitmap != null && bitmap != capture && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = capture;
        // The coordinates are copied into this view's own array, so the caller may reuse pos
        // afterwards.
        position[0] = pos[0];
        position[1] = pos[1];
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before the first capture, after a recycle, or before layout gives the
        // view a size.
        if (bitmap == null || bitmap.isRecycled() || width == 0 || height == 0) {
            return;
        }
        // The source square is the view size divided by the ratio, centered on the touch point.
        int srcWidth = (int) (width / ratio);
        int srcHeight = (int) (height / ratio);
        int left = (int) position[0] - srcWidth / 2;
        int top = (int) position[1] - srcHeight / 2;
        srcRect.set(left, top, left + srcWidth, top + srcHeight);
        dstRect.set(0, 0, width, height);

        // save and restore keep the circular clip limited to the background and bitmap, so the
        // cross and ring drawn afterwards are not clipped.
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(width / 2F, height / 2F, Math.min(width, height) / 2F, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // The circle is filled with grey first, and the bitmap is then drawn over it.
        canvas.drawColor(0xFF9E9E9E);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        canvas.restore();

        float cx = width / 2F;
        float cy = height / 2F;
        // Each arm is a quarter of the circle's radius, since the radius is min/2 and the arm is
        // min/8.
        float arm = Math.min(width, height) / 8F;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, borderPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, borderPaint);
        // The ring is inset by half the stroke width so the whole stroke stays inside the view
        // bounds instead of being cut at the edges.
        canvas.drawCircle(cx, cy, Math.min(width, height) / 2F - borderPaint.getStrokeWidth() / 2F, borderPaint);
    }
}
