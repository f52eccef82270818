/*
 * Binder interface through which a map view's host forwards inflation, view creation, lifecycle,
 * state saving and low-memory events, plus the map request; every call can throw RemoteException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public interface MapViewDelegate extends IInterface {
    void getMapAsync(LifecycleCallback callback) throws RemoteException;

    void onInflate(ObjectWrapper context, GoogleMapOptions options, Bundle saved) throws RemoteException;

    /**
     * Takes the inflater and container wrapped and returns the created view wrapped the same way.
     */
    ObjectWrapper onCreateView(ObjectWrapper inflater, ObjectWrapper container, Bundle saved) throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onCreate(Bundle saved) throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onSaveState(Bundle saved) throws RemoteException;

    void onStop() throws RemoteException;

    void onStart() throws RemoteException;

    void onLowMemory() throws RemoteException;
}
