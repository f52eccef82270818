/*
 * Drives the sign-in screen against a login server that is started once for the class and stopped
 * after it. For each step, the test sets a device key in Settings.Secure ANDROID_ID, rebuilds
 * LoginActivity, fills the fields and clicks the login button. awaitMessage then pumps the main
 * looper until the reply dialog shows and reads its title and message. All steps run in one test
 * because they share the server's account state: the successful sign-in and a direct request use
 * up two devices, so a third device is refused.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrito.amefird.R;
import com.renrito.colorcatch.BaseAppInstaller;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import servers.LoginServer;
import servers.Ports;
import unnamed.PreferenceStore;

/** Job 3: sign-in against the login server stand-in; each of its answers reaches the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static LoginServer server;
    private LoginActivity login;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Ports.startWhenFree(() -> LoginServer.start(LoginServer.DEFAULT_PORT, new File(LoginServer.DEFAULT_ACCOUNTS)));
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Before
    public void clearPrefs() {
        PreferenceStore.prefs.edit().clear().commit();
    }

    /**
     * The key is written before the activity is built, so the new screen sees it. An empty key is
     * used later to send a request without a device.
     */
    private void setDevice(String key) {
        Settings.Secure.putString(ColorcatchApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, key);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills the activity's own EditText fields and clicks the button. It does not wait for the
     * reply; the caller does that.
     */
    private void signIn(String user, String password) {
        login.userNameEditText.setText(user);
        login.passwordEditText.setText(password);
        login.findViewById(R.id.loginPageButton).performClick();
    }

    /** Waits for the message dialog; returns its title and text, and closes it. */
    private static String awaitMessage() throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds. The reply comes over a real socket, so
        // real time has to pass as well as the looper being idled.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing AlertDialog counts, so a dialog dismissed in an earlier call is not
            // read again.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                String text = ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + " / "
                        + ((TextView) dialog.findViewById(android.R.id.message)).getText();
                // Dismissed and idled, so the next awaitMessage waits for a new dialog instead of
                // returning this one.
                dialog.dismiss();
                ShadowLooper.idleMainLooper();
                return text;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no message shown");
    }

    private static String text(EditText field) {
        return field.getText().toString();
    }

    @Test
    public void signInAndTheServersRefusals() throws Exception {
        setDevice("phone-1");
        // Empty user code and password, then an empty password alone, each give their own message.
        signIn("", "");
        assertEquals("Sign-in error / Please enter your user code and your password.", awaitMessage());
        signIn("tester", "");
        assertEquals("Sign-in error / Please enter your password.", awaitMessage());

        // Error:01: the user code stays, the password is cleared
        signIn("tester", "wrong");
        assertEquals("No account matches this user code and password. / Please check them and try again.", awaitMessage());
        assertEquals("tester", text(login.userNameEditText));
        assertEquals("", text(login.passwordEditText));

        // Error:00: signed in as a professional user, on to the main screen
        signIn("tester", "tester-pass");
        // A successful sign-in shows no dialog. The loop instead waits up to about five seconds
        // for the screen to finish.
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(PreferenceStore.getBoolean("loginStatus", false));
        assertTrue(PreferenceStore.getString("loginCode", "").startsWith("tester-"));
        assertTrue(((BaseAppInstaller) ColorcatchApplication.getInstance().appInstaller).proUser);
        assertEquals(ColorcatchActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Error:02: the account's second device is taken by another phone, a third is refused
        try (InputStream in = new URL("http://127.0.0.1:8470/login?user=tester&password=tester-pass&device=phone-2").openStream()) {
            // Reading the whole reply makes sure the server has handled this device before phone-3
            // signs in.
            in.readAllBytes();
        }
        // Cleared so phone-3 starts signed out, like a new device.
        PreferenceStore.prefs.edit().clear().commit();
        setDevice("phone-3");
        signIn("tester", "tester-pass");
        assertEquals("Too many devices / This account is already used on the maximum number of devices.", awaitMessage());
        // Unlike the wrong-password case, this refusal also clears the user code.
        assertEquals("", text(login.userNameEditText));
        assertFalse(PreferenceStore.getBoolean("loginStatus", false));

        // Error:03: a request without device key
        setDevice("");
        signIn("tester", "tester-pass");
        assertEquals("Sign-in error / No account matches this user code and password.", awaitMessage());
        // A refused sign-in starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
