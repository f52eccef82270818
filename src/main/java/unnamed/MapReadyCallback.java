/*
 * Binder interface (IInterface) with one callback, onResult, taking a zzah value.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.internal.maps.zzah;

public interface MapReadyCallback extends IInterface {

    public abstract void onResult(zzah mapOptionsHolder);
}
