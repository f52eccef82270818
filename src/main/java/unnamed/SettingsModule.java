/*
 * A Config whose isEnabled reports the public enabled field, which any caller may set to false.
 */
package unnamed;

/** The settings flag of SettingsFlags, on unless turned off. */
public class SettingsModule implements Config {

    public boolean enabled = true;

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
