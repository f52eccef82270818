/*
 * Follows one saved colour sample through My colours. It is saved from the editor, appears as the
 * only item of the first list row, opens back in the editor with the same id, and survives leaving
 * the editor with Back. A long press then deletes it, after which the in-memory list and the
 * database are both empty and the list shows its empty text. Two local helpers reach the grid
 * inside the first RecyclerView row.
 */
package unnamed;

import static com.renrito.colorcatch.gui.colors.ColoursKit.*;
import static org.junit.Assert.*;

import android.view.*;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the saved samples listed in My colours, opened in the editor and deleted (sharing: ShareSampleTest). */
@RunWith(RobolectricTestRunner.class)
public class MyColorsTest {

    final ColorcatchApplication app = ColorcatchApplication.getInstance();

    static GridView firstRow(ColorcatchActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        return list.getChildAt(0).findViewById(R.id.colorSampleGridView);
    }

    static void longPress(GridView row) throws Exception {
        // Calls the grid's long-click listener directly for position 0, as a long press on the
        // first swatch would, then idles so the resulting menu is shown before choose picks from
        // it.
        row.getOnItemLongClickListener().onItemLongClick(row, row.getChildAt(0), 0, 0);
        idle();
    }

    @Test
    public void savedSampleIsListedOpenedAndDeleted() throws Exception {
        ColorSelectActivity editor = editor(1);
        editor.findViewById(R.id.saveColorButton).performClick();
        yes();
        ColorSample saved = app.myColors.get(0);

        ColorcatchActivity main = myColors();
        GridView row = firstRow(main);
        assertEquals(1, row.getCount());
        row.performItemClick(row.getChildAt(0), 0, 0);
        editor = follow(main, ColorSelectActivity.class);
        assertEquals(saved.getId(), app.workingColorSample.getId());
        // A full down-and-up Back key pair, as a device sends; the editor must finish without
        // deleting the sample.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        // Reloaded before counting, so the assertion sees the stored samples.
        app.loadMyColors(main);
        assertEquals(1, app.myColors.size()); // leaving the editor keeps a saved sample

        longPress(firstRow(main));
        choose(main.getString(R.string.global_delete));
        assertTrue(app.myColors.isEmpty());
        assertEquals(0, app.daoSession.getColorSampleDao().count());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        idle();
        // With no samples left, the first row shows its empty text.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.emptyTextView).getVisibility());
    }
}
