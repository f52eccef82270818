package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface; every call may fail across the process boundary with a RemoteException.
 */
public interface IStreetViewPanoramaDelegate extends IInterface {
    MapViewDelegate getPanoramaForLocation(WrappedObject objectWrapper) throws RemoteException;

    PanoramaCameraDelegate getPanoramaCamera() throws RemoteException;

    BitmapDescriptorDelegate getPanoramaOrientation() throws RemoteException;

    void setPanoramaLocation(WrappedObject objectWrapper, int i) throws RemoteException;
}
