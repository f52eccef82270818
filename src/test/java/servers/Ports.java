/*
 * Calls start again while it fails with BindException, sleeping 100 ms between tries.
 */
package servers;

import java.net.BindException;
import java.util.concurrent.Callable;

/** Starts a stand-in server on its fixed loopback port, waiting while a test in another JVM still holds it. */
public final class Ports {

    public static <T> T startWhenFree(Callable<T> start) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return start.call();
            } catch (BindException e) {
                // After 101 failed tries, about ten seconds, the bind error is rethrown; other
                // exceptions propagate at once.
                if (i >= 100) throw e;
                Thread.sleep(100);
            }
        }
    }
}
