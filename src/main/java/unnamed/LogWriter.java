/*
 * Formats a message followed by a colon and one or two arguments, and writes it under the fixed
 * Measurement tag at this writer's priority.
 */
package unnamed;

import android.util.Log;

/**
 * Writes measurement log lines at one priority; verbose() and error() give the writers of those
 * priorities.
 */
public class LogWriter {
    public static final String TAG = "Measurement";

    public final int priority;

    public LogWriter(int priority) {
        this.priority = priority;
    }

    /**
     * Each call returns a new writer and leaves this one unchanged; the priority of the receiver
     * plays no part.
     */
    public LogWriter verbose() {
        return new LogWriter(Log.VERBOSE);
    }

    public LogWriter error() {
        return new LogWriter(Log.ERROR);
    }

    public void log(String message, Object arg) {
        Log.println(priority, TAG, message + ": " + arg);
    }

    public void log(String message, Object arg1, Object arg2) {
        Log.println(priority, TAG, message + ": " + arg1 + ", " + arg2);
    }
}
