/*
 * Receives camera-idle calls over Binder under the IOnCameraIdleListener descriptor and forwards
 * them to onCameraIdle.
 */
package unnamed;

import android.os.Parcel;

public abstract class MapEventCallback extends BinderStub implements CameraIdleListener {
    public MapEventCallback() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    // Transaction code 1 is the camera-idle notification.
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onCameraIdle();
        // The no-exception marker is written only after onCameraIdle returns normally.
        reply.writeNoException();
        return true;
    }
}
