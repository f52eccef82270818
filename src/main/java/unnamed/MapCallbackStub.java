/*
 * The final zzb passes the delivered map delegate to onMapReady, so subclasses implement only
 * onMapReady and cannot change how the delegate is forwarded.
 */
package unnamed;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzas;

/**
 * Binder stub of the map-ready callback; the maps library's stub reads the map delegate and this
 * hands it to onMapReady.
 */
public abstract class MapCallbackStub extends zzas implements LifecycleCallback {

    @Override
    public final void zzb(IGoogleMapDelegate map) {
        onMapReady(map);
    }

    public abstract void onMapReady(IGoogleMapDelegate map);
}
