/*
 * Static helpers that paint colour samples and tidy up views. getColorValue picks the integer
 * colour to show, preferring the swatch colour over the measured RGB, and feeds both the fills and
 * the contrast text colours. The three draw entry points all end in drawStrips, which lays out
 * equal strips. saveSampleInfosImage renders a whole sample to a bitmap and hands it to the
 * exports folder, while releaseView and unbindDrawables strip the drawables from a view tree. No
 * state is kept between calls apart from the constant file name.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.List;
import java.util.Locale;

/**
 * Drawing and view helpers for colour samples: swatch strips, labels and text colours that stay
 * readable on a colour, the shareable info image of a sample, and view release.
 */
public class ColorSampleUtils {

    /** File name, in the exports folder, of a sample's info image. */
    public static final String SAMPLE_INFOS_IMAGE = "color_sample_infos.png";

    //region Colours

    /**
     * Black on light colours, white on dark ones (by the colour's luma).
     */
    public static int getContrastColor(RgbColor rgb) {
        // Luma uses the Rec. 601 weights on the 0..255 scale, and above 140 the colour counts as
        // light: yellow 255,255,0 gives 225.9, so black text; blue 0,0,255 gives 29.1, so white
        // text.
        double luma = 0.299 * rgb.red + 0.587 * rgb.green + 0.114 * rgb.blue;
        return luma > 140 ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
    }

    public static int getTextColor(SwatchColor swatchColor) {
        // A missing swatch colour falls back to black text.
        return swatchColor == null ? android.graphics.Color.BLACK : getContrastColor(swatchColor.getRgb());
    }

    public static int getTextColor(Color color) {
        // Goes through getColorValue, so the contrast follows whichever colour is actually
        // painted.
        return getContrastColor(new RgbColor(getColorValue(color)));
    }

    /**
     * The colour's swatch colour, else its measured RGB, else black.
     */
    public static int getColorValue(Color color) {
        SwatchColor swatchColor = color.resolveSwatchColor();
        if (swatchColor != null) {
            return swatchColor.getRgb().toColorInt();
        }
        // All three measured channels must be present; a single null among them falls through to
        // black.
        if (color.getMR() != null && color.getMG() != null && color.getMB() != null) {
            return android.graphics.Color.rgb(color.getMR(), color.getMG(), color.getMB());
        }
        return android.graphics.Color.BLACK;
    }
    //endregion

    //region Drawing

    /**
     * Fills the bounds with one strip per swatch colour, side by side, gap pixels apart. The
     * strips share the width of slotCount slots (the colour count when slotCount is 0 or less).
     */
    public static void drawSwatches(Canvas canvas, List<SwatchColor> colors, RectF bounds, int gap, int topMargin, int slotCount) {
        drawStrips(canvas, colors, bounds, gap, slotCount);
    }

    /**
     * The harmony's colours as strips across the bounds.
     */
    public static void drawHarmony(Canvas canvas, List<SwatchColor> colors, RectF bounds, int gap, int topMargin, Integer harmonyType) {
        // Passing the colour count as the slot count makes the strips fill the whole width.
        drawStrips(canvas, colors, bounds, gap, colors.size());
    }

    /**
     * The sample's colours as its ambiance: strips across the bounds, one slot per colour of the
     * sample.
     */
    public static void drawAmbiance(Canvas canvas, List<SwatchColor> colors, RectF bounds, float gap, float topMargin, int slotCount) {
        drawStrips(canvas, colors, bounds, gap, slotCount);
    }

    public static void drawStrips(Canvas canvas, List<SwatchColor> colors, RectF bounds, float gap, int slotCount) {
        // The larger of slotCount and the colour count sets the number of slots, so a slotCount
        // below the list size never pushes strips out of the bounds; with fewer colours than
        // slots, the trailing slots stay empty.
        int slots = Math.max(slotCount, colors.size());
        // Zero slots means there is nothing to draw, and returning here avoids dividing by zero.
        if (slots == 0) {
            return;
        }
        // Gaps sit only between slots: with a width of 310, a gap of 5 and 3 slots, each strip is
        // (310 - 10) / 3 = 100 wide, at left offsets 0, 105 and 210.
        float width = (bounds.width() - gap * (slots - 1)) / slots;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        RectF strip = new RectF();
        for (int i = 0; i < colors.size(); i++) {
            float left = bounds.left + i * (width + gap);
            strip.set(left, bounds.top, left + width, bounds.bottom);
            paint.setColor(colors.get(i).getRgb().toColorInt());
            canvas.drawRect(strip, paint);
        }
    }

