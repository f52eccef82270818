/*
 * Wraps an IUiSettingsDelegate and forwards three on/off settings to it: compass, my-location
 * button and zoom gestures. Each checked RemoteException from the delegate is rethrown as an
 * unchecked RuntimeRemoteException.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class UiSettingsDelegate {
    public final IUiSettingsDelegate delegate;

    public UiSettingsDelegate(IUiSettingsDelegate delegate) {
        this.delegate = delegate;
    }

    public final void setCompassEnabled(boolean enabled) {
        try {
            this.delegate.setCompassEnabled(enabled);
        } catch (RemoteException e) {
            // RemoteException is checked, so wrapping it lets callers use these setters without a
            // throws clause.
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setMyLocationButtonEnabled(boolean enabled) {
        try {
            this.delegate.setMyLocationButtonEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setZoomGesturesEnabled(boolean enabled) {
        try {
            this.delegate.setZoomGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
