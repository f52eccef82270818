/*
 * Drives the colour editor's swatch, wheel, search, closest and photo tabs through the ColoursKit
 * helpers, which tap views, idle the main looper and follow started activities. Each test builds a
 * fresh editor from the My colours tab, and the results are read from the application singleton:
 * the working sample, the default swatch, the loaded swatches and the saved colours. The first
 * test picks one colour per tab into the working sample and checks that the colours survive a save
 * and a reload. The other tests check the nearest-colour lists against deltaE distances computed
 * here by distances, independently of the views.
 */
package com.renrito.colorcatch.gui.colors;

import static com.renrito.colorcatch.gui.colors.ColoursKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;
import java.util.*;

import unnamed.*;

/** Job 7: the colour editor's tabs (the device tab is the sensor job's). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo tab reads real pixels
public class ColorSelectTest {

    /**
     * The tests read their results from this singleton as well as from the views, since it holds
     * the working sample, the swatches and the DAO session.
     */
    final ColorcatchApplication app = ColorcatchApplication.getInstance();

    @Test
    public void coloursPickedOnEachTabEndInTheSavedSample() throws Exception {
        // With -1 nothing is picked, so the tap below on page 1, cell 3 gives the sample its first
        // colour.
        ColorSelectActivity editor = editor(-1);
        SwatchColor page = pickOnPage(editor, 1, 3); // the swatch tab opens first

        // A null add opens a new colour slot, so the wheel pick fills that slot instead of
        // replacing the page colour, which the expected name list relies on.
        editor.addColorToColorSample(null);
        tab(editor, R.id.segmentWheel);
        // The touch at (200, 40) fills the selection view with the swatch colours nearest the
        // wheel colour, and the nearest one is kept as the expected value.
        touch(editor.colorPickerView, MotionEvent.ACTION_DOWN, 200, 40);
        SwatchColor wheel = editor.pickerSelectionView.closestColors.get(0).color;
        // Tapping the selection view applies its nearest entry, the one read just above, to the
        // current slot.
        touch(editor.pickerSelectionView, MotionEvent.ACTION_DOWN, 2, 2);

        editor.addColorToColorSample(null);
        tab(editor, R.id.segmentColorSearch);
        ((EditText) editor.findViewById(R.id.editTextSearch)).setText("sage");
        // Idling lets the text change run the search before the list is read.
        idle();
        ListView found = editor.swatchSearchListView;
        // Only one default colour may match "sage", and clicking it makes Sage the third colour,
        // as the expected list hard-codes.
        assertEquals(1, found.getCount());
        found.performItemClick(found.getChildAt(0), 0, 0);
        idle();

        tab(editor, R.id.segmentClosest); // nearest to Sage, added as a new colour
        ListView closest = editor.closestColorsListView;
        // As the deltaE test checks, position 1 is the swatch header and position 2 is the colour
        // nearest to Sage.
        SwatchColor near = ((ColorDistance) closest.getItemAtPosition(2)).color;
        closest.performItemClick(closest.getChildAt(2), 2, 2);
        // Choosing Add in the list dialog appends this colour after Sage instead of replacing it,
        // so the expected list holds both.
        choose(editor.getString(R.string.global_add));

        editor.addColorToColorSample(null);
        tab(editor, R.id.segmentPhotoPicker);
        // Granted before the Choose click so that the click goes on to start the picker intent.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        ((ViewGroup) editor.findViewById(R.id.homepageColorByPhotoPickerLinearLayout)).getChildAt(1).performClick(); // Choose
        // The 60 by 40 PNG is filled with rgb(200, 30, 30), so its centre pixel must come out
        // nearest to Poppy, which AppStartTest shows as 220/40/40.
        File file = new File(app.getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.rgb(200, 30, 30));
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // started() drains the started intents and returns the last one, the picker request, which
        // is then answered with the file URI.
        shadowOf(editor).receiveResult(started(editor), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The bitmap may not be ready after a single idle, so this waits up to 100 rounds of 4 ×
        // 10 ms sleeps, about 4 seconds, for app.currentBitmap.
        for (int i = 0; i < 100 && app.currentBitmap == null; i++) idle();
        ColorPickerView photo = editor.photoPickerView;
        touch(photo, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, photo.getHeight() / 2f);
        assertEquals("Poppy", editor.photoPickerSelectionView.closestColors.get(0).color.getName());
        touch(editor.photoPickerSelectionView, MotionEvent.ACTION_DOWN, 2, 2);

        // The colours in slot order are page pick, wheel, Sage, the closest colour added, and
        // Poppy. names() would append "+texture" to a colour that has one, so this also checks
        // that no texture was set.
        String expected = page.getName() + "," + wheel.getName() + ",Sage," + near.getName() + ",Poppy";
        assertEquals(expected, names(app.workingColorSample));
        editor.findViewById(R.id.saveColorButton).performClick();
        yes(); // save, not a copy
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Clearing the session's identity cache makes loadMyColors read the sample back from the
        // database instead of returning the cached objects.
        app.daoSession.clear();
        app.loadMyColors(editor);
        assertEquals(expected, names(app.myColors.get(0)));
        // Saving also writes a PNG named after the sample's image URL into the files dir.
        assertTrue(new File(app.getFilesDir(), app.myColors.get(0).getImageURL() + ".png").exists());
    }

    /** The nearest colours on the wheel and on the closest tab come in deltaE order, nearest first. */
    @Test
    public void closestColoursComeInDeltaEOrder() throws Exception {
        // Cell 1 of the first page is Brick, as asserted below.
        ColorSelectActivity editor = editor(1);
        SwatchColor brick = editor.getWorkingSwatchColor();
        assertEquals("Brick", brick.getName());

        tab(editor, R.id.segmentWheel);
        // The point only has to land on the wheel, because the checks compare distances.
        touch(editor.colorPickerView, MotionEvent.ACTION_DOWN, 60, 30);
        // No wheel colour is a swatch colour, so equals(null) is false for each colour and none is
        // left out.
        List<ColorDistance> all = distances(editor.colorPickerView.getPickedColor(), null);
        List<ColorDistance> shown = editor.pickerSelectionView.closestColors;
        assertEquals(4, shown.size());
        // Distances are compared instead of colours, so equally distant colours pass in either
        // order, and 1e-9 absorbs float noise.
        for (int i = 0; i < 4; i++) assertEquals(all.get(i).distance, shown.get(i).distance, 1e-9);

        tab(editor, R.id.segmentClosest);
        ListView list = editor.closestColorsListView;
        // Brick itself is left out, because the closest tab does not list the working colour as
        // its own neighbour.
        all = distances(brick.getLab(), brick);
        assertEquals(app.defaultSwatch.getName(), text(list.getChildAt(1)));
        // The block under each header holds colorsPerSwatch rows, starting at position 2.
        for (int i = 0; i < editor.closestColorsListView.colorsPerSwatch; i++) {
            assertEquals(all.get(i).color, ((ColorDistance) list.getItemAtPosition(2 + i)).color);
        }
        // The first colour row starts with nearest_color_name_amefird filled with the nearest
        // colour's display name and name.
        assertTrue(text(list.getChildAt(2)).startsWith(editor.getString(R.string.nearest_color_name_amefird,
                all.get(0).color.getDisplayName(), all.get(0).color.getName())));
    }

    /** A swatch giving fewer colours than a block holds keeps its own header; the next swatch's header and colours follow it. */
    @Test
    public void shortSwatchBlockKeepsTheHeadersInPlace() throws Exception {
        // The swatch gets exactly one page and one colour below, shorter than a full block.
        Swatch accents = Swatch.createSwatch("Accents", 99); // one colour, as an imported project leaves it
        SwatchPage page = new SwatchPage(null, 1, 0, accents.getEntityId(), "import", null);
        app.daoSession.getSwatchPageDao().insert(page);
        page.createColor("A1", "Amber", "RGB#0#230#160#20");
        // It is marked active and saved, then loadSwatches reloads the application's list so that
        // the editor built next sees it.
        accents.setStatus(Swatch.SWATCH_STATUS_ACTIF);
        accents.update();
        app.loadSwatches();

        ColorSelectActivity editor = editor(1);
        SwatchColor brick = editor.getWorkingSwatchColor();
        tab(editor, R.id.segmentClosest);
        ListView list = editor.closestColorsListView;
        // Accents comes first, at child 1, ahead of the default swatch.
        assertEquals("Accents", text(list.getChildAt(1)));
        assertEquals("Amber", ((ColorDistance) list.getItemAtPosition(2)).color.getName());
        // With its single colour, the Accents block ends at position 2, so the default header
        // moves up to 3 and its nearest colour to 4.
        assertEquals(app.defaultSwatch.getName(), text(list.getChildAt(3)));
        assertEquals(distances(brick.getLab(), brick).get(0).color, ((ColorDistance) list.getItemAtPosition(4)).color);
    }

    /** Without a colour the closest tab asks for one and leads to the swatch tab; a one-letter search finds nothing. */
    @Test
    public void emptyStates() throws Exception {
        ColorSelectActivity editor = editor(-1);
        tab(editor, R.id.segmentClosest);
        ListView list = editor.closestColorsListView;
        // Only two rows exist, and the prompt is at position 1.
        assertEquals(2, list.getCount());
        assertEquals(editor.getString(R.string.colorselect_please_select_a_color), text(list.getChildAt(1)));
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        // A viewType of 1 is the swatch tab that the prompt leads to.
        assertEquals(1, editor.viewType);

        tab(editor, R.id.segmentColorSearch);
        ((EditText) editor.findViewById(R.id.editTextSearch)).setText("s");
        idle();
        // "s" yields no rows although "sage" matched earlier, so a one-letter query lists nothing.
        assertEquals(0, editor.swatchSearchListView.getCount());
    }

    /** The default swatch's colours by deltaE to lab, nearest first. */
    List<ColorDistance> distances(LabColor lab, SwatchColor except) {
        // Every colour on every page of the default swatch is collected with its deltaE to lab,
        // except the one passed. A null except keeps them all, because equals(null) is false.
        List<ColorDistance> all = new ArrayList<>();
        for (SwatchPage page : app.defaultSwatch.getPages()) {
            for (SwatchColor color : page.getColors()) {
                if (!color.equals(except)) all.add(new ColorDistance(color, ColorMath.deltaE(color.getLab(), lab)));
            }
        }
        // This relies on ColorDistance's natural order being by ascending distance, so distances
        // 3.1, 0.8 and 2.0 come back as 0.8, 2.0, 3.1.
        Collections.sort(all);
        return all;
    }
}