    /**
     * The colour as a filled box with its swatch code written inside, in a readable colour.
     */
    public static void drawColorLabel(Canvas canvas, RectF bounds, Color color, Paint textPaint, int colorCount, boolean showName) {
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        // The box is filled with the same value that getTextColor measures, so the label contrast
        // matches the fill.
        fill.setColor(getColorValue(color));
        canvas.drawRect(bounds, fill);

        SwatchColor swatchColor = color.resolveSwatchColor();
        // Without a swatch colour, only the box is drawn.
        if (swatchColor != null) {
            String text = showName ? swatchColor.getDisplayName() : swatchColor.getCode();
            // The caller's paint colour is saved and restored after drawing, so the shared paint
            // is left as it was passed in.
            int textColor = textPaint.getColor();
            textPaint.setColor(getTextColor(color));
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on the box.
            float baseline = bounds.centerY() - (metrics.ascent + metrics.descent) / 2;
            // The text starts half a text size in from the left edge; a null name or code is drawn
            // as empty.
            canvas.drawText(text == null ? "" : text, bounds.left + textPaint.getTextSize() / 2, baseline, textPaint);
            textPaint.setColor(textColor);
        }
    }

    /**
     * Draws each line of the text under the previous one, the first baseline at y.
     */
    public static void drawMultilineText(Canvas canvas, String text, float x, float y, Paint paint) {
        // Each following line moves down by the paint's recommended line spacing.
        float lineHeight = paint.getFontSpacing();
        // split drops trailing empty strings, so a final newline adds no blank line.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, y + i * lineHeight, paint);
        }
    }
    //endregion

    //region Sharing

    /**
     * Writes the sample's info image (one row per colour: the colour and its swatch name) to the
     * exports folder as color_sample_infos.png; with showValues each row also gives RGB and Lab.
     */
    public static void saveSampleInfosImage(ColorSample sample, boolean showValues) {
        List<Color> colors = sample.getColors();
        int width = 800;
        int rowHeight = 120;
        int header = 80;
        // At least one row is allotted, so an empty sample still gives an 800 by 200 image holding
        // only its name; three colours give 800 by 440.
        Bitmap bitmap = Bitmap.createBitmap(width, header + rowHeight * Math.max(1, colors.size()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(36);
        textPaint.setColor(android.graphics.Color.BLACK);
        String name = sample.getName();
        canvas.drawText(name == null ? "" : name, 20, 55, textPaint);

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF box = new RectF();
        for (int i = 0; i < colors.size(); i++) {
            Color color = colors.get(i);
            // Row i starts at 80 + 120 * i, and its box is inset 10 pixels, making a 100-pixel
            // square at x 20.
            float top = header + i * rowHeight;
            box.set(20, top + 10, 20 + rowHeight - 20, top + rowHeight - 10);
            fill.setColor(getColorValue(color));
            canvas.drawRect(box, fill);

            SwatchColor swatchColor = color.resolveSwatchColor();
            // A null code is printed as empty, and a colour with no swatch colour gets an empty
            // label.
            String label = swatchColor == null ? "" : swatchColor.getDisplayName() + " " + StringUtils.emptyIfNull(swatchColor.getCode());
            canvas.drawText(label, rowHeight + 20, top + 50, textPaint);
            if (showValues && swatchColor != null) {
                // Locale.US keeps the decimal point a dot, whatever the device language.
                String values = String.format(Locale.US, "RGB %d %d %d - Lab %.2f %.2f %.2f",
                        swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue(),
                        swatchColor.getLabL(), swatchColor.getLabA(), swatchColor.getLabB());
                canvas.drawText(values, rowHeight + 20, top + 95, textPaint);
            }
        }
        // The bitmap is not returned, so it is recycled once it has been written.
        FilesUtils.saveBitmapToExportsDir(bitmap, SAMPLE_INFOS_IMAGE);
        bitmap.recycle();
    }
    //endregion

    //region Views

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Lets go of the drawables a view holds: its image and its background.
     */
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        // An ImageView holds an image drawable as well as its background.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view.getBackground() != null) {
            // Clearing the callback detaches the drawable from the view before the background is
            // dropped.
            view.getBackground().setCallback(null);
        }
        view.setBackground(null);
    }

    /**
     * Releases the view and, for a layout, every view in it, then empties the layout (a screen
     * being destroyed).
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        // The view itself is released before its children are walked, recursing through nested
        // layouts.
        releaseView(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // AdapterView throws on removeAllViews, so its children are released but left in
            // place.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
    //endregion
}
