package unnamed;

import java.io.Closeable;

/** The events that wait to be sent; closed with its component. */
public interface SessionStore extends Closeable {
}
