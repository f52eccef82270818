package unnamed;

import android.content.Context;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

/**
 * Custom marker renderer; groups of more than seven markers are clustered
 */
public class ColorSampleMarkerRenderer extends MarkerClusterRenderer {

    public ColorSampleMarkerRenderer (Context context, MapEventWrapper map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    public void configureMarker (MapItem clusterItem, MarkerOptions markerOptions) {
        // Every marker uses the same red pin icon regardless of item.
        ValueHolder mMarkerIcon = BitmapDescriptorProvider.fromResourceId(R.drawable.ic_map_pin_red);

        // Cast assumes every item given to this renderer is a MapLocationInfo.
        MapLocationInfo mapLocationInfo = (MapLocationInfo) clusterItem;

        // The resource array needs at least four entries: marker anchor x, y, then info window
        // anchor x, y.
        int[] mapMarkerInfoPos = ColorcatchApplication.getAppContext().getResources().getIntArray(R.array.map_marker_and_info_pos);

        markerOptions.h0(mMarkerIcon);

        // positions are stored in tenths
        markerOptions.W(
                ((float) mapMarkerInfoPos[0] / 10f),
                ((float) mapMarkerInfoPos[1] / 10f));

        markerOptions.i0(
                ((float) mapMarkerInfoPos[2] / 10f),
                ((float) mapMarkerInfoPos[3] / 10f));

        markerOptions.o0(mapLocationInfo.getTitle())
                .n0(mapLocationInfo.getDescription())
                .V(1f);

        // Options are filled before the superclass call so it sees the final icon and anchors.
        super.configureMarker(clusterItem, markerOptions);
    }

    /**
     * Only clusters with more than seven items are rendered as a cluster.
     */
    @Override
    public boolean shouldCluster(MarkerCluster cluster) {
        // Groups of seven or fewer stay as separate markers; eight or more cluster.
        int minClusterSize = 7;
        return cluster.getSize() > minClusterSize;
    }
}
