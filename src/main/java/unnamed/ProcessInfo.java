/*
 * Returns the Android process id of the running app.
 */
package unnamed;

/** The id of this process. */
public final class ProcessInfo {
    public static int getPid() {
        return android.os.Process.myPid();
    }
}
