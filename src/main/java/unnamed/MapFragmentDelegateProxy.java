/*
 * Forwards map fragment lifecycle calls across a binder. Each method writes its arguments into a
 * parcel from obtainData and sends it with a fixed transaction code. Calls with nothing to return
 * use transactVoid, while onCreateView and onSaveState read the reply parcel and then recycle it.
 * The codes and the order of writes must match what the remote side reads.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Binder proxy for the remote map fragment delegate.
 */
public final class MapFragmentDelegateProxy extends BinderProxyBase implements MapViewDelegate {

  public MapFragmentDelegateProxy(IBinder iBinder) {
    // The descriptor names the remote interface whose transaction codes these methods use.
    super(iBinder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
  }

  @Override
  public final ObjectWrapper onCreateView(ObjectWrapper objectWrapper, ObjectWrapper objectWrapper2, Bundle bundle) throws RemoteException {
    Parcel data = obtainData();
    ParcelUtils.writeInterface(data, objectWrapper);
    ParcelUtils.writeInterface(data, objectWrapper2);
    ParcelUtils.writeParcelable(data, bundle);
    Parcel reply = transactWithReply(4, data);
    // The returned view comes back as a strong binder and is wrapped as an ObjectWrapper; the
    // reply is recycled only after it has been read.
    ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return result;
  }

  @Override
  public final void onDestroy() throws RemoteException {
    transactVoid(8, obtainData());
  }

  @Override
  public final void onPause() throws RemoteException {
    transactVoid(6, obtainData());
  }

  @Override
  public final void onInflate(ObjectWrapper objectWrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException {
    Parcel data = obtainData();
    ParcelUtils.writeInterface(data, objectWrapper);
    ParcelUtils.writeParcelable(data, googleMapOptions);
    ParcelUtils.writeParcelable(data, bundle);
    // Arguments are written in the order the remote side reads them: the wrapper, then the
    // options, then the saved state.
    transactVoid(2, data);
  }

  @Override
  public final void onDestroyView() throws RemoteException {
    transactVoid(7, obtainData());
  }

  @Override
  public final void onLowMemory() throws RemoteException {
    transactVoid(9, obtainData());
  }

  @Override
  public final void onResume() throws RemoteException {
    transactVoid(5, obtainData());
  }

  @Override
  public final void onStart() throws RemoteException {
    transactVoid(15, obtainData());
  }

  @Override
  public final void getMapAsync(LifecycleCallback callback) throws RemoteException {
    Parcel data = obtainData();
    ParcelUtils.writeInterface(data, callback);
    // The callback is written as an interface rather than as a parcelable value.
    transactVoid(12, data);
  }

  @Override
  public final void onSaveState(Bundle bundle) throws RemoteException {
    Parcel data = obtainData();
    ParcelUtils.writeParcelable(data, bundle);
    Parcel reply = transactWithReply(10, data);
    // A nonzero int in the reply means saved state follows. That state is read into the caller's
    // bundle in place, so the bundle acts as an out parameter.
    if (reply.readInt() != 0) {
      bundle.readFromParcel(reply);
    }
    reply.recycle();
  }

  @Override
  public final void onStop() throws RemoteException {
    transactVoid(16, obtainData());
  }

  @Override
  public final void onCreate(Bundle bundle) throws RemoteException {
    Parcel data = obtainData();
    ParcelUtils.writeParcelable(data, bundle);
    transactVoid(3, data);
  }
}
