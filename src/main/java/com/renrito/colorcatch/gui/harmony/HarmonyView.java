/*
 * Draws one preset harmony as a grid tile, with its swatches across the top and a label line
 * beneath them. The label comes from harmonies_array_text at the tile's grid position and is
 * squeezed horizontally when it is wider than the tile. The adapter binds the tile through
 * setHarmony and setListener, and setHarmony rebuilds the paint each time. When a finger is lifted
 * on the tile, it reports its position and first swatch to the listener.
 */
package com.renrito.colorcatch.gui.harmony;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.amefird.R;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.Arrays;
import java.util.List;

import unnamed.ColorSampleUtils;
import unnamed.DisplayUtils;

/**
 * Provide rendering of the harmonies to the select view.
 */
public class HarmonyView extends View
{
  public Paint paint;
  public RectF bounds;
  public int backgroundColor;
  public OnHarmonyClickListener listener;
  public List<SwatchColor> swatches;
  public int position; //for the grid
  /**
   * Recommended distance between text lines at the current text size. onDraw uses it to reserve
   * room for the label.
   */
  public float lineSpacing;
  public float textPadding;

  public HarmonyView(Context context, AttributeSet attributeSet)
  {
    this(context, attributeSet, 0);
  }

  public HarmonyView(Context context, AttributeSet attributeSet, int styleSetting)
  {
    super(context, attributeSet, styleSetting);
    setupPaint();
    obtainAttributes(context, attributeSet, styleSetting);
  }

  /**
   * Obtains the styled attributes and recycles them at once without reading any value.
   */
  public final void obtainAttributes(Context context, AttributeSet attributeSet, int defStyleAttr)
  {
    final TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
            R.styleable.HarmonyView, defStyleAttr, 0);
    typedArray.recycle();
  }

  public final void setupPaint()
  {

    final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    bounds = new RectF();

    paint = new Paint();
    paint.setAntiAlias(true); //kill those jaggies
    paint.setColor(DisplayUtils.getColor(R.color.global_text_color));
    // Text size is 9 dp by default, 10 dp on tablets, and 8 dp on phones below 240 dpi.
    float textSize = DisplayUtils.dpToPx(9);

    if (getResources().getBoolean(R.bool.is_tablet))
    {
      textSize = DisplayUtils.dpToPx(10);
    }
    else
    {
      if (displayMetrics.densityDpi < 240)
      {
        textSize = DisplayUtils.dpToPx(8);
      }
    }

    paint.setTextSize(textSize);

    lineSpacing = paint.getFontMetrics(null);

    backgroundColor = DisplayUtils.getColor(R.color.global_background);
    textPadding = DisplayUtils.dpToPx(1);
  }

  public void setHarmony(List<SwatchColor> swatches, int position)
  {
    this.swatches = swatches;
    this.position = position;

    // Recreates the paint, which also resets the text scale, color and size for the new binding.
    this.setupPaint();

    this.setBackgroundColor(backgroundColor);
    this.invalidate();
  }

  public void setListener(OnHarmonyClickListener listener, int position)
  {
    this.listener = listener;
    this.position = position;
  }

  @Override public void onDraw(final Canvas canvas)
  {
    final int width = this.getWidth();
    final int height = this.getHeight();

    canvas.drawColor(backgroundColor);

    if (swatches.size() > 0)
    {
      // The swatch area ends one and a half lines above the bottom. For a height of 120 and a line
      // spacing of 20, the offset is 90, and the label baseline at 110 leaves half a line below
      // it.
      float offset = height - (lineSpacing * 1.5f);
      bounds.set(0, 0, width, offset); //swatch area above the text line
      ColorSampleUtils.drawSwatches(canvas, swatches, bounds, 0, 0, 0); //no offsets for drawing swatches

      final List<String> harmonies = Arrays.asList(getResources().getStringArray(R.array.harmonies_array_text));
      final String text = harmonies.get(position);
      if (text != null)
      {
        float textWidth = paint.measureText(text);
        if (textWidth > bounds.width())
        {
          // For a tile 100 wide, text 150 wide and padding 2, the ratio is 100/152, about 0.66.
          float ratio = bounds.width() / (textWidth + textPadding);
          paint.setTextScaleX(ratio);
        }
        // draw harmony name
        float width2 = 0;
        canvas.drawText(text, width2, offset + lineSpacing, paint);

        // Restores normal scaling so the next measurement starts from the unscaled text width.
        paint.setTextScaleX(1.0F);
      }
    }
  }

  @Override public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    invalidate();
  }

  @Override public boolean onTouchEvent(MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      if (listener != null)
      {
        listener.onHarmonyClick(this.position, this.swatches.get(0));
      }
    }
    // Returning true for every event, including ACTION_DOWN, is what lets this view receive the
    // later ACTION_UP.
    return true;
  }

  public interface OnHarmonyClickListener
  {
    void onHarmonyClick(int position, SwatchColor color);
  }
}
