/*
 * Holds one process-wide BitmapDescriptorDelegate and builds ValueHolder descriptors from a
 * resource id or a Bitmap through it. setFactory must run before either builder, because
 * getFactory fails with a NullPointerException while the factory is null. Remote failures surface
 * as unchecked RuntimeRemoteException.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class BitmapDescriptorProvider {

    public static BitmapDescriptorDelegate factory;

    public static ValueHolder fromResourceId(int resourceId) {
        try {
            return new ValueHolder(getFactory().fromResource(resourceId));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static ValueHolder fromBitmap(Bitmap bitmap) {
        try {
            return new ValueHolder(getFactory().fromBitmap(bitmap));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static void setFactory(BitmapDescriptorDelegate newFactory) {
        // The first non-null factory wins: later calls return without checking or replacing it, so
        // a null argument only fails while none is set.
        if (factory != null) {
            return;
        }

        Preconditions.checkNotNull(newFactory);
        factory =  newFactory;
    }

    public static BitmapDescriptorDelegate getFactory() {
        BitmapDescriptorDelegate current = factory;
        Preconditions.checkNotNull(current, "IBitmapDescriptorFactory is not initialized");
        return current;
    }
}
