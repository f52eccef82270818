package unnamed;

/**
 * Callback receiving a destination, an event and the SendCallback to report through.
 */
public interface TaskCallback {
    void onResult(TransportDestination transportContext, InternalEvent event, SendCallback sendCallback);
}
