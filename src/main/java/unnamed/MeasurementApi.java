/*
 * Every call takes an origin string except setEventListener, setDefaultEventParameters and
 * setDataCollectionEnabled; the property lookups also take a prefix, and getUserProperties also
 * takes an internal-properties flag.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * The measurement calls that AppMeasurementWrapper forwards.
 */
public interface MeasurementApi {
    void logEvent(String origin, String name, Bundle params);

    List<Bundle> getConditionalUserProperties(String origin, String prefix);

    int getMaxUserProperties(String origin);

    Map<String, Object> getUserProperties(String origin, String prefix, boolean includeInternal);

    void setConditionalUserProperty(String origin, String name, Bundle bundle);

    void setEventListener(AppMeasurementWrapper.EventListener listener);

    void setDefaultEventParameters(Bundle params);

    void setUserProperty(String origin, String name, Object value, boolean setTimestamp);

    void setDataCollectionEnabled(boolean enabled);
}
