/*
 * Mutable holder for one colour's lightness and two opponent axes. It can be built from three
 * values, from an array, or as all zeros. toArray returns the values in that same order, and the
 * two formatters print them for display or logging.
 */
package unnamed;

import android.content.res.Resources;

import com.renrito.amefird.R;

import java.util.Locale;

public class LabColor {

    public double lightness;

    public double greenRed;

    public double blueYellow;

    public LabColor(double lightness, double greenRed, double blueYellow) {
        this.lightness = lightness;
        this.greenRed = greenRed;
        this.blueYellow = blueYellow;
    }

    /**
     * The array needs at least three elements; index 0 is lightness, and elements past index 2 are
     * ignored.
     */
    public LabColor(double[] lab) {
        lightness = lab[0];
        greenRed = lab[1];
        blueYellow = lab[2];
    }

    public LabColor() {
        lightness = 0;
        greenRed = 0;
        blueYellow = 0;
    }

    public String formatLabel(Resources resources) {
        // The inner string formats the three values, and the outer template joins them after the
        // "Lab" label.
        return resources.getString(R.string.default_colon_separated_text,
                "Lab",
                resources.getString(R.string.default_3_colors_float_values,
                        this.lightness,
                        this.greenRed,
                        this.blueYellow));
    }

    public double [] toArray() {
        return new double[]{lightness, greenRed, blueYellow};
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as decimal separator, so 53.2 prints as "L=53.20".
        return String.format(Locale.US, "LabColor - L=%.2f - A=%.2f - B=%.2f",
                lightness,
                greenRed,
                blueYellow);
    }
}
