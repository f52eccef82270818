/*
 * Singleton FlagSupplier, shared through INSTANCE, whose get returns Clock's current value.
 */
package unnamed;

public final class SessionValueSupplier implements FlagSupplier {

    public static final FlagSupplier INSTANCE = new SessionValueSupplier();

    @Override
    public final Object get() {
        Flag<Long> flag = Flags.longFlag;
        return Clock.currentValue();
    }
}
