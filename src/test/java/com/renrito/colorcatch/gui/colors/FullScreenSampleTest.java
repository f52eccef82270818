/*
 * Opens the editor's two-colour sample full screen and checks that the screen survives rotation,
 * lists the sample's colours and CMYK profile, and paints every colour. A tap then finishes it,
 * and its result is handed back to the editor, which stays open.
 */
package com.renrito.colorcatch.gui.colors;

import static com.renrito.colorcatch.gui.colors.ColoursKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.view.MotionEvent;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 14: the sample shown full screen from the editor, closed by a tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenSampleTest {

    @Test
    public void sampleIsShownFullScreenUntilTapped() throws Exception {
        // Cell 0 gives the first colour, and the null add plus cell 4 give a second, so two
        // colours must be drawn.
        ColorSelectActivity editor = editor(0);
        editor.addColorToColorSample(null);
        pickOnPage(editor, 0, 4);
        ColorSample sample = ColorcatchApplication.getInstance().workingColorSample;

        editor.findViewById(R.id.showColorInfosButton).performClick();
        // Peeking leaves the request queued, so follow can still take it on the next line.
        assertTrue(keptOpenOnRotation(FullScreenColorSampleActivity.class, shadowOf(editor).peekNextStartedActivityForResult().intent));
        FullScreenColorSampleActivity screen = follow(editor, FullScreenColorSampleActivity.class);
        ColorSampleView view = screen.findViewById(R.id.fullScreencolorSampleView);
        assertEquals(sample.getColors(), view.colorList);
        assertEquals(screen.getString(R.string.colorselect_cmyk) + ": " + sample.getProfileEntry(1).getCmykProfile(),
                text(screen.findViewById(R.id.textViewCMYKProfile)));
        // The bitmap takes the view's laid-out size, because createBitmap rejects a zero width or
        // height.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        for (Color color : sample.getColors()) {
            // The colour's name serves as the failure message, and the match needs the exact ARGB
            // value, alpha included.
            assertTrue(color.resolveSwatchColor().getName(), contains(drawn, color.resolveSwatchColor().getRgb().toColorInt()));
        }

        // A down followed by an up at the same point makes the tap.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(screen.isFinishing());
        returnTo(editor, screen);
        assertFalse(editor.isFinishing());
    }

    static boolean contains(Bitmap bitmap, int argb) {
        // Every second pixel in both directions is scanned, a quarter of the bitmap, so an area of
        // one colour narrower than 2 px can be missed.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) == argb) return true;
            }
        }
        return false;
    }
}
