/*
 * Draws a hand preview from three bitmaps stacked with one shared matrix: skin, then nails tinted
 * through nailColorPaint, then gloss. Each bitmap is a drawable found by name, a prefix plus an
 * index, with skinTone choosing the skin and nailsSize choosing both nail and gloss; the starting
 * indices come from PreferenceStore. onSizeChanged decodes all three at the view size and fits the
 * matrix, and onDraw expects them to be set, so drawing depends on a size change having happened
 * first. The setters decode again at the last known size and redraw only while the view is shown.
 */
package com.renrito.colorcatch.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import unnamed.BitmapUtils;
import unnamed.PreferenceStore;

public class NailsImageView extends AppCompatImageView {

    public Paint bitmapPaint;
    public Paint nailColorPaint;
    public Bitmap skinBitmap;
    public Bitmap nailBitmap;
    public Bitmap glossBitmap;

    public Matrix transform;
    public int nailsSize;
    public int skinTone;

    public String skinToneResPrefix = "hand_background_tone_";
    public String nailColorResPrefix = "hand_nail_color_length_";
    public String glossResPrefix = "hand_glossy_length_";
    public int viewWidth;
    public int viewHeight;


    public NailsImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NailsImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.nailColorPaint = new Paint();
        this.bitmapPaint = new Paint();
        initialize(context);
    }

    /**
     * Looks up a drawable by built name, e.g. prefix hand_glossy_length_ and index 2 give
     * hand_glossy_length_2; getIdentifier returns 0 when no such drawable exists.
     */
    public final int getDrawableId(String resNamePrefix, int index) {
        return getResources().getIdentifier(resNamePrefix + index, "drawable",
                getContext().getPackageName());
    }

    public final void initialize(Context context) {
        this.transform = new Matrix();
        this.bitmapPaint.setAntiAlias(true);
        this.nailColorPaint.setAntiAlias(true);

        this.nailsSize = PreferenceStore.getInt("last_nails_length", 0);
        this.skinTone = PreferenceStore.getInt("last_skin_tone", 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(skinBitmap, transform, bitmapPaint);
        canvas.drawBitmap(nailBitmap, transform, nailColorPaint);
        canvas.drawBitmap(glossBitmap, transform, bitmapPaint);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        this.skinBitmap = BitmapUtils.decodeScaledResource(getResources(),
                getDrawableId(skinToneResPrefix, skinTone), w,
                h);

        this.nailBitmap = BitmapUtils.decodeScaledResource(getResources(),
                getDrawableId(nailColorResPrefix, nailsSize), w,
                h);
        this.glossBitmap = BitmapUtils.decodeScaledResource(getResources(),
                getDrawableId(glossResPrefix, nailsSize), w,
                h);
        // Fit-center computed from the skin bitmap and used for all three layers. Example: view
        // 1000x1000 and bitmap 500x1000 give scale min(2, 1) = 1, dx = 250, dy = 0, so the bitmap
        // is centered horizontally.
        float bitmapWidth = skinBitmap.getWidth();
        float bitmapHeight = skinBitmap.getHeight();
        float desiredWidth = w;
        float desiredHeight = h;
        float scale = Math.min(desiredWidth / bitmapWidth, desiredHeight / bitmapHeight);
        float dx = (desiredWidth - bitmapWidth * scale) / 2;
        float dy = (desiredHeight - bitmapHeight * scale) / 2;
        // postTranslate then preScale gives translate times scale, so points are scaled first and
        // then shifted by dx, dy in view pixels.
        transform.reset();
        transform.postTranslate(dx, dy);
        transform.preScale(scale, scale);
    }

    /**
     * MULTIPLY multiplies each nail pixel by the color, so light parts of the nail drawable take
     * the color and dark parts stay dark; only the nail layer is drawn with this paint.
     */
    public void setNailsColor(int color) {
        this.nailColorPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        if (isShown()) {
            invalidate();
        }
    }

    public void setNailsSize(int nailsSize) {
        this.nailsSize = nailsSize;
        this.nailBitmap = BitmapUtils.decodeScaledResource(getResources(),
                getDrawableId(nailColorResPrefix, this.nailsSize), viewWidth,
                viewHeight);
        this.glossBitmap = BitmapUtils.decodeScaledResource(getResources(),
                getDrawableId(glossResPrefix, this.nailsSize), viewWidth,
                viewHeight);
        if (isShown()) {
            invalidate();
        }
    }

    public void setSkinTone(int skinTone) {
        this.skinTone = skinTone;
        this.skinBitmap = BitmapUtils
                .decodeScaledResource(getResources(), getDrawableId(skinToneResPrefix, this.skinTone), viewWidth,
                        viewHeight);
        if (isShown()) {
            invalidate();
        }
    }
}
