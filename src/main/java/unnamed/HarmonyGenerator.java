/*
 * Builds color harmonies for a ColorSample from the colors of a swatch and writes them into the
 * sample's numbered color slots. harmonyNames and colorCounts are parallel arrays, and several
 * methods depend on fixed indexes: 7 to 11 for the custom names and 12 for Tollens. Each generated
 * harmony rotates the hue or scales the luminance of the picked color, converts each target to
 * Lab, and picks the swatch color with the smallest deltaE for each target across all pages of
 * that color's swatch. applyHarmony and refreshHarmony copy the resulting list into slots 1 to 5,
 * creating missing slots, and finish with refreshColors.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Harmony;
import com.renrito.colorcatch.datamodel.HarmonyColor;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HarmonyGenerator {
    /**
     * Position matters: harmonyFor, isCustomHarmony, getCustomHarmonyName and refreshHarmony
     * address entries by index, so reordering or inserting names changes which harmony each index
     * means.
     */
    public static String[] harmonyNames = { "Analogous", "Monochromatic", "Monochromatic 5 colors", "Complement", "Split complements", "Triadic", "Tetrad", "Custom 1 color", "Custom 2 colors", "Custom 3 colors", "Custom 4 colors", "Custom 5 colors", "Tollens Harmonies" };
    /**
     * Parallel to harmonyNames: colorCounts[i] is the number of colors of harmonyNames[i], e.g.
     * index 6 (Tetrad) has 4; colorCountOf relies on both arrays having the same order and length.
     */
    public static int[] colorCounts = {3, 3, 5, 2, 3, 3, 4, 1, 2, 3, 4, 5, 5};

    /**
     * Returns the picked color followed by the swatch colors nearest to its hue rotated by +30 and
     * -30 degrees, keeping luminance and saturation.
     */
    public static ArrayList<SwatchColor> analogousHarmony(SwatchColor swatchColor) {
        HslColor hslColor1 = swatchColor.toLch();
        HslColor hslColor2 = new HslColor();
        HslColor hslColor3 = new HslColor();
        // Hue is wrapped back in a single step: 350 + 30 = 380 becomes 20. A result of exactly 360
        // is kept as is.
        hslColor2.hue = hslColor1.hue + 30;
        if (hslColor2.hue > 360) {
            hslColor2.hue -= 360;
        }
        hslColor2.luminance = hslColor1.luminance;
        hslColor2.saturation = hslColor1.saturation;
        // 10 - 30 = -20 becomes 340; only negative results are shifted.
        hslColor3.hue = hslColor1.hue - 30;
        if (hslColor3.hue < 0) {
            hslColor3.hue += 360;
        }
        hslColor3.luminance = hslColor1.luminance;
        hslColor3.saturation = hslColor1.saturation;
        // Targets are converted to Lab so they can be compared with each swatch color's Lab value
        // by deltaE.
        LabColor labColor2 = ColorMath.toLab(hslColor2);
        LabColor labColor3 = ColorMath.toLab(hslColor3);
        SwatchColor swatchColor2 = null;
        SwatchColor swatchColor3 = null;
        // Start value for the nearest search: if every deltaE for a target is 1000 or more, or the
        // swatch has no colors, its slot stays null in the returned list.
        double minDifference2 = 1000.0;
        double minDifference3 = 1000.0;

        // Searches every color of every page of the swatch that owns the picked color, including
        // the picked color itself; because the test is strict less-than, the first color met wins
        // a tie.
        for (SwatchPage  swatchPage : swatchColor.getPage().getSwatch().getPages()) {
            List<SwatchColor> swatchColors = swatchPage.getColors();
            for (SwatchColor color : swatchColors) {
                double difference2 = ColorMath.deltaE(color.getLab(), labColor2);
                double difference3 = ColorMath.deltaE(color.getLab(), labColor3);
                if (difference2 < minDifference2) {
                    minDifference2 = difference2;
                    swatchColor2 = color;
                }
                if (difference3 < minDifference3) {
                    minDifference3 = difference3;
                    swatchColor3 = color;
                }
            }
        }
        // Order is fixed: the picked color first, then the targets in order; callers write entry i
        // into sample slot i+1.
        ArrayList<SwatchColor> colors = new ArrayList<SwatchColor>();
        colors.add(swatchColor);
        colors.add(swatchColor2);
        colors.add(swatchColor3);
        return colors;
    }

    /**
     * Two colors: the picked one and the swatch color nearest to the opposite hue (+180, wrapped,
     * so 250 becomes 70).
     */
    public static ArrayList<SwatchColor> complementHarmony(SwatchColor swatchColor) {
        HslColor hslColor1 = swatchColor.toLch();
        HslColor hslColor2 = new HslColor();
        hslColor2.hue = hslColor1.hue + 180;
        if (hslColor2.hue > 360) {
            hslColor2.hue -= 360;
        }
        hslColor2.luminance = hslColor1.luminance;
        hslColor2.saturation = hslColor1.saturation;
        LabColor labColor2 = ColorMath.toLab(hslColor2);
        SwatchColor swatchColor2 = null;
        double minDifference = 1000.0;

        // Same nearest-color search as analogousHarmony, with a single target.
        for (SwatchPage  swatchPage : swatchColor.getPage().getSwatch().getPages()) {
            List<SwatchColor> swatchColors = swatchPage.getColors();
            for (SwatchColor color : swatchColors) {
                double difference = ColorMath.deltaE(color.getLab(), labColor2);
                if (difference < minDifference) {
                    minDifference = difference;
                    swatchColor2 = color;
                }
            }
        }
        ArrayList<SwatchColor> colors = new ArrayList<SwatchColor>();
        colors.add(swatchColor);
        colors.add(swatchColor2);
        return colors;
    }

    public static ArrayList<SwatchColor> customTwoColors(SwatchColor swatchColor) {
        return new ArrayList<SwatchColor>();
    }

    public static ArrayList<SwatchColor> customThreeColors(SwatchColor swatchColor) {
        return new ArrayList<SwatchColor>();
    }

    public static ArrayList<SwatchColor> customFourColors(SwatchColor swatchColor) {
        return new ArrayList<SwatchColor>();
    }

    public static ArrayList<SwatchColor> customFiveColors(SwatchColor swatchColor) {
        return new ArrayList<SwatchColor>();
    }


    /**
     * Maps a color count to its custom name through an offset of 6: 1 gives index 7 (Custom 1
     * color), 3 gives 9 (Custom 3 colors), 5 gives 11; 6 reaches the Tollens entry and larger
     * counts run past the array.
     */
    public static String getCustomHarmonyName(int numColors) {
        return harmonyNames[numColors + 6];
    }

    /**
     * Same entry as getCustomHarmonyName(1).
     */
    public static String getSingleColorName() {
        return harmonyNames[7];
    }

    /**
     * Keeps hue and saturation and takes two thirds and one third of the picked luminance, e.g. 90
     * gives targets 60 and 30, then picks the nearest swatch colors as analogousHarmony does.
     */
    public static ArrayList<SwatchColor> monochromaticHarmony(SwatchColor swatchColor) {
        HslColor hslColor1 = swatchColor.toLch();
        HslColor hslColor2 = new HslColor();
        HslColor hslColor3 = new HslColor();
        hslColor2.luminance = (hslColor1.luminance * 2) / 3;
        hslColor3.luminance = hslColor1.luminance / 3;
        hslColor2.saturation = hslColor1.saturation;
        hslColor2.hue = hslColor1.hue;
        hslColor3.saturation = hslColor1.saturation;
        hslColor3.hue = hslColor1.hue;
        LabColor labColor2 = ColorMath.toLab(hslColor2);
        LabColor labColor3 = ColorMath.toLab(hslColor3);

        SwatchColor swatchColor2 = null;
        SwatchColor swatchColor3 = null;
        double minDifference2 = 1000.0;
        double minDifference3 = 1000.0;

        for (SwatchPage  swatchPage : swatchColor.getPage().getSwatch().getPages()) {
            List<SwatchColor> swatchColors = swatchPage.getColors();
            for (SwatchColor color : swatchColors) {
                double difference2 = ColorMath.deltaE(color.getLab(), labColor2);
                double difference3 = ColorMath.deltaE(color.getLab(), labColor3);
                if (difference2 < minDifference2) {
                    minDifference2 = difference2;
                    swatchColor2 = color;
                }
                if (difference3 < minDifference3) {
                    minDifference3 = difference3;
                    swatchColor3 = color;
                }
            }
        }
        ArrayList<SwatchColor> colors = new ArrayList<SwatchColor>();
        colors.add(swatchColor);
        colors.add(swatchColor2);
        colors.add(swatchColor3);
        return colors;
    }

    /**
     * Five steps down in luminance by quarters: 80 gives 60, 40, 20 and 0, each matched to its
     * nearest swatch color; the last target is luminance 0 whatever the input.
     */
    public static ArrayList<SwatchColor> monochromaticFiveHarmony(SwatchColor swatchColor) {
        HslColor hslColor1 = swatchColor.toLch();
        HslColor hslColor2 = new HslColor();
        HslColor hslColor3 = new HslColor();
        HslColor hslColor4 = new HslColor();
        HslColor hslColor5 = new HslColor();
        hslColor2.luminance = (hslColor1.luminance * 3)/4;
        hslColor3.luminance = (hslColor1.luminance * 2)/4;
        hslColor4.luminance = (hslColor1.luminance)/4;
        hslColor5.luminance = 0;
        hslColor2.saturation = hslColor1.saturation;
        hslColor2.hue = hslColor1.hue;
        hslColor3.saturation = hslColor1.saturation;
        hslColor3.hue = hslColor1.hue;
        hslColor4.saturation = hslColor1.saturation;
        hslColor4.hue = hslColor1.hue;
        hslColor5.saturation = hslColor1.saturation;
        hslColor5.hue = hslColor1.hue;
        LabColor labColor2 = ColorMath.toLab(hslColor2);
        LabColor labColor3 = ColorMath.toLab(hslColor3);
        LabColor labColor4 = ColorMath.toLab(hslColor4);
        LabColor labColor5 = ColorMath.toLab(hslColor5);

        SwatchColor swatchColor2 = null;
        SwatchColor swatchColor3 = null;
        SwatchColor swatchColor4 = null;
        SwatchColor swatchColor5 = null;
        double minDifference2 = 1000.0;
        double minDifference3 = 1000.0;
        double minDifference4 = 1000.0;
        double minDifference5 = 1000.0;

        // One pass over the swatch finds the nearest color for all four targets at once.
        for (SwatchPage  swatchPage : swatchColor.getPage().getSwatch().getPages()) {
            List<SwatchColor> swatchColors = swatchPage.getColors();
            for (SwatchColor color : swatchColors) {
                double difference2 = ColorMath.deltaE(color.getLab(), labColor2);
                double difference3 = ColorMath.deltaE(color.getLab(), labColor3);
                double difference4 = ColorMath.deltaE(color.getLab(), labColor4);
                double difference5 = ColorMath.deltaE(color.getLab(), labColor5);
                if (difference2 < minDifference2) {
                    minDifference2 = difference2;
                    swatchColor2 = color;
                }
                if (difference3 < minDifference3) {
                    minDifference3 = difference3;
                    swatchColor3 = color;
                }
                if (difference4 < minDifference4) {
                    minDifference4 = difference4;
                    swatchColor4 = color;
                }
                if (difference5 < minDifference5) {
                    minDifference5 = difference5;
                    swatchColor5 = color;
                }
            }
        }
        ArrayList<SwatchColor> colors = new ArrayList<SwatchColor>();
        colors.add(swatchColor);
        colors.add(swatchColor2);
        colors.add(swatchColor3);
        colors.add(swatchColor4);
        colors.add(swatchColor5);
        return colors;
    }

    /**
     * No search: the list holds only the picked color and serves the one-color name.
     */
    public static ArrayList<SwatchColor> singleColorHarmony(SwatchColor swatchColor) {
        ArrayList<SwatchColor> colors = new ArrayList<SwatchColor>();
        colors.add(swatchColor);
        return colors;
    }

    /**
     * Like analogousHarmony but with offsets of +150 and -150 degrees: hue 300 gives 450, wrapped
     * to 90, and 150.
     */
    public static ArrayList<SwatchColor> splitComplementsHarmony(SwatchColor swatchColor) {
        HslColor hslColor1 = swatchColor.toLch();
        HslColor hslColor2 = new HslColor();
        HslColor hslColor3 = new HslColor();
        hslColor2.hue = hslColor1.hue + 150;
        if (hslColor2.hue > 360) {
            hslColor2.hue -= 360;
        }
        hslColor2.luminance = hslColor1.luminance;
        hslColor2.saturation = hslColor1.saturation;
        hslColor3.hue = hslColor1.hue - 150;
        if (hslColor3.hue < 0) {
            hslColor3.hue += 360;
        }
        hslColor3.luminance = hslColor1.luminance;
        hslColor3.saturation = hslColor1.saturation;
        LabColor labColor2 = ColorMath.toLab(hslColor2);
        LabColor labColor3 = ColorMath.toLab(hslColor3);
        SwatchColor swatchColor2 = null;
        SwatchColor swatchColor3 = null;
        double minDifference2 = 1000.0;
        double minDifference3 = 1000.0;

        for (SwatchPage  swatchPage : swatchColor.getPage().getSwatch().getPages()) {
            List<SwatchColor> swatchColors = swatchPage.getColors();
            for (SwatchColor color : swatchColors) {
                double difference2 = ColorMath.deltaE(color.getLab(), labColor2);
                double difference3 = ColorMath.deltaE(color.getLab(), labColor3);
                if (difference2 < minDifference2) {
                    minDifference2 = difference2;
                    swatchColor2 = color;
                }
                if (difference3 < minDifference3) {
                    minDifference3 = difference3;
                    swatchColor3 = color;
                }
            }
        }
        ArrayList<SwatchColor> colors = new ArrayList<SwatchColor>();
        colors.add(swatchColor);
        colors.add(swatchColor2);
        colors.add(swatchColor3);
        return colors;
    }

    /**
     * Dispatches by exact, case-sensitive string match against harmonyNames in array order; a null
     * name throws NullPointerException at the first equals, and a name not in the array returns
     * null.
     */
    public static ArrayList<SwatchColor> harmonyFor(String harmonyName, SwatchColor swatchColor) {
        if (harmonyName.equals(harmonyNames[0])) {
            return analogousHarmony(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[1])) {
            return monochromaticHarmony(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[2])) {
            return monochromaticFiveHarmony(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[3])) {
            return complementHarmony(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[4])) {
            return splitComplementsHarmony(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[5])) {
            return triadicHarmony(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[6])) {
            return tetradHarmony(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[7])) {
            return singleColorHarmony(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[8])) {
            return customTwoColors(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[9])) {
            return customThreeColors(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[10])) {
            return customFourColors(swatchColor);
        }
        if (harmonyName.equals(harmonyNames[11])) {
            return customFiveColors(swatchColor);
        }
        // The Tollens name dispatches to the same builder as Custom 5 colors.
        if (harmonyName.equals(harmonyNames[12])) {
            return customFiveColors(swatchColor);
        }
        return null;
    }

    /**
     * Four colors with hue offsets of +60, +180 and +240, the last computed from the already
     * wrapped +60 hue: hue 200 gives 260, 380 wrapped to 20, and 260 + 180 = 440 wrapped to 80.
     */
    public static ArrayList<SwatchColor> tetradHarmony(SwatchColor swatchColor) {
        HslColor hslColor1 = swatchColor.toLch();
        HslColor hslColor2 = new HslColor();
        HslColor hslColor3 = new HslColor();
        HslColor hslColor4 = new HslColor();
        hslColor2.hue = hslColor1.hue + 60;
        if (hslColor2.hue > 360) {
            hslColor2.hue -= 360;
        }
        hslColor2.luminance = hslColor1.luminance;
        hslColor2.saturation = hslColor1.saturation;
        hslColor3.hue = hslColor1.hue + 180;
        if (hslColor3.hue > 360) {
            hslColor3.hue -= 360;
        }
        hslColor3.luminance = hslColor1.luminance;
        hslColor3.saturation = hslColor1.saturation;
        hslColor4.hue = hslColor2.hue + 180;
        if (hslColor4.hue > 360) {
            hslColor4.hue -= 360;
        }
        hslColor4.luminance = hslColor1.luminance;
        hslColor4.saturation = hslColor1.saturation;
        LabColor labColor2 = ColorMath.toLab(hslColor2);
        LabColor labColor3 = ColorMath.toLab(hslColor3);
        LabColor labColor4 = ColorMath.toLab(hslColor4);
        SwatchColor swatchColor2 = null;
        SwatchColor swatchColor3 = null;
        SwatchColor swatchColor4 = null;
        double minDifference2 = 1000.0;
        double minDifference3 = 1000.0;
        double minDifference4 = 1000.0;

        // One pass over the swatch finds the nearest color for all three targets.
        for (SwatchPage  swatchPage : swatchColor.getPage().getSwatch().getPages()) {
            List<SwatchColor> swatchColors = swatchPage.getColors();
            for (SwatchColor color : swatchColors) {
                double difference2 = ColorMath.deltaE(color.getLab(), labColor2);
                double difference3 = ColorMath.deltaE(color.getLab(), labColor3);
                double difference4 = ColorMath.deltaE(color.getLab(), labColor4);
                if (difference2 < minDifference2) {
                    minDifference2 = difference2;
                    swatchColor2 = color;
                }
                if (difference3 < minDifference3) {
                    minDifference3 = difference3;
                    swatchColor3 = color;
                }
                if (difference4 < minDifference4) {
                    minDifference4 = difference4;
                    swatchColor4 = color;
                }
            }
        }
        ArrayList<SwatchColor> colors = new ArrayList<SwatchColor>();
        colors.add(swatchColor);
        colors.add(swatchColor2);
        colors.add(swatchColor3);
        colors.add(swatchColor4);
        return colors;
    }

    /**
     * Hue offsets of +120 and -120: hue 300 gives 420 wrapped to 60, and 180.
     */
    public static ArrayList<SwatchColor> triadicHarmony(SwatchColor swatchColor) {
        HslColor hslColor1 = swatchColor.toLch();
        HslColor hslColor2 = new HslColor();
        HslColor hslColor3 = new HslColor();
        hslColor2.hue = hslColor1.hue + 120;
        if (hslColor2.hue > 360) {
            hslColor2.hue -= 360;
        }
        hslColor2.luminance = hslColor1.luminance;
        hslColor2.saturation = hslColor1.saturation;
        hslColor3.hue = hslColor1.hue - 120;
        if (hslColor3.hue < 0) {
            hslColor3.hue += 360;
        }
        hslColor3.luminance = hslColor1.luminance;
        hslColor3.saturation = hslColor1.saturation;
        LabColor labColor2 = ColorMath.toLab(hslColor2);
        LabColor labColor3 = ColorMath.toLab(hslColor3);
        SwatchColor swatchColor2 = null;
        SwatchColor swatchColor3 = null;
        double minDifference2 = 1000.0;
        double minDifference3 = 1000.0;

        for (SwatchPage  swatchPage : swatchColor.getPage().getSwatch().getPages()) {
            List<SwatchColor> swatchColors = swatchPage.getColors();
            for (SwatchColor color : swatchColors) {
                double difference2 = ColorMath.deltaE(color.getLab(), labColor2);
                double difference3 = ColorMath.deltaE(color.getLab(), labColor3);
                if (difference2 < minDifference2) {
                    minDifference2 = difference2;
                    swatchColor2 = color;
                }
                if (difference3 < minDifference3) {
                    minDifference3 = difference3;
                    swatchColor3 = color;
                }
            }
        }
        ArrayList<SwatchColor> colors = new ArrayList<SwatchColor>();
        colors.add(swatchColor);
        colors.add(swatchColor2);
        colors.add(swatchColor3);
        return colors;
    }

    /**
     * Harmony type of the stored harmony (Tollens) made of exactly these swatch colors in this
     * order; 0 when the colors form none.
     */
    public static int detectHarmonyType(List<Color> colors) {
        // Reads every stored harmony from the DAO on each call and returns the type of the first
        // one that matches.
        for (Harmony harmony : ColorcatchApplication.getInstance().daoSession.getHarmonyDao().loadAll()) {
            List<SwatchColor> swatchColors = harmony.getSwatchColors();
            // Skips harmonies with no swatch color list, a different color count, or no type; an
            // empty colors list matches the first typed harmony whose list is also empty.
            if (swatchColors == null || swatchColors.size() != colors.size() || harmony.getHarmonyType() == null) {
                continue;
            }
            boolean same = true;
            // Compares position by position and stops at the first mismatch; order matters, so the
            // same colors in another order do not match.
            for (int i = 0; i < colors.size() && same; i++) {
                same = swatchColors.get(i).getEntityId().equals(colors.get(i).getSwatchColorId());
            }
            if (same) {
                return harmony.getHarmonyType();
            }
        }
        return 0;
    }

    /**
     * Returns -1 for a name not in harmonyNames, as List.indexOf does.
     */
    public static int indexOfHarmony(String harmonyName) {
        List<String> harList = Arrays.asList(harmonyNames);
        return harList.indexOf(harmonyName);
    }

    // Returns 'true' for 'custom' harmony name else 'false'
    public static boolean isCustomHarmony(String harmonyName) {
        // Only indexes 8 to 11 count, so Custom 1 color and the Tollens entry are not custom here;
        // in applyHarmony, Custom 1 color therefore goes through harmonyFor instead of the
        // slot-copy loop.
        return harmonyName.equals(harmonyNames[8]) || harmonyName.equals(harmonyNames[9]) || harmonyName.equals(harmonyNames[10]) ||  harmonyName.equals(harmonyNames[11]);
    }

    /**
     * Precondition: the name must be in harmonyNames, since an unknown name gives index -1 and the
     * array read throws ArrayIndexOutOfBoundsException.
     */
    public static int colorCountOf(String harmonyName) {
        int index = indexOfHarmony(harmonyName);
        return colorCounts[index];
    }

    /**
     * Applies a swatch color chosen for slot newColorPosition (1-based), recomputing or keeping
     * the other slots depending on the harmony, then writes the result into slots 1 to 5.
     */
    public static void applyHarmony(ColorSample sample, SwatchColor swatchColor, int newColorPosition) {
        String harmonyName = sample.getHarmony();
        int activeColorPosition = newColorPosition;
        SwatchColor clickedSwatchColor = swatchColor;
        ArrayList<SwatchColor> newColors;
        // && binds tighter than ||. The sample switches to the custom name for its color count
        // when a slot after the first is clicked in a non-custom harmony, or whenever it is
        // Tollens. Clicking slot 2 of a three-color Triadic sample gives Custom 3 colors; a count
        // of one gives Custom 1 color, which is not custom and goes to harmonyFor.
        if (activeColorPosition > 1 && !isCustomHarmony(harmonyName) || harmonyName.equals(harmonyNames[12])) {
            harmonyName = getCustomHarmonyName(sample.getColorCount());
            sample.setHarmony(harmonyName);
        }
        // Custom harmonies keep the other slots: slot newColorPosition takes the clicked color,
        // empty slots also take it, and filled slots keep their resolved color.
        if (isCustomHarmony(harmonyName)) {
            newColors = new ArrayList<SwatchColor>();
            // count comes from colorCounts, so Custom 4 colors walks slots 1 to 4.
            int count = colorCountOf(harmonyName);
            for (int i = 1; i <= count; i++) {
                if (activeColorPosition == i) {
                    newColors.add(clickedSwatchColor);
                }
                else {
                    if (sample.getColor(i) == null) {
                        newColors.add(clickedSwatchColor);
                    }
                    else {
                        SwatchColor color = sample.getColor(i).resolveSwatchColor();
                        // A slot whose color resolves to null adds no entry, so the entries after
                        // it shift down by one.
                        if (color != null) {
                            newColors.add(color);
                        }
                    }
                }
            }
        }
        else {
            // Reached only for slot 1 or the one-color name; the list starts with the clicked
            // color.
            newColors = HarmonyGenerator.harmonyFor(harmonyName, clickedSwatchColor);
        }

        // Entry i of newColors is written to slot i+1 below; before each write, a missing slot
        // gets a default Color through addColor.
        clickedSwatchColor = newColors.get(0);
        if (sample.getColor(1) == null) {
            Color c = Color.createDefault();
            sample.addColor(c);
        }
        Color sampleColor2 = sample.getColor(1);
        sampleColor2.assignSwatchColor(clickedSwatchColor);
        String imagePath = clickedSwatchColor.getImagePath();
        // A swatch color with a non-empty image path clears the slot's texture.
        if (imagePath != null && !"".equals(imagePath)) {
            sampleColor2.setTexture(null);
        }


        // Each later block repeats the slot-1 steps for the next entry, up to five entries, and is
        // guarded by the list size, so shorter harmonies leave higher slots untouched.
        if (newColors.size() > 1) {
            SwatchColor swatchColor3 = newColors.get(1);
            if (sample.getColor(2) == null) {
                Color c = Color.createDefault();
                sample.addColor(c);
            }
            Color sampleColor3 = sample.getColor(2);
            sampleColor3.assignSwatchColor(swatchColor3);
            String imagePath3 = swatchColor3.getImagePath();
            if (imagePath3 != null && !"".equals(imagePath3)) {
                sampleColor3.setTexture(null);
            }

        }

        if (newColors.size() > 2) {
            SwatchColor swatchColor3 = newColors.get(2);
            if (sample.getColor(3) == null) {
                Color c = Color.createDefault();
                sample.addColor(c);
            }
            Color sampleColor3 = sample.getColor(3);
            sampleColor3.assignSwatchColor(swatchColor3);
            String imagePath3 = swatchColor3.getImagePath();
            if (imagePath3 != null && !"".equals(imagePath3)) {
                sampleColor3.setTexture(null);
            }
        }

        if (newColors.size() > 3) {
            SwatchColor swatchColor3 = newColors.get(3);
            if (sample.getColor(4) == null) {
                Color c = Color.createDefault();
                sample.addColor(c);
            }
            Color sampleColor3 = sample.getColor(4);
            sampleColor3.assignSwatchColor(swatchColor3);
            String imagePath3 = swatchColor3.getImagePath();
            if (imagePath3 != null && !"".equals(imagePath3)) {
                sampleColor3.setTexture(null);
            }
        }

        if (newColors.size() > 4) {
            SwatchColor swatchColor3 = newColors.get(4);
            if (sample.getColor(5) == null) {
                Color c = Color.createDefault();
                sample.addColor(c);
            }
            Color sampleColor3 = sample.getColor(5);
            sampleColor3.assignSwatchColor(swatchColor3);
            String imagePath3 = swatchColor3.getImagePath();
            if (imagePath3 != null && !"".equals(imagePath3)) {
                sampleColor3.setTexture(null);
            }
        }

        // Runs once, after all slots are written.
        sample.refreshColors();
    }

    // Generates harmony for swatch color at position 1 only. This func is to be called after the position 1 color
    // (or harmony) is changed
    public static void refreshHarmony(ColorSample sample, String harmonyName, boolean allowNull) {
        // The name is stored first because hIndex below is read back from the sample.
        sample.setHarmony(harmonyName);

        ArrayList<SwatchColor> newColors = new ArrayList<SwatchColor>();
        Color c = sample.getColor(1);
        if (c != null)
        {
            // Fallback for slot 1 when its color does not resolve.
            SwatchColor sc = SwatchColor.createDefaultColor();
            // hIndex 7 to 12 (custom names and Tollens) copies the existing slots; any other
            // index, including -1 for an unknown name, regenerates the harmony from slot 1.
            int hIndex = indexOfHarmony(sample.getHarmony());
            if (hIndex > 6 && hIndex < 13) // custom or Tollens harmonies: keep the existing colors, do not overwrite first c color
            {
                SwatchColor resolved = c.resolveSwatchColor();
                if (resolved != null) {
                    sc = resolved;
                }
                newColors.add(sc);

                if (hIndex > 7) // add color 2 if count is more than 1
                {
                    Color sampleColor = sample.getColor(2);
                    if (sampleColor != null) {
                        sc = sampleColor.resolveSwatchColor();
                    }
                    else {
                        sc = null;
                    }
                    // An empty or unresolvable slot repeats the first entry, so the list holds no
                    // null here: Custom 3 colors with slot 3 empty gives [c1, c2, c1].
                    if (sc == null) {
                        sc = newColors.get(0);
                    }
                    newColors.add(sc);
                }

                if (hIndex > 8) // add color 3 if count is more than 2
                {
                    Color sampleColor = sample.getColor(3);
                    if (sampleColor != null) {
                        sc = sampleColor.resolveSwatchColor();
                    }
                    else {
                        sc = null;
                    }
                    if (sc == null) {
                        sc = newColors.get(0);
                    }
                    newColors.add(sc);
                }

                if (hIndex > 9) // add color 4 if count is more than 3
                {
                    Color sampleColor = sample.getColor(4);
                    if (sampleColor != null) {
                        sc = sampleColor.resolveSwatchColor();
                    }
                    else {
                        sc = null;
                    }
                    if (sc == null) {
                        sc = newColors.get(0);
                    }
                    newColors.add(sc);
                }

                if (hIndex > 10) // add color 5 if count is more than 4
                {
                    Color sampleColor = sample.getColor(5);
                    if (sampleColor != null) {
                        sc = sampleColor.resolveSwatchColor();
                    }
                    else {
                        sc = null;
                    }
                    if (sc == null) {
                        sc = newColors.get(0);
                    }
                    newColors.add(sc);
                }
            }
            else {
                sc = sample.getColor(1).resolveSwatchColor(); // use 1st color c
                // If slot 1 does not resolve, newColors stays empty and nothing is written;
                // harmonyFor may also return null, which the check below catches.
                if (sc != null) {
                    newColors = harmonyFor(sample.getHarmony(), sc);
                }
            }

            // Only entries 1 to 4 are copied, into slots 2 to 5; slot 1 is never rewritten here.
            if (newColors != null && !newColors.isEmpty()) {
                if (newColors.size() > 1) {
                    SwatchColor sc2 = newColors.get(1);
                    Color sampleColor = sample.getColor(2);
                    if (sampleColor == null) {
                        sampleColor = Color.createDefault();
                        // allowNull marks only slots created in this call; existing slots keep
                        // their flag.
                        if (allowNull) {
                            sampleColor.setIsNullSwatchColor(true);
                        }
                        sample.addColor(sampleColor);
                    }
                    sampleColor.assignSwatchColor(sc2);
                    String imagePath = sc2.getImagePath();
                    // The texture is cleared when StringUtils.isEmpty reports the image path
                    // empty.
                    if (StringUtils.isEmpty(imagePath)) {
                        sampleColor.setTexture(null);
                    }
                }

                // Same steps for entries 2, 3 and 4 into slots 3, 4 and 5.
                if (newColors.size() > 2) {
                    SwatchColor sc2 = newColors.get(2);
                    Color sampleColor = sample.getColor(3);
                    if (sampleColor == null) {
                        sampleColor = Color.createDefault();
                        if (allowNull) {
                            sampleColor.setIsNullSwatchColor(true);
                        }
                        sample.addColor(sampleColor);
                    }
                    sampleColor.assignSwatchColor(sc2);
                    String imagePath = sc2.getImagePath();
                    if (StringUtils.isEmpty(imagePath)) {
                        sampleColor.setTexture(null);
                    }
                }

                if (newColors.size() > 3) {
                    SwatchColor sc2 = newColors.get(3);
                    Color sampleColor = sample.getColor(4);
                    if (sampleColor == null) {
                        sampleColor = Color.createDefault();
                        if (allowNull) {
                            sampleColor.setIsNullSwatchColor(true);
                        }
                        sample.addColor(sampleColor);
                    }
                    sampleColor.assignSwatchColor(sc2);
                    String imagePath = sc2.getImagePath();
                    if (StringUtils.isEmpty(imagePath)) {
                        sampleColor.setTexture(null);
                    }
                }

                if (newColors.size() > 4) {
                    SwatchColor sc2 = newColors.get(4);
                    Color sampleColor = sample.getColor(5);
                    if (sampleColor == null) {
                        sampleColor = Color.createDefault();
                        if (allowNull) {
                            sampleColor.setIsNullSwatchColor(true);
                        }
                        sample.addColor(sampleColor);
                    }
                    sampleColor.assignSwatchColor(sc2);
                    String imagePath = sc2.getImagePath();
                    if (StringUtils.isEmpty(imagePath)) {
                        sampleColor.setTexture(null);
                    }
                }

                // The refresh runs only when there was at least one entry.
                sample.refreshColors();
            }
        }
    }

    /**
     * Loads a stored harmony into the sample under the Tollens name, placing each of its colors at
     * its recorded position.
     */
    public static void applyHarmonyColors(ColorSample sample, Harmony harmony) {
        // A harmony without colors leaves the sample unchanged, including its harmony name.
        if (harmony.getColorsOrNull() == null) {
            return;
        }
        sample.setHarmony(harmonyNames[12]);
        for (HarmonyColor harmonyColor : harmony.getColorsOrNull()) {
            // A missing slot gets one default Color before the assignment at that position.
            if (sample.getColor(harmonyColor.getColorPosition()) == null) {
                Color c = Color.createDefault();
                sample.addColor(c);
            }
            SwatchColor swatchColor = harmonyColor.resolveSwatchColor();
            // An unresolvable color leaves the slot's current color in place.
            if (swatchColor != null) {
                sample.getColor(harmonyColor.getColorPosition()).assignSwatchColor(swatchColor);
            }
        }
    }

    /**
     * Sets the harmony name and adds one default Color with cleared RGB, flagged as a null swatch
     * color; existing slots are not touched.
     */
    public static void resetSampleColor(ColorSample sample, String harmonyName) {
        sample.setHarmony(harmonyName);

        Color c = Color.createDefault();

        c.clearRgb();
        c.setIsNullSwatchColor(true);
        sample.addColor(c);
    }
}
