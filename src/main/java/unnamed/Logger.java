/*
 * Static logging front end over logcat and the crash reporter. The plain log calls reach logcat
 * only. logAndReport and logException also send to the crash reporter, but only when both their
 * report flag and the global crashlyticsEnabled switch are true. The other entry points add no
 * behaviour of their own and only forward to one of these.
 */
package unnamed;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's log: every message goes to logcat with its priority and tag; messages flagged for
 * reporting (and logged exceptions) also go to the crash reporter once it is enabled.
 */
public class Logger {

    /**
     * Off by default, so nothing reaches the crash reporter until setCrashlyticsEnabled(true) is
     * called, whatever the report flags say.
     */
    public static boolean crashlyticsEnabled = false;

    public static void setCrashlyticsEnabled(boolean enabled) {
        crashlyticsEnabled = enabled;
    }

    public static void log(int priority, String tag, String message) {
        // String.valueOf makes a null message appear as the text null instead of reaching
        // Log.println as null.
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void log(int priority, String tag, String message, Throwable throwable) {
        // Message and stack trace go out as one entry separated by a newline; a null throwable
        // gives an empty trace.
        Log.println(priority, tag, message + '\n' + Log.getStackTraceString(throwable));
    }

    /**
     * Logs only when enabled is true (a class's debug switch).
     */
    public static void log(boolean enabled, int priority, String tag, String message) {
        if (enabled) {
            log(priority, tag, message);
        }
    }

    public static void logIf(boolean enabled, int priority, String tag, String message) {
        log(enabled, priority, tag, message);
    }

    /**
     * Logs, and with report also leaves the message in the crash reporter's log.
     */
    public static void logAndReport(int priority, String tag, String message, boolean report) {
        log(priority, tag, message);
        if (report && crashlyticsEnabled) {
            FirebaseCrashlytics.getInstance().log(tag + ": " + message);
        }
    }

    public static void logFlagged(int priority, String tag, String message, boolean report) {
        logAndReport(priority, tag, message, report);
    }

    public static void logDebug(int priority, String tag, String message, boolean report) {
        logAndReport(priority, tag, message, report);
    }

    /**
     * Despite the name, this behaves exactly like logAndReport and writes no file here.
     */
    public static void logToFile(int priority, String tag, String message, boolean report) {
        logAndReport(priority, tag, message, report);
    }

    /**
     * Logs the exception, and with report also records it in the crash reporter.
     */
    public static void logException(int priority, String tag, String message, Throwable throwable, boolean report) {
        log(priority, tag, message, throwable);
        if (report && crashlyticsEnabled) {
            FirebaseCrashlytics.getInstance().log(tag + ": " + message);
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    public static void logException(int priority, String tag, String message, Throwable throwable) {
        // Never reports, because the report flag is fixed to false.
        logException(priority, tag, message, throwable, false);
    }

    public static void logException(String tag, String message, Throwable throwable, boolean report) {
        logException(Log.ERROR, tag, message, throwable, report);
    }

    public static void logError(int priority, String tag, String message, Throwable throwable) {
        logException(priority, tag, message, throwable, false);
    }

    public static void logError(String tag, String message, Throwable throwable, boolean report) {
        logException(Log.ERROR, tag, message, throwable, report);
    }
}
