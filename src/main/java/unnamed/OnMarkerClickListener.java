/*
 * Callback for taps on map markers; returning false leaves the tap unhandled.
 */
package unnamed;

import com.google.android.gms.internal.maps.zzah;

/** Told of a tap on a marker; true when the tap was handled. */
public interface OnMarkerClickListener {
    boolean onMarkerClick(zzah marker);
}
