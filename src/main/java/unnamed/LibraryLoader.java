/*
 * Keeps a queue of load listeners and runs at most one LibraryLoadingTask at a time; when the task
 * reports, every queued listener gets the same result and the queue is emptied. Once loaded has a
 * value, which only setLoaded gives it, new listeners are answered at once without being queued.
 */
package unnamed;

import com.renrito.colorcatch.LibraryLoadingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the native colour library once (through LibraryLoadingTask) and tells each waiting
 * callback whether it could be loaded; callbacks added after that are answered at once.
 */
public class LibraryLoader {

    public static final String LIBRARY_NAME = "nanolcms";

    public static LibraryLoader instance;

    /** Null until the first load has finished. */
    public Boolean loaded;

    /**
     * True from the start of a task until its result arrives, so listeners that arrive meanwhile
     * wait in the queue instead of starting a second task.
     */
    public boolean loading;

    public final List<LibraryLoadingTask.LoadListener> callbacks = new ArrayList<>();

    public static LibraryLoader getInstance() {
        if (instance == null) {
            instance = new LibraryLoader();
        }
        return instance;
    }

    public void addCallback(LibraryLoadingTask.LoadListener callback) {
        if (loaded != null) {
            callback.onLoadFinished(loaded);
            return;
        }
        callbacks.add(callback);
        if (!loading) {
            loading = true;
            new LibraryLoadingTask(result -> {
                loading = false;
                // The queue is copied and cleared before any listener runs; loading is already
                // false, so a listener that adds a callback during this loop starts a new load
                // into the emptied queue.
                List<LibraryLoadingTask.LoadListener> waiting = new ArrayList<>(callbacks);
                callbacks.clear();
                for (LibraryLoadingTask.LoadListener listener : waiting) {
                    listener.onLoadFinished(result);
                }
            }, LIBRARY_NAME).execute();
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
