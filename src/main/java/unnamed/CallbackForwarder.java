package unnamed;

import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps each received marker delegate in a Marker for the listener; the wrapper argument is not
 * kept.
 */
public final class CallbackForwarder extends CallbackStub {
    public final GoogleMap.OnInfoWindowLongClickListener callback;

    public CallbackForwarder(GoogleMap mapEventWrapper, GoogleMap.OnInfoWindowLongClickListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onEventReceived(zzah mapOptionsHolder) {
        this.callback.onInfoWindowLongClick(new Marker(mapOptionsHolder));
    }
}
