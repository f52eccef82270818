/*
 * Draws a harmony's swatch colours over the app background, with a one-line caption beneath them,
 * and reports the harmony to a listener when a touch ends. setHarmonyView supplies the harmony and
 * triggers a redraw. onDraw draws no colours while the harmony or its colour list is null. The
 * paint, line height and padding are fixed in initView and used in onDraw to split the height
 * between the colour area and the caption.
 */
package com.renrito.colorcatch.gui.tollens;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.amefird.R;
import com.renrito.colorcatch.datamodel.Harmony;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.List;

import unnamed.ColorSampleUtils;
import unnamed.DisplayUtils;
import unnamed.Logger;

public class TollensHarmonyView extends View {
    public Paint paint;
    public RectF bounds;
    public float lineHeight;
    public int textPadding;

    public Harmony harmony;

    public int backgroundColor;
    public OnTollensHarmonyClickListener listener;

    public TollensHarmonyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    public TollensHarmonyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        applyStyleAttributes(context, attrs, defStyle);
    }

    public final void initView() {
        // RectF object to hold the bounds of the harmony graphics
        bounds = new RectF();
        backgroundColor = DisplayUtils.getColor(R.color.global_background);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(DisplayUtils.getColor(R.color.global_text_color));
        paint.setTextSize(DisplayUtils.dpToPx(9.0f));
        // With a null argument, getFontMetrics returns the recommended line spacing for the 9 dp
        // text, which onDraw uses as the caption height.
        lineHeight = paint.getFontMetrics(null);
        textPadding = DisplayUtils.dpToPx(3.0f);
    }

    public final void applyStyleAttributes(Context context, AttributeSet attrs, int styleId) {

        // get the styleable attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TollensHarmonyView, styleId, 0);

        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // draw the right background color
        canvas.drawColor(backgroundColor);
        // draw tollens colors
        if (harmony == null) {
            Logger.log(Log.ERROR, "HarmonyView", "Tollens harmony is null");
            return;
        }
        List<SwatchColor> colors = harmony.getSwatchColors();
        if (colors == null) {
            Logger.log(Log.ERROR, "HarmonyView", "Tollens HarmonyColors are null");
            return;
        }
        // An empty list leaves only the background colour drawn.
        if (colors.size() > 0) {
            // The caption strip takes one and a half line heights at the bottom. For a 100 px tall
            // view with a 12 px line height, the colours fill 0 to 82 and the text baseline sits
            // at 94.
            float lineY = getHeight() - lineHeight * 1.5f;
            bounds.set(0, 0, getWidth(), lineY);
            ColorSampleUtils.drawHarmony(canvas, colors, bounds, 0, 0, harmony.getHarmonyType());
            // draw text
            String text = getResources().getString(R.string.harmony_select_customer_harmony);
            canvas.drawText(text, textPadding, lineY + lineHeight, paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null)
                listener.onHarmonySelected(harmony);
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the later
        // ACTION_UP; the listener is optional.
        return true;
    }

    public void setHarmonyView(Harmony harmony) {
        this.harmony = harmony;
        // Fresh bounds are fine here because onDraw sets them fully before using them.
        bounds = new RectF();
        setBackgroundColor(backgroundColor);
        invalidate();
    }

    public interface OnTollensHarmonyClickListener {
        public void onHarmonySelected(Harmony harmony);
    }
}
