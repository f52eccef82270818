package unnamed;

/**
 * Supplier whose single shared instance returns NullableValueSource.getValue() as an Object.
 */
public final class NullableValueSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new NullableValueSupplier();

    @Override
    public final Object get() {
        Flag<Long> flag = Flags.longFlag;
        return NullableValueSource.getValue();
    }
}
