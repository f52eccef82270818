package unnamed;

/**
 * An object delivered across a binder to a RemoteObjectListener; it carries nothing of its own here.
 */
public interface RemoteObject {
}
