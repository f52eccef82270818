/*
 * Binder interface whose two calls each take a zzah marker and return an ObjectWrapper.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.internal.maps.zzah;

public interface MapInfoDelegate extends IInterface {
    ObjectWrapper getInfoWindow(zzah marker);

    ObjectWrapper getInfoContents(zzah marker);
}
