/*
 * Drives PaintingActivity on a 40x20 photo whose left half is one flat colour and whose right half
 * is another, so every fill, erase, undo and redo can be checked pixel by pixel. openPainting goes
 * through the project screen. idle and nextStarted poll the main looper because painting work
 * completes asynchronously. touch maps image coordinates through the painting view's matrix into
 * touch events. pixel reads the application's paintingProcessor render buffer, which holds the
 * state shared by the activity, the helpers and the assertions. The tests cover fill with erase
 * and undo/redo and save, reset after undo, and texture scale with save image.
 */
package com.renrito.colorcatch.gui.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.colors.ColoursKit;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PaintingTest {
    /**
     * pixel() indexes the render buffer as y * W + x, so the buffer is read as rows W pixels wide.
     */
    static final int W = 40, H = 20;
    static final int LEFT = Color.rgb(200, 60, 40), RIGHT = Color.rgb(40, 90, 200);

    /** A 40x20 photo with two flat halves, added to a new project and opened for painting as the project screen does it. */
    static PaintingActivity openPainting() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // started with the process on a device
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        app.startApplication(); // as the splash screen does
        Project project = new Project();
        project.setName("Painting");
        project.setCreationDate(new Date());
        project.setModificationDate(new Date());
        app.daoSession.getProjectDao().save(project);
        app.loadProjects();
        app.currentProject = project;
        ProjectActivity projectScreen = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        // Pixels with x below 20 are LEFT, so x 19 is LEFT and x 20 is RIGHT.
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) photo.setPixel(x, y, x < W / 2 ? LEFT : RIGHT);
        projectScreen.onImageSaved(photo, null, 1337, true);
        Intent next = nextStarted(projectScreen);
        assertEquals(PaintingActivity.class.getName(), next.getComponent().getClassName());
        PaintingActivity painting = Robolectric.buildActivity(PaintingActivity.class, next).setup().get();
        // Waits until the painting's loading tasks have finished before returning it.
        idle(painting);
        return painting;
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 seconds, and fails with an AssertionError
     * if nothing was started.
     */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Returns once isAnyTaskRunning is false after an idle, and fails after about 5 seconds.
     */
    static void idle(PaintingActivity painting) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (!painting.isAnyTaskRunning()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("painting task still running");
    }

    /** The palette button's colour editor, given the colour of a cell of the first page and saved; returns that colour. */
    static SwatchColor pickInPaletteEditor(PaintingActivity painting, int cell) throws Exception {
        painting.findViewById(R.id.modifyColorsButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(painting).getNextStartedActivityForResult();
        // The palette button must start the colour editor for a result with request code 465.
        assertEquals(465, request.requestCode);
        // Drops the same start from the plain started list, so a later nextStarted on the painting
        // returns what comes after the editor.
        shadowOf(painting).getNextStartedActivity();
        ColorSelectActivity editor = Robolectric.buildActivity(ColorSelectActivity.class, request.intent).setup().get();
        SwatchColor picked = ColoursKit.pickOnPage(editor, 0, cell);
        editor.findViewById(R.id.saveColorButton).performClick();
        shadowOf(painting).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle(painting);
        return picked;
    }

    /** Touches the painting view at image pixels: a tap, or a drag through the given points. */
    static void touch(PaintingActivity painting, float... imagePoints) throws InterruptedException {
        // mapPoints overwrites its array, so a copy keeps the caller's points as image
        // coordinates.
        float[] p = imagePoints.clone();
        painting.paintingView.matrix.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // Points come in x,y pairs. The first pair is sent as DOWN and the rest as MOVE, then UP
        // is sent at the last pair. A single pair (5.5, 10.5) is a tap at the centre of pixel
        // 5,10.
        for (int i = 0; i < p.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            painting.paintingView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[i], p[i + 1], 0));
        }
        painting.paintingView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], 0));
        idle(painting);
    }

    static int pixel(int x, int y) {
        // Example: pixel(8, 10) reads index 10 * 40 + 8 = 408.
        return ColorcatchApplication.getInstance().paintingProcessor.renderPixels.get(y * W + x);
    }

    static void assertHalves(int left, int right) {
        for (int y = 0; y < H; y++) {
            // The failure message names the pixel as "x,y".
            for (int x = 0; x < W; x++) assertEquals(x + "," + y, x < W / 2 ? left : right, pixel(x, y));
        }
    }

    @Test
    public void magicFillEraseUndoRedoAndSave() throws Exception {
        PaintingActivity painting = openPainting();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Photo photo = app.currentPhoto;
        assertHalves(LEFT, RIGHT);

        // A new photo's palette colour has no swatch colour yet: the palette button opens the colour
        // editor on a new sample, and the colour picked there comes back into the palette.
        SwatchColor picked = pickInPaletteEditor(painting, 2);
        // getColor(1) is the palette's first colour.
        assertEquals(picked.getEntityId(), photo.currentColorSample().getColor(1).getSwatchColorId());
        // Dropped on mask slot 1, then a tap in the left half fills only that half.
        painting.onDrop(0, 10, 0, 0);
        idle(painting);
        // A tap at the centre of pixel 5,10 of the left half.
        touch(painting, 5.5F, 10.5F);
        int painted = pixel(5, 10);
        assertNotEquals(LEFT, painted);
        // The fill covers the whole left half and nothing of the right half.
        assertHalves(painted, RIGHT);

        // Erase: a drag along row 10 brings those pixels back to the photo
        painting.findViewById(R.id.eraseButton).performClick();
        // Drags along row 10 from x 2.5 to 16.5. Pixel 8,10 lies on the path, row 2 does not, and
        // x 30 is in the unpainted right half.
        touch(painting, 2.5F, 10.5F, 12.5F, 10.5F, 16.5F, 10.5F);
        assertEquals(LEFT, pixel(8, 10));
        assertEquals(painted, pixel(8, 2));
        assertEquals(RIGHT, pixel(30, 10));

        // Two undos take back the erase, then the fill; two redos bring both back, then redo goes off
        View undo = painting.findViewById(R.id.undoButton), redo = painting.findViewById(R.id.redoButton);
        undo.performClick();
        idle(painting);
        assertEquals(painted, pixel(8, 10));
        undo.performClick();
        idle(painting);
        assertHalves(LEFT, RIGHT);
        redo.performClick();
        idle(painting);
        assertHalves(painted, RIGHT);
        // One redo remains, so the button stays enabled until it is used.
        assertTrue(redo.isEnabled());
        redo.performClick();
        idle(painting);
        assertEquals(LEFT, pixel(8, 10));
        assertEquals(painted, pixel(8, 2));
        assertFalse(redo.isEnabled());

        painting.doneWithPainting(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0); // "Save"
        assertEquals(ProjectActivity.class.getName(), nextStarted(painting).getComponent().getClassName());

        File files = app.getFilesDir();
        Bitmap mask = BitmapFactory.decodeFile(new File(files, photo.getImageUrl() + "_mask.png").getPath());
        // In the saved mask, a painted pixel has a red value from 1 to 5, and an erased or
        // never-painted pixel has 255.
        int m = Color.red(mask.getPixel(8, 2));
        assertTrue("mask " + m, m >= 1 && m <= 5);
        assertEquals(255, Color.red(mask.getPixel(8, 10)));
        assertEquals(255, Color.red(mask.getPixel(30, 10)));
        Bitmap thumb = BitmapFactory.decodeFile(new File(files, photo.getImageUrl() + "_thumb.png").getPath());
        // The thumb is read at image coordinates. It keeps the fill at 8,2 and the photo's colour
        // at 30,10.
        assertEquals(painted, thumb.getPixel(8, 2));
        assertEquals(RIGHT, thumb.getPixel(30, 10));
    }

    /** Opens the first mask slot's toolbox and chooses the tool with the given name. */
    static void chooseTool(PaintingActivity painting, int name) {
        // Clicking the first mask slot opens its toolbox; idling a second lets the popup window
        // appear.
        painting.colorViews.get(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup root = (ViewGroup) shadowOf(painting.getApplication()).getLatestPopupWindow().getContentView();
        // The tools sit in the popup root's last child and are matched by their label text. Every
        // tool whose label matches is clicked.
        ViewGroup tools = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (painting.getString(name).equals(ColoursKit.text(tools.getChildAt(i)))) tools.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** "Reset color" after an undo drops the undone erase; an undo of the reset puts the whole fill back in the mask. */
    @Test
    public void resetColourAfterUndo() throws Exception {
        PaintingActivity painting = openPainting();
        pickInPaletteEditor(painting, 2);
        painting.onDrop(0, 10, 0, 0);
        idle(painting);
        touch(painting, 5.5F, 10.5F);
        painting.findViewById(R.id.eraseButton).performClick();
        touch(painting, 2.5F, 10.5F, 12.5F, 10.5F, 16.5F, 10.5F);
        View undo = painting.findViewById(R.id.undoButton), redo = painting.findViewById(R.id.redoButton);
        undo.performClick();
        idle(painting);

        chooseTool(painting, R.string.painting_tool_reset);
        idle(painting);
        // Reset removes the whole fill, so both halves are back to the photo's colours.
        assertHalves(LEFT, RIGHT);
        // A new action after the undo clears the redo step of the undone erase.
        assertFalse(redo.isEnabled());
        undo.performClick();
        idle(painting);
        IntBuffer mask = ColorcatchApplication.getInstance().paintingProcessor.maskPixels;
        // After undoing the reset, pixel 0,0 and the previously erased pixel 8,10 (index 408)
        // carry the same painted mask value. The fill is back in full, without the erase.
        assertNotEquals(255, Color.red(mask.get(0)));
        assertEquals(Color.red(mask.get(0)), Color.red(mask.get(10 * W + 8)));
    }

    /** Row 3 of the left half, as painted. */
    static String leftRow() {
        StringBuilder row = new StringBuilder();
        // Each pixel is written as hex, separated by spaces, so two rows compare as strings.
        for (int x = 0; x < W / 2; x++) row.append(Integer.toHexString(pixel(x, 3))).append(' ');
        return row.toString();
    }

    /** A textured colour's fill follows the texture scale tool; save image stores the picture in the gallery. */
    @Test
    public void textureScaleAndSaveImage() throws Exception {
        PaintingActivity painting = openPainting();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        assertEquals("texture_wine.png", pickInPaletteEditor(painting, 5).getImagePath()); // Wine
        painting.onDrop(0, 10, 0, 0);
        idle(painting);
        touch(painting, 5.5F, 10.5F);
        String filled = leftRow();
        assertNotEquals(pixel(0, 3), pixel(8, 3)); // the texture's pattern, 8 pixels apart

        // the slot's toolbox, "Texture scale", then the scale bar moved to its first fifth
        chooseTool(painting, R.string.painting_tool_texture_ratio);
        SeekBar scale = painting.findViewById(R.id.seekBarTextureScale);
        assertEquals(View.VISIBLE, scale.getVisibility());
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at one fifth of the bar's width on its centre line sets the scale there.
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, scale.getWidth() / 5f, scale.getHeight() / 2f, 0));
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, scale.getWidth() / 5f, scale.getHeight() / 2f, 0));
        idle(painting);
        // The first palette colour's texture scale drops below 1.
        assertTrue(app.currentPhoto.currentMaskColorSample().getColor(1).getTextureScale() < 1);
        // Row 3 of the fill must differ once the texture is redrawn at the new scale.
        assertNotEquals(filled, leftRow());

        // save image (long press): the picture is published in the gallery
        float[] p = {30.5F, 10.5F};
        painting.paintingView.matrix.mapPoints(p);
        // Only DOWN is sent, with no UP. Idling a second lets the long press fire and open the
        // dialog.
        painting.paintingView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // "Save image"
        ContentResolver gallery = ColorcatchApplication.getAppContext().getContentResolver();
        // The image's URI is taken from the first update recorded on the content resolver's
        // shadow.
        Uri published = shadowOf(gallery).getUpdateStatements().get(0).getUri();
        // The published picture decodes to the photo's 40x20 size.
        try (InputStream in = gallery.openInputStream(published)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            assertEquals(W, image.getWidth());
            assertEquals(H, image.getHeight());
        }
    }
}
