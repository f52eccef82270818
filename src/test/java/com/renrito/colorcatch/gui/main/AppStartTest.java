/*
 * Runs the splash screen under Robolectric to check application start. A fresh install seeds the
 * database and forwards to country selection, an update keeps the stored data and forwards to the
 * main screen, leaving early closes the splash, and the forward step picks the first gate not yet
 * passed. Preferences are cleared before each test, so gate flags and the search-update counter
 * start unset, and the assertions read their data from the application singleton and its DAO
 * session. An update is simulated by saving data on a first run, raising the package's versionCode
 * and running the splash again.
 */
package com.renrito.colorcatch.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.DaoSession;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.colors.ColoursKit;
import com.renrito.colorcatch.gui.global.DisclaimerActivity;
import com.renrito.colorcatch.gui.global.LoginActivity;
import com.renrito.colorcatch.gui.global.SelectCountryActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.PreferenceStore;

/** Job 1: the splash starts the application (install, upgrade, loading) and forwards to the first gate. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ColorcatchApplication app;
    private SplashActivity splash;

    @Before
    public void setUp() {
        // commit() writes at once, so no gate flag or counter left by an earlier test reaches this
        // one.
        PreferenceStore.prefs.edit().clear().commit();
        app = ColorcatchApplication.getInstance();
    }

    /** Runs the splash as the launcher does and returns the screen it starts. */
    private Intent runSplash() throws InterruptedException {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls up to 400 times with 50 ms sleeps, about 20 seconds, giving the start work time to
        // finish. The first started activity ends the loop.
        for (int i = 0; i < 400 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        assertNotNull("the splash started nothing", next);
        return next;
    }

    @Test
    public void freshInstallLoadsEverythingAndOpensCountrySelection() throws Exception {
        Intent next = runSplash();
        assertEquals(SelectCountryActivity.class.getName(), next.getComponent().getClassName());
        // The country screen is started with launch_main_activity set, since this is the first
        // gate of a fresh install.
        assertTrue(next.getBooleanExtra("launch_main_activity", false));
        assertTrue(splash.isFinishing());

        DaoSession session = app.daoSession;
        // These are the counts a fresh install seeds, and the update test later checks that the 30
        // colours are not duplicated.
        assertEquals(1, session.getApplicationStateDao().count());
        assertEquals(2, session.getSwatchDao().count());
        assertEquals(5, session.getSwatchPageDao().count());
        assertEquals(30, session.getSwatchColorDao().count());
        assertEquals(4, session.getHarmonyDao().count());
        assertEquals(2, app.swatches.size());
        assertEquals(app.getResources().getInteger(R.integer.default_swatch_id),
                app.defaultSwatch.getServerId().intValue());
        // The first colour of the default swatch's first page is Poppy, which the photo test in
        // ColorSelectTest relies on.
        SwatchColor poppy = app.defaultSwatch.getPages().get(0).getColors().get(0);
        assertEquals("R01 Poppy 220/40/40", poppy.getCode() + " " + poppy.getName() + " "
                + poppy.getRed() + "/" + poppy.getGreen() + "/" + poppy.getBlue());
        // The first stored harmony holds five colours, and its second colour has the code G01.
        List<SwatchColor> harmony = session.getHarmonyDao().loadAll().get(0).getSwatchColors();
        assertEquals(5, harmony.size());
        assertEquals("G01", harmony.get(1).getCode());
        // The other of the two swatches is the one shop swatch, with in-app id shop_colours.
        assertEquals(1, app.shopSwatches.size());
        Swatch shop = app.shopSwatches.get(0);
        assertEquals(Swatch.SWATCH_STATUS_SHOP, shop.getStatus().intValue());
        assertEquals("shop_colours", shop.getInappId());
        assertNotNull(app.myColors);
        assertNotNull(app.projects);
        // Once the name search database is built, the counter is 1, and updateTo346 puts it back
        // to 0 so that the update has to rebuild it.
        assertEquals(1, PreferenceStore.getInt("name_search_database_update", 0));
        assertTrue(app.appInstaller.isReady());
    }

    /** The app's first launch after an update to versionCode 346, past the gates already passed. */
    private Intent updateTo346() throws InterruptedException {
        // All three gates are marked passed, so after the upgrade the splash forwards to the main
        // screen.
        PreferenceStore.putString("SELECTED_COUNTRY", "FR");
        PreferenceStore.putBoolean("loginStatus", true);
        PreferenceStore.putBoolean("disclaimerAcceptStatus", true);
        PreferenceStore.putInt("name_search_database_update", 0);
        // Raising the installed versionCode is what makes the next start an update, and the
        // versionName appears on the splash label.
        PackageInfo update = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        update.versionCode = 346;
        update.versionName = "3.4.6";
        app.applicationStateDao = null;
        return runSplash();
    }

    /** Leaving the splash before the start has run cancels it and closes the splash, which is not left on screen. */
    @Test
    public void leavingTheSplashEarlyClosesIt() throws Exception {
        List<Runnable> waiting = new ArrayList<>();
        // Queued AsyncTask work goes into a list that is never run, so the start cannot finish
        // before the splash is paused and stopped.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        // Pausing and stopping stands for leaving the screen, and the splash must then finish
        // itself.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().get();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }

    /** An update from a version before 345 gives saved colours without a bleach mode the dark mode at 35. */
    @Test
    public void updateFromBefore345SetsBleach() throws Exception {
        // Brick is saved first, then the stored version is set to 344 so that the update from here
        // to 346 crosses 345.
        runSplash();
        ColoursKit.editor(1).findViewById(R.id.saveColorButton).performClick();
        ColoursKit.yes();
        ApplicationState state = app.daoSession.getApplicationStateDao().loadAll().get(0);
        state.setAppVersion(344.0);
        app.daoSession.getApplicationStateDao().update(state);

        assertEquals(ColorcatchActivity.class.getName(), updateTo346().getComponent().getClassName());
        app.daoSession.clear();
        Color colour = app.daoSession.getColorDao().loadAll().get(0);
        // The saved colour had no bleach mode, so the upgrade must give it the dark mode at 35.
        assertEquals(Color.BLEACH_MODE_DARK, colour.getBleachMode().intValue());
        assertEquals(35.0, colour.getBleachValue().doubleValue(), 0.0);
    }

    /**
     * An update (a higher versionCode) over saved colours and projects runs the upgrade (shown on the
     * splash), keeps the data, stores the new version and goes on to the main screen.
     */
    @Test
    public void updateKeepsSavedColoursAndProjects() throws Exception {
        runSplash(); // fresh install
        // Two rounds save Brick and Cherry, cells 1 and 2 of the first page, and open a new
        // project each, giving two samples and two projects.
        for (int cell = 1; cell <= 2; cell++) {
            ColorSelectActivity editor = ColoursKit.editor(cell);
            editor.findViewById(R.id.saveColorButton).performClick();
            ColoursKit.yes();
            ProjectActivityTest.openNewProject();
        }
        assertEquals(ColorcatchActivity.class.getName(), updateTo346().getComponent().getClassName());
        // During the upgrade the splash label shows the new versionName.
        assertEquals("Upgrading to 3.4.6", ((TextView) splash.findViewById(R.id.appVersionTextView)).getText().toString());
        app.daoSession.clear();
        assertEquals(346, app.daoSession.getApplicationStateDao().loadAll().get(0).getAppVersion().intValue());
        app.loadMyColors(app);
        List<String> colours = new ArrayList<>();
        for (ColorSample sample : app.myColors) colours.add(ColoursKit.names(sample));
        // The names are sorted so the check does not depend on the order loadMyColors returns.
        Collections.sort(colours);
        assertEquals("[Brick, Cherry]", colours.toString());
        assertEquals(2, app.daoSession.getProjectDao().count());
        // The upgrade does not duplicate the seed colours, the shop swatch with server id 2 keeps
        // its in-app id, and the search counter goes from 0 back to 1.
        assertEquals(30, app.daoSession.getSwatchColorDao().count());
        assertEquals("shop_colours", Swatch.findByServerId(2).getInappId());
        assertEquals(1, PreferenceStore.getInt("name_search_database_update", 0));
    }

    private Class<?> forwardTarget() throws Exception {
        // A paused splash gets ForwardAction's onPostExecute run directly, without the start work,
        // and the class of the activity it then started is returned.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().pause().get();
        new SplashActivity.ForwardAction(activity).onPostExecute(null);
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The gates come in order country, login, disclaimer; once all are passed the splash opens the main screen. */
    @Test
    public void splashForwardsToTheFirstGateNotPassed() throws Exception {
        // Called directly because forwardTarget never runs the start work itself.
        app.startApplication();
        assertEquals(SelectCountryActivity.class, forwardTarget());
        PreferenceStore.putString("SELECTED_COUNTRY", "FR");
        assertEquals(LoginActivity.class, forwardTarget());
        PreferenceStore.putBoolean("loginStatus", true);
        assertEquals(DisclaimerActivity.class, forwardTarget());
        PreferenceStore.putBoolean("disclaimerAcceptStatus", true);
        assertEquals(ColorcatchActivity.class, forwardTarget());
        // No versionCode change happened here, so no upgrade is flagged.
        assertFalse(app.isDatabaseUpgraded);
    }
}
