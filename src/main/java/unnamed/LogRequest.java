package unnamed;

/** One log request of an upload batch. */
public abstract class LogRequest {
}
