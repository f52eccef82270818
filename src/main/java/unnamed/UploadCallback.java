/*
 * Receives everything about a finished upload in one call, keyed by the app id.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/** Told how an upload ended: HTTP status, error if any, response body and headers. */
public interface UploadCallback {
    void onUploadComplete(String appId, int status, Throwable error, byte[] response, Map<String, List<String>> headers);
}
