/*
 * Builds the URLs for requests to the swatch server. Each URL starts from the swatch_server_url
 * string resource plus a path. withCredentials then adds the device serial and the stored password
 * as query parameters and builds the final string.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

/**
 * Requests to the swatch server (string setting swatch_server_url), signed with the device serial
 * and the password stored for it: "<server>/list" gives the swatches the device may have,
 * "<server>/swatch?id=<id>" one swatch book as CSV.
 */
public class ServerUrls {

    public static String swatchListUrl(Context context, String serial) {
        return withCredentials(Uri.parse(context.getString(R.string.swatch_server_url) + "/list").buildUpon(), serial);
    }

    public static String swatchUrl(Context context, String swatchId, String serial) {
        return withCredentials(Uri.parse(context.getString(R.string.swatch_server_url) + "/swatch").buildUpon()
                .appendQueryParameter("id", swatchId), serial);
    }

    public static String withCredentials(Uri.Builder builder, String serial) {
        // Uri.Builder encodes each value, so a serial or password holding '&' or spaces stays one
        // parameter. The order is always any id first, then serial, then password, as in
        // <server>/swatch?id=7&serial=...&password=....
        return builder.appendQueryParameter("serial", serial)
                .appendQueryParameter("password", ColorcatchApplication.getInstance().applicationState.getColorcatchPass())
                .build().toString();
    }
}
