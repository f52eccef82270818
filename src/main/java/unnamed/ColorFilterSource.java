/*
 * Declares three boolean status queries for implementers to answer: enabled, ready and active.
 */
package unnamed;

public interface ColorFilterSource {

    boolean isEnabled();

    boolean isReady();

    boolean isActive();
}
