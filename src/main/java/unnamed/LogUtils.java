/*
 * safeAppId returns its argument unchanged, null included.
 */
package unnamed;

/** Log helpers of the measurement code. */
public final class LogUtils {

    /** The app id as it may appear in a log line (null stays null). */
    public static Object safeAppId(String appId) {
        return appId;
    }
}
