/*
 * Immutable Event implementation that holds an optional integer code, a required payload and a
 * required priority, with value-based equals, hashCode and toString.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Priority;

import java.util.Objects;

public final class EventValue<T> extends Event<T> {

    public final Integer code;
    public final T payload;
    public final Priority priority;

    public EventValue(@Nullable Integer code, T payload, Priority priority) {
        this.code = code;
        // Payload and priority are checked here, so equals and hashCode can dereference them
        // without null checks; a null value throws NullPointerException with these messages.
        Objects.requireNonNull(payload, "Null payload");
        this.payload = payload;
        Objects.requireNonNull(priority, "Null priority");
        this.priority = priority;
    }

    @Override
    @Nullable
    public Integer getCode() {
        return this.code;
    }

    @Override
    public T getPayload() {
        return this.payload;
    }

    @Override
    public Priority getPriority() {
        return this.priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares through the getters against any Event, not only an EventValue, and treats two
        // null codes as equal.
        if (obj instanceof Event) {
            Event value = (Event) obj;
            Integer num = this.code;
            return (num == null ? value.getCode() == null : num.equals(value.getCode())) && this.payload.equals(value.getPayload()) && this.priority.equals(value.getPriority());
        }
        return false;
    }

    @Override
    public int hashCode() {
        Integer num = this.code;
        // Mixes the fields with the constant 1000003; a null code contributes (0 ^ 1000003) *
        // 1000003, so a null code and a code of 0 hash the same.
        return (((((num == null ? 0 : num.hashCode()) ^ 1000003) * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode();
    }

    @Override
    public String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
