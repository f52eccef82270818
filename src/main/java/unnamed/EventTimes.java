/*
 * Pairs payload bytes with their encoding; both are required.
 */
package unnamed;

import com.google.android.datatransport.Encoding;

/** An event payload with its encoding. */
public final class EventTimes {
    public final Encoding encoding;
    public final byte[] bytes;

    public EventTimes(Encoding encoding, byte[] bytes) {
        // Rejects a missing part at construction, so later readers never see null.
        if (encoding == null || bytes == null) {
            throw new NullPointerException("encoding and bytes are required");
        }
        this.encoding = encoding;
        // The array is stored as given, not copied, so later changes by the caller show through.
        this.bytes = bytes;
    }
}
