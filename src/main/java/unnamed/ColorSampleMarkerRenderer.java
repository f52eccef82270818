/*
 * Renders map markers for MapLocationInfo items with the maps clustering library. Each single item
 * gets a red pin icon, anchor and info-window positions read from a resource array, and the item's
 * title and snippet at full opacity. Groups are drawn as one cluster only when they hold more than
 * seven items; smaller groups show their markers separately.
 */
package unnamed;

import android.content.Context;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Custom marker renderer; groups of more than seven markers are clustered
 */
public class ColorSampleMarkerRenderer extends DefaultClusterRenderer<MapLocationInfo> {

    public ColorSampleMarkerRenderer (Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    public void onBeforeClusterItemRendered (MapLocationInfo clusterItem, MarkerOptions markerOptions) {
        BitmapDescriptor mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_red);

        // The cast is redundant, since the parameter is already a MapLocationInfo.
        MapLocationInfo mapLocationInfo = (MapLocationInfo) clusterItem;

        // The array needs at least four entries: marker anchor x and y, then info-window anchor x
        // and y.
        int[] mapMarkerInfoPos = ColorcatchApplication.getAppContext().getResources().getIntArray(R.array.map_marker_and_info_pos);

        markerOptions.icon(mMarkerIcon);

        // positions are stored in tenths
        markerOptions.anchor(
                ((float) mapMarkerInfoPos[0] / 10f),
                ((float) mapMarkerInfoPos[1] / 10f));

        markerOptions.infoWindowAnchor(
                ((float) mapMarkerInfoPos[2] / 10f),
                ((float) mapMarkerInfoPos[3] / 10f));

        markerOptions.title(mapLocationInfo.getTitle())
                .snippet(mapLocationInfo.getSnippet())
                .alpha(1f);

        // Called after the options above are set, so the superclass's handling runs on the
        // configured options.
        super.onBeforeClusterItemRendered(clusterItem, markerOptions);
    }

    /**
     * Only clusters with more than seven items are rendered as a cluster.
     */
    @Override
    public boolean shouldRenderAsCluster(Cluster<MapLocationInfo> cluster) {
        int minClusterSize = 7;
        // Strictly greater: a group of 7 stays as separate markers, while 8 becomes a cluster.
        return cluster.getSize() > minClusterSize;
    }
}
