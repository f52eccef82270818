/*
 * Static helpers that report whether a location provider is on, pass the network check to
 * NetworkUtils, and open the system settings screens for location sources and wireless networks
 * from an activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.renrito.colorcatch.ColorcatchApplication;

/**
 * State of the location service and the settings screens that turn it on.
 */
public class LocationHelper {

    /** True when the GPS or the network location provider is on. */
    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) ColorcatchApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as off, and providers other than GPS and network are
        // not checked.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isNetworkConnected() {
        return NetworkUtils.isNetworkAvailable();
    }

    public static void openGpsSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void openNetworkSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
