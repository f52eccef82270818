/*
 * An immutable destination. The fields are final, and withPriority returns a new object instead of
 * changing this one. The Builder defaults the priority to DEFAULT and requires only a backend
 * name.
 */
package unnamed;

import com.google.android.datatransport.Priority;

/** Where events go: the backend, its extras, and the priority of the events. */
public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransportContext withPriority(Priority priority) {
        // The extras array is passed by reference, so the copy and the original share it.
        return new TransportContext(backendName, extras, priority);
    }

    public static final class Builder {
        public String backendName;
        public byte[] extras;
        public Priority priority = Priority.DEFAULT;

        public Builder setBackendName(String backendName) {
            this.backendName = backendName;
            return this;
        }

        public Builder setExtras(byte[] extras) {
            this.extras = extras;
            return this;
        }

        public TransportContext build() {
            // build fails fast without a backend name; extras may stay null.
            if (backendName == null) {
                throw new IllegalStateException("Missing required properties: backendName");
            }
            return new TransportContext(backendName, extras, priority);
        }
    }
}
