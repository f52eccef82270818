/*
 * Static helpers over the app's default SharedPreferences. Each reader returns the caller's
 * default when the key is absent. The put methods and remove use commit, so they write
 * synchronously and return whether the write succeeded.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;

public class PreferenceStore {
    private static final String TAG = "PrefsUtils";

    /**
     * This is resolved when the class initializes, so getAppContext must already return a context
     * before any method here is first called.
     */
    public static final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ColorcatchApplication.getAppContext());

    public static boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        // The contains check returns def for a missing key without asking the store for the value.
        if(contains(key)) {
            return prefs.getBoolean(key, def);
        } else {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        if(contains(key)) {
            int res = prefs.getInt(key, def);
            // Every int read and write is logged at debug level with its key and value.
            Logger.log(false, Log.DEBUG, TAG, "SharedPreferences contains key " + key + " - int value = " + res);
            return res;
        } else {
            Logger.log(false, Log.DEBUG, TAG, "SharedPreferences does not contain key " + key + " - def value = " + def);
            return def;
        }
    }

    public static String getString(String key, String def) {
        if(contains(key)) {
            return prefs.getString(key, def);
        } else {
            return def;
        }
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Each put opens its own editor and commits one key. Writing several keys this way gives
     * several separate disk writes, not one atomic change.
     */
    public static boolean putBoolean(String key, boolean state) {
        return prefs.edit().putBoolean(key, state).commit();
    }

    public static boolean putInt(String key, int value) {
        Logger.log(false, Log.DEBUG, TAG, "We save value "+value+" for key "+key);
        return prefs.edit().putInt(key, value).commit();
    }

    public static boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}
