/*
 * Checks colour conversions end to end. The first test waits for ColorManager's native library and
 * compares the editor's Lab, RGB and CMYK labels for pure red. It also checks the Lab, HSB and LCh
 * values of swatch colours created from RGB and Lab info strings. The other tests exercise
 * ColorMath directly: round trips, black, white, grey, gamut clipping, hue wrap-around, deltaE and
 * RGB distance ordering, and the nearest-colour search over a swatch, including the case where a
 * temporary swatch is left out.
 */
package com.renrito.colorcatch.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import unnamed.CMYKColor;
import unnamed.ColorMath;
import unnamed.HsbColor;
import unnamed.HslColor;
import unnamed.LabColor;
import unnamed.RgbColor;

/**
 * Job 8: colour conversions (sRGB D65, CIE76 deltaE, CMYK in percent) through ColorManager's native
 * library and ColorMath.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorConversionTest {

    private static void assertRgb(RgbColor rgb, double r, double g, double b) {
        // Each channel is allowed a tolerance of 0.01, enough for two-decimal reference values.
        assertEquals(r, rgb.red, 0.01);
        assertEquals(g, rgb.green, 0.01);
        assertEquals(b, rgb.blue, 0.01);
    }

    private static void assertLab(LabColor lab, double l, double a, double b) {
        assertEquals(l, lab.lightness, 0.01);
        assertEquals(a, lab.greenRed, 0.01);
        assertEquals(b, lab.blueYellow, 0.01);
    }

    private static void assertCmyk(CMYKColor cmyk, double c, double m, double y, double k) {
        assertEquals(c, cmyk.cyan, 0.01);
        assertEquals(m, cmyk.magenta, 0.01);
        assertEquals(y, cmyk.yellow, 0.01);
        assertEquals(k, cmyk.black, 0.01);
    }

    /** The values the colour editor shows and copies for red, once the native library is loaded. */
    @Test
    public void redAsTheColourEditorShowsIt() throws InterruptedException {
        ColorManager manager = ColorManager.getInstance();
        // Polls up to 200 times at 10 ms, about two seconds, idling the main looper so the work
        // that loads the library can run. The assertTrue below fails when the library still isn't
        // loaded.
        for (int i = 0; i < 200 && !ColorManager.libraryLoaded; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(ColorManager.libraryLoaded);
        Resources res = ColorcatchApplication.getInstance().getResources();
        RgbColor red = new RgbColor(255, 0, 0);

        LabColor lab = manager.rgbToLab(red);
        // Red under sRGB D65 is L 53.24, a 80.09, b 67.20, printed with two decimals.
        assertEquals("Lab: 53.24 80.09 67.20", lab.formatLabel(res));
        assertEquals("RGB: 255 0 0", manager.rgbToSRgb(red).toDisplayString(res));
        // CMYK is in percent: K = 1 - max/255 = 0, C = (1 - 1 - 0)/1 = 0, and M = Y = (1 - 0 -
        // 0)/1 = 100.
        assertEquals("CMYK: 0 100 100 0", manager.rgbToCmyk(red).toDisplayString(res, false));
        assertRgb(manager.labToRgb(lab), 255, 0, 0);

        // a swatch colour imported from its RGB infos carries the same Lab, HSB and LCh
        Swatch swatch = Swatch.createSwatch("Conversions", 9300);
        SwatchPage page = new SwatchPage(null, 0, 0, swatch.getEntityId(), "page", null);
        ColorcatchApplication.getInstance().daoSession.getSwatchPageDao().insert(page);
        // The info string gives model, space and channels separated by '#', here sRGB 255, 0, 0.
        SwatchColor imported = page.createColor("R", "Red", "RGB#SRGB#255#0#0");
        assertLab(imported.getLab(), 53.24, 80.09, 67.20);
        HsbColor hsb = imported.toRgbModelHsb();
        // Hue is in degrees, while saturation and brightness are on a 0 to 1 scale.
        assertEquals(0, hsb.hue, 0.01);
        assertEquals(1, hsb.saturation, 0.001);
        assertEquals(1, hsb.brightness, 0.001);
        HslColor lch = imported.toLch();
        assertEquals(53.24, lch.luminance, 0.01);
        // Chroma is sqrt(80.09² + 67.20²) = sqrt(10930.24) ≈ 104.55, and the hue is atan2(67.20,
        // 80.09) ≈ 40.00°; lightness passes through unchanged.
        assertEquals(104.55, lch.saturation, 0.01);
        assertEquals(40.00, lch.hue, 0.01);
        // A Lab info string converts back to sRGB; only red and green are asserted.
        SwatchColor fromLab = page.createColor("L", "Lab red", "LAB#D65#53.24#80.09#67.20");
        assertEquals(255, fromLab.getRed().intValue());
        assertEquals(0, fromLab.getGreen().intValue());
    }

    /** Round trips, and black, white, grey, out-of-gamut and hue wrap-around. */
    @Test
    public void conversionRoundTripsAndEdgeCases() {
        RgbColor colour = new RgbColor(12, 200, 99);
        // An arbitrary colour must survive both round trips within 0.01 per channel.
        assertRgb(ColorMath.labToRgb(ColorMath.rgbToLab(colour)), 12, 200, 99);
        assertRgb(ColorMath.hsbToRgb(ColorMath.rgbToHsb(colour)), 12, 200, 99);
        LabColor lab = new LabColor(40, -30, -20);
        HslColor lch = ColorMath.labToLch(lab);
        // atan2(-20, -30) ≈ 213.7°, so negative a and b put the hue between 180 and 270.
        assertTrue(lch.hue > 180 && lch.hue < 270);
        assertLab(ColorMath.toLab(lch), 40, -30, -20);

        RgbColor black = new RgbColor(0, 0, 0);
        assertLab(ColorMath.rgbToLab(black), 0, 0, 0);
        // Black has no colour part: K = 1 - 0 = 1, shown as 100, and C, M and Y stay 0.
        assertCmyk(ColorMath.rgbToCmyk(black), 0, 0, 0, 100);
        assertLab(ColorMath.rgbToLab(new RgbColor(255, 255, 255)), 100, 0, 0);
        assertCmyk(ColorMath.rgbToCmyk(new RgbColor(255, 255, 255)), 0, 0, 0, 0);
        // K = 1 - 255/255 = 0, C = 1 - 0 = 100, M = 1 - 128/255 ≈ 49.8, Y = 1 - 1 = 0.
        assertCmyk(ColorMath.rgbToCmyk(new RgbColor(0, 128, 255)), 100, 49.8, 0, 0);
        HsbColor grey = ColorMath.rgbToHsb(new RgbColor(128, 128, 128));
        assertEquals(0, grey.hue, 0);
        assertEquals(0, grey.saturation, 0);
        // Grey has no hue or saturation, and its brightness is 128/255 ≈ 0.502.
        assertEquals(128 / 255.0, grey.brightness, 1e-9);

        // Lab outside the sRGB gamut is clipped to 0..255
        RgbColor clipped = ColorMath.labToRgb(new LabColor(50, 120, -120));
        // Out-of-gamut channels are clamped to 0 and 255, while red lands strictly inside the
        // range.
        assertEquals(0, clipped.green, 0);
        assertEquals(255, clipped.blue, 0);
        assertTrue(clipped.red > 0 && clipped.red < 255);
        // Lightness above 100 clips to white.
        assertRgb(ColorMath.labToRgb(new LabColor(120, 0, 0)), 255, 255, 255);

        // hue wraps around 360 both ways
        assertRgb(ColorMath.hsbToRgb(new HsbColor(360, 1, 1)), 255, 0, 0);
        assertRgb(ColorMath.hsbToRgb(new HsbColor(-120, 1, 1)), 0, 0, 255);
        // With max R = 255 and min G = 0, the hue is 60 × (0 - 127.5)/255 = -30, which wraps to
        // 330.
        assertEquals(330, ColorMath.rgbToHsb(new RgbColor(255, 0, 127.5)).hue, 0.01);
    }

    /** deltaE and the RGB distance rank colours, and the swatch search picks the nearest one. */
    @Test
    public void distancesRankColours() {
        LabColor red = ColorMath.rgbToLab(new RgbColor(255, 0, 0));
        LabColor darkRed = ColorMath.rgbToLab(new RgbColor(200, 0, 0));
        LabColor orange = ColorMath.rgbToLab(new RgbColor(255, 128, 0));
        LabColor blue = ColorMath.rgbToLab(new RgbColor(0, 0, 255));
        // deltaE is zero for identical colours and symmetric.
        assertEquals(0, ColorMath.deltaE(red, red), 0);
        assertEquals(ColorMath.deltaE(red, blue), ColorMath.deltaE(blue, red), 1e-9);
        // Dark red lies closer to red than orange does, and orange closer than blue.
        assertTrue(ColorMath.deltaE(red, darkRed) < ColorMath.deltaE(red, orange));
        assertTrue(ColorMath.deltaE(red, orange) < ColorMath.deltaE(red, blue));
        // Red and blue differ by 255 in two channels, so the distance is sqrt(255² + 255²) = 255√2
        // ≈ 360.62.
        assertEquals(255 * Math.sqrt(2), ColorMath.rgbDistance(new RgbColor(255, 0, 0), new RgbColor(0, 0, 255)), 1e-9);

        Swatch swatch = Swatch.createSwatch("Nearest", 9301);
        SwatchPage page = new SwatchPage(null, 0, 0, swatch.getEntityId(), "page", null);
        ColorcatchApplication.getInstance().daoSession.getSwatchPageDao().insert(page);
        page.createColor("RED", "Red", "RGB#SRGB#255#0#0");
        page.createColor("ORANGE", "Orange", "RGB#SRGB#255#128#0");
        page.createColor("BLUE", "Blue", "RGB#SRGB#0#0#255");
        // The search accepts either Lab or RGB input; (240, 100, 10) is nearest to orange.
        assertEquals("ORANGE", swatch.findClosestColor(ColorMath.rgbToLab(new RgbColor(240, 100, 10))).getCode());
        assertEquals("BLUE", swatch.findClosestColor(new RgbColor(20, 20, 200)).getCode());
        // The static search over a list of swatches with both flags false finds red for dark red.
        assertEquals("RED", SwatchColor.findClosestColor(darkRed, Collections.singletonList(swatch), false, false).getCode());
        swatch.setStatus(Swatch.SWATCH_STATUS_TEMPORARY);
        // With its third argument true, the same search returns null once the only swatch is
        // marked temporary.
        assertNull(SwatchColor.findClosestColor(darkRed, Collections.singletonList(swatch), true, false));
    }
}
