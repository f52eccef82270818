/*
 * Drives the main screen to the retail-store request, which must ask for fine location with
 * request code 100. The tests then deliver the answer themselves through
 * onRequestPermissionsResult. A grant leads to a progress HUD that waits for the location. A
 * denial leads to an alert whose positive button opens the app's settings page. Both paths end
 * with the static PermissionRequester.instance cleared.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 28: the main screen's directories ask for the location permission through
 * PermissionRequester, then go on (look for the location) when it is granted or explain when it
 * is denied.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void noPendingRequest() {
        // The static field outlives a single test in the same JVM, so it is cleared to start each
        // test with no pending request.
        PermissionRequester.instance = null;
    }

    /** Opens the directories and asks for the retail stores around the user. */
    private ColorcatchActivity askForStores() {
        ColorcatchActivity activity = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        activity.findViewById(R.id.directoriesTabButton).performClick();
        activity.findViewById(R.id.retailStoresButton).performClick();
        // Robolectric records the requestPermissions call instead of showing the system dialog, so
        // no answer comes unless the test sends one.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);
        assertEquals(100, request.requestCode);
        return activity;
    }

    @Test
    public void grantedLocationGoesOnToFindTheUser() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A location provider is switched on so that the granted path has something to locate
        // with.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ColorcatchActivity activity = askForStores();

        // The grant is also recorded on the shadow application, so that a later permission check
        // agrees with the result array passed in.
        shadowOf(app).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(100, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        // Dialogs and other work posted to the main thread only run once the looper is idled.
        ShadowLooper.idleMainLooper();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud instanceof ProgressHud);
        assertTrue(hud.isShowing());
        assertEquals(app.getString(R.string.global_please_wait_for_location),
                ((TextView) hud.findViewById(R.id.message)).getText().toString());
        // Once the answer has been handled, the pending request is gone.
        assertNull(PermissionRequester.instance);
    }

    @Test
    public void deniedLocationIsExplained() {
        ColorcatchActivity activity = askForStores();
        activity.onRequestPermissionsResult(100, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permissions_location_permission_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A denial must not produce any location.
        assertNull(ColorcatchApplication.getInstance().lastLocation);

        // yes leads to the app's settings, where the permission can be given
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries a package: URI whose scheme-specific part names this app.
        assertEquals(activity.getPackageName(), settings.getData().getSchemeSpecificPart());
        assertNull(PermissionRequester.instance);
    }
}
