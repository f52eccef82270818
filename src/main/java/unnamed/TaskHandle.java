/*
 * Holds the Handler that tasks are posted to, by default one on the main looper. prepare sets the
 * prepared flag, and nothing here clears it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The queue a scheduled task is posted back to when it is run on the main thread.
 */
public class TaskHandle {

    public final Handler queue;
    public boolean prepared;

    public TaskHandle(Handler queue) {
        this.queue = queue;
    }

    public TaskHandle() {
        // A Handler built on Looper.getMainLooper() posts to the main thread, whichever thread
        // creates the handle.
        this(new Handler(Looper.getMainLooper()));
    }

    public void prepare() {
        prepared = true;
    }

    public Handler getQueue() {
        return queue;
    }
}
