/*
 * Applies a generated harmony and then a Tollens harmony to the editor's sample through the
 * harmony screen. After each result is handed back, it checks the harmony name recorded on the
 * sample and that the sample's colours equal the harmony's colours in order.
 */
package com.renrito.colorcatch.gui.harmony;

import static com.renrito.colorcatch.gui.colors.ColoursKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.GridView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.*;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.tollens.TollensHarmonyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.*;

/** Job 11: a generated harmony and a Tollens harmony applied to the editor's sample. */
@RunWith(RobolectricTestRunner.class)
public class HarmonyTest {

    /**
     * Joins the names with commas, the same form names() gives for a sample without textures, so
     * the two can be compared as strings.
     */
    static String list(List<SwatchColor> colors) {
        StringBuilder text = new StringBuilder();
        for (SwatchColor color : colors) text.append(text.length() > 0 ? "," : "").append(color.getName());
        return text.toString();
    }

    @Test
    public void harmoniesAreAppliedToTheSample() throws Exception {
        PreferenceStore.putString("SELECTED_COUNTRY", "DE"); // the shop button leads to the harmonies here
        // Cell 1 makes Brick the working colour from which the generated harmony is built.
        ColorSelectActivity editor = editor(1);
        ColorSample sample = ColorcatchApplication.getInstance().workingColorSample;
        SwatchColor brick = editor.getWorkingSwatchColor();

        editor.findViewById(R.id.showDollarButton).performClick();
        HarmonySelectActivity harmonies = follow(editor, HarmonySelectActivity.class);
        GridView grid = harmonies.harmoniesGrid;
        // The grid has one cell per entry of harmonies_array.
        assertEquals(editor.getResources().getStringArray(R.array.harmonies_array).length, grid.getCount());
        // The harmony view reacts to ACTION_UP, and yes() confirms the dialog that follows.
        touch(grid.getChildAt(3).findViewById(R.id.harmonyView), MotionEvent.ACTION_UP, 2, 2); // Complement
        yes();
        assertEquals(Activity.RESULT_OK, shadowOf(harmonies).getResultCode());
        returnTo(editor, harmonies);
        assertEquals("Complement", sample.getHarmony());
        // The sample must hold the Complement of Brick in HarmonyGenerator's order, and the grid
        // count of 2 below shows that it replaced the earlier colour.
        assertEquals(list(HarmonyGenerator.harmonyFor("Complement", brick)), names(sample));
        assertEquals(2, ((GridView) editor.findViewById(R.id.colorSampleGridView)).getCount());

        editor.findViewById(R.id.showDollarButton).performClick();
        // Peeking leaves the request queued so that follow can build the screen from it.
        assertTrue(keptOpenOnRotation(HarmonySelectActivity.class, shadowOf(editor).peekNextStartedActivityForResult().intent));
        harmonies = follow(editor, HarmonySelectActivity.class);
        TollensHarmonyView tollens = harmonies.tollensHarmoniesGrid.getChildAt(0).findViewById(R.id.harmonyView);
        touch(tollens, MotionEvent.ACTION_UP, 2, 2);
        yes();
        returnTo(editor, harmonies);
        // The test expects the sample to be tagged with harmonyNames[12] after a Tollens harmony,
        // and its colours to match that view's harmony.
        assertEquals(HarmonyGenerator.harmonyNames[12], sample.getHarmony());
        assertEquals(list(tollens.harmony.getSwatchColors()), names(sample));
    }
}
