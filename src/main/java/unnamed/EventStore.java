package unnamed;

/** Uploads the stored events of the runtime. */
public interface EventStore {
}
