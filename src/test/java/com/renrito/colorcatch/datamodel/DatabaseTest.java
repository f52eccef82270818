/*
 * Robolectric tests of the app's greenDAO storage, run through the application singleton and its
 * DaoSession. Each test writes entities, then calls session.clear() so the reads that follow are
 * built from the stored rows and not taken from objects still held in memory. The first test
 * checks the schema against every DAO's table and properties, then inserts, reads, updates and
 * deletes swatches, projects, textures and harmonies together with their relations. The others
 * cover swatch look-ups and status lists, the my-colours query with colour position order, and
 * project updates that keep their photos. Small helpers collect a "name" column, build test
 * colours and list red values.
 */
package com.renrito.colorcatch.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.renrito.colorcatch.ColorcatchApplication;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The database part of app start (job 1) and the query rules the storing jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Taken from the application's own instance, so inserts here are what the app's load methods
     * later read.
     */
    private ColorcatchApplication app;
    private DaoSession session;

    @Before
    public void setUp() {
        app = ColorcatchApplication.getInstance();
        session = app.daoSession;
    }

    private static Set<String> names(Database db, String sql) {
        Set<String> names = new HashSet<>();
        Cursor cursor = db.rawQuery(sql, null);
        int column = cursor.getColumnIndex("name");
        while (cursor.moveToNext()) names.add(cursor.getString(column));
        cursor.close();
        return names;
    }

    /**
     * Starts from Color.createDefault so every other field keeps its default, and only the three
     * channel values are set.
     */
    private static Color rgb(int r, int g, int b) {
        Color color = Color.createDefault();
        color.setMR(r);
        color.setMG(g);
        color.setMB(b);
        return color;
    }

    /**
     * Each test colour gets a distinct red value, so this list shows the stored order of the
     * colours.
     */
    private static List<Integer> reds(List<Color> colors) {
        List<Integer> reds = new ArrayList<>();
        for (Color color : colors) reds.add(color.getMR());
        return reds;
    }

    /** Job 1 (database): a fresh install gets every table and column; each entity is stored with its relations. */
    @Test
    public void freshDatabaseStoresEveryEntityWithItsRelations() {
        // the start path: no application state yet, so startApplication creates the database
        app.startApplication();
        Database db = app.databaseHelper;
        Set<String> tables = names(db, "SELECT name FROM sqlite_master WHERE type='table'");
        // Covers every DAO the session knows, so a new entity or property without its table or
        // column fails here, with the table or table.column as the message.
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            assertTrue(dao.getTablename(), tables.contains(dao.getTablename()));
            // table_info returns one row per column. The table name is spliced in from the DAO,
            // not from input.
            Set<String> columns = names(db, "PRAGMA table_info('" + dao.getTablename() + "')");
            for (Property property : dao.getProperties()) {
                assertTrue(dao.getTablename() + "." + property.columnName, columns.contains(property.columnName));
            }
        }
        // so the upgrade list finds its columns already there
        assertFalse(app.addColumn("SWATCH", SwatchDao.Properties.HasNano2Colors.columnName, 1));
        // Start-up leaves exactly one application-state row and a non-empty swatch list.
        assertEquals(1, session.getApplicationStateDao().count());
        assertFalse(app.swatches.isEmpty());

        // swatch -> page -> colours
        Swatch swatch = Swatch.createSwatch("Test swatch", 9001);
        // The page is inserted before colours are created on it so that it already has a key they
        // can point to.
        SwatchPage page = new SwatchPage(null, 0, 0, swatch.getEntityId(), "page", null);
        session.getSwatchPageDao().insert(page);
        // The colour strings are given in upper and lower case; the reads below show both are
        // parsed (red 255 for the first, blue 255 for the second).
        page.createColor("R1", "Red", "RGB#SRGB#255#0#0");
        page.createColor("B1", "Blue", "rgb#srgb#0#0#255");

        // project -> photo -> samples -> colours
        Project project = new Project();
        project.setName("House");
        project.setCreationDate(new Date());
        session.getProjectDao().insert(project);
        Photo photo = Photo.createForProject(project);
        photo.setProject(project);
        // texture group -> textures, used by a colour
        TextureGroup group = new TextureGroup(null, "Walls", 7L, 1);
        // The group is stored before the texture that links to it, and the texture is stored
        // before the colour that uses it.
        session.getTextureGroupDao().insert(group);
        Texture texture = new Texture(null, "Linen", "linen.png", null, 70L, 1);
        texture.setTextureGroup(group);
        session.getTextureDao().insert(texture);
        ColorSample sample = ColorSample.create(ColorSample.SAMPLE_TYPE_PHOTO);
        // fromSwatchColor keeps a link to the swatch colour, which is read back through
        // resolveSwatchColor below.
        sample.addColor(Color.fromSwatchColor(page.getColors().get(0)));
        Color textured = rgb(10, 20, 30);
        textured.setTexture(texture);
        sample.addColor(textured);
        photo.setColorSample(sample);
        photo.setMaskColorSample(ColorSample.create(ColorSample.SAMPLE_TYPE_PHOTO));
        // One save of the photo stores its sample, that sample's colours and the mask sample, as
        // the reads through readPhoto show.
        photo.save(session);
        ColorSample projectSample = ColorSample.create(ColorSample.SAMPLE_TYPE_PROJECT);
        // The project sample is tied to the project only by its project id, and
        // readProject.getColorSamples finds it that way.
        projectSample.setProjectId(project.getProjectId());
        projectSample.addColor(rgb(1, 2, 3));
        projectSample.save(session);

        // harmony -> colours
        Harmony harmony = new Harmony(null, 2, project.getProjectId(), 1, photo.getId());
        session.getHarmonyDao().insert(harmony);
        // One HarmonyColor per page colour, carrying its position and the swatch colour id; they
        // read back in order R1, B1.
        for (SwatchColor color : page.getColors()) {
            session.getHarmonyColorDao().insert(new HarmonyColor(null, color.getPosition(), harmony.getId(), color.getEntityId()));
        }

        // Empties the session's identity cache; without it the finders would hand back the same
        // in-memory objects and prove nothing about the rows.
        session.clear();
        Swatch readSwatch = Swatch.findByServerId(9001);
        assertEquals("page", readSwatch.getPages().get(0).getName());
        List<SwatchColor> colors = readSwatch.getPages().get(0).getColors();
        assertEquals(2, colors.size());
        assertEquals("R1", colors.get(0).getCode());
        assertEquals(255, colors.get(0).getRed().intValue());
        // 53.24 is the CIELAB L* of pure sRGB red (255, 0, 0), so the Lab values were derived when
        // the colour was created.
        assertEquals(53.24, colors.get(0).getLabL(), 0.01);
        assertEquals(255, colors.get(1).getBlue().intValue());

        Project readProject = Project.findById(project.getProjectId());
        assertEquals("House", readProject.getName());
        Photo readPhoto = readProject.getPhotos().get(0);
        ColorSample readSample = readPhoto.getColorSample();
        assertEquals(2, readSample.getColorCount());
        // Sample colours are numbered from 1: colour 1 is the first one added (R1) and colour 2
        // the textured (10, 20, 30).
        assertEquals("R1", readSample.getColor(1).resolveSwatchColor().getCode());
        assertEquals(10, readSample.getColor(2).getMR().intValue());
        assertEquals("Walls", readSample.getColor(2).resolveTexture().getTextureGroup().getName());
        // The group is loaded fresh, so finding Linen among its textures shows that the texture's
        // group link was stored.
        assertEquals("Linen", session.getTextureGroupDao().load(group.getId()).getTextures().get(0).getName());
        assertNotNull(readPhoto.getMaskColorSample());
        assertEquals(1, readProject.getColorSamples().get(0).getColor(1).getMR().intValue());

        Harmony readHarmony = session.getHarmonyDao().load(harmony.getId());
        assertEquals(Arrays.asList("R1", "B1"), Arrays.asList(readHarmony.getSwatchColors().get(0).getCode(),
                readHarmony.getSwatchColors().get(1).getCode()));
        assertEquals(project.getProjectId(), readHarmony.getProjectId());

        // update
        readSwatch.setName("Renamed");
        readSwatch.update();
        readProject.setName("Flat");
        readProject.update();
        readHarmony.setHarmonyType(5);
        session.getHarmonyDao().update(readHarmony);
        session.clear();
        assertEquals("Renamed", Swatch.findByServerId(9001).getName());
        assertEquals("Flat", Project.findById(project.getProjectId()).getName());
        assertEquals(5, session.getHarmonyDao().load(harmony.getId()).getHarmonyType().intValue());

        // delete
        Swatch.deleteSwatch(Swatch.findByServerId(9001));
        // The harmony's colour rows are removed before the harmony itself.
        session.getHarmonyColorDao().deleteInTx(session.getHarmonyColorDao().findByHarmonyId(harmony.getId()));
        session.getHarmonyDao().deleteByKey(harmony.getId());
        // The asserts below show that after this call the project, its photo, the photo sample
        // with its colours, and the project sample are all gone. The argument is the files
        // directory with a trailing slash.
        Project.findById(project.getProjectId()).refreshRelations(app.getFilesDir().getAbsolutePath() + "/");
        session.clear();
        assertNull(Swatch.findByServerId(9001));
        // Counts by the id captured before the delete, so pages left behind by deleteSwatch would
        // show up here.
        assertEquals(0, session.getSwatchPageDao().queryBuilder()
                .where(SwatchPageDao.Properties.SwatchId.eq(swatch.getEntityId())).count());
        assertNull(session.getHarmonyDao().load(harmony.getId()));
        assertNull(Project.findById(project.getProjectId()));
        assertNull(session.getPhotoDao().load(photo.getId()));
        assertNull(session.getColorSampleDao().load(sample.getId()));
        assertTrue(session.getColorDao().findBySampleId(sample.getId()).isEmpty());
        assertNull(session.getColorSampleDao().load(projectSample.getId()));
    }

    /**
     * Sets the status and an SKU of "sku." plus the server id, and writes both with update.
     */
    private static Swatch swatch(String name, long serverId, int status) {
        Swatch swatch = Swatch.createSwatch(name, serverId);
        swatch.setStatus(status);
        swatch.setInappId("sku." + serverId);
        swatch.update();
        return swatch;
    }

    /** Swatch look-ups, and the statuses the swatch list and the shop list take (a shop list is configured). */
    @Test
    public void swatchQueriesFollowServerIdNameSkuAndStatus() {
        // Status s gets the name "Z" + (7 - s) and the server id 9100 + s. For example, status 1
        // gives Z6/9101, status 3 gives Z4/9103 and status 6 gives Z1/9106, which the look-ups
        // below rely on.
        for (int status = 0; status <= 6; status++) swatch("Z" + (7 - status), 9100 + status, status);
        assertEquals("Z6", Swatch.findByServerId(9101).getName());
        assertNull(Swatch.findByServerId(9999));
        assertEquals(9103L, Swatch.findByName("Z4").getServerId().longValue());
        assertNull(Swatch.findByName("nothing"));
        assertEquals("Z1", Swatch.findByInappId("sku.9106").getName());
        assertNull(Swatch.findByInappId("sku.none"));

        app.loadSwatches();
        List<String> listed = new ArrayList<>();
        for (Swatch swatch : app.swatches) {
            // Only statuses 1, 3 and 6 reach the swatch list; the others are left out.
            assertTrue(swatch.getStatus() == 1 || swatch.getStatus() == 3 || swatch.getStatus() == 6);
            if (swatch.getName().startsWith("Z")) listed.add(swatch.getName());
        }
        // Statuses 6, 3 and 1, listed in name order rather than in insertion order.
        assertEquals(Arrays.asList("Z1", "Z4", "Z6"), listed);
        for (Swatch swatch : app.shopSwatches) assertEquals(3, swatch.getStatus().intValue());
        assertTrue(app.shopSwatches.contains(Swatch.findByName("Z4")));
    }

    /** My colours are the type 0 samples by date; colours come back in position order; saving drops removed colours. */
    @Test
    public void colourSampleQueries() {
        ColorSample newer = ColorSample.create(ColorSample.SAMPLE_TYPE_MYCOLOR);
        // 1,000,000 ms and 2,000,000 ms after the epoch; the older sample must come first in
        // myColors.
        newer.setCreationDate(new Date(2000000));
        newer.addColor(rgb(200, 0, 0));
        newer.save(session);
        ColorSample older = ColorSample.create(ColorSample.SAMPLE_TYPE_MYCOLOR);
        older.setCreationDate(new Date(1000000));
        for (int red = 1; red <= 3; red++) older.addColor(rgb(red, 0, 0));
        older.save(session);
        // Project and photo samples are saved too, and must stay out of myColors, which holds 2
        // entries.
        ColorSample.create(ColorSample.SAMPLE_TYPE_PROJECT).save(session);
        ColorSample.create(ColorSample.SAMPLE_TYPE_PHOTO).save(session);

        app.loadMyColors(app);
        assertEquals(Arrays.asList(older.getId(), newer.getId()),
                Arrays.asList(app.myColors.get(0).getId(), app.myColors.get(1).getId()));
        assertEquals(2, app.myColors.size());

        // stored positions decide the order, not the row order
        older.sortColors(false);
        assertEquals(Arrays.asList(3, 2, 1), reds(session.getColorDao().findBySampleId(older.getId())));

        // After sorting, colour 2 (1-based) is red 2, and removeColor(1) removes the same colour
        // by its 0-based index. The save then leaves 3, 1 and deletes that row.
        Long removedId = older.getColor(2).getId();
        older.removeColor(1);
        older.save(session);
        assertEquals(Arrays.asList(3, 1), reds(session.getColorDao().findBySampleId(older.getId())));
        assertNull(session.getColorDao().load(removedId));
        session.clear();
        // Read again after clear, the sample's colour relation gives the same position order.
        assertEquals(Arrays.asList(3, 1), reds(session.getColorSampleDao().load(older.getId()).getColors()));
    }

    /** Updating or saving a project keeps its row and its photos. */
    @Test
    public void projectUpdateKeepsTheRow() {
        Project project = new Project();
        project.setName("Kept");
        project.setCreationDate(new Date());
        session.getProjectDao().insert(project);
        Photo photo = Photo.createForProject(project);
        photo.setProject(project);
        photo.setColorSample(ColorSample.create(ColorSample.SAMPLE_TYPE_PHOTO));
        photo.save(session);

        project.setNotes("note");
        project.update();
        // The UUID is the prefix, then "project", then the suffix: "P:" + "project" + "-1" gives
        // "P:project-1".
        project.ensureProjectUUID("P:", "-1");
        session.clear();
        Project read = Project.findById(project.getProjectId());
        assertEquals("note", read.getNotes());
        assertEquals("P:project-1", Project.findByUuid("P:project-1").getProjectUUID());
        // The photo saved before the update is still attached to the project after it.
        assertEquals(1, read.getPhotos().size());
    }
}
