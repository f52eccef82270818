/*
 * Singleton flag supplier whose get() returns the current value from DefaultValueSource.
 */
package unnamed;

public final class DefaultValueSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new DefaultValueSupplier();

    @Override
    public final Object get() {
        Flag<Long> flag = Flags.longFlag;
        return DefaultValueSource.getValue();
    }

}
