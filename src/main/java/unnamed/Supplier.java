/*
 * A one-method interface, so a lambda such as () -> value can implement it.
 */
package unnamed;

/** Supplies a value. */
public interface Supplier<T> {
    T get();
}
