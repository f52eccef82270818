package unnamed;

import android.os.IInterface;

/**
 * Callback given the options holder once the map is ready.
 */
public interface MapReadyCallback extends IInterface {

    public abstract void onReady(MapOptionsHolder mapOptionsHolder);
}
