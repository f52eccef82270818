/*
 * Holds a colour as three unbounded doubles and converts it to and from Android colour ints,
 * arrays and text. Values are limited only when output needs integers. channel rounds and clamps
 * each one, so the stored fields may lie outside 0..255 while every int, hex or display form stays
 * valid.
 */
package unnamed;

import android.content.res.Resources;

import com.renrito.amefird.R;

import java.util.Locale;

/**
 * Colour in RGB space, each channel on the 0 to 255 scale (doubles, so measured values keep their
 * fractions).
 */
public class RgbColor {

    public double red;

    public double green;

    public double blue;

    public RgbColor() {
    }

    public RgbColor(double red, double green, double blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public RgbColor(int red, int green, int blue) {
        this((double) red, (double) green, (double) blue);
    }

    /**
     * Reads a packed ARGB colour int; alpha is dropped.
     */
    public RgbColor(int color) {
        this(android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color));
    }

    /**
     * Expects at least three entries in R, G, B order, the same order toArray returns.
     */
    public RgbColor(double[] rgb) {
        this(rgb[0], rgb[1], rgb[2]);
    }

    public double[] toArray() {
        return new double[]{red, green, blue};
    }

    /**
     * Opaque colour int; each channel is rounded and kept in 0..255.
     */
    public int toColorInt() {
        return android.graphics.Color.rgb(channel(red), channel(green), channel(blue));
    }

    /**
     * For example "#FF8000".
     */
    public String toHexString() {
        return String.format(Locale.US, "#%02X%02X%02X", channel(red), channel(green), channel(blue));
    }

    /**
     * Formats the label from resources, "RGB" joined with the three values, as LabColor does.
     */
    public String toDisplayString(Resources resources) {
        return resources.getString(R.string.default_colon_separated_text,
                "RGB",
                resources.getString(R.string.default_3_colors_int_values,
                        channel(red),
                        channel(green),
                        channel(blue)));
    }

    /**
     * Math.round gives a long, which is clamped before the cast. 255.6 rounds to 256 and becomes
     * 255, -0.4 rounds to 0, and 127.5 rounds to 128.
     */
    private static int channel(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    @Override
    public String toString() {
        // Shows the raw fields to two decimals, unclamped, for logs.
        return String.format(Locale.US, "RgbColor - R=%.2f - G=%.2f - B=%.2f", red, green, blue);
    }
}
