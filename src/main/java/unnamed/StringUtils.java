/*
 * Stateless static helpers in several groups. There are null-tolerant emptiness and equality
 * checks. There are StringBuilder appenders that skip empty parts. There are lenient parsers that
 * return -1 or null instead of throwing, and formatters that turn null into "". There are
 * locale-independent date, hex and version formatting, file-to-Base64 encoding, and device, locale
 * and resource lookups. Most helpers build on isEmpty, so null and "" are treated alike
 * throughout, while blank text counts as present except in allPresent and the check methods.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers: emptiness checks, parsing and formatting of the values written to and read from
 * the exchange files, text building for addresses, and a few device and locale strings.
 */
public class StringUtils {

    /** Date format of the exchange files, written by formatDate and read back by parseDate. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //region Emptiness

    public static boolean isEmpty(String value) {
        // Only null and "" count as empty; blank text such as " " is not empty here.
        return value == null || value.length() == 0;
    }

    /**
     * True when every value is empty.
     */
    public static boolean isEmpty(String... values) {
        // With no arguments the loop never runs, so the result is true; one non-empty value is
        // enough to return false.
        for (String value : values) {
            if (!isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * True when no value is empty.
     */
    public static boolean isNotEmpty(String... values) {
        // With no arguments the result is true; a single null or "" among the values makes it
        // false.
        for (String value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when each value has text other than blanks.
     */
    public static boolean allPresent(String... values) {
        for (String value : values) {
            // Unlike isNotEmpty, this trims first, so blank text such as "  " fails here.
            if (value == null || value.trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null becomes an empty string and surrounding blanks are dropped.
     */
    public static String normalize(String value) {
        return value == null ? "" : value.trim();
    }

    public static boolean safeEquals(String first, String second) {
        // Two nulls count as equal, but null and "" do not.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Database ids start at 1, so null, 0 and negative ids are not valid.
     */
    public static boolean isValidId(Long id) {
        // The null check comes first, so a null Long is never unboxed.
        return id != null && id > 0;
    }

    public static String truncate(String value, int maxLength) {
        // A null value is returned as null, and a value already short enough comes back unchanged.
        // For example, truncate("abcdef", 3) gives "abc".
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }

    public static String concat(String first, String second) {
        // Null parts count as "", so concat(null, "x") gives "x" and concat(null, null) gives "".
        return emptyIfNull(first) + emptyIfNull(second);
    }
    //endregion

    //region Text building

    /**
     * Appends the value when it is not empty.
     */
    public static void append(StringBuilder builder, String value) {
        if (isNotEmpty(value)) {
            builder.append(value);
        }
    }

    /**
     * Appends the value followed by the suffix when the value is not empty.
     */
    public static void appendWithSuffix(StringBuilder builder, String value, String suffix) {
        if (isNotEmpty(value)) {
            builder.append(value).append(suffix);
        }
    }

    /**
     * Appends the non-empty parts separated by a space, then a line break when newLine is set and
     * a part was appended.
     */
    public static void appendJoined(StringBuilder builder, boolean newLine, String... parts) {
        // appended records whether a part has been written yet, so a space goes only between parts
        // and never leads. For example, ("a", null, "", "b") gives "a b".
        boolean appended = false;
        for (String part : parts) {
            if (isNotEmpty(part)) {
                if (appended) {
                    builder.append(' ');
                }
                builder.append(part);
                appended = true;
            }
        }
        // The line break is left out when every part was empty, so a blank address line adds
        // nothing to the text.
        if (appended && newLine) {
            builder.append('\n');
        }
    }
    //endregion

    //region Parsing and formatting

    /**
     * Returns -1 when the text is not an integer.
     */
    public static int parseInt(String value) {
        try {
            // trim lets " 42 " parse as 42. A null value makes trim throw a NullPointerException,
            // which is caught like a bad number. A genuine "-1" returns the same value as a
            // failure.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Returns -1 when the text is not a number.
     */
    public static double parseDouble(String value) {
        try {
            // Double.parseDouble also accepts forms such as "1e3" and "NaN". -1 is both a valid
            // result and the failure value.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Returns -1 when the text is not a number.
     */
    public static float parseFloat(String value) {
        try {
            // Works like parseDouble, but with float precision.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    public static String formatDouble(Double value) {
        // Null becomes "" rather than "null", so empty fields stay empty in the exchange files.
        return value == null ? "" : String.valueOf(value);
    }

    public static String formatFloat(Float value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String formatDate(Date date) {
        // A new SimpleDateFormat is made on every call because instances are not thread-safe.
        // Locale.US keeps the digits and fields the same on every device, so parseDate can read
        // the text back.
        return date == null ? "" : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static String formatTime(Date date) {
        // Hours 00 to 23 and minutes only; this format is never parsed back here.
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /**
     * Reads a date written by formatDate; null when the text is empty or not such a date.
     */
    public static Date parseDate(String value) {
        if (isEmpty(value)) {
            return null;
        }
        try {
            // The text is trimmed before parsing. A default SimpleDateFormat is lenient, so
            // out-of-range fields roll over instead of failing, and parse(String) ignores text
            // after a matching prefix.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value.trim());
        } catch (ParseException e) {
            Logger.log(Log.WARN, "StringUtils", "Unable to parse date " + value);
            return null;
        }
    }

    /**
     * Keeps only the part of a swatch colour info string that starts with its model name (RGB or
     * LAB), in upper case, for example " rgb#srgb#255#128#0" gives "RGB#SRGB#255#128#0".
     */
    public static String normalizeInfos(String infos) {
        // Trims the whole string and upper-cases it with Locale.US, so the case mapping does not
        // depend on the device language; null stays null.
        return infos == null ? null : infos.trim().toUpperCase(Locale.US);
    }

    public static String byteToHex(byte value) {
        // & 0xff turns the signed byte into 0 to 255 before formatting, and %02X pads the result
        // to two upper-case digits. For example, 10 gives "0A" and (byte) -1 gives "FF".
        return String.format("%02X", value & 0xff);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        // A null array gives "" rather than throwing.
        if (bytes != null) {
            for (byte value : bytes) {
                hex.append(byteToHex(value));
            }
        }
        return hex.toString();
    }

    /**
     * A version held as bytes, written as dotted numbers, for example {1, 2, 0} gives "1.2.0".
     */
    public static String formatVersion(byte[] version) {
        StringBuilder text = new StringBuilder();
        if (version != null) {
            for (byte part : version) {
                if (text.length() > 0) {
                    text.append('.');
                }
                // & 0xff prints parts above 127 as positive numbers, so (byte) 200 is written as
                // "200", not "-56".
                text.append(part & 0xff);
            }
        }
        return text.toString();
    }

    /**
     * The key strings are stored as the app keeps them; they are handed on unchanged.
     */
    public static String decode(String value) {
        return value;
    }

    /**
     * The file's bytes in Base64, or an empty string when the file can't be read. A relative path
     * is a sandbox file when one exists there, else an asset.
     */
    public static String encodeFile(String path) {
        // Reads the file given by BitmapUtils.sandboxFile when it exists, and otherwise opens the
        // same path from the assets. try-with-resources closes whichever stream was opened.
        File file = BitmapUtils.sandboxFile(path);
        try (InputStream input = file.exists() ? new FileInputStream(file)
                : ColorcatchApplication.getAppContext().getAssets().open(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The loop stops when read returns -1 at end of stream.
            while ((read = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            // Base64.DEFAULT wraps the output with line breaks, so the text spans several lines
            // for larger files.
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            // A missing asset throws FileNotFoundException, which is an IOException, so that case
            // also ends here with "".
            Logger.log(Log.ERROR, "StringUtils", "Unable to encode file " + path, e);
            return "";
        }
    }

    /**
     * The formatted name (FN) of a vCard, or the text itself when it holds none.
     */
    public static String extractContactName(String vCard) {
        if (vCard == null) {
            return null;
        }
        // Splits on LF or CRLF, and the first line starting exactly with "FN:" wins. A line such
        // as "FN: Shop " gives "Shop". A property with parameters, such as "FN;CHARSET=...", does
        // not match.
        for (String line : vCard.split("\\r?\\n")) {
            if (line.startsWith("FN:")) {
                return line.substring(3).trim();
            }
        }
        // When no FN line is found, the whole text is returned trimmed.
        return vCard.trim();
    }
    //endregion

    //region Device and locale

    public static String languageCode() {
        // Only the language part of the default locale, such as "de", without the country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * The country's name in the device language, for example "DE" gives "Germany".
     */
    public static String getCountryName(String countryCode) {
        // The name is written in the default locale's language, because getDisplayCountry with no
        // argument uses it.
        return new Locale("", countryCode).getDisplayCountry();
    }

    public static String getDeviceName() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A key that stays the same for this device and app.
     */
    public static String getDeviceKey(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getStoredSerial(Activity activity) {
        return ColorcatchApplication.getInstance().applicationState.getColorcatchSN();
    }

    public static boolean checkSerial(String serial) {
        // The first check stops null and "" before trim is reached, so trim never sees null. The
        // second check rejects blank text such as "   ".
        return isNotEmpty(serial) && isNotEmpty(serial.trim());
    }

    public static boolean checkPassword(String password) {
        return isNotEmpty(password) && isNotEmpty(password.trim());
    }

    public static boolean checkCredentials(String serial, String password) {
        // Because && short-circuits, the password is checked only when the serial passes.
        return checkSerial(serial) && checkPassword(password);
    }

    /**
     * The file system path behind a content or file uri.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        // A file uri already carries the path, so no content query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The query can return a null cursor, which the next check handles; try-with-resources
        // closes the cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider lacks the DATA column, so that case,
                // like a null value, falls through to the uri path.
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        }
        // The fallback when there is no row, column or value; for a content uri this is the uri's
        // path part, not a file system path.
        return uri.getPath();
    }

    /**
     * Gallery images are assets, loaded by path under the assets root.
     */
    public static String getImageBasePath() {
        // The trailing slash lets a relative asset path be appended directly.
        return "file:///android_asset/";
    }

    public static String getTutorialUrl() {
        return ColorcatchApplication.getAppContext().getString(R.string.tutorial_url);
    }

    /**
     * The page shown when the site can't be reached: the offline page when one is set, else the
     * given url.
     */
    public static String getFallbackUrl(String url) {
        String offlineUrl = ColorcatchApplication.getAppContext().getString(R.string.offline_page_url);
        // An empty offline_page_url resource means the given url is used unchanged.
        return isNotEmpty(offlineUrl) ? offlineUrl : url;
    }
    //endregion
}
