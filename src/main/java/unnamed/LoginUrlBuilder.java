/*
 * appendQueryParameter encodes each value, so a password that contains & or = stays inside its own
 * parameter; any query already in login_url is kept.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.renrito.amefird.R;

/**
 * The login request: the login server address (string setting login_url) with the user code,
 * password and device key as query parameters.
 */
public class LoginUrlBuilder {

    public static String buildLoginUrl(Context context, String user, String password, String deviceKey) {
        return Uri.parse(context.getString(R.string.login_url)).buildUpon()
                .appendQueryParameter("user", user)
                .appendQueryParameter("password", password)
                .appendQueryParameter("device", deviceKey)
                .build().toString();
    }
}
