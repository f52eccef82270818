/*
 * Declares the two calls the maps service answers; each may throw RemoteException when the call to
 * the remote side fails.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The maps service's bitmap descriptor factory: each call returns the wrapped descriptor.
 */
public interface BitmapDescriptorDelegate extends IInterface {
    ObjectWrapper fromResource(int resourceId) throws RemoteException;

    ObjectWrapper fromBitmap(Bitmap bitmap) throws RemoteException;
}
