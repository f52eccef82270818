/*
 * Plain holder with public mutable fields and no range checks; the empty constructor leaves all
 * three at zero, and toString prints two decimals with a dot whatever the device locale.
 */
package unnamed;

import java.util.Locale;

/**
 * Colour in HSB (HSV) space: hue in degrees 0 to 360, saturation and brightness 0 to 1.
 */
public class HsbColor {

    public double hue;

    public double saturation;

    public double brightness;

    public HsbColor() {
    }

    public HsbColor(double hue, double saturation, double brightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.brightness = brightness;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "HsbColor - H=%.2f - S=%.2f - B=%.2f", hue, saturation, brightness);
    }
}
