/*
 * Runnable that makes one HTTP request on the dispatcher's worker thread. It adds the given
 * headers, gzip-compresses and sends any payload, then reads the whole response body. On every
 * path it disconnects the connection and posts exactly one UploadResult to the runtime scheduler,
 * carrying the backend name, callback, response code and header fields. An IOException travels
 * inside that result, while any other throwable is rethrown after its result has been posted.
 */
package unnamed;

import androidx.annotation.WorkerThread;

import com.google.android.gms.common.internal.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

@WorkerThread
public final class GzipUploadTask implements Runnable {
    public final UploadService dispatcher;
    public final URL url;
    public final byte[] payload;
    public final UploadCallback callback;
    public final String backendName;
    public final Map<String, String> headers;

    /**
     * The backend name must be non-empty and the url and callback non-null; payload and headers
     * may be null, which means no request body and no extra headers.
     */
    public GzipUploadTask(UploadService uploadService, String backendName, URL url, byte[] payload, Map<String, String> headers, UploadCallback callback) {
        this.dispatcher = uploadService;
        Preconditions.checkNotEmpty(backendName);
        Preconditions.checkNotNull(url);
        Preconditions.checkNotNull(callback);
        this.url = url;
        this.payload = payload;
        this.callback = callback;
        this.backendName = backendName;
        this.headers = headers;
    }

    @Override
    public final void run() {
        dispatcher.ensureWorkerThread();
        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        Map<String, List<String>> headerFields = null;
        int responseCode = 0;
        byte[] responseBody;
        try {
            connection = dispatcher.openConnection(url);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // With no payload nothing is written, and the request goes out when the response code
            // is first read.
            if (payload != null) {
                byte[] compressed = dispatcher.manager.getCompressor().gzip(payload);
                LogWriter logWriter = dispatcher.runtime.getLog().verbose();
                int length = compressed.length;
                logWriter.log("Uploading data. size", length);
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Encoding", "gzip");
                // Fixed-length mode uses the compressed size, so exactly these bytes must be
                // written; it has to be set before connect().
                connection.setFixedLengthStreamingMode(length);
                connection.connect();
                outputStream = connection.getOutputStream();
                outputStream.write(compressed);
                outputStream.close();
                // Only a stream that failed to write or close is closed again below
                outputStream = null;
            }
            // The response code and headers are captured before the body, so a failure while
            // reading the body still reports them.
            responseCode = connection.getResponseCode();
            headerFields = connection.getHeaderFields();
            InputStream inputStream = null;
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                inputStream = connection.getInputStream();
                byte[] chunk = new byte[1024];
                while (true) {
                    int read = inputStream.read(chunk);
                    // read() returns -1 at the end of the stream; a zero return also ends the
                    // loop.
                    if (read <= 0) {
                        break;
                    }
                    buffer.write(chunk, 0, read);
                }
                responseBody = buffer.toByteArray();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            // Closes a stream that a failed write left open; a failure to close is only logged, so
            // the result is still posted.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                    dispatcher.runtime.getLog().error()
                            .log("Error closing HTTP compressed POST connection output stream. appId", LogUtils.safeAppId(backendName), closeError);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // This result carries the exception and no body; responseCode stays 0 if the failure
            // came before a response code was read.
            dispatcher.runtime.getScheduler().post(new UploadResult(backendName, callback, responseCode, e, null, headerFields, null));
            return;
        } catch (Throwable t) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                    dispatcher.runtime.getLog().error()
                            .log("Error closing HTTP compressed POST connection output stream. appId", LogUtils.safeAppId(backendName), closeError);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // A non-IO failure posts a result with no exception and no body before the throwable
            // propagates to the caller.
            dispatcher.runtime.getScheduler().post(new UploadResult(backendName, callback, responseCode, null, null, headerFields, null));
            throw t;
        }
        if (connection != null) {
            connection.disconnect();
        }
        // On success the result carries the collected response body.
        dispatcher.runtime.getScheduler().post(new UploadResult(backendName, callback, responseCode, null, responseBody, headerFields, null));
    }
}
