/*
 * Lets the user pick one color sample from two lists, the current project's samples and the user's
 * favorites, and returns its id to the caller. Each list gets its own ColorSampleAdapter, and
 * SectionAdapter joins both under two headers in one RecyclerView. A tap ends the screen with
 * RESULT_OK and the "colorSampleId" extra. The cancel button, or leaving the screen while still
 * waiting, ends it with RESULT_CANCELED. awaitingSelection is cleared by a tap so that onStop
 * leaves that case alone.
 */
package com.renrito.colorcatch.gui.painting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorSampleAdapter;
import unnamed.SectionAdapter;

public class FavoriteColorSamplesActivity extends BaseActivity implements ColorSampleAdapter.OnSampleClickListener {

	/**
	 * True from onCreate until a sample is tapped. onStop reads it to decide whether leaving the
	 * screen counts as a cancel.
	 */
	public boolean awaitingSelection;

	public final void selectSample(ColorSample item) {
        // Flips the sample's selected flag before the screen returns.
        item.setSelected(!item.isSelected());

		awaitingSelection = false;
		// The id is put on the intent that started this screen, and that same intent is sent back
		// as the result data.
		getIntent().putExtra("colorSampleId", item.getId());
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

    @Override
    public void onSampleClick(ColorSample sample) {
        selectSample(sample);
    }

    @Override
    public void onSampleLongClick(ColorSample sample) {
	    // Nothing to do here
    }

    public void cancelFavoriteColorSelection(View button) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		awaitingSelection = true;
		setContentView(R.layout.favorite_colors);

        ColorcatchApplication ca = ColorcatchApplication.getInstance();

        RecyclerView listViewFavoriteColors = findViewById(R.id.listViewFavoriteColors);

        listViewFavoriteColors.setHasFixedSize(true);
        listViewFavoriteColors.setLayoutManager(new LinearLayoutManager(this));
        listViewFavoriteColors.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Project samples come from the application's current project, and favorites from its
        // myColors list. An empty list still gets its header.
        List<ColorSample> projectColorSamples = ca.currentProject.getColorSamples();
        List<ColorSample> favoriteColorSamples = ca.myColors;

        // Setup Adapters and HeaderAdapter
        ColorSampleAdapter projectColorSampleAdapter = new ColorSampleAdapter(projectColorSamples, this);
        ColorSampleAdapter favoriteColorSampleAdapter = new ColorSampleAdapter(favoriteColorSamples, this);

        SectionAdapter headerAdapter = new SectionAdapter(this,
                R.layout.list_item_header_title_item,
                R.id.subTitleTextView,
                projectColorSampleAdapter,
                favoriteColorSampleAdapter);

        //Generate list of sections
        List<SectionAdapter.Section> headers = new ArrayList<>();

        // Add the different headers
        headers.add(new SectionAdapter.Section(0, getString(R.string.favorite_colors_project_color_palettes)));
        // The second header's position is the number of project samples, but never less than 1.
        // With 4 project samples it is 4; with none it is 1, so it never shares position 0 with
        // the first header.
        headers.add(new SectionAdapter.Section(Math.max(1,projectColorSamples.size()), getString(R.string.favorite_colors_my_favorites_color_palettes)));

        //Set sections for the adapter
        headerAdapter.setSections(headers.toArray(new SectionAdapter.Section[headers.size()]));

        listViewFavoriteColors.setAdapter(headerAdapter);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Leaving the screen unseen (for example going home) cancels the selection and adds
		// "close" so the caller can tell this apart from the cancel button. A rotation only
		// recreates the screen.
		if (awaitingSelection && !isChangingConfigurations()) {
			Intent data = new Intent();
			data.putExtra("close", true);
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

}
