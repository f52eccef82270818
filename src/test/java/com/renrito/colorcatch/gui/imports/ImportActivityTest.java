/*
 * Tests the project export and import round trip through the real screens. describe turns a
 * project into one string of its fields, its photo names with mask colour counts and image-byte
 * hashes, and its first sample's signature, so two projects can be compared in a single
 * assertEquals. The main test builds a project with a voice note, a colour sample and a photo, and
 * exports it from the menu. It then wipes the database and files, restarts the app and imports the
 * saved copy with importFile. Two more imports follow: the unchanged file, which shows the import
 * error, and the file after a local change, which opens the conflict screen. The second test
 * checks that files with other extensions are refused.
 */
package com.renrito.colorcatch.gui.imports;

import static com.renrito.colorcatch.gui.projects.ProjectActivityTest.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

/**
 * Job 24: a project exported by one install is imported into a fresh one as the same project;
 * importing it again after a change there offers the conflict choices.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    /**
     * The shared application singleton. The tests reset and restart it, so its state carries from
     * step to step within a test.
     */
    final ColorcatchApplication app = ColorcatchApplication.getInstance();

    /** What the project holds: values, photos (with their image bytes) and samples. */
    static String describe(Project p) throws Exception {
        // The lists are reset before they are read, so describe sees the project's current photos
        // and samples.
        p.resetPhotos();
        p.resetColorSamples();
        StringBuilder b = new StringBuilder(p.getName() + "|" + p.getNotes() + "|" + p.getFormattedAddress()
                + "|" + p.getPhotos().size() + "|" + p.getColorSamples().size());
        for (Photo photo : p.getPhotos()) {
            // Each image lies in the files dir under the photo's image URL plus .png. Hashing its
            // bytes compares the content without keeping it.
            File image = new File(ColorcatchApplication.getAppContext().getFilesDir(), photo.getImageUrl() + ".png");
            b.append("|").append(photo.getName()).append(" ").append(photo.getMaskColorSample().getColorCount())
                    .append(" ").append(Arrays.hashCode(Files.readAllBytes(image.toPath())));
        }
        // Needs at least one sample: get(0) throws on a project that has none.
        b.append("|").append(p.getColorSamples().get(0).getSignature());
        return b.toString();
    }

    /** The import screen opened on the file, as another app opens it. */
    public static ImportActivity importFile(File file) {
        // ACTION_VIEW with a file Uri and this type is how another app would open the file.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/cxf");
        return Robolectric.buildActivity(ImportActivity.class, view).setup().get();
    }

    static void deleteTree(File file) {
        // listFiles gives null for a plain or missing file, which ends the recursion. Children are
        // deleted first, because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    @Test
    public void exportImportAndConflict() throws Exception {
        // Granted up front, so no permission request gets in the way of export or import.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectActivity screen = ProjectActivityTest.openNewProject();
        Project project = app.currentProject;
        project.setName("Kitchen");
        project.setNotes("Blue walls");
        project.setLocationStreet1("1 Main Street");
        project.setLocationCity("Springfield");
        project.setLocationCountry("GB");
        project.setVoiceNoteURL(project.getProjectId() + ".m4a"); // as the recorder names it
        byte[] voice = {1, 2, 3, 4, 5};
        // The voice note is written where the project points, so the export has bytes to carry and
        // the last check can compare them.
        Files.write(new File(screen.getFilesDir(), project.getVoiceNoteURL()).toPath(), voice);
        project.save();
        screen.findViewById(R.id.add_colorsample_Button).performClick();
        // Adding a sample starts the colour editor. Saving there and feeding RESULT_OK back adds
        // the sample to the project.
        Intent select = nextStarted(screen);
        Robolectric.buildActivity(ColorSelectActivity.class, select).setup().get().findViewById(R.id.saveColorButton).performClick();
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, null);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF884422);
        // Saving an image adds a photo and starts the painting screen. That start is consumed
        // next, so later nextStarted calls see only new starts.
        screen.onImageSaved(picture, null, 1337, true);
        nextStarted(screen); // painting
        // A snapshot of the project before export, compared later with the imported project.
        String original = describe(project);

        // export from the project screen's menu: the file goes out through ACTION_SEND
        screen = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        screen.displayActionSelectionView(null);
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the action list is the one that sends the export, as the ACTION_SEND check
        // below confirms.
        shadowOf(actions).performItemClick(1);
        Intent send = nextStarted(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The export is named after the project plus "Project.cxf". It is copied into the cache so
        // that wiping the files dir below leaves it in place.
        File exported = new File(screen.getFilesDir(), "exports/KitchenProject.cxf");
        File received = new File(screen.getCacheDir(), "received.cxf");
        Files.copy(exported.toPath(), received.toPath());

        // a fresh install: no database, no files; the process starts again
        app.databaseHelper.close();
        app.deleteDatabase("colorcatch-db");
        deleteTree(app.getFilesDir());
        app.currentProject = null;
        app.applicationStateDao = null;
        app.applicationState = null;
        app.onCreate();
        app.startApplication();
        assertEquals(0, app.projects.size());

        // A successful import goes on to the main screen and adds exactly one project.
        assertEquals(ColorcatchActivity.class.getName(), nextStarted(importFile(received)).getComponent().getClassName());
        assertEquals(1, app.projects.size());
        Project imported = app.projects.get(0);
        // Equal strings mean the name, notes, address, photos with their image bytes, and the
        // sample signature all came through.
        assertEquals(original, describe(imported));

        // the same file again: nothing has changed since, nothing is imported and the import
        // error is shown; confirming it opens the main screen
        ImportActivity again = importFile(received);
        assertEquals(1, app.projects.size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ColorcatchActivity.class.getName(), nextStarted(again).getComponent().getClassName());

        // renamed here since, and the voice note removed: the import offers the conflict choices,
        // the new name and the imported voice note checked
        imported.setName("Renamed");
        new File(app.getFilesDir(), imported.getVoiceNoteURL()).delete();
        imported.setVoiceNoteURL(null);
        // Changed and saved with a new modification date, so the local project now differs from
        // the file.
        imported.setModificationDate(new Date());
        imported.save();
        ImportActivity importer = importFile(received);
        Intent conflict = nextStarted(importer);
        assertEquals(ProjectUpdateDatasSelectActivity.class.getName(), conflict.getComponent().getClassName());
        ProjectUpdateDatasSelectActivity choices =
                Robolectric.buildActivity(ProjectUpdateDatasSelectActivity.class, conflict).setup().get();
        // The old values are the local ones; the new values come from the file.
        assertEquals("Renamed", choices.oldNameView.getText().toString());
        assertEquals("Kitchen", choices.newNameView.getText().toString());
        assertTrue(choices.newNameView.isChecked());
        assertTrue(choices.newVoiceNotesView.isChecked());
        assertTrue(choices.newMediaButton.isShown());
        // Saving applies the checked choices: the file's name and its voice note.
        choices.saveActionView(null);
        assertTrue(choices.isFinishing());
        Project saved = app.daoSession.getProjectDao().load(imported.getProjectId());
        assertEquals("Kitchen", saved.getName());
        // The voice note bytes match those written before export, so the file carried them across
        // the wipe.
        assertArrayEquals(voice, Files.readAllBytes(new File(app.getFilesDir(), saved.getVoiceNoteURL()).toPath()));
        assertEquals(1, app.projects.size());
        // The conflict screen's result is fed back as cancelled, and the importer still goes on to
        // the main screen.
        shadowOf(importer).receiveResult(conflict, Activity.RESULT_CANCELED, null);
        assertEquals(ColorcatchActivity.class.getName(), nextStarted(importer).getComponent().getClassName());
    }

    /** Another extension, or an export renamed to another export extension, is refused with the import error. */
    @Test
    public void foreignFilesAreRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.startApplication();
        Project project = new Project();
        project.setName("Hall");
        project.setCreationDate(new Date());
        project.setModificationDate(new Date());
        app.daoSession.getProjectDao().save(project);
        File export = new File(app.getCacheDir(), "hall.cxf");
        // exportToFile reports whether it succeeded; the exported file is then copied under other
        // names.
        assertTrue(project.exportToFile(export, ".cxf"));
        project.refreshRelations(app.getFilesDir() + "/");
        for (String name : new String[]{"hall.txt", "hall.cxg"}) {
            File copy = new File(app.getCacheDir(), name);
            Files.copy(export.toPath(), copy.toPath());
            ImportActivity importer = importFile(copy);
            // The file name is the assertion message, so a failure shows which copy was accepted.
            assertEquals(name, importer.getString(R.string.import_error_title),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            // A refused file starts no screen.
            assertEquals(null, shadowOf(importer).getNextStartedActivity());
        }
        app.loadProjects();
        assertEquals(0, app.projects.size());
        // The original .cxf file is accepted and adds one project.
        nextStarted(importFile(export));
        assertEquals(1, app.projects.size());
    }
}
