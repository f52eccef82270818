/*
 * Keeps one named setting whose value starts at the default until set replaces it.
 */
package unnamed;

/**
 * A named measurement setting with a default; set() overrides the value.
 */
public class Flag<T> {
    public final String name;
    public final T defaultValue;
    /**
     * Volatile, so a value set on one thread is seen by get on others.
     */
    private volatile T value;

    public Flag(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
