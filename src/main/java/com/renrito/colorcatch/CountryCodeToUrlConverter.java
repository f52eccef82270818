/*
 * Maps a country code to a site URL by finding the code in one resource array and reading the same
 * index in the other.
 */
package com.renrito.colorcatch;

import android.content.res.Resources;

import com.renrito.amefird.R;

import java.util.Arrays;
import java.util.List;

/**
 * The company web site for a country: site_url_countries and site_urls are parallel arrays
 * (upper-case ISO codes); a country not listed gets the first site.
 */
public class CountryCodeToUrlConverter {

    public static String getUrlForCountry(String countryCode) {
        Resources resources = ColorcatchApplication.getAppContext().getResources();
        List<String> countries = Arrays.asList(resources.getStringArray(R.array.site_url_countries));
        String[] urls = resources.getStringArray(R.array.site_urls);
        // Upper-casing lets fr match FR. An unlisted code gives -1, which falls back to index 0.
        int index = countries.indexOf(countryCode.toUpperCase());
        return urls[index < 0 ? 0 : index];
    }
}
