/*
 * Worker-thread callback that receives one named event with its origin, bundle and timestamp.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.WorkerThread;

public interface AnalyticsListener {
    @WorkerThread
    void logEvent(String origin, String name, Bundle bundle, long timestamp);
}
