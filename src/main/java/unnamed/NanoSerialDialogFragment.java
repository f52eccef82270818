/*
 * Builds a plain informational dialog from the sensor state held by the application's shared
 * NanoConnection. The values are read once when the dialog is created and are not refreshed while
 * it is open.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

/**
 * Shows the connected Nano: model, serial number, versions and battery level.
 */
public class NanoSerialDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the live state object, so the dialog shows whatever the last identification and
        // battery frames set.
        NanoDeviceState nano = ColorcatchApplication.getInstance().nanoConnection.nanoState;
        String message = getString(R.string.nano_serial_infos, nano.model, nano.getSerial(),
                StringUtils.formatVersion(nano.hardwareVersion), StringUtils.formatVersion(nano.softwareVersion),
                StringUtils.formatVersion(nano.cpldVersion), nano.batteryLevel);
        // ContextThemeWrapper forces the light AppCompat dialog theme whatever the activity's
        // theme is. The OK button has a null listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
                .setTitle(R.string.nano_serial_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
