/*
 * Returns one setting's current value, untyped, on each call.
 */
package unnamed;

/** Supplies the current value of one measurement setting. */
public interface FlagSupplier {
    Object get();
}
