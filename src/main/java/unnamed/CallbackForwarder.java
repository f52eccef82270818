package unnamed;

/**
 * Wraps each received options holder in EventDetails for the listener; the wrapper argument is not
 * kept.
 */
public final class CallbackForwarder extends CallbackStub {
    public final MapEventWrapper.Listener callback;

    public CallbackForwarder(MapEventWrapper mapEventWrapper, MapEventWrapper.Listener callback) {
        this.callback = callback;
    }

    @Override
    public final void onEventReceived(MapOptionsHolder mapOptionsHolder) {
        this.callback.onEvent(new EventDetails(mapOptionsHolder));
    }
}
