/*
 * Maps horizontal finger motion to an integer kept between minValue and maxValue. Each whole
 * pixelsPerUnit of motion changes the value by one, and leftover pixels carry into the next move
 * event. travel grows by the same whole steps and sets the tick offset in onDraw, so the ticks
 * scroll with the finger while the current value is drawn at the centre. The min and max setters
 * clamp the current value against the new bound, and reset restores the default clamped into
 * range.
 */
package com.renrito.colorcatch.gui.painting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.DisplayUtils;

/**
 * Horizontal thumb wheel that sets an integer between a minimum and a maximum: dragging it turns
 * the wheel and changes the value by one unit per dp. Listeners hear when a turn starts, every
 * change, and the final value when the finger is lifted.
 */
public class WheelSliderView extends View {

    public interface OnChangeValueListener {
        void onStartChangeValue(int value);

        void onChangeValue(int value);

        void onStopChangeValue(int value);
    }

    /**
     * value is the current setting; defaultValue is what reset restores.
     */
    public int minValue = 0;
    public int maxValue = 100;
    public int defaultValue = 0;
    public int value = 0;
    public float lastX;
    public float pixelsPerUnit;
    /**
     * Signed total of pixels turned, counted in whole units. Only its remainder modulo the tick
     * spacing is used, to place the ticks.
     */
    public float travel;
    public OnChangeValueListener listener;
    public final Paint tickPaint;
    public final Paint textPaint;
    public final Paint backgroundPaint;

    public WheelSliderView(Context context) {
        this(context, null);
    }

    public WheelSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pixelsPerUnit = DisplayUtils.dpToPx(1.0F);
        // Keeps the division in ACTION_MOVE away from a zero unit size.
        if (pixelsPerUnit <= 0) {
            pixelsPerUnit = 1;
        }
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xCC303030);
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(0xFFE0E0E0);
        tickPaint.setStrokeWidth(DisplayUtils.dpToPx(1.0F));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtils.dpToPx(14.0F));
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        // The current value follows the default at once, without being clamped to the bounds.
        this.value = defaultValue;
        invalidate();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        value = Math.max(value, minValue);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        value = Math.min(value, maxValue);
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setOnChangeValueListener(OnChangeValueListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the wheel back on its default value, without telling the listener.
     */
    public void reset() {
        value = Math.max(minValue, Math.min(maxValue, defaultValue));
        travel = 0;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the horizontal drag once it has
                    // started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartChangeValue(value);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                // The cast truncates toward zero, so a move shorter than one unit changes nothing
                // in either direction.
                int units = (int) (dx / pixelsPerUnit);
                if (units != 0) {
                    // lastX advances by whole units only, so the remainder carries over. With 2.75
                    // px per unit, dx = 7 gives 2 units, lastX moves 5.5 px, and 1.5 px wait for
                    // the next event.
                    lastX += units * pixelsPerUnit;
                    // travel keeps growing even when the value is pinned at a bound, so the ticks
                    // still roll.
                    travel += units * pixelsPerUnit;
                    int newValue = Math.max(minValue, Math.min(maxValue, value + units));
                    // The change callback fires only when the clamped value actually changed, so
                    // dragging past a limit sends nothing.
                    if (newValue != value) {
                        value = newValue;
                        if (listener != null) {
                            listener.onChangeValue(value);
                        }
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Both a lift and a cancel report the final value, so every start the listener sees is
            // followed by a stop.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopChangeValue(value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        // Ticks every 8 dp move with the wheel's travel, so turning it looks like a rolling wheel.
        float spacing = DisplayUtils.dpToPx(8.0F);
        if (spacing <= 0) {
            spacing = 8;
        }
        // Java's % keeps the sign of travel, so a negative remainder is raised by one spacing:
        // travel -5 with spacing 16 gives -5, then 11.
        float offset = travel % spacing;
        if (offset < 0) {
            offset += spacing;
        }
        for (float x = offset; x < width; x += spacing) {
            canvas.drawLine(x, height * 0.2F, x, height * 0.45F, tickPaint);
        }
        canvas.drawText(String.valueOf(value), width / 2F, height * 0.85F, textPaint);
    }
}
