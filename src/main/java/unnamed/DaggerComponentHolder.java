/*
 * Holds one transport runtime per application context, built through the builder. Sent events are
 * not uploaded here: the scheduler appends each event to events, and the session returned by
 * getSession empties that list. The uptime clock uses elapsedRealtime and the wall clock uses
 * currentTimeMillis, so event times carry both.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The transport runtime's components for one application context: a runtime with uptime and wall
 * clocks whose scheduler keeps the sent events until the component is closed.
 */
public final class DaggerComponentHolder extends ComponentHolder {

    public final Context context;
    /**
     * Shared between the scheduler, which adds to it under a lock on the list itself, and the
     * session's clear.
     */
    public final List<EventInternal> events = new ArrayList<>();
    public final SessionStore session = events::clear;
    public final TransportRuntime runtime;

    private DaggerComponentHolder(Context context) {
        this.context = context;
        // Records the event and reports success through onSchedule(null) immediately, so callers
        // never wait for an upload.
        TaskCallback scheduler = (transportContext, event, callback) -> {
            synchronized (events) {
                events.add(event);
            }
            callback.onSchedule(null);
        };
        // The event store implements nothing, and the final argument is an empty callback.
        runtime = new TransportRuntime(SystemClock::elapsedRealtime, System::currentTimeMillis, scheduler,
                new EventStore() { }, () -> { });
    }

    public static ComponentBuilder builder() {
        return new ComponentBuilder() {
            private Context context;

            @Override
            public ComponentBuilder withContext(Context appContext) {
                context = appContext;
                return this;
            }

            @Override
            public ComponentHolder build() {
                // build fails with IllegalStateException unless withContext was called first; each
                // build returns a new holder with its own event list.
                if (context == null) {
                    throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
                }
                return new DaggerComponentHolder(context);
            }
        };
    }

    @Override
    public TransportRuntime getSettings() {
        return runtime;
    }

    @Override
    public SessionStore getSession() {
        return session;
    }
}
