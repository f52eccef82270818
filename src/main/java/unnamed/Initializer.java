/*
 * A single method with no arguments and no result; implementations do their setup inside
 * initialize.
 */
package unnamed;

/** Work done once when the runtime is built. */
public interface Initializer {
    void initialize();
}
