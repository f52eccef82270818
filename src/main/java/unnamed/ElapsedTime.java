/*
 * Monotonic time since boot, including deep sleep, and unaffected by clock changes.
 */
package unnamed;

/** Milliseconds since boot. */
public final class ElapsedTime {
    public static long read() {
        return android.os.SystemClock.elapsedRealtime();
    }
}
