/*
 * Converts colours among sRGB, CIELAB, HSB, CMYK and the LCh polar form of Lab, and measures
 * distances in RGB and in Lab. rgbToLab linearises each channel, applies the sRGB-to-XYZ matrix
 * scaled to 100, divides by the D65 white and maps the result through labF; labToRgb runs those
 * steps backwards with the inverse matrix and clips the result. Every method is static and no
 * state is kept.
 */
package unnamed;

/**
 * Colour space conversions and distances. RGB is sRGB on the 0 to 255 scale, Lab is CIELAB with
 * the D65 white point, HSB has hue in degrees and saturation/brightness in 0 to 1, and the LCh
 * form of Lab is held in an HslColor (luminance = L, saturation = chroma, hue in degrees).
 */
public class ColorMath {

    // D65 reference white
    private static final double WHITE_X = 95.047;
    /**
     * An sRGB white of 255,255,255 gives XYZ equal to these values, so it maps to L 100 with a and
     * b at 0.
     */
    private static final double WHITE_Y = 100.0;
    private static final double WHITE_Z = 108.883;

    /**
     * CIE76 colour difference: the Euclidean distance between two Lab colours.
     */
    public static double deltaE(LabColor first, LabColor second) {
        double dl = first.lightness - second.lightness;
        double da = first.greenRed - second.greenRed;
        double db = first.blueYellow - second.blueYellow;
        return Math.sqrt(dl * dl + da * da + db * db);
    }

