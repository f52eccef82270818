/*
 * Holds the shared long setting, which starts at zero until set.
 */
package unnamed;

/** The measurement settings read by the flag suppliers. */
public final class Flags {
    public static final Flag<Long> longFlag = new Flag<>("measurement.value", 0L);
}
