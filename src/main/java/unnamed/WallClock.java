/*
 * Returns System.currentTimeMillis, so the value jumps when the device clock is changed.
 */
package unnamed;

/** The wall-clock time in milliseconds. */
public final class WallClock {
    public static long now() {
        return System.currentTimeMillis();
    }
}
