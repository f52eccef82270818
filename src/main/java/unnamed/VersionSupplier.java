/*
 * Supplies VersionInfo.getVersion as a flag value through the shared INSTANCE.
 */
package unnamed;

public final class VersionSupplier implements FlagSupplier {
    public static final FlagSupplier INSTANCE = new VersionSupplier();

    @Override
    public final Object get() {
        Flag<Long> flag = Flags.longFlag;
        return VersionInfo.getVersion();
    }
}
