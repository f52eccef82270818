/*
 * Draws a ring with a stem down to the bottom edge and places itself over the target view that
 * shows the captured image. It converts between its own position and positions in the image
 * through imageToParent: the border offset first, then the ImageView's image matrix, then the
 * offset of the target inside this view's parent. getPositionInImage and extractBitmap read the
 * image under the ring, and toViewPosition places the pipette for a given image position.
 * targetView has to be set before any of the conversions are used.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pipette the user drags over the captured Nano image (the target view). It is placed in its parent
 * with setX/setY; its sampling point is the centre of the ring drawn 4/13 of its height from the top,
 * so while dragging it sits above the finger. Image positions are those of the captured 224x224
 * bitmap, shown in the target view without its 2 pixel border.
 */
public class PipetteOverlayView extends View {

    /** Border cropped from the captured bitmap before it is shown in the target view. */
    public static final int IMAGE_BORDER = 2;

    /**
     * imageToParent dereferences targetView without a check, so getPositionInImage and
     * toViewPosition need it set. extractBitmap returns null when it is not set.
     */
    public View targetView;
    public boolean isStatic;
    public final Paint paint;

    public PipetteOverlayView(Context context) {
        super(context);
        // A 2 dp white stroke, with no fill, so the image stays visible inside the ring.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(2.0F));
        paint.setColor(android.graphics.Color.WHITE);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /** A static pipette only marks a position and no longer follows touches. */
    public void setIsStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    /**
     * Before the first layout getWidth() is 0, so the width asked in the layout params is used
     * instead. This lets positions be computed for a pipette that has not been laid out yet.
     */
    public final float viewWidth() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return getWidth() > 0 || params == null ? getWidth() : params.width;
    }

    public final float viewHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return getHeight() > 0 || params == null ? getHeight() : params.height;
    }

    public final float ringRadius() {
        // Limited both by half the width and by the distance from the top to the ring centre, so
        // the ring fits the view. For example, width 60 and height 130 give min(30, 40) = 30.
        return Math.min(viewWidth() / 2, viewHeight() * 4 / 13);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = viewWidth() / 2;
        float cy = viewHeight() * 4 / 13;
        // The full stroke width is taken off the radius so the stroke, which is centred on the
        // circle, is not clipped at the view edges.
        float radius = ringRadius() - paint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, paint);
        // The stem runs from the bottom of the ring to the bottom centre, the point that
        // onTouchEvent puts under the finger.
        canvas.drawLine(cx, cy + radius, cx, viewHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views underneath.
        if (isStatic) {
            return false;
        }
        // The event is in the parent's coordinates: the pipette's bottom centre follows the finger.
        setX(event.getX() - viewWidth() / 2);
        setY(event.getY() - viewHeight());
        invalidate();
        return true;
    }

    /** Matrix from captured-image coordinates to the parent's coordinates. */
    public final Matrix imageToParent() {
        Matrix matrix = new Matrix();
        // The border is subtracted first because the shown bitmap starts 2 pixels into the
        // captured image. For example, image point (2,2) is pixel (0,0) of the shown bitmap before
        // the image matrix is applied.
        matrix.setTranslate(-IMAGE_BORDER, -IMAGE_BORDER);
        if (targetView instanceof ImageView) {
            matrix.postConcat(((ImageView) targetView).getImageMatrix());
        }
        int[] target = new int[2];
        int[] parent = new int[2];
        // Window coordinates of both views are compared, so the offset holds even when the target
        // is not a direct child of this view's parent. Without a parent, the parent offset stays
        // (0,0).
        targetView.getLocationInWindow(target);
        View parentView = (View) getParent();
        if (parentView != null) {
            parentView.getLocationInWindow(parent);
        }
        matrix.postTranslate(target[0] - parent[0] + targetView.getPaddingLeft(), target[1] - parent[1] + targetView.getPaddingTop());
        return matrix;
    }

    /** Position of the sampling point in the captured image. */
    public float[] getPositionInImage() {
        // The ring centre in parent coordinates is mapped back through the inverse matrix. When
        // the matrix cannot be inverted, for example with a zero scale, the parent coordinates are
        // returned unchanged.
        float[] point = new float[] {getX() + viewWidth() / 2, getY() + viewHeight() * 4 / 13};
        Matrix inverse = new Matrix();
        if (imageToParent().invert(inverse)) {
            inverse.mapPoints(point);
        }
        return point;
    }

    /** The x and y to give this view so that its sampling point lies on the given image position. */
    public float[] toViewPosition(float imageX, float imageY) {
        float[] point = new float[] {imageX, imageY};
        imageToParent().mapPoints(point);
        // After mapping into the parent, it subtracts half the width and the full height, the same
        // offsets onTouchEvent applies to the finger position.
        return new float[] {point[0] - viewWidth() / 2, point[1] - viewHeight()};
    }

    /** The part of the image under the ring, or null when the ring is outside the image. */
    public Bitmap extractBitmap(Bitmap image) {
        if (image == null || targetView == null) {
            return null;
        }
        float[] center = getPositionInImage();
        float[] scale = new float[9];
        imageToParent().getValues(scale);
        // The ring radius is turned from parent pixels into image pixels by dividing by the x
        // scale, with 1 used when the scale is 0. For example, a radius of 30 at scale 2 becomes
        // 15 image pixels.
        float radius = ringRadius() / (scale[Matrix.MSCALE_X] == 0 ? 1 : scale[Matrix.MSCALE_X]);
        // The square around the centre is clamped to the image; the +1 makes right and bottom
        // exclusive while still covering centre + radius. For example, centre (100,100) and radius
        // 15 give left 85, right 116, so a width of 31.
        int left = Math.max(0, (int) (center[0] - radius));
        int top = Math.max(0, (int) (center[1] - radius));
        int right = Math.min(image.getWidth(), (int) (center[0] + radius) + 1);
        int bottom = Math.min(image.getHeight(), (int) (center[1] + radius) + 1);
        // The ring lies entirely outside the image. createBitmap would throw for a zero or
        // negative size, so null is returned instead.
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(image, left, top, right - left, bottom - top);
    }
}
