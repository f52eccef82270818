/*
 * Checks the calibration screen against a swatch server that is started once for the class. The
 * first test starts the main screen and lets NanoRig plug the device in and calibrate. It then
 * answers the password screen the calibration screen asks for, feeding the OK result back through
 * the shadow so the calibration screen can finish. Afterwards it checks the result code, the empty
 * swatch update list and the calibration values stored under keys that carry the serial. The
 * second test builds the screen with a bare intent and expects it to cancel at once.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


import servers.SwatchServer;
import servers.Ports;
import unnamed.PreferenceStore;

/** Job 25: the Nano over USB, connected, calibrated and checked for swatch updates. */
@RunWith(RobolectricTestRunner.class)
public class NanoConnectionAndCalibrationTest {

    private static SwatchServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Ports.startWhenFree(() -> SwatchServer.start(SwatchServer.DEFAULT_PORT));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Plugged in, the Nano is calibrated, the password screen is passed, the server grants nothing. */
    @Test
    public void calibrationReturnsToCaller() throws Exception {
        ColorcatchActivity caller = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        NanoRig rig = new NanoRig();
        NanoConnectionAndCalibrationActivity calibration = rig.plugInto(caller);
        rig.calibrate();

        ShadowActivity shadow = shadowOf(calibration);
        // The password screen may not have been started yet when calibrate returns, so it is
        // polled for.
        NanoRig.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pass = shadow.getNextStartedActivityForResult();
        assertEquals(ColorcatchPassRequestActivity.class.getName(), pass.intent.getComponent().getClassName());
        assertEquals(1, pass.intent.getIntExtra("viewType", 0));
        // Built from the very intent the calibration screen sent, so it shows the serial that was
        // passed in.
        ColorcatchPassRequestActivity passScreen = Robolectric.buildActivity(ColorcatchPassRequestActivity.class, pass.intent).setup().get();
        assertEquals("NC100200", ((EditText) passScreen.findViewById(R.id.colorcatchSerialEditText)).getText().toString());
        ((EditText) passScreen.findViewById(R.id.colorcatchPassEditText)).setText("secret");
        // Enter on key-up submits the password, which sets RESULT_OK.
        passScreen.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Activity.RESULT_OK, shadowOf(passScreen).getResultCode());
        // Robolectric does not pass results between the two activities by itself. receiveResult
        // hands this one to the calibration screen's onActivityResult.
        shadow.receiveResult(pass.intent, Activity.RESULT_OK, null);

        NanoRig.waitFor(calibration::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The server grants no updates, so the request list is left empty.
        assertTrue(calibration.swatchsUpdateRequestList.isEmpty());
        // The keys include the device serial, so calibration values are kept per Nano.
        assertTrue(PreferenceStore.prefs.getLong("nano_NC100200_calibrationTime", 0) > 0);
        assertTrue(PreferenceStore.prefs.contains("nano_NC100200_redGain"));
    }

    /** Started with no device, the calibration screen finishes cancelled. */
    @Test
    public void noDeviceCancels() {
        // A bare Intent carries nothing, so the screen has no device to work with.
        NanoConnectionAndCalibrationActivity calibration =
                Robolectric.buildActivity(NanoConnectionAndCalibrationActivity.class, new Intent()).setup().get();
        assertTrue(calibration.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(calibration).getResultCode());
    }
}
