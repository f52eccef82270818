/*
 * Carries one finished upload's outcome as a Runnable so it can be posted to a Handler. run
 * forwards every stored value to the callback unchanged, on whichever thread runs it.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * The outcome of one upload, posted to the scheduler and handed to the callback there.
 */
public final class UploadResult implements Runnable {
    public final String appId;
    public final UploadCallback callback;
    public final int status;
    public final Throwable error;
    public final byte[] response;
    public final Map<String, List<String>> headers;

    public UploadResult(String appId, UploadCallback callback, int status, Throwable error, byte[] response,
            Map<String, List<String>> headers, Object unused) {
        this.appId = appId;
        this.callback = callback;
        this.status = status;
        this.error = error;
        this.response = response;
        this.headers = headers;
    }

    @Override
    public void run() {
        // callback is dereferenced directly, so it must be non-null by the time run is called.
        callback.onUploadComplete(appId, status, error, response, headers);
    }
}
