/*
 * Fills a spinner with every ISO country sorted by localized name, prefills the address fields
 * from the current project, and writes them back when saved. The spinner listener alone sets the
 * country, so a save stores whichever country was picked last.
 */
package com.renrito.colorcatch.gui.projects;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.util.Locale;
import java.util.TreeMap;

/**
 * Edits the current project's postal address and country. The country is written to the project as
 * soon as it is picked; cancel and back restore the code held on entry.
 */
public class LocationEditActivity extends BaseActivity {

    /**
     * Read before the spinner listener can fire, since that listener overwrites the project's
     * country.
     */
    private String countryCode;
    private Spinner countrySpinner;
    /**
     * Maps each localized country name to its ISO code, sorted by name; the spinner shows the keys
     * and the listener maps the chosen key back to a code.
     */
    private TreeMap<String,String> countriesByName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_edit);

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        countryCode = app.currentProject.getLocationCountry();

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        Button saveButton = (Button) findViewById(R.id.saveButton);

        final EditText street1 = (EditText) findViewById(R.id.street1EditText);
        final EditText street2 = (EditText) findViewById(R.id.street2EditText);
        final EditText postalCode = (EditText) findViewById(R.id.postalCodeEditText);
        final EditText city = (EditText) findViewById(R.id.cityEditText);

        this.countrySpinner = (Spinner) findViewById(R.id.countrySpinner);

        // map localized country names to ISO country codes
        countriesByName = new TreeMap<>();
        for (String iso : Locale.getISOCountries()) {
            // The name is shown in the device's default language; if two codes share a name, only
            // the last one put is kept.
            Locale l = new Locale(Locale.getDefault().getLanguage(), iso);
            countriesByName.put(l.getDisplayCountry(), iso);
        }

        // fill spinner with values
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(
                        LocationEditActivity.this,
                        R.layout.location_country_spinner_text,
                        countriesByName.keySet().toArray(new String[countriesByName.size()])
                );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.countrySpinner.setAdapter(adapter);
        // The default selection is the device's own country, kept when the project has no country.
        this.countrySpinner.setSelection(adapter.getPosition(Locale.getDefault().getDisplayCountry()));

        // Fields are prefilled only when the project already has a country; a null or empty
        // country leaves all four blank even if street values exist.
        if (app.currentProject.getLocationCountry() != null && !("").equals(app.currentProject.getLocationCountry())) {

            if (app.currentProject.getLocationStreet1() != null && !("").equals(app.currentProject.getLocationStreet1())) {
                street1.setText(app.currentProject.getLocationStreet1());
            }

            if (app.currentProject.getLocationStreet2() != null && !("").equals(app.currentProject.getLocationStreet2())) {
                street2.setText(app.currentProject.getLocationStreet2());
            }

            if (app.currentProject.getLocationCP() != null && !("").equals(app.currentProject.getLocationCP())) {
                postalCode.setText(app.currentProject.getLocationCP());
            }

            if (app.currentProject.getLocationCity() != null && !("").equals(app.currentProject.getLocationCity())) {
                city.setText(app.currentProject.getLocationCity());
            }

            // The stored code is turned back into the same localized name used as a spinner key,
            // so getPosition can find it.
            Locale l = new Locale(Locale.getDefault().getLanguage(), app.currentProject.getLocationCountry());
            this.countrySpinner.setSelection(adapter.getPosition(l.getDisplayCountry()));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // restore old country and leave
                ColorcatchApplication app = ColorcatchApplication.getInstance();
                // Only the country needs undoing, because the address fields are written only on
                // save.
                app.currentProject.setLocationCountry(countryCode);
                LocationEditActivity.this.finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ColorcatchApplication app = ColorcatchApplication.getInstance();
                // Saves the four text fields and persists the project; the country saved with them
                // is the one the listener set last.
                app.currentProject.setLocationStreet1(street1.getText().toString());
                app.currentProject.setLocationStreet2(street2.getText().toString());
                app.currentProject.setLocationCP(postalCode.getText().toString());
                app.currentProject.setLocationCity(city.getText().toString());
                app.currentProject.save();
                LocationEditActivity.this.finish();
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                ColorcatchApplication app = ColorcatchApplication.getInstance();
                // This runs on every selection, including the first one made by setSelection, so
                // the project's country can change before the user touches the spinner.
                app.currentProject.setLocationCountry(countriesByName.get(LocationEditActivity.this.countrySpinner.getAdapter().getItem(LocationEditActivity.this.countrySpinner.getSelectedItemPosition())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Restores the entry country as cancel does, without saving.
        app.currentProject.setLocationCountry(countryCode);
        LocationEditActivity.this.finish();
    }

}
