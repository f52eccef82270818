/*
 * Returns the flag's declared default without reading its current value.
 */
package unnamed;

/** The default of the measurement setting. */
public final class DefaultValueSource {
    public static long getValue() {
        return Flags.longFlag.defaultValue;
    }
}
