/*
 * Returns the device's SDK_INT API level, widened to a long.
 */
package unnamed;

/** The platform version (API level). */
public final class VersionInfo {
    public static long getVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
}
