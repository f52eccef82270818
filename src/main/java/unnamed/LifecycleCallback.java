package unnamed;

import com.google.android.gms.maps.internal.zzat;

/**
 * The map-ready callback that a map fragment delegate is given (the maps library's
 * IOnMapReadyCallback).
 */
public interface LifecycleCallback extends zzat {
}
