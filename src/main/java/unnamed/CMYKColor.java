/*
 * Holds four CMYK component values and formats them for display, either with the short name of the
 * currently selected CMYK profile or without it. A separate toString gives a debug form with two
 * decimals per component.
 */
package unnamed;

import android.content.res.Resources;

import androidx.annotation.ArrayRes;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

import java.util.Locale;

public class CMYKColor {

    public double cyan;
    public double magenta;
    public double yellow;
    public double black;

    
    public CMYKColor(double cyan, double magenta, double yellow, double black) {
        this.cyan = cyan;
        this.magenta = magenta;
        this.yellow = yellow;
        this.black = black;
    }

   
    /**
     * Expects at least four entries in the order cyan, magenta, yellow, black; a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public CMYKColor(double[] cmykArray) {
        this.cyan = cmykArray[0];
        this.magenta = cmykArray[1];
        this.yellow = cmykArray[2];
        this.black = cmykArray[3];
    }

    
    /**
     * Returns element id of a string-array resource, read through the application instance; an id
     * outside the array throws.
     */
    public static String getArrayItem(int id, @ArrayRes int arrayId) {
        return ColorcatchApplication.getInstance().getResources().getStringArray(arrayId)[id];
    }

    
    /**
     * Reads the cmyk_profile preference, passing the integer resource default_cmyk_profile as the
     * default value.
     */
    public static int getCmykProfile() {
        return PreferenceStore.getInt("cmyk_profile", ColorcatchApplication.getInstance().getResources().getInteger(R.integer.default_cmyk_profile));
    }

    
    public String toDisplayString(Resources resources, boolean useShortText) {
        // Components are cast to int, which truncates, so 42.9 shows as 42.
        String cmyk = resources.getString(R.string.default_4_colors_int_values, 
                (int)cyan, (int)magenta, (int)yellow, (int)black);

        if(useShortText) {
            // The profile number is used directly as an index, so every stored profile number must
            // have a matching entry in cmykAvailableProfilesShortNames.
            String cmykProfileName = CMYKColor.getArrayItem(CMYKColor.getCmykProfile(), R.array.cmykAvailableProfilesShortNames);
            String cmykColon = resources.getString(R.string.cmyk_colon_separated_text, 
                    resources.getString(R.string.colorselect_cmyk), cmykProfileName, cmyk);
            return cmykColon;
        } else {
            return resources.getString(R.string.default_colon_separated_text, resources.getString(R.string.colorselect_cmyk), cmyk);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "CMYKColor - C=%.2f - M=%.2f - Y=%.2f - K=%.2f", cyan, magenta, yellow, black);
    }
}
