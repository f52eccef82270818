/*
 * Sends events through a scheduler. send tags the request's transport context with the event
 * priority, builds an internal event stamped with uptime and wall-clock times, and passes both,
 * with the callback, to the scheduler. A process-wide component holder, built once by initialize,
 * supplies the runtime through getInstance, so initialize must run first. newTransport builds a
 * handle bound to a destination's name, its extras and the encodings that destination supports.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.RestrictTo;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.TransportScheduleCallback;

import java.util.Collections;
import java.util.Set;

public class TransportRuntime implements Transport {
    public static volatile ComponentHolder instance = null;

    public final Clock2 wallClock;
    public final Clock2 uptimeClock;
    public final TaskCallback scheduler;
    public final EventStore eventStore;

    public TransportRuntime(
            Clock2 uptimeClock,
            Clock2 wallClock,
            TaskCallback scheduler,
            EventStore eventStore,
            Initializer _initializer) {
        this.uptimeClock = uptimeClock;
        this.wallClock = wallClock;
        this.scheduler = scheduler;
        this.eventStore = eventStore;

        // The initializer runs inside the constructor, after every field has been assigned.
        _initializer.initialize();
    }

    /** Returns the singleton transport runtime. */
    public static TransportRuntime getInstance() {
        // Reading the volatile field once into a local means the null check and the call both use
        // the same holder.
        ComponentHolder d = TransportRuntime.instance;
        if (d == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return d.getSettings();
    }

    /**
     * Returns the encodings that the provided destination is able to process, or a set holding
     * only the "proto" encoding if the destination is not an instance of {@link
     * EncodedDestination}.
     */
    public static Set<Encoding> getSupportedEncodings(Destination destination) {
        if (destination instanceof EncodedDestination) {
            // The returned set is a read-only view, so later changes to the destination's own set
            // still show through it.
            return Collections.unmodifiableSet(((EncodedDestination) destination).getEncodings());
        }
        return Collections.singleton(Encoding.of("proto"));
    }

    public static void initialize(Context applicationContext) {
        // Double-checked locking. The outer check skips the lock once the holder exists, and the
        // inner check stops two threads that both saw null from building two holders. Later calls
        // are ignored, even if they pass a different context.
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    ComponentHolder.ComponentBuilder builder = DaggerComponentHolder.builder();
                    builder.withContext(applicationContext);
                    instance = builder.build();
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void send(SendRequest sendRequest, TransportScheduleCallback sendCallback) {
        // createEvent is evaluated before the scheduler is called, so the clock readings record
        // when send ran rather than when the scheduler handles the event.
        scheduler.schedule(
                sendRequest.getTransportContext().withPriority(sendRequest.getEvent().getPriority()),
                createEvent(sendRequest),
                sendCallback);
    }

    /** Helper to create an {@link EventInternal} object from given parameters. */
    public final EventInternal createEvent(SendRequest sendRequest) {

        EventInternal.Builder builder = EventInternal.builder();
        builder.setUptimeMillis(uptimeClock.getTime());
        builder.setEventMillis(wallClock.getTime());
        builder.setTransportName(sendRequest.getTransportName());
        builder.setEventTimes(
                new EventTimes(
                        sendRequest.getEncoding(), sendRequest.getPayload()));
        builder.setCode(sendRequest.getEvent().getCode());
        return builder.build();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public EventStore getEventStore() {
        return eventStore;
    }

    /**
     * Returns a {@link TransportHandle} for the given destination.
     */
    public TransportHandle newTransport(Destination endpoint) {
        // A destination that is not an EncodedDestination gets only the proto encoding, so its
        // handle accepts only that encoding.
        Set<Encoding> encodings = getSupportedEncodings(endpoint);

        TransportContext.Builder builder =
                TransportContext.builder();
        builder.setBackendName(endpoint.getName());
        builder.setExtras(endpoint.getExtras());
        TransportContext context = builder.build();
        return new TransportImpl(encodings, context, this);
    }
}
