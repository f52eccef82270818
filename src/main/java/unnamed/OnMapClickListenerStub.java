/*
 * Binder stub for the map click listener descriptor. It handles only code 1: it reads an optional
 * LatLng, passes it to onMapClick, then writes a no-exception reply.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

public abstract class OnMapClickListenerStub extends BinderStub implements MapClickListener {

    public OnMapClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onMapClick(ParcelUtils.readTypedObject(data, LatLng.CREATOR));
        reply.writeNoException();
        return true;
    }
}
