/*
 * A single send operation: the outcome arrives through the callback instead of a return value.
 */
package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;

/** Sends one event request; the callback learns whether it was scheduled. */
public interface Transport {
    void send(SendRequest sendRequest, TransportScheduleCallback callback);
}
