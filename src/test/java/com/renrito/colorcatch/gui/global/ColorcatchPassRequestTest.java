/*
 * Checks the screen that takes a device serial and password. `open` starts it with a view type,
 * `enter` types both fields and sends an Enter key-up, which submits them. The tests check that a
 * full entry returns OK and is written to the stored application state, that an empty field gets a
 * dialog and changes nothing, and that each view type shows its own message with the serial field
 * filled from the stored serial.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ApplicationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 18: the device serial and password typed in are stored in the application state. */
@RunWith(RobolectricTestRunner.class)
public class ColorcatchPassRequestTest {

    private static ColorcatchPassRequestActivity open(int viewType) {
        Intent intent = new Intent(ColorcatchApplication.getAppContext(), ColorcatchPassRequestActivity.class);
        // The view type picks the message shown; 3 is the plain request and 0 to 2 the other
        // cases.
        intent.putExtra("viewType", viewType);
        return Robolectric.buildActivity(ColorcatchPassRequestActivity.class, intent).setup().get();
    }

    private static void enter(ColorcatchPassRequestActivity activity, String serial, String pass) {
        ((EditText) activity.findViewById(R.id.colorcatchSerialEditText)).setText(serial);
        ((EditText) activity.findViewById(R.id.colorcatchPassEditText)).setText(pass);
        // An Enter key-up submits the form; idling then runs the dialog or finish it posts.
        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a text view of the latest dialog, the one the last submit showed.
     */
    private static String message(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void typedSerialAndPasswordAreStored() {
        ColorcatchPassRequestActivity activity = open(3);
        assertEquals("Type the serial number and the password of your device.",
                ((TextView) activity.findViewById(R.id.passMessageTextView)).getText().toString());
        enter(activity, "CC-1234", "secret");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ApplicationState state = app.applicationState;
        // Refreshing reloads the state from the database, so the assertions check what was stored,
        // not only the object in memory.
        app.daoSession.getApplicationStateDao().refresh(state);
        assertEquals("CC-1234", state.getColorcatchSN());
        assertEquals("secret", state.getColorcatchPass());
    }

    /** An empty field gets the code's message (serial first) and nothing is stored. */
    @Test
    public void emptyFieldsAreRefused() {
        ColorcatchPassRequestActivity activity = open(3);
        ApplicationState state = ColorcatchApplication.getInstance().applicationState;
        String storedPass = state.getColorcatchPass();
        enter(activity, "CC-1234", "");
        // With a serial but no password, the password message is shown.
        assertEquals("Please type the password.", message(android.R.id.message));
        enter(activity, "", "");
        // With both fields empty, the serial message comes first.
        assertEquals("Please type the serial number.", message(android.R.id.message));
        assertFalse(activity.isFinishing());
        // After two refused submits the screen stays open and the stored password is unchanged.
        ColorcatchApplication.getInstance().daoSession.getApplicationStateDao().refresh(state);
        assertEquals(storedPass, state.getColorcatchPass());
    }

    /** View types 0 to 2 show their message and start from the stored serial. */
    @Test
    public void viewTypesShowTheirMessage() {
        // Stores the serial through view type 3 first, so every later screen can prefill it.
        enter(open(3), "CC-77", "pw");
        String[] messages = {"Please type the serial number and the password of your device.",
                "First connection with Colorcatch colours done. Please type the password given with your device.",
                "The password was refused. Please check it and type it again."};
        // Each of view types 0, 1 and 2 shows the message at the same index and reads the serial
        // stored above.
        for (int viewType = 0; viewType < 3; viewType++) {
            ColorcatchPassRequestActivity activity = open(viewType);
            assertEquals(messages[viewType], ((TextView) activity.findViewById(R.id.passMessageTextView)).getText().toString());
            assertEquals("CC-77", ((EditText) activity.findViewById(R.id.colorcatchSerialEditText)).getText().toString());
        }
    }
}
