/*
 * Builds the colour groups once, on first getInstance, from resources and the application's
 * default swatch, then finds them by name or by the colour they hold. The constructor creates one
 * empty LaNailSet per group name and puts every colour of every page into exactly one set, chosen
 * by squared RGB distance. The instance is never rebuilt, so if defaultSwatch is not loaded at
 * that moment all sets stay empty.
 */
package unnamed;

import android.content.res.Resources;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The La Nail colour groups: one set per name of array/selectionColorsGroupsName. Each colour of the
 * default swatch goes to the group whose colour in array/selectionColors (same index) is nearest in RGB.
 */
public class LaNailRepository {

    public static LaNailRepository instance;

    public final List<LaNailSet> sets = new ArrayList<>();

    public static synchronized LaNailRepository getInstance() {
        if (instance == null) {
            instance = new LaNailRepository();
        }
        return instance;
    }

    public LaNailRepository() {
        final Resources res = ColorcatchApplication.getAppContext().getResources();
        final int[] groupColors = res.getIntArray(R.array.selectionColors);
        for (String name : res.getStringArray(R.array.selectionColorsGroupsName)) {
            sets.add(new LaNailSet(name));
        }
        final Swatch swatch = ColorcatchApplication.getInstance().defaultSwatch;
        if (swatch == null || sets.isEmpty()) {
            return;
        }
        for (SwatchPage page : swatch.getPages()) {
            for (SwatchColor color : page.getColors()) {
                int nearest = 0;
                long nearestDistance = Long.MAX_VALUE;
                // Only indices present in both arrays are compared, so an extra name gets no
                // colours and an extra group colour is ignored. The strict test below means a tie
                // keeps the lower index.
                for (int i = 0; i < sets.size() && i < groupColors.length; i++) {
                    long dr = color.getRed() - android.graphics.Color.red(groupColors[i]);
                    long dg = color.getGreen() - android.graphics.Color.green(groupColors[i]);
                    long db = color.getBlue() - android.graphics.Color.blue(groupColors[i]);
                    // The squared distance skips the square root without changing which group is
                    // nearest: for colour (10,0,0), the group (0,0,0) gives 100 and (20,5,0) gives
                    // 100+25=125, so the first wins.
                    long distance = dr * dr + dg * dg + db * db;
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearest = i;
                    }
                }
                sets.get(nearest).getColors().add(color);
            }
        }
    }

    public LaNailSet defaultSet() {
        // With no group names, each call returns a new empty set, so callers never get null.
        return sets.isEmpty() ? new LaNailSet("") : sets.get(0);
    }

    /** The set of the given group name, or the default set when no group has that name. */
    public LaNailSet getSet(String name) {
        for (LaNailSet set : sets) {
            // Matched with equals on the set's name, so a null name matches no set and falls back
            // to the default.
            if (set.getName().equals(name)) {
                return set;
            }
        }
        return defaultSet();
    }

    /** The set holding the colour, or null when none does. */
    public LaNailSet findSetFor(SwatchColor color) {
        for (LaNailSet set : sets) {
            // Relies on SwatchColor's equals through contains; the first set that matches wins,
            // and the constructor puts each colour into one set only.
            if (set.getColors().contains(color)) {
                return set;
            }
        }
        return null;
    }
}
