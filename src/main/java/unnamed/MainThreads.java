/*
 * A thread with no looper compares null with the main looper and so gets false.
 */
package unnamed;

import android.os.Looper;

public final class MainThreads {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
