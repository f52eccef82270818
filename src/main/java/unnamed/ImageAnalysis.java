/*
 * Turns the device's raw Bayer bytes into colours. toPixels expands each 2 x 2 cell into per-pixel
 * triplets scaled by the gains held in the device state at call time, and processPixels clamps
 * those into opaque ARGB ints; computeCenterColor gives the ungained channel means the gains are
 * derived from. averageColor and extractColors work on a Bitmap instead and skip fully transparent
 * pixels: one returns the plain mean, the other a coarse colour histogram greedily merged into at
 * most MAX_COLORS colours.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Colours from the Nano images. A raw image is 224 x 224 bytes in a Bayer RGGB pattern: in each
 * 2 x 2 cell, red top left, green top right and bottom left, blue bottom right.
 */
public class ImageAnalysis {

    public static final int SIZE = NanoConnection.IMAGE_SIZE;
    /**
     * Colours closer than this (RGB distance) are taken as one colour of the image.
     */
    public static final double MERGE_DISTANCE = 24.0;
    /**
     * Upper bound on how many colours extractColors returns.
     */
    public static final int MAX_COLORS = 5;
    /**
     * Colours covering less than this share of the image are left out.
     */
    public static final double MIN_SHARE = 0.02;

    /**
     * 0 red, 1 green, 2 blue.
     */
    public static int bayerChannel(int x, int y) {
        // Red at even x and y gives 0 + 0, green at (1, 0) or (0, 1) gives 1, blue at (1, 1) gives
        // 2; coordinates must be non-negative for the remainders to hold.
        return (x % 2) + (y % 2);
    }

    /**
     * Mean raw colour of the square from main (included) to around (excluded), before any gain:
     * the calibration computes the gains from it.
     */
    public static RgbColor computeCenterColor(NanoDeviceState nano, Point main, Point around) {
        double[] sums = new double[3];
        int[] counts = new int[3];
        for (int y = main.y; y < around.y; y++) {
            for (int x = main.x; x < around.x; x++) {
                int channel = bayerChannel(x, y);
                // The mask reads the signed byte as 0 to 255, so byte -1 counts as 255.
                sums[channel] += nano.imageData[y * SIZE + x] & 0xFF;
                counts[channel]++;
            }
        }
        // A channel with no pixel in the square, such as blue in a 1 x 1 square at an even corner,
        // divides 0.0 by 0 and yields NaN.
        return new RgbColor(sums[0] / counts[0], sums[1] / counts[1], sums[2] / counts[2]);
    }

