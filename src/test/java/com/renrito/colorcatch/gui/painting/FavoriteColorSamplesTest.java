/*
 * Checks that picking a favourite in the painting screen replaces the current photo's palette, and
 * that editing that palette leaves the favourite saved in My colours unchanged. The favourite is
 * saved from the editor, then opened once more from My colours and left with back, so the
 * favourite compared at the end is one that was opened for editing.
 */
package com.renrito.colorcatch.gui.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.colors.ColoursKit;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteColorSamplesTest {

    @Test
    public void paletteFromFavouritesReplacesTheCurrentOne() throws Exception {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // A favourite saved in My colours with three colours of the default swatch, opened there again and left
        ColorSelectActivity editor = ColoursKit.editor(2);
        // Cells 3 and 4 each fill a new slot after cell 2, so the favourite holds cells 2 to 4 of
        // the first page in order.
        for (int cell = 3; cell <= 4; cell++) {
            editor.addColorToColorSample(null);
            ColoursKit.pickOnPage(editor, 0, cell);
        }
        editor.findViewById(R.id.saveColorButton).performClick();
        ColoursKit.yes();
        // The sample just saved is expected first in myColors.
        ColorSample favourite = app.myColors.get(0);
        List<SwatchColor> swatchColors = app.defaultSwatch.getPages().get(0).getColors();
        ColorcatchActivity main = ColoursKit.myColors();
        // Tapping the favourite's first colour in My colours opens it in the editor, and back
        // leaves it at once.
        GridView mine = ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.colorSampleGridView);
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        ColoursKit.follow(main, ColorSelectActivity.class).onBackPressed();
        // The names are recorded after that visit, for comparison once the palette has been
        // edited.
        String kept = ColoursKit.names(favourite);

        PaintingActivity painting = PaintingTest.openPainting();
        painting.displayFavoriteColorSamples(null);
        ShadowActivity.IntentForResult started = shadowOf(painting).getNextStartedActivityForResult();
        // The favourites screen must be requested with request code 467, and it is then checked
        // for surviving rotation before being built.
        assertEquals(467, started.requestCode);
        assertTrue(ColoursKit.keptOpenOnRotation(FavoriteColorSamplesActivity.class, started.intent));
        FavoriteColorSamplesActivity favourites = Robolectric.buildActivity(FavoriteColorSamplesActivity.class, started.intent).setup().get();
        RecyclerView list = favourites.findViewById(R.id.listViewFavoriteColors);
        // The saved favourite is expected in the last shown row, and tapping it picks it and
        // finishes the screen.
        GridView row = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.colorSampleGridView);
        row.performItemClick(row.getChildAt(0), 0, 0);
        assertTrue(favourites.isFinishing());

        // The favourites screen's result is handed to the painting screen by hand, and idling lets
        // the painting screen apply it.
        shadowOf(painting).receiveResult(started.intent, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        PaintingTest.idle(painting);
        List<Color> palette = app.currentPhoto.currentColorSample().getColors();
        assertEquals(3, palette.size());
        // Palette slot i must hold swatch colour i + 2, which means cells 2, 3 and 4 in order.
        for (int i = 0; i < 3; i++) assertEquals(swatchColors.get(i + 2).getEntityId(), palette.get(i).getSwatchColorId());

        // The palette button edits a new sample, not the favourite left open in My colours: the
        // colour picked replaces the palette's first one and the favourite stays as it was.
        SwatchColor picked = PaintingTest.pickInPaletteEditor(painting, 0);
        // getColor(1) is read as the palette's first colour, the one the pick replaced.
        assertEquals(picked.getEntityId(), app.currentPhoto.currentColorSample().getColor(1).getSwatchColorId());
        // The favourite's names are unchanged, so the palette editor worked on a new sample.
        assertEquals(kept, ColoursKit.names(favourite));
    }
}
