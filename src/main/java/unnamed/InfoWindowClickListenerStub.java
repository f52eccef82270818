/*
 * Binder stub for the maps info-window click listener interface. Transaction code 1 reads a strong
 * binder, converts it with BinderProxyHelper.asInterface, passes it to onResult and writes an
 * empty success reply; any other code returns false.
 */
package unnamed;

import android.os.Parcel;

public abstract class InfoWindowClickListenerStub extends BinderStub implements MapReadyCallback
{

    public InfoWindowClickListenerStub()
    {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
    {
        switch(code)
        {
            case 1:
                onResult(BinderProxyHelper.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

        }
        return false;
    }
}
