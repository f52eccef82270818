/*
 * One static call that hands the binder to the maps library's own conversion and returns its
 * result.
 */
package unnamed;

import android.os.IBinder;

import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzah;

/**
 * Turns a marker binder into the maps library's marker delegate (local object or remote proxy).
 */
public final class BinderProxyHelper {

    public static zzah asInterface(IBinder binder) {
        return zzag.zzb(binder);
    }
}
