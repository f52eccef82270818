/*
 * Checks the country picker when it is opened with launch_main_activity set, as the splash opens
 * it. open builds the screen from such an intent. The test reads the wheel's current item through
 * the activity's countries list, spins it to DE and saves. It then reopens the screen to see the
 * stored value preselected and back going on to the main screen. Preferences are cleared before
 * each test, so the first open has nothing stored and uses the device locale's country.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import kankan.wheel.widget.WheelView;
import unnamed.PreferenceStore;

/** Job 2: the country wheel, as the splash opens it; Save stores SELECTED_COUNTRY and goes on. */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryTest {

    @Before
    public void clearPrefs() {
        PreferenceStore.prefs.edit().clear().commit();
    }

    private static SelectCountryActivity open() {
        // With this extra, both Save and back go on to the main screen, which the test checks each
        // time.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCountryActivity.class)
                .putExtra("launch_main_activity", true);
        return Robolectric.buildActivity(SelectCountryActivity.class, intent).setup().get();
    }

    @Test
    public void chosenCountryIsStoredAndOffered() {
        SelectCountryActivity activity = open();
        WheelView wheel = activity.findViewById(R.id.countryWheelView);
        // nothing stored yet: the device's country is offered
        assertEquals(Locale.getDefault().getCountry(), activity.countries.get(wheel.getCurrentItem()));

        // The wheel is moved by index into the same list the screen shows. DE must be in that
        // list, or indexOf gives -1.
        wheel.setCurrentItem(activity.countries.indexOf("DE"));
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("DE", PreferenceStore.getString("SELECTED_COUNTRY", "none"));
        assertEquals(ColorcatchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Besides starting the main screen, Save also reports RESULT_OK to any caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(ColorcatchApplication.getInstance().appInstaller.isReady());

        // opened again: the stored country is offered, and back goes on to the main screen
        activity = open();
        wheel = activity.findViewById(R.id.countryWheelView);
        assertEquals("DE", activity.countries.get(wheel.getCurrentItem()));
        // Back leaves the stored value as it was and still starts the main screen.
        activity.onBackPressed();
        assertEquals(ColorcatchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("DE", PreferenceStore.getString("SELECTED_COUNTRY", "none"));
    }
}
