/*
 * Wall-clock time in milliseconds since the Unix epoch; it may jump when the clock is changed.
 */
package unnamed;

/** The current time in milliseconds. */
public final class CurrentTime {
    public static long read() {
        return System.currentTimeMillis();
    }
}
