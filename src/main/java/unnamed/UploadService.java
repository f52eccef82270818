/*
 * Bundles what an upload needs. It has a check that the caller is off the main thread and a
 * factory for configured HttpURLConnections. Manager gives access to a gzip Compressor. Runtime
 * holds a log writer and a main-thread Handler for posting results. The Manager and Runtime
 * instances are created once per service and shared by every upload it runs.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * Runs measurement uploads (GzipUploadTask) on a worker thread; results are posted to the
 * runtime's scheduler.
 */
public class UploadService {

    public final Manager manager = new Manager();
    public final Runtime runtime = new Runtime();

    /** Uploads run off the main thread. */
    public void ensureWorkerThread() {
        // Throws only on the main thread; a worker thread without a looper passes, because
        // myLooper returns null there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDefaultUseCaches(false);
        // Connecting times out after 60 s and each read after 61 s. Redirects are not followed, so
        // a 3xx status reaches the caller as it is.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(61000);
        connection.setInstanceFollowRedirects(false);
        connection.setDoInput(true);
        return connection;
    }

    public static class Manager {
        public final Compressor compressor = new Compressor();

        public Compressor getCompressor() {
            return compressor;
        }
    }

    public static class Compressor {
        public byte[] gzip(byte[] data) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the GZIPOutputStream writes the gzip trailer, so toByteArray is read only
            // after the try block. Empty input still produces a valid gzip header and trailer.
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(data);
            }
            return bytes.toByteArray();
        }
    }

    public static class Runtime {
        public final LogWriter log = new LogWriter(android.util.Log.INFO);
        /**
         * Built on the main looper, so results posted here run on the main thread.
         */
        public final Handler scheduler = new Handler(Looper.getMainLooper());

        public LogWriter getLog() {
            return log;
        }

        public Handler getScheduler() {
            return scheduler;
        }
    }
}
