/*
 * Returns System.currentTimeMillis, milliseconds since the Unix epoch, the same value as
 * WallClock.now.
 */
package unnamed;

/** A timestamp in milliseconds. */
public final class SystemInfo {
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
