/*
 * Shared Config supplier whose delegate is Suppliers.memoize over one SettingsModule instance;
 * isEnabled reads the Config that get returns.
 */
package unnamed;

public final class SettingsFlags implements Supplier<Config> {
    public static final SettingsFlags INSTANCE = new SettingsFlags();

    public final Supplier<Config> delegate;

    public SettingsFlags() {
        Supplier enabled = Suppliers.ofInstance(new SettingsModule());
        this.delegate = Suppliers.memoize(enabled);
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final Config get() {
        return this.delegate.get();
    }
}
