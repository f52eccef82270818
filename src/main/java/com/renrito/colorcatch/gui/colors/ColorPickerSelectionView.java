/*
 * Finds up to four swatch colors closest to a sampled Lab color across all swatches and draws them
 * side by side as equal-width columns, each showing its code, optional delta text and an optional
 * rating icon. updateClosestColors fills closestColors, and both the drawing and the touch mapping
 * follow that list's order. onDraw draws the list, and onTouchEvent maps a touch's x position to a
 * column and passes that column's color to the listener. initialize creates the list, the paint
 * and the sizes before use; clearData releases them and leaves closestColors null.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BitmapUtils;
import unnamed.ColorDistance;
import unnamed.ColorSampleUtils;
import unnamed.ColorMath;
import unnamed.DisplayUtils;
import unnamed.LabColor;
import unnamed.RgbColor;

/**
 * Shows the swatch colors closest to a picked color
 */
public class ColorPickerSelectionView extends View {

    /**
     * Four icons indexed by the truncated distance, from index 0 for a distance below 1 up to
     * index 3 for 3 and above. They are created only when show_color_rating is set, the same flag
     * onDraw checks.
     */
    public List<Bitmap> ratingBitmaps;

    public interface ColorPickerDataSource {
        SwatchColor getSelectedColor();
        List<Swatch> getSwatches();
    }

    public interface ColorPickerListener {
        void onColorSelected(SwatchColor swatchColor);
    }

    public List<ColorDistance> closestColors;
    public Paint paint;
    public ColorPickerDataSource dataSource;
    public ColorPickerListener listener;
    public float textSize;
    public float bottomMargin;
    public float lineSpacing;
    /**
     * Pads to two integer digits and two fraction digits: 3.14159 prints as 03.14 and 12.5 as
     * 12.50.
     */
    public final DecimalFormat deltaFormat = new DecimalFormat("00.00");

