/*
 * The position is fixed at construction, while title and snippet stay null until
 * setTitleAndSnippet sets them and may be changed later.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One selling point on the directories map: its position, and the title and snippet
 * ("index;;address lines") that the marker, its info window and the info-window click read back.
 */
public class MapLocationInfo implements ClusterItem {

    public final LatLng position;
    public String title;
    public String snippet;

    public MapLocationInfo(double latitude, double longitude) {
        // Built once, so getPosition returns the same LatLng every time; LatLng itself keeps
        // out-of-range coordinates within the valid ranges.
        position = new LatLng(latitude, longitude);
    }

    /**
     * Both values are replaced together, and the snippet's format is not checked here.
     */
    public void setTitleAndSnippet(String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    /** No z-index of its own: the renderer's default order. */
    @Override
    public Float getZIndex() {
        return null;
    }
}
