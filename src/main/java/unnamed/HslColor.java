/*
 * Plain holder with public mutable fields and no range checks; the empty constructor leaves hue,
 * saturation and luminance at zero.
 */
package unnamed;

import java.util.Locale;

/**
 * Colour as hue, saturation and luminance, in the polar form of Lab (LCh) that the harmonies turn
 * around: luminance is L, saturation the chroma and hue the angle in degrees 0 to 360
 * (ColorMath.labToLch and ColorMath.toLab).
 */
public class HslColor {

    public double hue;

    public double saturation;

    public double luminance;

    public HslColor() {
    }

    public HslColor(double hue, double saturation, double luminance) {
        this.hue = hue;
        this.saturation = saturation;
        this.luminance = luminance;
    }

    @Override
    public String toString() {
        // Locale.US keeps the decimal separator a dot on every device, e.g. 12.50 rather than
        // 12,50, so the text reads the same everywhere.
        return String.format(Locale.US, "HslColor - H=%.2f - S=%.2f - L=%.2f", hue, saturation, luminance);
    }
}
