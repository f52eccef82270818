/*
 * Walks the user's path from the main screen through My colours and "+" to the colour editor's
 * Nano segment, and checks the connect message shown while no device is attached. NanoRig then
 * plugs a device into the editor and calibrates it. The test answers the request that the
 * calibration screen starts, and hands the calibration result back while taking the editor through
 * stop and restart. measure sets the rig's sensor colour, switches measuring on and off, waits for
 * fresh frames and for the closest colours, and taps the first one. The name returned is read from
 * the application's working sample at the working position, so the second reading must replace the
 * first there.
 */
package com.renrito.colorcatch.gui.colors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.global.NanoRig;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Job 7, device tab: the colour the Nano looks at goes into the sample; the next one replaces it. */
@RunWith(RobolectricTestRunner.class)
public class ColorSelectDeviceTabTest {

    @Test
    public void nanoReadingReplacesSampleColour() throws Exception {
        ColorcatchActivity main = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        main.findViewById(R.id.myColorsTabButton).performClick();
        // Runs the work posted by the tab switch before "+" is pressed.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.addItemButton).performClick();
        // The editor is built from the very intent the main screen started, so it gets the same
        // extras.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ColorSelectActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ColorSelectActivity> controller = Robolectric.buildActivity(ColorSelectActivity.class, next).setup();
        ColorSelectActivity editor = controller.get();
        editor.findViewById(R.id.segmentNano).performClick();

        // No device yet: the tab says how to connect one.
        TextView intro = editor.findViewById(R.id.textViewConnectColorcatch);
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertEquals(editor.getString(R.string.nano_intro_message), intro.getText().toString());

        NanoRig rig = new NanoRig();
        NanoConnectionAndCalibrationActivity calibration = rig.plugInto(editor);
        // The editor is paused and stopped while the calibration screen covers it.
        controller.pause().stop();
        rig.calibrate();
        ShadowActivity shadow = shadowOf(calibration);
        NanoRig.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        // The calibration screen starts another activity for a result; the test cancels it and
        // then waits until calibration finishes.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        NanoRig.waitFor(calibration::isFinishing);
        // Calibration's own intent stands in as the request, paired with the result code
        // calibration set.
        shadowOf(editor).receiveResult(calibration.getIntent(), shadow.getResultCode(), null);
        // Restarting and resuming gives the editor its return lifecycle; after that the manage
        // layout replaces the intro.
        controller.restart().resume();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutNanoManage).getVisibility());

        // (220, 40, 40) must resolve to Poppy and (20, 40, 100) to Navy, both at the same working
        // position.
        assertEquals("Poppy", measure(editor, rig, 220, 40, 40));
        assertEquals("Navy", measure(editor, rig, 20, 40, 100));
    }

    /** Window open on a colour, measuring on then off, then the first closest colour tapped. */
    private static String measure(ColorSelectActivity editor, NanoRig rig, int red, int green, int blue) throws Exception {
        rig.sensor.setWindowClosed(false);
        rig.sensor.setColor(red, green, blue);
        // Frames are compared by reference, so any new Bitmap object counts as a new frame.
        Bitmap before = editor.nanoBitmap;
        editor.findViewById(R.id.btnNanoViewMode).performClick();
        NanoRig.waitFor(() -> editor.nanoBitmap != before);
        // The first frame shown may have been on its way before; the next one was asked after.
        Bitmap first = editor.nanoBitmap;
        NanoRig.waitFor(() -> editor.nanoBitmap != first);
        // The second click stops measuring; the closest colours are then filled in.
        editor.findViewById(R.id.btnNanoViewMode).performClick();
        NanoRig.waitFor(() -> !editor.nanoColors.isEmpty());
        View closest = editor.findViewById(R.id.colorPickerSelectionNanoView);
        long now = SystemClock.uptimeMillis();
        // The touch is 2 px from the left edge at half the height, which lands on the first
        // closest colour.
        closest.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, closest.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        return app.workingColorSample.getColor(app.workingColorPos).resolveSwatchColor().getName();
    }
}
