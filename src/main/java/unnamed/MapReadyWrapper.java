/*
 * Adapts the binder-side map-ready callback to a public OnMapReadyCallback: when onMapReady
 * arrives with a map delegate, the delegate is wrapped in a GoogleMap and forwarded.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.MapLifecycleDelegate;

public final class MapReadyWrapper extends MapCallbackStub {
    public final OnMapReadyCallback delegate;

    public MapReadyWrapper(MapLifecycleDelegate fragmentDelegate, OnMapReadyCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onMapReady(IGoogleMapDelegate eventData) {
        delegate.onMapReady(new GoogleMap(eventData));
    }
}