    public ColorPickerSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor initialize is not run, and onDraw returns at once.
        if (!isInEditMode())
            initialize();
    }

    /**
     * Drops the listener and the data source and recycles the rating bitmaps; closestColors stays
     * null afterwards until initialize runs again.
     */
    public void clearData() {
        listener = null;
        dataSource = null;
        if (closestColors != null) {
            closestColors.clear();
        }
        closestColors = null;

        BitmapUtils.recycle(ratingBitmaps);
    }

    public void initialize() {
        closestColors = new ArrayList<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Sizes are picked in order: 12dp by default, 14dp on tablets, then 11dp on low-density
        // screens. The low-density size wins over the tablet size because it is checked last.
        textSize = DisplayUtils.dpToPx(12);

        if (!isInEditMode()) {
            if (getResources().getBoolean(R.bool.is_tablet)) {
                textSize = DisplayUtils.dpToPx(14);
            }
        }

        if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_LOW) {
            textSize = DisplayUtils.dpToPx(11);
        }

        // bottomMargin keeps space under the columns and offsets the rating icon; lineSpacing
        // shortens unselected columns and trims the space available for text.
        bottomMargin = DisplayUtils.dpToPx(7);
        lineSpacing = DisplayUtils.dpToPx(3);

        if (getResources().getBoolean(R.bool.show_color_rating)) {
            ratingBitmaps = new ArrayList<>();
            ratingBitmaps.add(BitmapUtils.drawableToBitmap(DisplayUtils.getDrawable(R.drawable.ic_rating_3)));
            ratingBitmaps.add(BitmapUtils.drawableToBitmap(DisplayUtils.getDrawable(R.drawable.ic_rating_2)));
            ratingBitmaps.add(BitmapUtils.drawableToBitmap(DisplayUtils.getDrawable(R.drawable.ic_rating_1)));
            ratingBitmaps.add(BitmapUtils.drawableToBitmap(DisplayUtils.getDrawable(R.drawable.ic_rating_0)));
        }
    }


    public void updateClosestColors(LabColor rgb, boolean iccOn) {
        // Does nothing while hidden, without a data source or without a sample, and leaves the
        // previous list in place.
        if (getVisibility() != View.VISIBLE || dataSource == null || rgb == null) {
            return;
        }

        closestColors.clear();

        LabColor labCorrected = null;
        // With iccOn, the sample is round-tripped from Lab to RGB and back to Lab through
        // ColorManager. The result serves only as the reference for colors that lack nano Lab
        // data.
        if (iccOn) {
            final RgbColor rgbCorrected = ColorManager.getInstance().labToRgb(rgb);
            labCorrected = ColorManager.getInstance().rgbToLab(rgbCorrected);
        }

        // Reference color; switches to the corrected one for a swatch color that lacks nano data
        LabColor l1 = rgb;

        double lastMax = 1000;

        for (final Swatch swatch : dataSource.getSwatches()) {
            // With iccOn, swatches that have neither nano flag are left out entirely.
            if (iccOn && !swatch.getHasNanoColors() && !swatch.getHasNanoColors2()) {
                // With ICC on, swatches without nano colors are skipped
                continue;
            } else {
                    // A swatch with only the second nano flag gets useNanoColor false and is
                    // compared through plain getLab. Linear nano Lab is used only when the app's
                    // nanoVersion is 2 and the swatch has the second flag; raw nano Lab is used
                    // otherwise.
                    final boolean useNanoColor = iccOn && swatch.getHasNanoColors();
                    final boolean correctNanoColor2 = iccOn && ColorcatchApplication.getInstance().nanoVersion == 2 &&
                                                                swatch.getHasNanoColors2();

                for (final SwatchPage swatchPage : swatch.getPages()) {
                    for (final SwatchColor swatchColor : swatchPage.getColors()) {
                        LabColor l2;
                        l1 = rgb;
                        if (useNanoColor) {
                            if (correctNanoColor2) {
                                l2 = swatchColor.toLabFromLinear();
                            } else
                                l2 = swatchColor.toLabFromRaw();

                            // Without nano data, the comparison uses regular Lab against the
                            // ICC-corrected sample. l1 is reset for each color, so later colors in
                            // this call are measured against the original sample.
                            if (l2 == null) {
                                l2 = swatchColor.getLab();
                                l1 = labCorrected;
                            }
                        } else {
                            l2 = swatchColor.getLab();
                        }

                        final double d = ColorMath.deltaE(l2, l1);

                        // The first candidate skips both the duplicate check and the threshold.
                        // lastMax is not updated here, but while fewer than four entries are kept
                        // the size test admits candidates anyway.
                        if (closestColors.isEmpty()) {
                            closestColors.add(new ColorDistance(swatchColor, d));
                        } else {
                            boolean duplicateColor = false;
                            // Unless the resource allows duplicates, a candidate is dropped when a
                            // kept entry is the same color by isSameColor at exactly the same
                            // distance.
                            if (!getResources().getBoolean(R.bool.can_have_duplicate_closest_colors)) {
                                for (final ColorDistance cd : closestColors) {
                                    if (cd.color.isSameColor(swatchColor) && Double.compare(cd.distance, d) == 0) {
                                        final String hellaOne = "Swatch colors are duplicate " + cd.color + "\n\t -- " + swatchColor;

                                        duplicateColor = true;
                                        break;
                                    }
                                }
                            }

                            // While fewer than four are kept, any candidate enters; after that,
                            // only one strictly below the largest kept distance. With 0.8, 1.5,
                            // 2.2 and 3.9 kept and d = 2.0, the candidate is added, the list is
                            // sorted, 3.9 is removed and lastMax becomes 2.2.
                            if (!duplicateColor && (closestColors.size() < 4 || d < lastMax)) {
                                closestColors.add(new ColorDistance(swatchColor, d));

                                // Get closest colors
                                Collections.sort(closestColors);
                                if (closestColors.size() > 4) {
                                    closestColors.remove(4);
                                }

                                lastMax = closestColors.get(closestColors.size() - 1).distance;
                            }
                        }
                    }
                }
            }
        }

        // Triggers a layout pass and a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (isInEditMode() || getVisibility() != View.VISIBLE || closestColors.size() <= 0 || dataSource == null)
            return;

        final int viewWidth = getWidth();
        final int textWidthPx = 5;
        final int numberOfViews = closestColors.size();
        // The columns share the width that remains after 5 px gaps between them. A width of 400
        // with four colors gives (400 - 15) / 4 = 96.25 px each, and column 2 starts at 2*5 +
        // 2*96.25 = 202.5.
        final double columnWidth = (double) (viewWidth - (numberOfViews - 1) * textWidthPx) / numberOfViews;

        paint.setTextSize(textSize);
        paint.setStrokeWidth(0);

        for (int swatchColorIndex = 0; swatchColorIndex < numberOfViews; ++swatchColorIndex) {
            final SwatchColor swatchColor = closestColors.get(swatchColorIndex).color;
            final double deltaE = closestColors.get(swatchColorIndex).distance;

            final RgbColor rgb = swatchColor.getRgb();
            paint.setColor(rgb.toColorInt());
            paint.setStyle(Paint.Style.FILL);

            // getFontMetrics(null) returns the font's recommended line spacing, used here as one
            // text line height: the code's baseline sits at y and the fills start below it.
            float y = paint.getFontMetrics(null);
            float bottomY = getHeight() - bottomMargin;
            double x = swatchColorIndex * textWidthPx + swatchColorIndex * columnWidth;

            // The color matching the data source's selection is filled from y and the others from
            // y + lineSpacing, so the selected column stands taller by lineSpacing.
            if (dataSource.getSelectedColor() != null && dataSource.getSelectedColor().equals(swatchColor)) {
                canvas.drawRect((float) x, y, (float) (x + columnWidth), bottomY, paint);
            } else {
                canvas.drawRect((float) x, y + lineSpacing, (float) (x + columnWidth), bottomY, paint);
            }

            // The black stroke outlines the whole column from the top. The paint stays black and
            // stroked for the code text drawn next.
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);

            canvas.drawRect((float) x, 0, (float) (x + columnWidth), bottomY, paint);

            String swatchColorName = swatchColor.getCode();
            // Codes that fit within the column width less lineSpacing are drawn as they are.
            // Longer codes are cut to 12 characters and squeezed horizontally: a 120 px code in a
            // 100 px space is scaled by about 0.83.
            if (paint.measureText(swatchColorName) < columnWidth - lineSpacing) {
                canvas.drawText(swatchColorName, (float) x + 1, y, paint);
            } else {
                int colorPosition = 12;
                if (swatchColorName.length() < 12) colorPosition = swatchColorName.length();

                swatchColorName = swatchColorName.substring(0, colorPosition);

                paint.setTextScaleX((float) (columnWidth - lineSpacing) / paint.measureText(swatchColorName));

                String scaleDebugText = "Text Scale X = " + paint.getTextScaleX();

                canvas.drawText(swatchColorName, (float) x + 1, y, paint);
            }
            // The scale is reset for every column, so the next measureText call and the delta text
            // use normal width.
            paint.setTextScaleX(1);

            if (getResources().getBoolean(R.bool.show_deltaE_value)) {
                paint.setColor(ColorSampleUtils.getTextColor(swatchColor));
                // The delta line sits one line height below the code plus lineSpacing, in a color
                // taken from the swatch color.
                canvas.drawText(String.format("ΔE: %s", deltaFormat.format(deltaE)), (float) x + 1, 2 * y + lineSpacing, paint);
            }

            if (getResources().getBoolean(R.bool.show_color_rating)) {
                // Truncation picks the icon: a distance of 0.4 gives index 0, 2.7 gives index 2,
                // and 7.1 is capped at index 3.
                canvas.drawBitmap(ratingBitmaps.get(Math.min((int) deltaE,3)), (float) x + 1, 2 * y + bottomMargin, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int touchCount = event.getPointerCount();
        int action = event.getAction();

        // Only single-pointer down and move events select a color, so dragging across the columns
        // reselects as the finger moves.
        if (listener != null &&  touchCount < 2 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && closestColors.size() > 0) {
            // The integer width over the count ignores the gaps that onDraw leaves. A width of 400
            // with four colors gives 100 px each, so x = 250 selects index 2; with a width of 403,
            // x = 401 gives 4 and matches no column.
            final int colorWidth = getWidth() / closestColors.size();

            int c = 0;
            for (final ColorDistance cd : closestColors) {
                if ((int) (event.getX() / colorWidth) == c) {
                    listener.onColorSelected(cd.color);
                    invalidate();
                    break;
                }
                ++c;
            }
        }

        // Returns true for every event, so the view keeps receiving the gesture after ACTION_DOWN
        // even when nothing was selected.
        return true;
    }

    public void setColorPickerSelectionViewDataSource(ColorPickerDataSource dataSource)
    {
        // updateClosestColors and onDraw both return early until this is set.
        this.dataSource = dataSource;
    }

    public void setOnColorPickerSelectionViewListener(ColorPickerListener listener)
    {
        this.listener = listener;
    }
}
