/*
 * Checks that both built-in galleries return a picked image, and that the newer gallery's pick is
 * imported into the current project. The class-wide DeviceAssetListing shadow cuts asset listings
 * down to a folder's own entries, so both galleries see the same folder structure a device would
 * give them. cell() lays a grid out before reading a child, because an unlaid GridView has no
 * children. The first test follows the whole path: project screen, source dialog, GalleryActivity,
 * picked result, import, then the painting screen. The second test checks only the path that
 * InternalExplorerActivity returns.
 */
package com.renrito.colorcatch.gui.local_gallery;

import static com.renrito.colorcatch.gui.projects.ProjectActivityTest.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.renrito.colorcatch.gui.projects.InternalExplorerActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;

/** Job 21: the built-in galleries pick an image; the new one's pick is imported into the project. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryActivityTest.DeviceAssetListing.class)
public class GalleryActivityTest {

    /** Lists a folder's own entries, as a device does (Robolectric also lists the files of its subfolders). */
    @Implements(AssetManager.class)
    public static class DeviceAssetListing extends ShadowArscAssetManager14 {
        /**
         * Replaces the listing for the whole test class. It takes the full listing from
         * ShadowArscAssetManager10 and keeps each entry's text before the first slash. The
         * LinkedHashSet drops repeats and keeps first-seen order. For example, "a/x.png" and
         * "a/y.png" both become "a", and "a" is returned once.
         */
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            LinkedHashSet<String> names = new LinkedHashSet<>();
            // split("/")[0] on an entry with no slash returns the whole entry, so a folder's own
            // files pass through unchanged.
            for (String entry : ShadowArscAssetManager10.nativeList(ptr, path)) names.add(entry.split("/")[0]);
            return names.toArray(new String[0]);
        }
    }

    /**
     * Measures and lays the grid out at an exact 1080x1920 on every call, so the children match
     * the adapter's current contents. getChildAt counts visible children, so the position equals
     * the adapter position only while the grid is scrolled to the top.
     */
    static View cell(GridView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getChildAt(position);
    }

    @Test
    public void galleryPickIsImportedIntoTheProject() throws Exception {
        ProjectActivity screen = ProjectActivityTest.openNewProject();
        Project project = ColorcatchApplication.getInstance().currentProject;
        // Reports a camera before the click, so the source dialog is built as it would be on a
        // device with a camera; the position clicked next is read against that list.
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        screen.findViewById(R.id.add_photo_button).performClick();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(sources).performItemClick(2);
        // This intent is kept and passed back to receiveResult, so the result is matched to the
        // same start.
        Intent open = nextStarted(screen);
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        // GalleryActivity shows folders under readable names ("Living room"), while
        // InternalExplorerActivity shows the raw asset folder name.
        assertEquals("Living room", ((TextView) cell(gallery.gridView, 0).findViewById(R.id.tvFolderName)).getText().toString());
        cell(gallery.gridView, 0).performClick();
        assertEquals("Living room", gallery.title.getText().toString());
        assertEquals(View.VISIBLE, gallery.backButton.getVisibility());
        // cell() lays the grid out again, so child 0 is now the folder's first image rather than
        // the folder.
        cell(gallery.gridView, 0).performClick(); // room_thumb.png
        assertTrue(gallery.isFinishing());
        Intent picked = shadowOf(gallery).getResultIntent();
        // The result carries the bare image name without its folder. InternalExplorerActivity
        // returns the full asset path instead.
        assertEquals("room", picked.getStringExtra("selectedFile"));

        // the pick imports gallery_imports/room.cxf: its photo joins the project and painting opens
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, picked);
        assertEquals(PaintingActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // resetPhotos runs before getPhotos so that the count reflects the photo the import added.
        project.resetPhotos();
        assertEquals(1, project.getPhotos().size());
        Photo photo = project.getPhotos().get(0);
        assertEquals(photo, ColorcatchApplication.getInstance().currentPhoto);
        // The imported image is written to the app's files directory as the photo's image URL plus
        // ".png".
        assertTrue(new File(screen.getFilesDir(), photo.getImageUrl() + ".png").exists());
        // The mask sample's five colours come from the imported file.
        assertEquals(5, photo.getMaskColorSample().getColorCount());
    }

    @Test
    public void internalExplorerReturnsTheAssetPath() throws Exception {
        // Built without an intent; the explorer opens on its root folder list.
        InternalExplorerActivity explorer = Robolectric.buildActivity(InternalExplorerActivity.class).setup().get();
        GridView grid = explorer.findViewById(R.id.foldersGridView);
        assertEquals("01-Living_room", ((TextView) cell(grid, 0).findViewById(R.id.folderNameTextView)).getText().toString());
        // The explorer reacts to an item click on the grid, so the click goes through the shadow
        // rather than through the cell view.
        shadowOf(grid).performItemClick(0);
        assertEquals("01-Living_room", ((TextView) explorer.findViewById(R.id.galleryTitleTextView)).getText().toString());
        shadowOf(grid).performItemClick(0); // room_thumb.png
        // Runs queued main-thread work so the pick has completed before finishing and the result
        // are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(explorer.isFinishing());
        // Unlike GalleryActivity's pick, the returned value is the image's asset path without an
        // extension.
        assertEquals("gallery/01-Living_room/room", shadowOf(explorer).getResultIntent().getStringExtra("selectedFile"));
    }
}
