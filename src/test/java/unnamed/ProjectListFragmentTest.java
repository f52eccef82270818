/*
 * Drives the project list on a real main screen, sharing all state through the application
 * singleton and its DAO session. mainScreen builds the activity and drains the activities it
 * starts, so each later check sees only what the test itself caused. longPressMenu lays out the
 * list, long-presses a project's row and clicks a menu entry by its text. store writes projects
 * straight to the database, and loadProjects must be called before the list sees them.
 */
package unnamed;

import static com.renrito.colorcatch.gui.projects.ProjectActivityTest.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

/** Job 19: the project list on the main screen creates, opens, deletes and exports projects. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListFragmentTest {

    final ColorcatchApplication app = ColorcatchApplication.getInstance();

    /** FileProvider keeps the paths of the first test's files dir; each test has its own. */
    @Before
    public void forgetFileProviderPaths() throws Exception {
        // sCache is a private static map, so reflection is the only way to reach it. Once it is
        // emptied, FileProvider rebuilds its paths from this test's files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    ColorcatchActivity mainScreen() {
        ColorcatchActivity main = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** Long-presses the project's row and picks the menu entry with that text. */
    void longPressMenu(ColorcatchActivity main, String projectName, int entry) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // A RecyclerView creates view holders only once it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // The adapter position is taken from app.projects, so the list's order must match it.
        list.findViewHolderForAdapterPosition(app.projects.indexOf(find(projectName))).itemView.performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Entries are matched by their shown text, not by their position in the menu.
            if (main.getString(entry).equals(items.getItemAtPosition(i).toString())) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        // Reached only when no entry has that text.
        throw new AssertionError("no menu entry " + main.getString(entry));
    }

    Project find(String name) {
        // Returns the first project with that name, or null when there is none.
        for (Project p : app.projects) if (name.equals(p.getName())) return p;
        return null;
    }

    /** Long-press Export: returns the ACTION_SEND the export ends with. */
    Intent export(String projectName) throws Exception {
        ColorcatchActivity main = mainScreen();
        longPressMenu(main, projectName, R.string.import_export_project);
        return nextStarted(main);
    }

    void store(String name) {
        Project p = new Project();
        p.setName(name);
        p.setCreationDate(new Date());
        p.setModificationDate(new Date());
        // Saved through the DAO only; app.projects does not contain it until loadProjects runs.
        app.daoSession.getProjectDao().save(p);
    }

    @Test
    public void createOpenDeleteExport() throws Exception {
        app.startApplication(); // as the splash screen does
        ColorcatchActivity main = mainScreen();

        // create and open: "Project 1" is stored and the project screen starts on it
        main.findViewById(R.id.addItemButton).performClick();
        Project created = find("Project 1");
        assertNotNull(app.daoSession.getProjectDao().load(created.getProjectId()));
        assertEquals(created, app.currentProject);
        // The add button starts the project screen and finishes the main one, so each later step
        // builds a new main screen.
        assertEquals(ProjectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        mainScreen().findViewById(R.id.addItemButton).performClick();
        assertNotNull(find("Project 2"));

        // export: a file in files/exports, offered through ACTION_SEND
        Intent send = export("Project 1");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/cxf", send.getType());
        // The file name is the project name followed by Project.cxf, so Project 1 gives Project
        // 1Project.cxf.
        assertTrue(new File(app.getFilesDir(), "exports/Project 1Project.cxf").length() > 0);

        // delete: the project leaves the list and the database
        longPressMenu(mainScreen(), "Project 1", R.string.global_delete);
        assertNull(find("Project 1"));
        assertNull(app.daoSession.getProjectDao().load(created.getProjectId()));
        // Only Project 2 is left.
        assertEquals(1, app.projects.size());
    }

    /** New names follow the highest "Project N", never below the count; an empty name is kept and exported as is. */
    @Test
    public void numberingAndEmptyName() throws Exception {
        app.startApplication();
        store("");
        store("Project x");
        store("Garden");
        app.loadProjects();
        // Three stored projects, none of them named Project N, so the count decides: 3 + 1 gives
        // Project 4.
        mainScreen().findViewById(R.id.addItemButton).performClick();
        assertNotNull(find("Project 4"));
        store("Project 7");
        app.loadProjects();
        mainScreen().findViewById(R.id.addItemButton).performClick();
        // Project 7 is now the highest, so the next is 8, even though there are only 5 projects.
        assertNotNull(find("Project 8"));

        assertEquals(Intent.ACTION_SEND, export("").getAction());
        // An empty name adds nothing before Project.cxf.
        assertTrue(new File(app.getFilesDir(), "exports/Project.cxf").length() > 0);
    }
}
