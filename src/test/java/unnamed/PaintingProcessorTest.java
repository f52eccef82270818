/*
 * Tests PaintingProcessor on a one-row photo. processorFor puts that photo and a fresh processor
 * into the application singleton, and the tests also change that singleton between calls
 * (selectedColorPosition, currentPhoto.actions). Paint is read from the red channel of the
 * processor's mask pixels, where 255 means unpainted, and from renderPixels, which show either
 * paint or the photo's own colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.SwatchColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The painting processor's rules: magic fill tolerance and the undo/redo history. */
@RunWith(RobolectricTestRunner.class)
public class PaintingProcessorTest {

    /** A working photo (one row of the given pixels) with five mask colours, and its processor. */
    static PaintingProcessor processorFor(int... pixels) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        app.startApplication();
        Photo photo = new Photo();
        // Bitmap.createBitmap from an int array gives an immutable bitmap, so a mutable copy is
        // made for the processor to paint into.
        photo.bitmap = Bitmap.createBitmap(pixels, pixels.length, 1, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        photo.maskBitmap = BitmapUtils.createMaskBitmap(pixels.length, 1);
        photo.actions = new ArrayList<>();
        ColorSample masks = new ColorSample();
        List<SwatchColor> swatchColors = app.defaultSwatch.getPages().get(0).getColors();
        // The first five colours of the default swatch's first page become the mask colours that
        // selectedColorPosition later picks from.
        for (int i = 0; i < 5; i++) {
            com.renrito.colorcatch.datamodel.Color color = com.renrito.colorcatch.datamodel.Color.createDefault();
            color.setSwatchColor(swatchColors.get(i));
            masks.addColor(color);
        }
        photo.setMaskColorSample(masks);
        app.currentPhoto = photo;
        app.paintingProcessor = new PaintingProcessor();
        photo.clearActionsFile(); // as the project screen does before painting
        return app.paintingProcessor;
    }

    /**
     * The row is one pixel high, so x indexes maskPixels directly.
     */
    static int mask(PaintingProcessor p, int x) {
        return Color.red(p.maskPixels.get(x));
    }

    static int painted(PaintingProcessor p) {
        int n = 0;
        for (int x = 0; x < p.width; x++) {
            int m = mask(p, x) % 10;
            // The 255 check is needed because an unpainted pixel gives 255 % 10 = 5 and would
            // otherwise count as painted.
            if (mask(p, x) != 255 && m >= 1 && m <= 5) n++;
        }
        return n;
    }

    @Test
    public void magicFillFollowsTheToleranceLevel() {
        // A gray ramp: pixel x is 5.2 * x away from pixel 0 in RGB
        int[] ramp = new int[30];
        // Pixel x is gray 10 + 3x, so its distance from pixel 0 is sqrt(3) * 3x, about 5.2x: pixel
        // 6 is 31.2 away and pixel 7 is 36.4, the first past 35.
        for (int x = 0; x < ramp.length; x++) ramp[x] = Color.rgb(10 + 3 * x, 10 + 3 * x, 10 + 3 * x);
        PaintingProcessor p = processorFor(ramp);

        // Level 55 spreads with a tolerance of 35: pixels 0..6
        assertTrue(p.beginPaint(new PixelEntry(0)));
        assertEquals(7, painted(p));
        assertEquals(1, mask(p, 6));
        assertEquals(255, mask(p, 7));
        assertTrue(p.renderPixels.get(3) != ramp[3]);
        assertEquals(ramp[7], p.renderPixels.get(7));
        // Lowering to 40 hides what spread from level 40 on; raising to 60 shows it again and spreads one more
        p.setLevel(40);
        // At level 40 only pixels 0..3 (at most 15.6 away) stay painted, and pixel 5 shows the
        // photo again.
        assertEquals(4, painted(p));
        assertEquals(ramp[5], p.renderPixels.get(5));
        p.setLevel(60);
        // At 60, pixel 7 (36.4) joins as well, so 8 pixels are painted.
        assertEquals(8, painted(p));
        // A fill never starts on visible paint
        assertFalse(p.beginPaint(new PixelEntry(2)));
    }

    @Test
    public void undoAndRedoFollowTheActions() {
        // Two flat halves make each fill cover exactly one half of 10 pixels.
        int red = Color.rgb(200, 60, 40), blue = Color.rgb(40, 90, 200);
        int[] halves = new int[20];
        for (int x = 0; x < 20; x++) halves[x] = x < 10 ? red : blue;
        PaintingProcessor p = processorFor(halves);
        ColorcatchApplication app = ColorcatchApplication.getInstance();

        // The first fill, with the colour position already selected, marks the red half 0..9 with
        // 1; the second, at position 2 from pixel 15, marks the blue half with 12.
        p.beginPaint(new PixelEntry(0));
        app.selectedColorPosition = 2;
        p.beginPaint(new PixelEntry(15));
        assertEquals(1, mask(p, 3));
        assertEquals(12, mask(p, 13));

        // One undo takes back only the latest fill, and that fill becomes redoable.
        p.undo();
        assertEquals(1, mask(p, 3));
        assertEquals(blue, p.renderPixels.get(13));
        assertTrue(p.canRedo());
        p.undo();
        assertEquals(red, p.renderPixels.get(3));
        assertFalse(p.canUndo());
        p.redo();
        assertEquals(1, mask(p, 3));
        assertEquals(10, painted(p));

        // New paint after an undo drops what could still be redone
        app.selectedColorPosition = 3;
        // This fill starts on the blue half, which is unpainted again. The history keeps only the
        // first fill and this one.
        assertTrue(p.beginPaint(new PixelEntry(15)));
        assertFalse(p.canRedo());
        assertEquals(2, app.currentPhoto.actions.size());
        assertEquals(13, mask(p, 13));
        assertEquals(20, painted(p));

        // An erase stroke is one action: undo puts the erased paint back, redo erases again
        p.selectMode = true;
        // A width-1 stroke from x 12 to 16 erases five pixels, so painted falls from 20 to 15, and
        // pixel 17 keeps its 13.
        p.paintStroke(new Point(12, 0), new Point(16, 0), 1);
        assertEquals(255, mask(p, 14));
        assertEquals(blue, p.renderPixels.get(14));
        p.undo();
        assertEquals(13, mask(p, 14));
        assertEquals(20, painted(p));
        p.redo();
        assertEquals(15, painted(p));
        assertEquals(13, mask(p, 17));
    }
}
