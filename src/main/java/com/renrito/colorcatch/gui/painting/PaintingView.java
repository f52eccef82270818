/*
 * Draws the current photo's working bitmap through one image-to-view matrix. fitBitmap sets that
 * matrix to a centred fit, and the two-finger scale gesture then zooms and pans it. Every touch
 * point handed to the listener is mapped back through the inverse of that matrix. Each touch event
 * passes through the scale detector first, then the moving, scaling and longPressed flags decide
 * which one-finger callback fires. The listener is told whenever the scale or matrix changes, and
 * the bitmap and painting processor are read from the application on every draw.
 */
package com.renrito.colorcatch.gui.painting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;

import unnamed.DisplayUtils;
import unnamed.PaintingProcessor;

/**
 * Shows the working photo being painted, fitted to the view, and lets two fingers zoom and pan
 * it. One-finger gestures go to the listener in image coordinates: a drag as a start move then
 * moves, a tap, a long press (when enabled), and every lift of the finger. posX and posY keep the
 * last touch in view coordinates; a line start point is kept both in image coordinates (startX,
 * startY) and in view coordinates (offsetX, offsetY).
 */
public class PaintingView extends View {

    /**
     * Receives the painting gestures; coordinates are image pixels.
     */
    public interface GestureListener {
        void onDrawingStateChanged(boolean drawing);

        void onStartMove(float fromX, float fromY, float toX, float toY);

        void onMove(float fromX, float fromY, float toX, float toY);

        /** The finger was lifted. */
        void onSwatchColorSelected();

        void onSingleTap(float x, float y);

        void onPaintingLongPress();

        /** Image pixels per view pixel after a zoom. */
        void onScaleChanged(float scale);

        void onMatrixChanged(Matrix matrix);

        void onSecondaryAction();
    }

    /**
     * Upper clamp on zoomScale. The lower clamp is 1, so a pinch cannot shrink the photo below its
     * fitted size.
     */
    public static final float MAX_ZOOM = 10.0F;

    public float posX;
    public float posY;
    public float startX;
    public float startY;
    public float offsetX;
    public float offsetY;
    /** Zoom relative to the fitted photo: 1 shows the whole photo. */
    public float zoomScale = 1.0F;
    public boolean hasStartPoint;
    /** Image to view transform. */
    public Matrix matrix = new Matrix();
    /**
     * Scratch matrix, refilled from matrix before each mapping so it never lags behind a pan or
     * zoom.
     */
    public Matrix inverse = new Matrix();

    public GestureListener listener;
    public boolean longPressEnabled;
    public final ScaleGestureDetector scaleDetector;
    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in view pixels a finger may move from the down point and still count as a tap or
     * long press.
     */
    public final int touchSlop;

    /**
     * Sizes from the last fit. fitBitmap refits only when one of them changes, which keeps the
     * user's zoom across redraws.
     */
    public int fittedBitmapWidth;
    public int fittedBitmapHeight;
    public int fittedViewWidth;
    public int fittedViewHeight;

