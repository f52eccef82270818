/*
 * Both methods return the same wall-clock time in milliseconds from System.currentTimeMillis.
 */
package unnamed;

/** The measurement clock: the current time in milliseconds. */
public final class Clock {
    public static long getValue() {
        return System.currentTimeMillis();
    }

    public static long currentValue() {
        return System.currentTimeMillis();
    }
}
