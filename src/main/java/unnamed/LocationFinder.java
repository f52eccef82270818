/*
 * Turns the system location service into a stream of fixes for one listener. setOnLocationListener
 * subscribes this object to every provider enabled at that moment, with no minimum time or
 * distance, so fixes can come often and from several providers at once. stop unsubscribes from all
 * of them. Fixes are delivered on the main looper.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.renrito.colorcatch.ColorcatchApplication;

/**
 * Looks for the device location once a listener is set: each enabled provider is asked for
 * updates and every fix goes to the listener until stop() is called. The location permission must
 * already be granted.
 */
public class LocationFinder implements LocationListener {

    public interface Listener {
        void onLocation(Location location);
    }

    public final LocationManager locationManager;
    public Listener listener;

    public LocationFinder() {
        locationManager = (LocationManager) ColorcatchApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void setOnLocationListener(Listener listener) {
        this.listener = listener;
        // Providers switched on later are not picked up, because the provider callbacks below do
        // nothing.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        }
    }

    public void stop() {
        // The listener is cleared before updates are removed, so a fix already queued on the main
        // looper is dropped by the null check in onLocationChanged.
        listener = null;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) {
            listener.onLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
