/*
 * Thin facade over a MeasurementApi: each public method forwards its arguments to the same-named
 * api method and returns that method's result, so all behavior, threading and storage live in the
 * api. The annotations record the caller contract: names and prefixes must be between 1 and 23 or
 * 24 characters long, and the getters marked @WorkerThread must not run on the main thread.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import java.util.List;
import java.util.Map;

public class AppMeasurementWrapper {

    public final MeasurementApi api;

    public void logEvent(@RecentlyNonNull @Size(max = 24, min = 1) String name, @Nullable String eventName, @Nullable Bundle bundle) {
        api.logEvent(name, eventName, bundle);
    }

    @RecentlyNonNull @WorkerThread
    public List<Bundle> getConditionalUserProperties(@Nullable String origin, @Nullable @Size(max = 23, min = 1) String prefix) {
        return api.getConditionalUserProperties(origin, prefix);
    }

    @WorkerThread
    public int getMaxUserProperties(@RecentlyNonNull @Size(min = 1) String origin) {
        return api.getMaxUserProperties(origin);
    }

    @RecentlyNonNull @WorkerThread
    public Map<String, Object> getUserProperties(@Nullable String origin, @Nullable @Size(max = 24, min = 1) String prefix, boolean includeInternal) {
        return api.getUserProperties(origin, prefix, includeInternal);
    }

    public void setConditionalUserProperty(@RecentlyNonNull String origin, @RecentlyNonNull String name, @RecentlyNonNull Bundle bundle) {
        api.setConditionalUserProperty(origin, name, bundle);
    }

    public void setEventListener(@RecentlyNonNull EventListener eventListener) {
        api.setEventListener(eventListener);
    }

    public void setDefaultEventParameters(@RecentlyNonNull Bundle bundle) {
        api.setDefaultEventParameters(bundle);
    }

    public void setUserProperty(@RecentlyNonNull String origin, @RecentlyNonNull String name, @RecentlyNonNull Object value) {
        // The api's fourth argument is fixed to true, so callers cannot choose that flag through
        // this wrapper.
        api.setUserProperty(origin, name, value, true);
    }

    public final void setDataCollectionEnabled(boolean enabled) {
        api.setDataCollectionEnabled(enabled);
    }

    /**
     * Adds no members; it only lets callers pass an AnalyticsListener under this wrapper's type.
     */
    public interface EventListener extends AnalyticsListener {
    }

    /**
     * The api field is final and is set only here, so a wrapper always forwards to the same
     * instance.
     */
    public AppMeasurementWrapper(MeasurementApi api) {
        this.api = api;
    }
}
