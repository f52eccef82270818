/*
 * Wraps ContextCompat's permission check for values of the permissionutils PermissionEnum, and
 * opens the system details screen of an app so that a permanently denied permission can be granted
 * there by hand.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import rebus.permissionutils.PermissionEnum;

/**
 * Whether a runtime permission is granted, and the way to the app's settings screen where the user
 * can grant one that was denied for good.
 */
public class PermissionChecker {

    public static boolean isGranted(Context context, PermissionEnum permission) {
        // The enum's toString is used as the Android permission name that is checked.
        return ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openAppSettings(Activity activity, String packageName) {
        // The "package" URI selects which app's details screen opens. packageName must be that
        // app's package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        activity.startActivity(intent);
    }
}
