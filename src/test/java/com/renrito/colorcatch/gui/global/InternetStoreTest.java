/*
 * Checks that the store screen loads the price-check page picked by the SELECTED_COUNTRY
 * preference. pageFor stores the country, builds a fresh activity and returns the URL its WebView
 * last loaded.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.renrito.amefird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceStore;

/** Job 17: the price-check page of the selected country, from the resource URLs (the stand-in on loopback). */
@RunWith(RobolectricTestRunner.class)
public class InternetStoreTest {

    private static String pageFor(String country) {
        // Stored before the activity is built, because the page is chosen while setup runs. The
        // code shows up in the file name, so "de" gives de.html.
        PreferenceStore.putString("SELECTED_COUNTRY", country);
        InternetStoreActivity store = Robolectric.buildActivity(InternetStoreActivity.class).setup().get();
        return shadowOf((WebView) store.findViewById(R.id.storeWebView)).getLastLoadedUrl();
    }

    @Test
    public void loadsPriceCheckPageOfSelectedCountry() {
        assertEquals("http://127.0.0.1:8490/pricecheck/de.html", pageFor("de"));
        assertEquals("http://127.0.0.1:8490/pricecheck/fr.html", pageFor("fr"));
    }
}
