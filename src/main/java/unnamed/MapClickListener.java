/*
 * A single-method callback; implementations must handle a null position.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

/** Told of a tap on the map, with its position (may be null). */
public interface MapClickListener {
    void onMapClick(LatLng latLng);
}
