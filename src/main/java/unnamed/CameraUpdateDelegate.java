/*
 * Declares a binder interface that builds a wrapped camera update from a LatLng with zoom, or from
 * LatLngBounds with an int.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface CameraUpdateDelegate extends IInterface {
    ObjectWrapper newLatLngZoom(LatLng latLng, float f) throws RemoteException;

    ObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int i) throws RemoteException;
}
