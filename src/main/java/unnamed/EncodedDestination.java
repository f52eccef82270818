/*
 * Extends Destination with the set of payload encodings it accepts.
 */
package unnamed;

import com.google.android.datatransport.Encoding;

import java.util.Set;

/** A destination that names the payload encodings it accepts. */
public interface EncodedDestination extends Destination {
    Set<Encoding> getEncodings();
}