    /**
     * downX/downY is where the finger went down, lastX/lastY is the last point already sent to the
     * listener, and lastFocus is the previous pinch centre.
     */
    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    public float lastFocusX;
    public float lastFocusY;
    /**
     * Per-gesture flags, all cleared on ACTION_DOWN. scaling stays set from the second finger
     * until the next down, so the rest of that gesture sends no drag, tap or lift.
     */
    public boolean moving;
    public boolean scaling;
    public boolean longPressed;

    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // The flags and the setting are checked again when the timer fires, since they may
            // have changed after it was posted.
            if (longPressEnabled && !moving && !scaling && listener != null) {
                longPressed = true;
                listener.onPaintingLongPress();
            }
        }
    };

    public PaintingView(Context context) {
        this(context, null);
    }

    public PaintingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        markerPaint.setColor(0xFFE53935);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(DisplayUtils.dpToPx(2.0F));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at zoom 8, a pinch factor of 1.5 gives 12, which is clamped to 10, so
                // the matrix is scaled by 10 / 8 = 1.25 about the pinch centre.
                float newZoom = Math.max(1.0F, Math.min(MAX_ZOOM, zoomScale * detector.getScaleFactor()));
                float factor = newZoom / zoomScale;
                zoomScale = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Moving the pinch centre pans by the same view distance, so two fingers also drag
                // the photo.
                matrix.postTranslate(detector.getFocusX() - lastFocusX, detector.getFocusY() - lastFocusY);
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                if (listener != null) {
                    listener.onScaleChanged(getImagePixelsPerScreenPixels());
                    listener.onMatrixChanged(matrix);
                }
                invalidate();
                return true;
            }
        });
    }

    public void setOnPaintingViewGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setLongPressEnable(boolean enabled) {
        longPressEnabled = enabled;
        if (!enabled) {
            removeCallbacks(longPressRunnable);
        }
    }

    /**
     * Image pixels covered by one view pixel at the current zoom.
     */
    public float getImagePixelsPerScreenPixels() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Scale X of the matrix is view pixels per image pixel, so its inverse is returned. A 2000
        // px wide photo fitted into 1000 px has a scale of 0.5, giving 2; at zoom 4 the scale is
        // 2, giving 0.5. A zero scale reports 1 instead of dividing by zero.
        return values[Matrix.MSCALE_X] == 0 ? 1.0F : 1.0F / values[Matrix.MSCALE_X];
    }

    /**
     * Pans the photo by a distance in image pixels (a drag's image delta follows the finger).
     */
    public void translateBy(float dx, float dy) {
        // preTranslate applies before the scale, in image space: at a matrix scale of 2, dx = 10
        // moves the picture 20 view pixels.
        matrix.preTranslate(dx, dy);
        invalidate();
    }

    /**
     * Sets the line start point from view coordinates.
     */
    public void setStartPoint(float[] point) {
        offsetX = point[0];
        offsetY = point[1];
        float[] imagePoint = new float[] { point[0], point[1] };
        // Recomputed every time, because the matrix may have changed since the last mapping.
        matrix.invert(inverse);
        inverse.mapPoints(imagePoint);
        startX = imagePoint[0];
        startY = imagePoint[1];
        hasStartPoint = true;
    }

    /**
     * Maps view coordinates (x, y pairs) to image coordinates in place and returns the image to
     * view matrix.
     */
    public Matrix mapTouchPoint(float[] points) {
        matrix.invert(inverse);
        inverse.mapPoints(points);
        // Returns the view's own matrix object, not a copy.
        return matrix;
    }

    public void resetLine() {
        hasStartPoint = false;
        invalidate();
    }

    /**
     * Fits the bitmap inside the view, centered, when the bitmap or the view size changed.
     */
    public void fitBitmap(Bitmap bitmap) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Zero sizes return before the scale below, which would otherwise divide by zero.
        // Unchanged sizes return so that zoom and pan survive every onDraw call.
        if (viewWidth == 0 || viewHeight == 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0
                || (bitmap.getWidth() == fittedBitmapWidth && bitmap.getHeight() == fittedBitmapHeight
                && viewWidth == fittedViewWidth && viewHeight == fittedViewHeight)) {
            return;
        }
        fittedBitmapWidth = bitmap.getWidth();
        fittedBitmapHeight = bitmap.getHeight();
        fittedViewWidth = viewWidth;
        fittedViewHeight = viewHeight;
        // The bitmap is fitted inside the view. A 2000 x 1500 bitmap in a 1080 x 1920 view takes
        // min(0.54, 1.28) = 0.54, giving 1080 x 810, centred with a vertical offset of (1920 -
        // 810) / 2 = 555.
        float scale = Math.min((float) viewWidth / fittedBitmapWidth, (float) viewHeight / fittedBitmapHeight);
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - fittedBitmapWidth * scale) / 2.0F, (viewHeight - fittedBitmapHeight * scale) / 2.0F);
        // A refit discards any zoom, so the clamp in onScale starts again from the fitted size.
        zoomScale = 1.0F;
        if (listener != null) {
            listener.onScaleChanged(getImagePixelsPerScreenPixels());
            listener.onMatrixChanged(matrix);
        }
    }

    /**
     * The working bitmap of the current photo, which the painting processor renders into.
     */
    public Bitmap getWorkingBitmap() {
        Photo photo = ColorcatchApplication.getInstance().currentPhoto;
        // A missing or recycled thumbnail gives null, and the callers then skip fitting and
        // drawing.
        if (photo == null || photo.thumbnail == null || photo.thumbnail.isRecycled()) {
            return null;
        }
        return photo.thumbnail;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Bitmap bitmap = getWorkingBitmap();
        if (bitmap != null) {
            // A size change refits at once, discarding zoom and pan. If there is no bitmap yet,
            // onDraw does the fit later.
            fitBitmap(bitmap);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = getWorkingBitmap();
        if (bitmap == null) {
            return;
        }
        PaintingProcessor processor = ColorcatchApplication.getInstance().paintingProcessor;
        if (processor != null) {
            processor.flushPixels();
        }
        // Called on every draw to catch a bitmap that arrived after the size change; it returns
        // early when nothing changed.
        fitBitmap(bitmap);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (hasStartPoint) {
            float[] marker = new float[] { startX, startY };
            // The start point is kept in image coordinates and mapped here, so the marker stays on
            // the same photo pixel after a zoom or pan.
            matrix.mapPoints(marker);
            canvas.drawCircle(marker[0], marker[1], DisplayUtils.dpToPx(6.0F), markerPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including the ones the switch ignores, so pinches are
        // tracked even while one-finger handling is skipped.
        scaleDetector.onTouchEvent(event);
        posX = event.getX();
        posY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = posX;
                downY = posY;
                moving = false;
                scaling = false;
                longPressed = false;
                lastX = posX;
                lastY = posY;
                if (longPressEnabled) {
                    // Cancelled on the first real move, a second finger, a lift or a cancel. If it
                    // fires, the rest of the gesture is ignored.
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = true;
                removeCallbacks(longPressRunnable);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling || longPressed || listener == null) {
                    return true;
                }
                // Nothing is sent until the finger leaves the slop circle. With a slop of 24 px, a
                // move of (10, 10) is 14.1 px and is dropped. Once moving is set, later moves skip
                // this check.
                if (!moving && Math.hypot(posX - downX, posY - downY) <= touchSlop) {
                    return true;
                }
                removeCallbacks(longPressRunnable);
                // Both ends are mapped with the current matrix, which a pan may have just changed.
                float[] points = new float[] { lastX, lastY, posX, posY };
                mapTouchPoint(points);
                // Advanced only when a move is sent, so the first move runs from the down point
                // and each later one from the previous sent move.
                lastX = posX;
                lastY = posY;
                if (!moving) {
                    moving = true;
                    listener.onStartMove(points[0], points[1], points[2], points[3]);
                } else {
                    listener.onMove(points[0], points[1], points[2], points[3]);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressRunnable);
                if (!scaling && !longPressed && listener != null) {
                    // A tap is reported only when no move was sent. The lift callback follows for
                    // both taps and drags.
                    if (!moving) {
                        float[] tap = new float[] { posX, posY };
                        mapTouchPoint(tap);
                        listener.onSingleTap(tap[0], tap[1]);
                    }
                    listener.onSwatchColorSelected();
                }
                moving = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                // A cancel sends nothing to the listener, not even the lift callback.
                moving = false;
                return true;
            default:
                return true;
        }
    }
}
