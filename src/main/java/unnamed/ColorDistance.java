/*
 * Pairs a swatch colour with a distance so that a list of candidates sorts in ascending order of
 * distance; compareTo uses Double.compare, which puts NaN last and treats -0.0 as less than 0.0.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.SwatchColor;

/**
 * A swatch colour with its distance to a searched colour; sorts nearest first.
 */
public class ColorDistance implements Comparable<ColorDistance> {

    public SwatchColor color;

    public double distance;

    public ColorDistance(SwatchColor color, double distance) {
        this.color = color;
        this.distance = distance;
    }

    @Override
    public int compareTo(ColorDistance other) {
        return Double.compare(distance, other.distance);
    }
}