    /**
     * Euclidean distance between two RGB colours, 0 to about 441.7.
     */
    public static double rgbDistance(RgbColor first, RgbColor second) {
        double dr = first.red - second.red;
        double dg = first.green - second.green;
        double db = first.blue - second.blue;
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    public static LabColor rgbToLab(RgbColor rgb) {
        // Channels are scaled to 0..1 and linearised first, because the XYZ matrix works on linear
        // light.
        double r = toLinear(rgb.red / 255.0);
        double g = toLinear(rgb.green / 255.0);
        double b = toLinear(rgb.blue / 255.0);

        double x = (r * 0.4124564 + g * 0.3575761 + b * 0.1804375) * 100.0;
        double y = (r * 0.2126729 + g * 0.7151522 + b * 0.0721750) * 100.0;
        double z = (r * 0.0193339 + g * 0.1191920 + b * 0.9503041) * 100.0;

        double fx = labF(x / WHITE_X);
        double fy = labF(y / WHITE_Y);
        double fz = labF(z / WHITE_Z);
        // For white, fy is 1, so L = 116 - 16 = 100 and both a and b are 0.
        return new LabColor(116.0 * fy - 16.0, 500.0 * (fx - fy), 200.0 * (fy - fz));
    }

    /**
     * Colours outside the sRGB gamut are clipped to 0..255 on each channel.
     */
    public static RgbColor labToRgb(LabColor lab) {
        // Rebuilds the f values from L, a and b, reversing the last step of rgbToLab.
        double fy = (lab.lightness + 16.0) / 116.0;
        double fx = fy + lab.greenRed / 500.0;
        double fz = fy - lab.blueYellow / 200.0;

        double x = labFInverse(fx) * WHITE_X / 100.0;
        double y = labFInverse(fy) * WHITE_Y / 100.0;
        double z = labFInverse(fz) * WHITE_Z / 100.0;

        double r = x * 3.2404542 + y * -1.5371385 + z * -0.4985314;
        double g = x * -0.9692660 + y * 1.8760108 + z * 0.0415560;
        double b = x * 0.0556434 + y * -0.2040259 + z * 1.0572252;
        // toGamma clamps each channel to 0..1 before the scaling, so an out-of-gamut Lab value
        // yields a channel of exactly 0 or 255, never a negative or over-range one.
        return new RgbColor(toGamma(r) * 255.0, toGamma(g) * 255.0, toGamma(b) * 255.0);
    }

    public static HsbColor rgbToHsb(RgbColor rgb) {
        double r = rgb.red / 255.0;
        double g = rgb.green / 255.0;
        double b = rgb.blue / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double delta = max - min;

        HsbColor hsb = new HsbColor();
        hsb.brightness = max;
        // Black has a max of 0, so its saturation is set to 0 instead of dividing by zero.
        hsb.saturation = max == 0 ? 0 : delta / max;
        // Greys have a delta of 0 and no defined hue, so 0 is used.
        if (delta == 0) {
            hsb.hue = 0;
        } else if (max == r) {
            // When red is the maximum the ratio lies in -1..1, so % 6 leaves it unchanged and the
            // check below wraps a negative hue; RGB 255,0,128 gives (0 - 0.502) / 1 * 60 = -30.1,
            // which becomes 329.9.
            hsb.hue = 60.0 * (((g - b) / delta) % 6.0);
        } else if (max == g) {
            hsb.hue = 60.0 * ((b - r) / delta + 2.0);
        } else {
            hsb.hue = 60.0 * ((r - g) / delta + 4.0);
        }
        if (hsb.hue < 0) {
            hsb.hue += 360.0;
        }
        return hsb;
    }

    public static RgbColor hsbToRgb(HsbColor hsb) {
        // The hue is wrapped into 0..360 first; Java's % keeps the sign, so -30 % 360 is -30,
        // which then becomes 330.
        double hue = hsb.hue % 360.0;
        if (hue < 0) {
            hue += 360.0;
        }
        double chroma = hsb.brightness * hsb.saturation;
        // x is the middle component before m is added; hue 90 with saturation 1 and brightness 1
        // gives chroma 1 and x = 1 - |1.5 % 2 - 1| = 0.5, so r 0.5, g 1, b 0, which is RGB
        // 127.5,255,0.
        double x = chroma * (1 - Math.abs((hue / 60.0) % 2 - 1));
        // m raises every channel by the brightness that the chroma leaves unused.
        double m = hsb.brightness - chroma;
        double r, g, b;
        if (hue < 60) {
            r = chroma; g = x; b = 0;
        } else if (hue < 120) {
            r = x; g = chroma; b = 0;
        } else if (hue < 180) {
            r = 0; g = chroma; b = x;
        } else if (hue < 240) {
            r = 0; g = x; b = chroma;
        } else if (hue < 300) {
            r = x; g = 0; b = chroma;
        } else {
            r = chroma; g = 0; b = x;
        }
        return new RgbColor((r + m) * 255.0, (g + m) * 255.0, (b + m) * 255.0);
    }

    /**
     * Plain CMYK without a colour profile, each component in percent (0 to 100): black is what
     * the brightest channel lacks, the inks make up the rest.
     */
    public static CMYKColor rgbToCmyk(RgbColor rgb) {
        double r = rgb.red / 255.0;
        double g = rgb.green / 255.0;
        double b = rgb.blue / 255.0;
        double black = 1.0 - Math.max(r, Math.max(g, b));
        // Pure black would divide by zero below, so it returns K 100 with no ink.
        if (black >= 1.0) {
            return new CMYKColor(0.0, 0.0, 0.0, 100.0);
        }
        // RGB 255,128,0 has black 0, so C is 0, M about 49.8, Y 100 and K 0.
        return new CMYKColor((1.0 - r - black) / (1.0 - black) * 100.0, (1.0 - g - black) / (1.0 - black) * 100.0,
                (1.0 - b - black) / (1.0 - black) * 100.0, black * 100.0);
    }

    /**
     * Lab to its polar form: luminance = L, saturation = chroma, hue = angle in degrees 0 to 360.
     */
    public static HslColor labToLch(LabColor lab) {
        // atan2 returns -180..180 degrees, with a on the x axis and b on the y axis; negative
        // angles are wrapped into 0..360.
        double hue = Math.toDegrees(Math.atan2(lab.blueYellow, lab.greenRed));
        if (hue < 0) {
            hue += 360.0;
        }
        // Chroma is the length of the a,b vector: a 3 and b 4 give 5.
        return new HslColor(hue, Math.hypot(lab.greenRed, lab.blueYellow), lab.lightness);
    }

    /**
     * The polar form back to Lab (the inverse of labToLch).
     */
    public static LabColor toLab(HslColor lch) {
        double angle = Math.toRadians(lch.hue);
        // The cosine and sine of the hue angle restore a and b from the chroma, so labToLch
        // followed by toLab returns the original Lab up to rounding.
        return new LabColor(lch.luminance, lch.saturation * Math.cos(angle), lch.saturation * Math.sin(angle));
    }

    private static double toLinear(double channel) {
        // The sRGB transfer curve: a linear segment below 0.04045 and a 2.4 power curve above it.
        return channel <= 0.04045 ? channel / 12.92 : Math.pow((channel + 0.055) / 1.055, 2.4);
    }

    private static double toGamma(double linear) {
        double channel = linear <= 0.0031308 ? linear * 12.92 : 1.055 * Math.pow(linear, 1 / 2.4) - 0.055;
        // This clamp is where labToRgb clips colours that fall outside the gamut.
        return Math.max(0.0, Math.min(1.0, channel));
    }

    private static double labF(double t) {
        // 216/24389 is the CIE epsilon (about 0.008856) and 24389/27 the kappa (about 903.3);
        // below epsilon a straight line replaces the cube root.
        return t > 216.0 / 24389.0 ? Math.cbrt(t) : (24389.0 / 27.0 * t + 16.0) / 116.0;
    }

    private static double labFInverse(double f) {
        double cube = f * f * f;
        // Inverts labF piece by piece, testing the cubed value against the same epsilon.
        return cube > 216.0 / 24389.0 ? cube : (116.0 * f - 16.0) / (24389.0 / 27.0);
    }
}
