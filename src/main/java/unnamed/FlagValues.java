/*
 * All three methods unbox and return the current value of Flags.longFlag, so they always agree.
 */
package unnamed;

/** Values of the measurement settings. */
public final class FlagValues {
    public static long getLongValue() {
        return Flags.longFlag.get();
    }

    public static long getIntFlag() {
        return Flags.longFlag.get();
    }

    public static long getLongFlag() {
        return Flags.longFlag.get();
    }
}
