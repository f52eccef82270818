package unnamed;

/**
 * Adapts the stub's onResult to the callback, wrapping the holder in a MapOptionsResult.
 */
public final class ResultCallbackWrapper extends InfoWindowClickListenerStub {

    public final MapEventWrapper.Callback callback;

    /**
     * The mapEventWrapper argument is not stored.
     */
    public ResultCallbackWrapper(MapEventWrapper mapEventWrapper, MapEventWrapper.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(MapOptionsHolder snapshotOptionsHolder) {
        this.callback.onResult(new MapOptionsResult(snapshotOptionsHolder));
    }
}
