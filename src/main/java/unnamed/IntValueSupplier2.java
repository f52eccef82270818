/*
 * Supplies Clock.getValue() cast to int as an Object value.
 */
package unnamed;

public final class IntValueSupplier2 implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new IntValueSupplier2();

    @Override
    public final Object get() {
        final Flag<Long> flag = Flags.longFlag;
        return (int) Clock.getValue();
    }
}
