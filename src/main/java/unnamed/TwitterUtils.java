/*
 * Asks the PackageManager about each known Twitter client package in turn and answers true at the
 * first one that is installed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether a Twitter client that the share intent can go to is installed.
 */
public class TwitterUtils {

    public static final String[] PACKAGES = { "com.twitter.android", "com.twidroidpro", "com.twidroid" };

    public static boolean isAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is missing, so
                // reaching the return means this one is present. The array order decides which
                // package is tried first.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next client
            }
        }
        return false;
    }
}
