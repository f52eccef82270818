/*
 * Factory methods for Supplier: a constant supplier, and a lazily computed supplier that is
 * computed once and thread-safe.
 */
package unnamed;

public final class Suppliers {

    /** Always the given instance. */
    public static <T> Supplier<T> ofInstance(T instance) {
        // The lambda captures the instance as given, and a null instance is returned as null.
        return () -> instance;
    }

    /** Asks the delegate once, on the first get, and keeps that value. */
    public static <T> Supplier<T> memoize(Supplier<T> delegate) {
        return new Supplier<T>() {
            // done is kept apart from value, so a null result is cached too and the delegate is
            // never asked a second time.
            private boolean done;
            private T value;

            @Override
            public synchronized T get() {
                if (!done) {
                    value = delegate.get();
                    done = true;
                }
                return value;
            }
        };
    }
}
