package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import java.util.Iterator;
import java.util.List;

import unnamed.DisplayUtils;

/**
 * View for drawing a row that lists the names of the displayed swatch colors
 *
 */
public class SwatchColorsNameView extends View {

  public List<SwatchColor> colors;

  /** paint to draw the names on the canvas */
  public Paint namePaint;
  public Paint boldPaint;
  public float staggerOffset;
  public float leftPadding;
  public float columnSpacing;

  public float rowHeight;
  public float boldBaseline;

  public String longestName;
  public float longestNameWidth;

  public SwatchColorsNameView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public final void initPaints() {
    leftPadding = DisplayUtils.dpToPx(8f);
    columnSpacing = DisplayUtils.dpToPx(3f);

    namePaint = new Paint();
    namePaint.setColor(Color.BLACK);
    namePaint.setAntiAlias(true);
    namePaint.setTextSize(DisplayUtils.dpToPx(10f));
    namePaint.setTypeface(Typeface.DEFAULT);
    // getFontMetrics(null) returns the recommended line spacing, so row two sits at twice that
    // height.
    staggerOffset = namePaint.getFontMetrics(null);
    rowHeight = staggerOffset * 2;

    boldPaint = new Paint();
    boldPaint.setColor(Color.BLACK);
    boldPaint.setAntiAlias(true);
    boldPaint.setTextSize(DisplayUtils.dpToPx(9f));
    boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
    boldBaseline = boldPaint.getFontMetrics(null);
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (colors != null && !colors.isEmpty() && namePaint != null) {

      SwatchPage swatchPage = colors.get(0).getPage();

      //  paint header name
      String pageName = swatchPage.getDescription();
      if (pageName == null) {
        pageName = swatchPage.getName();
      }
      canvas.drawText(pageName, leftPadding, boldBaseline, boldPaint);

      // determine how much space is available per color
      int width = getWidth();
      int colors = swatchPage.getColorCount();
      // Integer division, for example 320 px with 6 colors gives 53 px per column. A color count
      // of 0 throws.
      int colorWidth = width / colors;

      // the longest color name defines if we have enough room to be displayed on 1 line
      if (longestName == null) {
        longestName = "";
      }

      // Staggering is used when the widest code leaves less than 10 px spare in a column; odd
      // positions then move up to the first row.
      boolean preferStagger = longestNameWidth > colorWidth - 10f;

      Iterator<SwatchColor> iterator = this.colors.iterator();

      while (iterator.hasNext()) {
        boolean stagger = false;
        SwatchColor color = iterator.next();

        String name = color.getCode();
        int position = color.getPosition();
        if (preferStagger && position % 2 != 0) {
          // use staggered mode
          stagger = true;
        }
        // we leave a margin of columnSpacing between the color items
        // calculate where we paint the text
        float startX = position * colorWidth + (position == 0 ? leftPadding : columnSpacing);

        float baseY = rowHeight;
        if (preferStagger && stagger) {
          baseY = staggerOffset;
        }

        canvas.drawText(name, startX, baseY, namePaint);
      }
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // we fill the width according to the specs
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    // and we take as height what is needed to display the name of swatch color
    int height = (int) rowHeight;
    // Height is fixed at two text rows plus 2 px, whatever the parent offers. The bold header at
    // boldBaseline is not counted.
    int heightSpec = MeasureSpec.makeMeasureSpec(height + 2, MeasureSpec.EXACTLY);
    setMeasuredDimension(widthSpec, heightSpec);
  }

  /**
   * longestName is never reset, so a shorter page keeps the widest code of an earlier one and may
   * still stagger.
   */
  public void setSwatchPage(SwatchPage page) {

    List<SwatchColor> colors = page.getColors();

    this.colors = colors;

    // determine the longest name
    // we'll 1st try to fit all names on 1 line and later fall back to multi-lines if necessary
    Iterator<SwatchColor> iterator = colors.iterator();
    while (iterator.hasNext()) {
      SwatchColor color = iterator.next();
      String name = color.getCode();
      if (longestName == null || name.length() > longestName.length()) {
        longestName = name;
        longestNameWidth = namePaint.measureText(name);
      }
    }

    invalidate();
  }
}
