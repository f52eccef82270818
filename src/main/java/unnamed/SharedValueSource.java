/*
 * Reads Flags.longFlag again on every call; nothing is cached here.
 */
package unnamed;

/** The shared value of the measurement setting. */
public final class SharedValueSource {
    public static long getValue() {
        return Flags.longFlag.get();
    }
}
