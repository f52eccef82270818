package unnamed;

import com.google.android.gms.maps.SupportMapFragment;

public final class MapReadyWrapper extends MapCallbackStub {
    public final MapDelegate delegate;

    /**
     * fragmentDelegate is not kept; only delegate is used.
     */
    public MapReadyWrapper(SupportMapFragment.a fragmentDelegate, MapDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onMapReady(MapEventData eventData) {
        // Wraps the raw event data before handing it to the delegate.
        delegate.dispatchEvent(new MapEventWrapper(eventData));
    }
}
