/*
 * FlagSupplier singleton whose get returns DurationFlags.getValue() each time it is called.
 */
package unnamed;

public final class DurationFlagSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new DurationFlagSupplier();

    @Override
    public final Object get() {
        Flag<Long> flag = Flags.longFlag;
        return DurationFlags.getValue();
    }
}
