/*
 * Checks the swatch picker in both of its modes. From the editor's swatch tab it selects one
 * swatch for the editor; from the wheel tab it selects the swatches searched for closest colours.
 * `turn` drags the wheel by whole rows, so a test can step onto the shop swatch next to the
 * current one and back. The single test follows the chosen swatch id back into the editor; the
 * multi test checks the stored search flags in the database.
 */
package com.renrito.colorcatch.gui.colors;

import static com.renrito.colorcatch.gui.colors.ColoursKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.*;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;

/** Job 9: choosing the swatch of the editor (single) and the swatches searched for closest colours (multi). */
@RunWith(RobolectricTestRunner.class)
public class SwatchSelectionTest {

    /**
     * Shared application instance; its swatch list and current swatch are what the picker reads
     * and changes.
     */
    final ColorcatchApplication app = ColorcatchApplication.getInstance();

    /**
     * Drags upward 49 pixels per row from y = 100: one row ends at y = 51, minus one row ends at y
     * = 149 and turns back. The step assumes rows 49 pixels high.
     */
    static void turn(WheelView wheel, int rows) throws Exception {
        touch(wheel, MotionEvent.ACTION_DOWN, 10, 100);
        touch(wheel, MotionEvent.ACTION_MOVE, 10, 100 - rows * 49);
        touch(wheel, MotionEvent.ACTION_UP, 10, 100 - rows * 49);
    }

    @Test
    public void singleSelectionSetsTheEditorSwatch() throws Exception {
        // Opened on the swatch tab, the picker works in single-selection mode.
        ColorSelectActivity editor = editor(1); // Brick, on the swatch tab
        editor.findViewById(R.id.configSwatchsButton).performClick();
        SwatchSelectionActivity selection = follow(editor, SwatchSelectionActivity.class);
        assertFalse(selection.multiSelectMode);
        WheelView wheel = selection.findViewById(R.id.swatchWheelView);
        // The wheel opens on the editor's current swatch.
        assertEquals(app.currentSwatch, app.swatches.get(wheel.getCurrentItem()));

        View favourite = selection.findViewById(R.id.setAsFavoriteButton);
        // Status 3 is the shop status, and a swatch with it can't be made the favourite.
        turn(wheel, 1); // the shop swatch (status 3) stays locked: no favourite
        assertEquals(Integer.valueOf(3), app.swatches.get(wheel.getCurrentItem()).getStatus());
        assertFalse(favourite.isEnabled());
        turn(wheel, -1);
        assertTrue(favourite.isEnabled());

        // Selecting returns OK with the chosen swatch's entity id under "newSwatchId"; the default
        // 0 would mean no id was sent.
        selection.findViewById(R.id.selectOrShopButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        Swatch chosen = app.swatches.get(wheel.getCurrentItem());
        assertEquals((long) chosen.getEntityId(), shadowOf(selection).getResultIntent().getLongExtra("newSwatchId", 0));
        returnTo(editor, selection);
        assertEquals(chosen, app.currentSwatch);
        // Returning the result sets the editor's current swatch, and the sample takes a new name.
        assertEquals("Brick", app.workingColorSample.getName()); // the swatch change renames the sample
    }

    @Test
    public void multiSelectionKeepsOneSwatchForSearch() throws Exception {
        ColorSelectActivity editor = editor(1);
        // The wheel tab opens the same picker in multi-selection mode.
        tab(editor, R.id.segmentWheel);
        editor.findViewById(R.id.configSwatchsButton).performClick();
        SwatchSelectionActivity selection = follow(editor, SwatchSelectionActivity.class);
        assertTrue(selection.multiSelectMode);
        Swatch base = app.swatches.get(0);
        assertTrue(base.isCached());

        // Toggling the only selected swatch leaves it selected, so at least one swatch is always
        // searched.
        selection.findViewById(R.id.multiSelectSwatch).performClick(); // the only selected one stays
        assertTrue(base.isCached());
        WheelView wheel = selection.findViewById(R.id.swatchWheelView);
        turn(wheel, 1); // a shop swatch can't be selected
        // On a shop swatch the selection toggle is hidden, not just disabled.
        assertEquals(View.INVISIBLE, selection.findViewById(R.id.multiSelectSwatch).getVisibility());
        selection.findViewById(R.id.doneButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        returnTo(editor, selection);

        // Clearing the session drops cached entities, so the query below reads the stored rows
        // rather than objects changed in memory.
        app.daoSession.clear();
        assertEquals(1, app.daoSession.getSwatchDao().queryBuilder()
                .where(SwatchDao.Properties.IsSelectedForSearch.eq(Boolean.TRUE)).list().size());
    }
}
