/*
 * Lets the user pick a country on a scrolling wheel of ISO codes ordered by display name, and
 * saves the choice under "SELECTED_COUNTRY" in PreferenceStore. onCreate loads and sorts the
 * shared countries list, which the wheel adapter, the comparator's caller and the save button all
 * index. Because they share one list, a wheel position and a list index always name the same
 * country. The wheel starts at the stored choice if there is one, otherwise at the locale's
 * country, otherwise at the first entry. With the launch_main_activity extra, saving, or backing
 * out after an earlier save, starts the main activity.
 */
package com.renrito.colorcatch.gui.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.util.Log;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.PreferenceStore;
import unnamed.StringUtils;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Activity allowing user to manually choose a country.
 */
public class SelectCountryActivity extends BaseActivity {

    /** List of countries. Used to map the current position to the selected country. */
    public List<String> countries;

    /** Indicate whether or not if it's necessary to relaunch the main activity. */
    public boolean launchMainActivity = false;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_country_layout);

        // The extra defaults to false, so callers that omit it only get a result back.
        launchMainActivity = getIntent().getBooleanExtra("launch_main_activity", false);

        // Arrays.asList gives a fixed-size list backed by the array, and Collections.sort can
        // still reorder it in place because it only sets elements.
        countries = Arrays.asList(ColorcatchApplication.getAppContext()
                .getResources().getStringArray(R.array.countries_iso));

        // When the package name contains the string checked here, the two texts take the toolbar
        // button color.
        if (getPackageName().contains("lanailrevolution")) {
            ((TextView) findViewById(R.id.infosTextView)).setTextColor(DisplayUtils.getColor(
                    R.color.toolbar_button_fg));
            ((TextView) findViewById(R.id.selectCountryTextView)).setTextColor(DisplayUtils.getColor(
                    R.color.toolbar_button_fg));
        }

        // Sorts by the name from StringUtils.getCountryName rather than by code, and must happen
        // before the adapter and the index lookups read the list.
        Collections.sort(countries, new CountryComparator());

        final WheelView wheelView = (WheelView) findViewById(R.id.countryWheelView);

        // The adapter receives the countries_iso array in its constructor, but its count and text
        // methods read the sorted list.
        final CountryWheelAdapter adapter = new CountryWheelAdapter(SelectCountryActivity.this);
        wheelView.setViewAdapter(adapter);

        wheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollStarted(final WheelView wheel) {
                // nothing
            }

            @Override
            public void onScrollFinished(final WheelView wheel) {
                // Forces a redraw once scrolling stops, including the wheel's cached items.
                wheelView.invalidate();
                wheelView.invalidateWheel(true);
            }
        });

        // In case of a country previously selected by user
        if (PreferenceStore.contains("SELECTED_COUNTRY")) {
            // A saved choice takes priority over the locale and is found by its position in the
            // sorted list.
            wheelView.setCurrentItem(adapter.indexOfCountry(
                    PreferenceStore.getString("SELECTED_COUNTRY", "")));
        } else {
            final String userLocaleCountry = DisplayUtils.getLocale()
                    .getCountry();
            final String userLocaleCountryStr = "User locale country = " + userLocaleCountry;
            Logger.log(Log.VERBOSE, "SelectCountryActivity", userLocaleCountryStr);

            // The locale country is matched against the ISO codes. Without a match, the wheel
            // starts at index 0, the first country by sorted name.
            if (countries.contains(userLocaleCountry)) {
                wheelView.setCurrentItem(countries.indexOf(userLocaleCountry));
            } else {
                wheelView.setCurrentItem(0);
            }
        }

        final Button button = (Button) findViewById(R.id.saveButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The wheel position indexes the same sorted list the adapter displays.
                final String choosedCountry = countries.get(wheelView.getCurrentItem());

                PreferenceStore.remove(
                        "SELECTED_COUNTRY");
                PreferenceStore.putString(
                        "SELECTED_COUNTRY", choosedCountry);

                if (launchMainActivity) {
                    // appInstaller is marked as not installed before the main activity is started.
                    ColorcatchApplication.getInstance().appInstaller.setInstalled(false);
                    final Intent intent = new Intent(
                            ColorcatchApplication.getAppContext(
                                    ), ColorcatchActivity.class);
                    startActivity(intent);
                }

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The main activity is started only when a country was saved earlier and the launch flag
        // is set. Either way the result is RESULT_CANCELED, and super is not called.
        if (PreferenceStore.contains("SELECTED_COUNTRY")
                && launchMainActivity) {
            final Intent intent = new Intent(ColorcatchApplication.getAppContext(), ColorcatchActivity.class);
            startActivity(intent);
        }

        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Country list adapter.
     */
    public class CountryWheelAdapter extends AbstractWheelTextAdapter {

        /**
         * Create a new country adapter.
         * @param thiscontext the context
         */
        public CountryWheelAdapter(final Context thiscontext) {
            // The item layout supplies the row view, and setItemTextResource names the TextView
            // that receives getItemText.
            super(thiscontext, R.layout.country_wheel_item, R.array.countries_iso);

            this.setItemTextResource(R.id.countryName);
        }

        /**
         * Retrieve the position of a country name.
         * @param countryName the name of the country to look for
         * @return the countryName position in the array
         */
        public final int indexOfCountry(final String countryName) {
            return countries.indexOf(countryName);
        }

        @Override
        public int getItemsCount() {
            return countries.size();
        }

        @Override
        public CharSequence getItemText(final int index) {
            // Shows the display name derived from the code, e.g. the name StringUtils gives for
            // "FR".
            return StringUtils.getCountryName(countries.get(index));
        }

        @Override
        public View getItem(final int index,
                final View convertView, final ViewGroup parent) {
            final View view = super.getItem(index, convertView, parent);

            final ImageView imageView = (ImageView) view.findViewById(R.id.flagImageView);
            // The flag is found by resource name, so "FR" becomes "flag_fr". Locale.US lowercasing
            // avoids locale-specific case rules such as the Turkish dotted i.
            final String flagCode = "flag_"
                    + countries.get(index).toLowerCase(Locale.US);
            imageView.setImageDrawable(DisplayUtils.getDrawable(
                    getResources().getIdentifier(
                    flagCode, "drawable", getPackageName())));

            return view;
        }

    }

    /**
     * Countries comparator.
     */
    public class CountryComparator implements Comparator<String> {

        @Override
        public int compare(final String lhs, final String rhs) {
            // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive and not
            // locale collation.
            return StringUtils.getCountryName(lhs).compareTo(
                    StringUtils.getCountryName(rhs));
        }

    }
}