    /**
     * The image as red, green, blue triplets, one per pixel: each pixel takes the values of its
     * 2 x 2 cell (the two greens averaged), with the calibration gains applied.
     */
    public static double[] toPixels(NanoDeviceState nano) {
        byte[] raw = nano.imageData;
        double[] pixels = new double[SIZE * SIZE * 3];
        // Stepping by two visits each Bayer cell once at its red corner, which relies on SIZE
        // being even.
        for (int y = 0; y < SIZE; y += 2) {
            for (int x = 0; x < SIZE; x += 2) {
                double red = (raw[y * SIZE + x] & 0xFF) * nano.redGain;
                // Both greens are averaged, e.g. 50 and 70 give 60, then scaled by globalGain;
                // results may pass 255 and are clamped only in processPixels.
                double green = ((raw[y * SIZE + x + 1] & 0xFF) + (raw[(y + 1) * SIZE + x] & 0xFF)) / 2.0 * nano.globalGain;
                double blue = (raw[(y + 1) * SIZE + x + 1] & 0xFF) * nano.blueGain;
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        // Three doubles per pixel in row-major order; all four pixels of the cell
                        // get the same colour.
                        int i = ((y + dy) * SIZE + x + dx) * 3;
                        pixels[i] = red;
                        pixels[i + 1] = green;
                        pixels[i + 2] = blue;
                    }
                }
            }
        }
        return pixels;
    }

    /**
     * Opaque ARGB colours from the triplets, each channel rounded and kept in 0..255.
     */
    public static int[] processPixels(double[] pixels) {
        // One ARGB int per three doubles; a trailing partial triplet is dropped by the integer
        // division.
        int[] argb = new int[pixels.length / 3];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = Color.rgb(channel(pixels[i * 3]), channel(pixels[i * 3 + 1]), channel(pixels[i * 3 + 2]));
        }
        return argb;
    }

    public static int channel(double value) {
        // Rounds half up, then clamps: 127.5 gives 128, 300.4 gives 255 and -3 gives 0.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * Mean colour of the opaque pixels, as {red, green, blue}.
     */
    public static int[] averageColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Long sums leave room beyond int range for large bitmaps.
        long red = 0;
        long green = 0;
        long blue = 0;
        int count = 0;
        for (int pixel : pixels) {
            // Only fully transparent pixels are skipped; partly transparent ones count with full
            // weight.
            if (Color.alpha(pixel) != 0) {
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        // An empty or fully transparent bitmap gives black rather than dividing by zero.
        if (count == 0) {
            return new int[]{0, 0, 0};
        }
        return new int[]{Math.round((float) red / count), Math.round((float) green / count), Math.round((float) blue / count)};
    }

    /**
     * The main colours of the image, most present first: pixels are grouped by colour (16 levels
     * a channel), then groups closer than MERGE_DISTANCE are joined. Each colour is the mean of its
     * pixels, with its share of the image and the mean position of its pixels.
     */
    public static List<ColorFromImage> extractColors(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Per group: count, red, green, blue, x and y sums.
        double[][] groups = new double[4096][6];
        int total = 0;
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            if (Color.alpha(pixel) == 0) {
                continue;
            }
            // The top four bits of each channel form a 12-bit index from 0 to 4095; e.g. red 200,
            // green 100 and blue 30 give 12 << 8 | 6 << 4 | 1 = 3169.
            double[] group = groups[(Color.red(pixel) >> 4) << 8 | (Color.green(pixel) >> 4) << 4 | (Color.blue(pixel) >> 4)];
            group[0]++;
            group[1] += Color.red(pixel);
            group[2] += Color.green(pixel);
            group[3] += Color.blue(pixel);
            // With the stride equal to the width, pixel i sits at column i % width and row i /
            // width.
            group[4] += i % width;
            group[5] += i / width;
            total++;
        }
        // If every pixel is transparent, total stays 0 but this list stays empty, so no share is
        // computed and the result is an empty list.
        List<double[]> sorted = new ArrayList<>();
        for (double[] group : groups) {
            if (group[0] > 0) {
                sorted.add(group);
            }
        }
        // Largest groups come first, so they seed the merged colours and smaller groups fold into
        // them.
        Collections.sort(sorted, (a, b) -> Double.compare(b[0], a[0]));
        List<double[]> merged = new ArrayList<>();
        for (double[] group : sorted) {
            double[] target = null;
            for (double[] candidate : merged) {
                // A group joins the first merged colour, in creation order, whose current mean is
                // within MERGE_DISTANCE; that mean shifts as groups are added, so the outcome
                // depends on this order.
                if (distance(candidate, group) < MERGE_DISTANCE) {
                    target = candidate;
                    break;
                }
            }
            if (target == null) {
                // A copy, so sums added to a merged colour never change the group it started from.
                merged.add(group.clone());
            } else {
                for (int k = 0; k < 6; k++) {
                    target[k] += group[k];
                }
            }
        }
        // Merging changed the counts, so the colours are sorted again by pixel count.
        Collections.sort(merged, (a, b) -> Double.compare(b[0], a[0]));
        List<ColorFromImage> colors = new ArrayList<>();
        for (double[] group : merged) {
            double share = group[0] / total;
            // The list is descending, so once one share is below MIN_SHARE all later ones are too;
            // in a 224 x 224 image a colour needs at least 1004 of the 50176 pixels.
            if (colors.size() == MAX_COLORS || share < MIN_SHARE) {
                break;
            }
            colors.add(new ColorFromImage(group[1] / group[0], group[2] / group[0], group[3] / group[0], share,
                    (float) (group[4] / group[0]), (float) (group[5] / group[0])));
        }
        return colors;
    }

    public static double distance(double[] a, double[] b) {
        // Compares group means rather than sums, so group sizes do not matter; e.g. means (200,
        // 100, 30) and (210, 110, 40) are about 17.3 apart and merge.
        double red = a[1] / a[0] - b[1] / b[0];
        double green = a[2] / a[0] - b[2] / b[0];
        double blue = a[3] / a[0] - b[3] / b[0];
        return Math.sqrt(red * red + green * green + blue * blue);
    }
}
