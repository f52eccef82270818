/*
 * Pairs a fixed name with a mutable colour list that starts empty and is filled in place through
 * getColors, which is how LaNailRepository builds it.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of swatch colours shown together in the La Nail colour grid.
 */
public class LaNailSet {

    public final String name;
    public final List<SwatchColor> colors = new ArrayList<>();

    public LaNailSet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<SwatchColor> getColors() {
        return colors;
    }
}
