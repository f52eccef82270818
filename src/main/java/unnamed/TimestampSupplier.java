/*
 * Supplies SystemInfo.getTimestamp as a flag value through the shared INSTANCE.
 */
package unnamed;

public final class TimestampSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new TimestampSupplier();

    @Override
    public final Object get() {
        Flag<Long> flag = Flags.longFlag;
        return SystemInfo.getTimestamp();
    }
}
