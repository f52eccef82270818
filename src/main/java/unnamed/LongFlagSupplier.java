/*
 * FlagSupplier singleton whose get returns Clock.getValue() on every call.
 */
package unnamed;

public final class LongFlagSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new LongFlagSupplier();

    @Override
    public final Object get() {
        Flag<Long> flag = Flags.longFlag;
        return Clock.getValue();
    }
}
