/*
 * Immutable event record whose builder checks the required parts. The uptime and event times
 * default to 0 when never set, and code may stay null. The constructor checks nothing; only
 * build() rejects a missing transport name or payload.
 */
package unnamed;

/** An event as the runtime keeps it: its times, transport, encoded payload and code. */
public final class EventInternal {
    public final long uptimeMillis;
    public final long eventMillis;
    public final String transportName;
    public final EventTimes payload;
    public final Integer code;

    public EventInternal(long uptimeMillis, long eventMillis, String transportName, EventTimes payload, Integer code) {
        this.uptimeMillis = uptimeMillis;
        this.eventMillis = eventMillis;
        this.transportName = transportName;
        this.payload = payload;
        this.code = code;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters return the builder for chaining; fields not set keep 0 or null.
     */
    public static final class Builder {
        public long uptimeMillis;
        public long eventMillis;
        public String transportName;
        public EventTimes payload;
        public Integer code;

        public Builder setUptimeMillis(long uptimeMillis) {
            this.uptimeMillis = uptimeMillis;
            return this;
        }

        public Builder setEventMillis(long eventMillis) {
            this.eventMillis = eventMillis;
            return this;
        }

        public Builder setTransportName(String transportName) {
            this.transportName = transportName;
            return this;
        }

        public Builder setEventTimes(EventTimes payload) {
            this.payload = payload;
            return this;
        }

        public Builder setCode(Integer code) {
            this.code = code;
            return this;
        }

        public EventInternal build() {
            // Fails fast with IllegalStateException, rather than creating an event that has no
            // transport or payload.
            if (transportName == null || payload == null) {
                throw new IllegalStateException("Missing required properties: transportName, payload");
            }
            return new EventInternal(uptimeMillis, eventMillis, transportName, payload, code);
        }
    }
}
