/*
 * Carries everything one send needs: the TransportContext and transport name that pick the
 * destination, the event, and the payload bytes with the Encoding they were written in. The fields
 * are final, but getPayload returns the stored array itself, so a change to it is seen by every
 * holder of this request.
 */
package unnamed;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;

/**
 * One event to send: where to (context and transport name), the event, and its payload encoded.
 */
public final class SendRequest {
    public final TransportContext transportContext;
    public final String transportName;
    public final Event<?> event;
    public final Encoding encoding;
    public final byte[] payload;

    public SendRequest(TransportContext transportContext, String transportName, Event<?> event, Encoding encoding, byte[] payload) {
        this.transportContext = transportContext;
        this.transportName = transportName;
        this.event = event;
        this.encoding = encoding;
        this.payload = payload;
    }

    public TransportContext getTransportContext() {
        return transportContext;
    }

    public String getTransportName() {
        return transportName;
    }

    public Event<?> getEvent() {
        return event;
    }

    public Encoding getEncoding() {
        return encoding;
    }

    public byte[] getPayload() {
        return payload;
    }
}
