package unnamed;

import android.os.IInterface;

public interface MapInfoDelegate extends IInterface {
    /**
     * Returns the wrapped view for a marker's window or contents. Contents are used when the
     * window is null.
     */
    ObjectWrapper getInfoWindow(MapOptionsHolder marker);

    ObjectWrapper getInfoContents(MapOptionsHolder marker);
}
