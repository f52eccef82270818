/*
 * Supplies the current process id, cast to an int, as a flag value through INSTANCE.
 */
package unnamed;

public final class PidSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new PidSupplier();

    @Override
    public final Object get() {
        Flag<Long> flag = Flags.longFlag;
        return (int) ProcessInfo.getPid();
    }
}
