package unnamed;

/**
 * Singleton flag supplier whose get() returns the current value from SharedValueSource.
 */
public final class SharedValueSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new SharedValueSupplier();

    @Override
    public final Object get() {
        Flag<Long> flag = Flags.longFlag;
        return SharedValueSource.getValue();
    }
}
