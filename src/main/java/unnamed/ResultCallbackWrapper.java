package unnamed;

import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Adapts the stub's onResult to the callback, wrapping the holder in a Marker.
 */
public final class ResultCallbackWrapper extends InfoWindowClickListenerStub {

    public final GoogleMap.OnInfoWindowClickListener callback;

    /**
     * The mapEventWrapper argument is not stored.
     */
    public ResultCallbackWrapper(GoogleMap mapEventWrapper, GoogleMap.OnInfoWindowClickListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(zzah snapshotOptionsHolder) {
        this.callback.onInfoWindowClick(new Marker(snapshotOptionsHolder));
    }
}
