/*
 * Runs one Robolectric scenario from start to finish. A sample is exported from the colour editor,
 * and a PNG texture is spliced into its XML. That file is imported, and the texture is then used
 * on a new sample, which is saved. The application singleton's myColors, workingColorSample and
 * daoSession are shared across every step. The steps must run in order: the export must exist
 * before it is rewritten, and the import must finish before the texture list can show it.
 */
package com.renrito.colorcatch.gui.textures;

import static com.renrito.colorcatch.gui.colors.ColoursKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.*;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.imports.ImportActivity;
import com.renrito.colorcatch.gui.imports.ImportActivityTest;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import unnamed.FilesUtils;
import unnamed.RoundedCornerDrawable;

/** Job 12: a texture brought by an exchange file is listed in the editor, shown from its file and applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // textures are shown from their image files
public class TextureSelectTest {

    @Test
    public void importedTextureIsListedAndApplied() throws Exception {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // The permission is granted on the application shadow before any activity is built, so
        // every later activity sees it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a sample exported from the editor, given a texture of one's own, opened as a file manager opens it
        ColorSelectActivity editor = editor(1); // Brick
        editor.findViewById(R.id.actionButton).performClick();
        choose(editor.getString(R.string.import_export_colorsample));
        File exported = new File(FilesUtils.getExportsDir(editor), "colorsample" + editor.getString(R.string.exportExtension));
        // The 8x8 bitmap is filled with one opaque colour, so any pixel read back later, such as
        // (4,4), must equal 0xFF336699.
        Bitmap linen = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        linen.eraseColor(0xFF336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        linen.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The replace only matches if the export ends in a self-closing color element right before
        // </colorSample>. The texture then goes inside that last color element. If there is no
        // match, the XML stays unchanged and the Brick+Linen assertion fails.
        String xml = new String(Files.readAllBytes(exported.toPath()), "UTF-8").replace(" /></colorSample>",
                "><texture name=\"Linen\" textureGroup=\"Fabrics\" format=\"png\">"
                        + Base64.getEncoder().encodeToString(png.toByteArray()) + "</texture></color></colorSample>");
        // The rewritten XML is saved under the export's name in the cache directory, so the import
        // reads a separate copy rather than the exported file.
        File received = new File(editor.getCacheDir(), exported.getName());
        Files.write(received.toPath(), xml.getBytes("UTF-8"));
        ImportActivity importer = ImportActivityTest.importFile(received);
        ColorcatchActivity main = Robolectric.buildActivity(ColorcatchActivity.class, ProjectActivityTest.nextStarted(importer)).setup().get();
        main.findViewById(R.id.myColorsTabButton).performClick();
        idle();
        // The first entry of myColors should be the imported Brick sample carrying the Linen
        // texture.
        assertEquals("Brick+Linen", names(app.myColors.get(0)));

        // a new sample: the textures button lists the imported texture, shown from its file
        main.findViewById(R.id.addItemButton).performClick();
        editor = follow(main, ColorSelectActivity.class);
        pickOnPage(editor, 0, 0); // Poppy
        editor.findViewById(R.id.specialEffectsButton).performClick();
        assertTrue(keptOpenOnRotation(TextureSelectActivity.class, shadowOf(editor).peekNextStartedActivityForResult().intent));
        TextureSelectActivity textures = follow(editor, TextureSelectActivity.class);
        ViewGroup lists = textures.findViewById(R.id.originalColorLayout);
        // Index 1 is the single Fabrics group, since the imported texture is the only one.
        assertEquals(2, lists.getChildCount()); // the bare colour, then one list per group
        assertEquals("Fabrics", text(lists.getChildAt(1).findViewById(R.id.textureTitleTextView)));
        View row = ((ListView) lists.getChildAt(1).findViewById(R.id.texturesListView)).getChildAt(0);
        ImageView image = row.findViewById(R.id.paintingBucketImageView);
        // The image loads from its file in the background. Idling up to 100 times bounds the wait,
        // so a failed load ends at the cast below instead of hanging.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof RoundedCornerDrawable); i++) idle();
        assertEquals(0xFF336699, ((RoundedCornerDrawable) image.getDrawable()).bitmap.getPixel(4, 4));
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(textures).getResultCode());
        returnTo(editor, textures);
        assertEquals("Poppy+Linen", names(app.workingColorSample));

        editor.findViewById(R.id.saveColorButton).performClick();
        yes();
        // Clearing the session drops cached entities, so loadMyColors reads the saved sample back
        // from the database, placed after Brick at index 1.
        app.daoSession.clear();
        app.loadMyColors(editor);
        assertEquals("Poppy+Linen", names(app.myColors.get(1)));
    }
}
