/*
 * Runs the main screen. One content area swaps in a fragment per tab, while the directories tab
 * hides it and shows a panel of company-type buttons. A company-type button stores its type and
 * requests the location. When a location arrives, a SellingPointsSearch starts with this activity
 * as its listener. A successful, uncancelled search opens DirectoriesActivity with that type and a
 * list or map view, and failures show a toast.
 */
package com.renrito.colorcatch.gui.main;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.directories.DirectoriesActivity;

import unnamed.MyColorsFragment;
import unnamed.ProjectListFragment;
import unnamed.SellingPointsSearch;
import unnamed.TutorialFragment;
import unnamed.WebPageFragment;

/**
 * Main screen: tabs for the projects, my colours, the web site and the tutorial, and the
 * directories, which look for the selling points around the user's location before opening the
 * chosen company type.
 */
public class ColorcatchActivity extends BaseActivity implements SellingPointsSearch.SearchListener {

    /**
     * Company type of the last button pressed, read when the search finishes; 1 to 4 follow the
     * retail stores, painting companies, architects and distributors buttons.
     */
    public int companyType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorcatch_main);

        findViewById(R.id.projectsTabButton).setOnClickListener(v -> showFragment(new ProjectListFragment()));
        findViewById(R.id.myColorsTabButton).setOnClickListener(v -> showFragment(new MyColorsFragment()));
        findViewById(R.id.webTabButton).setOnClickListener(v -> showFragment(new WebPageFragment()));
        findViewById(R.id.tutorialTabButton).setOnClickListener(v -> showFragment(new TutorialFragment()));
        findViewById(R.id.directoriesTabButton).setOnClickListener(v -> showDirectories());
        findViewById(R.id.retailStoresButton).setOnClickListener(v -> searchCompanies(1));
        findViewById(R.id.paintingCompaniesButton).setOnClickListener(v -> searchCompanies(2));
        findViewById(R.id.architectsButton).setOnClickListener(v -> searchCompanies(3));
        findViewById(R.id.distributorsButton).setOnClickListener(v -> searchCompanies(4));

        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was showing.
        if (savedInstanceState == null) {
            showFragment(new ProjectListFragment());
        }
    }

    public void showFragment(Fragment fragment) {
        // Any tab first hides the directories panel, since the two areas share the same screen
        // space.
        findViewById(R.id.directoriesLayout).setVisibility(View.GONE);
        findViewById(R.id.mainFragmentContainer).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFragmentContainer, fragment).commit();
    }

    public void showDirectories() {
        findViewById(R.id.mainFragmentContainer).setVisibility(View.GONE);
        findViewById(R.id.directoriesLayout).setVisibility(View.VISIBLE);
    }

    /** The selling points are searched around the user, so the location comes first. */
    public void searchCompanies(int type) {
        // Stored before the location request because the type is only used later, in
        // onSearchFinished.
        companyType = type;
        requestLocation();
    }

    @Override
    public void handleLocation(Location loc) {
        super.handleLocation(loc);
        // Without a location no search starts, so nothing more happens for this tap.
        if (loc != null) {
            new SellingPointsSearch(this, this);
        }
    }

    @Override
    public void onDataReceived(String data) {
    }

    /** -1 when the answer came back, 9 when the request failed. */
    @Override
    public void onStatusChanged(int status) {
        if (status == 9) {
            showToastResource(R.string.main_directories_search_failed);
        }
    }

    @Override
    public void onSearchFinished(boolean success, boolean canceled) {
        // A successful but cancelled search does nothing. An unsuccessful one shows the failure
        // toast, whether it was cancelled or not.
        if (success && !canceled) {
            Intent intent = new Intent(this, DirectoriesActivity.class);
            intent.putExtra("companyType", companyType);
            // 1 shows the list, 2 the map
            intent.putExtra("viewType", ((CheckBox) findViewById(R.id.directoriesMapCheckBox)).isChecked() ? 2 : 1);
            startActivity(intent);
        } else if (!success) {
            // an empty answer: nothing was received
            showToastResource(R.string.main_directories_search_failed);
        }
    }
}
