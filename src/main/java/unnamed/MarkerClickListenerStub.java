/*
 * Binder stub for the marker-click interface. Transaction code 1 unwraps the marker binder, calls
 * onMarkerClick and writes its boolean result to the reply; any other code returns false.
 */
package unnamed;

import android.os.Parcel;

public abstract class MarkerClickListenerStub extends BinderStub implements OnMarkerClickListener {

    public MarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        boolean result = onMarkerClick(BinderProxyHelper.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        ParcelUtils.writeBoolean(reply, result);
        return true;
    }
}
