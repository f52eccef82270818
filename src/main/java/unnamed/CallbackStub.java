/*
 * Receives a binder call from the maps service and hands the marker to a subclass:
 * dispatchTransaction accepts only code 1, turns the strong binder in the parcel into the marker
 * interface, calls onEventReceived and then writes an empty success reply.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzah;

/**
 * Binder stub of a marker callback: transaction 1 carries the marker.
 */
public abstract class CallbackStub extends BinderStub {

    public CallbackStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowLongClickListener");
    }

    public abstract void onEventReceived(zzah marker);

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onEventReceived(BinderProxyHelper.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
    }
}
