/*
 * Shows the image_load_error string as a long toast over the given activity; the image itself is
 * not touched here.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.renrito.amefird.R;

/**
 * Tells the user that a picked or taken image could not be loaded.
 */
public class ImageHelper {

    public static void showImageError(Activity activity) {
        Toast.makeText(activity, R.string.image_load_error, Toast.LENGTH_LONG).show();
    }
}
