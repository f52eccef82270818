/*
 * Declares a binder-style panorama delegate interface with three getters returning other delegate
 * types and one setter taking a wrapped object and an int, each of which may throw
 * RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStreetViewPanoramaDelegate extends IInterface {
    MapViewDelegate getPanoramaForLocation(ObjectWrapper objectWrapper) throws RemoteException;

    CameraUpdateDelegate getPanoramaCamera() throws RemoteException;

    BitmapDescriptorDelegate getPanoramaOrientation() throws RemoteException;

    void setPanoramaLocation(ObjectWrapper objectWrapper, int i) throws RemoteException;
}
