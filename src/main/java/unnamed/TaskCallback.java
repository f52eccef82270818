package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Schedules an event for a destination; the callback reports whether it was scheduled.
 */
public interface TaskCallback {
    void schedule(TransportContext transportContext, EventInternal event, TransportScheduleCallback sendCallback);
}
