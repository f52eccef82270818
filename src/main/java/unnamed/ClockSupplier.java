/*
 * Shared supplier whose get returns FlagValues.getLongValue boxed as an Object.
 */
package unnamed;

public final class ClockSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new ClockSupplier();

    @Override
    public final Object get() {
        Flag<Long> flag = Flags.longFlag;
        return FlagValues.getLongValue();
    }
}
