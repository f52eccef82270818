/*
 * Checks connectivity through ConnectivityManager, either with the application context or with a
 * given one. checkNetwork is meant for screens that need the network: it returns at once and, when
 * there is no connection, leaves a dialog that can send the user to the wireless settings. The
 * result of that screen comes back to the activity under NETWORK_SETTINGS_REQUEST.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

/**
 * Network state: whether the device has a connection, and the offer to open the network settings
 * when it has none.
 */
public class NetworkUtils {

    /** Request code of the network settings screen; the activities' onActivityResult know it. */
    public static final int NETWORK_SETTINGS_REQUEST = 6355;

    /**
     * Uses the application context, so it can be called where no activity is at hand.
     */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(ColorcatchApplication.getAppContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // decides the result in that case.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the network is there; otherwise tells the user and offers the network settings
     * (answered in onActivityResult with NETWORK_SETTINGS_REQUEST), and returns false.
     */
    public static boolean checkNetwork(final Activity activity) {
        if (isNetworkAvailable(activity)) {
            return true;
        }
        // show() does not block. The method returns false before the user answers, so a caller
        // that wants to go on once the network is back must check again, for example in
        // onActivityResult.
        new AlertDialog.Builder(new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
                .setTitle(R.string.network_unavailable_title)
                .setMessage(R.string.network_unavailable_message)
                .setPositiveButton(R.string.network_open_settings, (dialog, which) ->
                        activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), NETWORK_SETTINGS_REQUEST))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return false;
    }
}
