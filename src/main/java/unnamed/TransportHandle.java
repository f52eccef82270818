package unnamed;

/** The transports of one destination (TransportRuntime.newTransport). */
public abstract class TransportHandle {
}
