/*
 * Checks the disclaimer screen under Robolectric. pageShown builds a fresh DisclaimerActivity and
 * returns the URL its WebView last loaded, so the test can change the default locale before each
 * build and see which asset page is picked. Preferences are cleared before each test and the
 * locale is restored after it, because both are process-wide and would leak into later tests. The
 * test then clicks the accept switch and checks the stored flag, the started main screen and that
 * the disclaimer finishes.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Switch;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import unnamed.PreferenceStore;

/** Job 4: the disclaimer page in the device language; accepting stores the choice and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

    /**
     * Captured when the test instance is created, before any test changes the default, so
     * restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void clearPrefs() {
        // commit writes synchronously, so the accept flag is gone before the activity reads it.
        PreferenceStore.prefs.edit().clear().commit();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String pageShown() {
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.laNailWebView)).getLastLoadedUrl();
    }

    @Test
    public void acceptStoresTheChoiceAndGoesOn() {
        Locale.setDefault(Locale.FRENCH);
        assertEquals("file:///android_asset/about/disclaimer_fr.html", pageShown());
        // No page is expected for Dutch, so the plain disclaimer page is the fallback.
        Locale.setDefault(new Locale("nl"));
        assertEquals("file:///android_asset/about/disclaimer.html", pageShown());

        // A fresh screen for the accept step. It must not be finishing yet, so the later
        // isFinishing check shows that the click caused it.
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        ((Switch) activity.findViewById(R.id.switchAccept)).performClick();
        assertTrue(PreferenceStore.getBoolean("disclaimerAcceptStatus", false));
        assertEquals(ColorcatchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
