/*
 * Formats the current time with a fixed US-locale pattern, so the digits stay ASCII on every
 * device, and puts it into default_sample_name; two names made in the same second are identical.
 */
package unnamed;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default names for new items: the localized label with the creation date and time.
 */
public class NameGenerator {

    public static String generateName() {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return ColorcatchApplication.getAppContext().getString(R.string.default_sample_name, date);
    }
}
