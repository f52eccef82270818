/*
 * Groups what a destination needs for sending: the set of encodings it accepts, its
 * TransportContext and the TransportRuntime. All three are final and stored as given, without
 * checks or copies.
 */
package unnamed;

import com.google.android.datatransport.Encoding;

import java.util.Set;

/** The transports of one destination: its encodings, its context and the runtime that sends. */
public final class TransportImpl extends TransportHandle {
    public final Set<Encoding> supportedEncodings;
    public final TransportContext transportContext;
    public final TransportRuntime transportRuntime;

    public TransportImpl(Set<Encoding> supportedEncodings, TransportContext transportContext, TransportRuntime transportRuntime) {
        this.supportedEncodings = supportedEncodings;
        this.transportContext = transportContext;
        this.transportRuntime = transportRuntime;
    }
}
