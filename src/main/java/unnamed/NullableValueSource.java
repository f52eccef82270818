/*
 * Reads the current value of Flags.longFlag on every call, with no caching; callers must handle
 * null.
 */
package unnamed;

/** The measurement setting, null when unset. */
public final class NullableValueSource {
    public static Long getValue() {
        return Flags.longFlag.get();
    }
}
