/*
 * Identifies a backend by name, with its extras bytes.
 */
package unnamed;

/** A backend that events are sent to. */
public interface Destination {
    String getName();

    byte[] getExtras();
}
