/*
 * Checks the nail preview of the working sample's colours. The editor prepares a sample with a
 * picked colour, then the preview activity is built directly. It drives the colour strip, the
 * nails toolbar and the skin toolbar, and reads the preview view's fields. Pressing back must
 * return OK and store the nail length and skin tone in preferences, and a new preview instance
 * must start from that stored length.
 */
package com.renrito.colorcatch.gui.colors;

import static com.renrito.colorcatch.gui.colors.ColoursKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.view.*;
import android.widget.GridView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.views.NailsImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import unnamed.PreferenceStore;

/**
 * Job 13: the nail preview of the sample's colours. The editor opens it only in the La Nail build,
 * so it is started here as the editor's info button starts it there.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinAndNailTest {

    @Test
    public void nailsShowTheChosenColourLengthAndSkin() throws Exception {
        ColorSelectActivity editor = editor(0);
        editor.addColorToColorSample(null);
        SwatchColor second = pickOnPage(editor, 0, 2);
        SkinAndNailLengthSelectActivity nails = Robolectric.buildActivity(SkinAndNailLengthSelectActivity.class).setup().get();
        // Lets work posted during setup run before the views are read.
        idle();
        NailsImageView view = nails.findViewById(R.id.nailsImageView);

        GridView strip = nails.findViewById(R.id.colorSampleGridView);
        // The strip shows one cell per colour of the sample, two after the editor's added and
        // picked colour.
        assertEquals(2, strip.getCount());
        // Clicking the second cell (position 1) moves the working colour position to 2, so the
        // strip position and workingColorPos differ by one here.
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        assertEquals(2, ColorcatchApplication.getInstance().workingColorPos);
        // PorterDuffColorFilter compares colour and mode, so the nail paint must multiply by
        // exactly the picked colour's RGB.
        assertEquals(new PorterDuffColorFilter(second.getRgb().toColorInt(), PorterDuff.Mode.MULTIPLY),
                view.nailColorPaint.getColorFilter());

        clickTag(nails, "0"); // Nails
        // Clicking the nails tag opens the toolbar; choosing a length closes it again.
        assertEquals(View.VISIBLE, nails.toolbar.getVisibility());
        nails.findViewById(R.id.nailsLength3).performClick();
        assertEquals(View.GONE, nails.toolbar.getVisibility());
        clickTag(nails, "1"); // Skin
        nails.findViewById(R.id.skinTone2).performClick();
        // Length 3 and skin tone 2 both reach the preview view, which then has a nail bitmap to
        // draw.
        assertEquals(3, view.nailsSize);
        assertEquals(2, view.skinTone);
        assertNotNull(view.nailBitmap);

        // Back finishes with RESULT_OK and writes the chosen length and tone under the keys read
        // below; the default 0 would show that nothing was stored.
        nails.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(nails).getResultCode());
        assertEquals(3, PreferenceStore.getInt("last_nails_length", 0));
        assertEquals(2, PreferenceStore.getInt("last_skin_tone", 0));
        // A new preview built from scratch takes its nail length from the stored preference.
        nails = Robolectric.buildActivity(SkinAndNailLengthSelectActivity.class).setup().get();
        assertEquals(3, ((NailsImageView) nails.findViewById(R.id.nailsImageView)).nailsSize);
    }

    /**
     * Finds the tab bar as the first child of the preview image's parent, so it depends on that
     * order in the layout, then clicks the tagged view inside it.
     */
    static void clickTag(Activity activity, String tag) {
        View bar = ((android.view.ViewGroup) activity.findViewById(R.id.nailsImageView).getParent()).getChildAt(0);
        bar.findViewWithTag(tag).performClick();
    }
}
