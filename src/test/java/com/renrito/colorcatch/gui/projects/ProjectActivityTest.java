/*
 * Drives the project screen end to end under Robolectric. A project is created from the main
 * screen's add button, then each feature is exercised and checked against the project as reloaded
 * from the database rather than against the in-memory object. Static helpers carry the shared
 * mechanics: nextStarted pumps the main looper until the screen launches something, row lays out
 * the project list so its rows exist, pick clicks a dialog entry by its text, and picture writes a
 * small PNG. Both tests read the new project from app.currentProject right after openNewProject,
 * and other test classes reuse nextStarted and openNewProject.
 */
package com.renrito.colorcatch.gui.projects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.DaoMaster;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.colors.ColoursKit;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Job 20: the project screen, on a project created on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {

    /**
     * One application instance is shared with the screens under test; its databaseHelper and
     * currentProject are read directly.
     */
    final ColorcatchApplication app = ColorcatchApplication.getInstance();

    /** The next activity the app starts, once its background tasks are done; null if none. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // Polls at most 600 times with 50 ms sleeps, about 30 seconds, because a launch may only
        // be posted once background work finishes; each pass first runs what is queued on the main
        // looper. getNextStartedActivity removes the intent it returns, so each launch can be
        // fetched only once.
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        return next;
    }

    public static ProjectActivity openNewProject() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // started with the process on a device
        ColorcatchApplication.getInstance().startApplication(); // as the splash screen does
        ColorcatchActivity main = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        // Lets the main screen's posted start-up work run before its add button is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.addItemButton).performClick();
        return Robolectric.buildActivity(ProjectActivity.class, nextStarted(main)).setup().get();
    }

    /** The project as stored, read through a session of its own. */
    Project stored(Project project) {
        // A new session from the same helper does not share the app session's identity cache, so
        // assertions see what was written to the database and not the objects the screen already
        // holds.
        return new DaoMaster(app.databaseHelper).newSession().getProjectDao().load(project.getProjectId());
    }

    static View row(ProjectActivity screen, int id) {
        RecyclerView list = screen.findViewById(R.id.projectRecyclerView);
        // A RecyclerView creates no rows until it is measured and laid out; the 8000-pixel height
        // leaves room for every row, so findViewById can reach any of them, and each call lays out
        // again to pick up changes. An id with no matching row gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewById(id);
    }

    static void pick(String entry) {
        // Compares the entry's text with each item of the latest dialog's list and clicks the
        // first equal one; an absent entry fails at once instead of silently clicking nothing.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(items.getItemAtPosition(i).toString())) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    static Uri picture(File file) throws Exception {
        // A small opaque single-colour image is written as PNG to the given file, and its file Uri
        // is what the gallery and camera paths are handed.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        return Uri.fromFile(file);
    }

    static boolean contactButtonEnabled(ProjectActivity screen) {
        FloatingActionMenu menu = screen.findViewById(R.id.add_menu_button);
        // Opens and closes the menu without animation, then advances the main looper by a second
        // so delayed work runs before the button is read and before the next step begins.
        menu.open(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        boolean enabled = screen.findViewById(R.id.add_contact_button).isEnabled();
        menu.close(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return enabled;
    }

    @Test
    public void projectScreen() throws Exception {
        // Granted up front so the contact, recording and storage steps below find their
        // permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectActivity screen = openNewProject();
        Project project = app.currentProject;

        // rename and note: each saved when its field loses focus
        EditText name = screen.projectNameEditText;
        name.requestFocus();
        name.setText("Kitchen");
        name.clearFocus();
        EditText note = (EditText) row(screen, R.id.noteEditText);
        note.requestFocus();
        note.setText("Blue walls");
        note.clearFocus();
        assertEquals("Kitchen", stored(project).getName());
        assertEquals("Blue walls", stored(project).getNotes());

        // location: the row opens LocationEditActivity on the project; saving fills the row
        ((View) row(screen, R.id.itemMessageTextView).getParent()).performClick();
        Intent edit = nextStarted(screen);
        LocationEditActivity location = Robolectric.buildActivity(LocationEditActivity.class, edit).setup().get();
        ((EditText) location.findViewById(R.id.street1EditText)).setText("1 Main Street");
        ((EditText) location.findViewById(R.id.cityEditText)).setText("Springfield");
        location.findViewById(R.id.saveButton).performClick();
        // The result arrives as cancelled, yet the stored city and the refreshed row are asserted,
        // so the screen must reread the project whatever the result code.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals("Springfield", stored(project).getLocationCity());
        assertTrue(((TextView) row(screen, R.id.itemTitleTextView)).getText().toString().contains("1 Main Street"));

        // colour samples: each created here, given the colour picked in the colour editor, saved into the project
        for (int cell = 1; cell <= 2; cell++) {
            screen.findViewById(R.id.add_colorsample_Button).performClick();
            Intent select = nextStarted(screen);
            ColorSelectActivity editor = Robolectric.buildActivity(ColorSelectActivity.class, select).setup().get();
            SwatchColor picked = ColoursKit.pickOnPage(editor, 0, cell);
            editor.findViewById(R.id.saveColorButton).performClick();
            shadowOf(screen).receiveResult(select, Activity.RESULT_OK, null);
            assertEquals(cell, screen.sampleAdapter.getItemCount());
            assertEquals(picked.getEntityId(), stored(project).getColorSamples().get(cell - 1).getColor(1).getSwatchColorId());
        }

        // contact: add-contact is offered while the project has none; the picked one is linked
        assertTrue(contactButtonEnabled(screen));
        screen.findViewById(R.id.add_contact_button).performClick();
        pick(screen.getString(R.string.project_from_your_address_book));
        Intent contactPick = nextStarted(screen);
        assertEquals(Intent.ACTION_PICK, contactPick.getAction());
        // The picked contact's Uri is registered with a one-row cursor holding _ID 7, so the
        // screen's query on that Uri finds the contact and links id 7.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(ContactsContract.Contacts._ID));
        cursor.setResults(new Object[][]{{7L}});
        shadowOf(screen.getContentResolver()).setCursor(contact, cursor);
        shadowOf(screen).receiveResult(contactPick, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals(7L, stored(project).getContactId().longValue());
        // Reopening the menu after the link finds the add-contact button disabled.
        assertFalse(contactButtonEnabled(screen));

        // voice note: record, then stop; the note is the project's "<id>.m4a"
        row(screen, R.id.recordButton).performClick();
        row(screen, R.id.recordButton).performClick();
        // For a project with id 5 the stored name must be 5.m4a.
        assertEquals(project.getProjectId() + ".m4a", stored(project).getVoiceNoteURL());

        // e-mail: a chooser over an html e-mail with the note and the voice note attached
        screen.displayActionSelectionView(null);
        pick(screen.getString(R.string.global_send_by_email));
        // The started intent is a chooser; the send intent itself travels in its EXTRA_INTENT.
        Intent mail = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Blue walls"));
        assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString().contains(".m4a"));

        // photo from the system gallery (1338): photo row and files, then painting opens
        screen.onActivityResult(1338, Activity.RESULT_OK, new Intent().setData(picture(new File(screen.getCacheDir(), "a.png"))));
        assertEquals(PaintingActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        Photo photo = stored(project).getPhotos().get(0);
        // A photo's imageUrl is a base name; the image, its mask and its thumbnail sit side by
        // side in filesDir under that name plus a suffix, and the suffix is the failure message.
        for (String suffix : new String[]{".png", "_mask.png", "_thumb.png"}) {
            assertTrue(suffix, new File(screen.getFilesDir(), photo.getImageUrl() + suffix).exists());
        }

        // photo from the camera (1337): the picture written to the capture output
        screen = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        // With a camera feature declared, the photo dialog's first entry must lead to a capture
        // intent.
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        screen.findViewById(R.id.add_photo_button).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent capture = nextStarted(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // As a camera app would, the picture is written to the file named in EXTRA_OUTPUT and no
        // data is returned, so the screen has to read the image back from that path.
        picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(PaintingActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(2, stored(project).getPhotos().size());
    }

    /** Long-press removals are stored: a photo with its files, the location once confirmed. */
    @Test
    public void removals() throws Exception {
        ProjectActivity screen = openNewProject();
        Project project = app.currentProject;
        // The location is set directly on the entity and saved, so the location row has something
        // to remove.
        project.setLocationCity("Springfield");
        project.setLocationCountry("GB");
        project.save();
        screen.onActivityResult(1338, Activity.RESULT_OK, new Intent().setData(picture(new File(screen.getCacheDir(), "a.png"))));
        // Consumes the painting launch that follows the photo import.
        nextStarted(screen);
        // Rebuilt so that its list shows the photo just added.
        screen = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        String image = stored(project).getPhotos().get(0).getImageUrl();

        ((View) row(screen, R.id.itemThumbnailImageView).getParent()).performLongClick();
        pick(screen.getString(R.string.global_delete));
        assertEquals(0, stored(project).getPhotos().size());
        assertFalse(new File(screen.getFilesDir(), image + ".png").exists());

        ((View) row(screen, R.id.itemTitleTextView).getParent()).performLongClick();
        // The location long-press asks for confirmation; idling lets the dialog show, and idling
        // again after the positive button lets the removal and the row refresh run.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(stored(project).getLocationCountry());
        // With no location stored, the row falls back to the project_do_location prompt.
        assertEquals(screen.getString(R.string.project_do_location), ((TextView) row(screen, R.id.itemMessageTextView)).getText().toString());
    }
}
