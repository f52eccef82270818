/*
 * One boolean method that reports whether a setting is turned on.
 */
package unnamed;

/** A settings flag. */
public interface Config {
    boolean isEnabled();
}
