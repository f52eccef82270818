/*
 * Reads the flag's current value; DefaultValueSource returns its declared default instead.
 */
package unnamed;

/** The measurement setting read as a duration. */
public final class DurationFlags {
    public static long getValue() {
        return Flags.longFlag.get();
    }
}
