/*
 * Shows a directory of selling points for one company type, read from the launching Intent, either
 * as a list or as a map in one of three map types, and finishes at once if the application has no
 * last known location. onCreate sets up the header, the list and the segment buttons, then calls
 * setViewType. The first map selection inflates the map stub and requests the map; onMapReady
 * leads to setupMapIfPermitted, which asks for fine location permission and, once it is granted,
 * configures the map, the info-window adapter and the cluster manager, whose items also produce
 * mapBounds for the first camera fit. Marker snippets begin with the item's list index, so
 * info-window taps and list taps both reach openCompanyDetails with an index into the same
 * application list.
 */
package com.renrito.colorcatch.gui.directories;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorSampleMarkerRenderer;
import unnamed.DisplayUtils;
import unnamed.MapLocationInfo;

public class DirectoriesActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * Company type from the Intent extra (default 1); values 1 to 4 pick the header text and the
     * application list used by buildMapBounds and openCompanyDetails.
     */
    public int companyType;
    public LatLng userLocation;
    /**
     * Null until buildMapBounds runs; setMapDefaultZoom does nothing while it is null.
     */
    public LatLngBounds mapBounds;

    public View listView;
    /**
     * Created in setupClusterManager; buildMapBounds adds items to it, so it must run after this
     * is set.
     */
    public ClusterManager<MapLocationInfo> clusterManager;
    public View mapView;
    public GoogleMap googleMap;

    /**
     * Fills one inflated custom_info_window view with the marker's title and snippet lines and
     * reuses that view for every marker; it also dims the marker whose window is shown.
     */
    public static class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @NonNull
        public final View infoWindow;
        @NonNull
        public final DirectoriesActivity activity;
        /**
         * Last marker rendered by renderInfoWindow; it stays at alpha 0.6 until another marker is
         * rendered or the map is clicked.
         */
        public Marker selectedMarker;

        public InfoWindowAdapter(@NonNull DirectoriesActivity activity) {
            this.activity = activity;
            this.infoWindow = this.activity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        public static Marker getSelectedMarker(InfoWindowAdapter adapter) {
            return adapter.selectedMarker;
        }

        /**
         * Restores the previously selected marker to full opacity before dimming the new one, so
         * that at most one marker stays dimmed.
         */
        public final void renderInfoWindow(Marker marker, View view) {

            if (this.selectedMarker != null) {
                this.selectedMarker.setAlpha(1);
            }
            marker.setAlpha(0.6f);
            this.selectedMarker = marker;

            final ImageView badge = view.findViewById(R.id.badge);

            // Resource id 0 clears the badge image, because the reused view may still hold an
            // earlier image.
            badge.setImageResource(0);

            final String title = marker.getTitle();
            final TextView titleUi = view.findViewById(androidx.media.R.id.title);
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

            // The snippet holds the item index followed by up to three address lines
            final String snippet = marker.getSnippet();
            final TextView snippetTextView1 = view.findViewById(R.id.snippetLine1);
            final TextView snippetTextView2 = view.findViewById(R.id.snippetLine2);
            final TextView snippetTextView3 = view.findViewById(R.id.snippetLine3);

            // The snippet is "index;;address;;cp location;;country", with the middle parts present
            // only when they are non-empty. Element 0 is the list index, so text starts at element
            // 1. A snippet such as "3;;" splits to just ["3"], which leaves the first line empty.
            if (snippet != null && snippet.length() > 1) {

                String[] addressLines = snippet.split(";;");

                snippetTextView1.setText(addressLines.length > 1 ? addressLines[1] : "");

                if (addressLines.length > 3) {
                    snippetTextView2.setText(addressLines[2]);
                    snippetTextView3.setText(addressLines[3]);

                } else if (addressLines.length > 2) {

                    snippetTextView2.setText(addressLines[2]);
                    snippetTextView3.setText("");

                } else {

                    snippetTextView2.setText("");
                    snippetTextView3.setText("");

                }

            } else {

                snippetTextView1.setText("");
                snippetTextView2.setText("");
                snippetTextView3.setText("");

            }
        }

        @Override
        public View getInfoContents(Marker marker) {
            renderInfoWindow(marker, infoWindow);

            // Rendering has already dimmed the marker; returning null makes the map use its
            // default contents for untitled markers.
            if (marker.getTitle() == null) return null;

            return infoWindow;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and makes the map call
            // getInfoContents for what goes inside it.
            return null;
        }
    }

    public DirectoriesActivity.InfoWindowAdapter infoWindowAdapter;


    /**
     * GoogleMap map type constant set by setViewType: 1 is normal, 2 satellite and 4 hybrid.
     */
    public int mapType;
    /**
     * Set true only in setupMapIfPermitted once permission is granted; until then setViewType
     * requests the map again on every map selection.
     */
    public boolean isMapReady = false;
    /**
     * 1 is the list; 2, 3 and 4 show the map as normal, satellite or hybrid.
     */
    public int viewType;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.directories);

        ColorcatchApplication app = ColorcatchApplication.getInstance();

        // setupMapIfPermitted reads lastLocation without a null check, so the screen is only built
        // when a location exists.
        if (app.lastLocation != null) {

            companyType = (getIntent()).getIntExtra("companyType", 1);

            final TextView headerTextView = findViewById(R.id.companyTypeTextView);

            if (companyType == 1) {

                headerTextView.setText(getString(R.string.directories_retail_stores));

            } else if (companyType == 2) {

                headerTextView.setText(getString(R.string.directories_painting_companies));

            } else if (companyType == 3) {

                headerTextView.setText(getResources().
                        getString(R.string.directories_architects));

            } else if (companyType == 4) {

                headerTextView.setText(getResources().
                        getString(R.string.directories_distributors));

            }


            findViewById(R.id.returnButton).setOnClickListener(v -> onReturnClick(v));
            findViewById(R.id.segment0).setOnClickListener(v -> onSegment0Click(v));
            findViewById(R.id.segment1).setOnClickListener(v -> onSegment1Click(v));
            findViewById(R.id.segment2).setOnClickListener(v -> onSegment2Click(v));
            findViewById(R.id.segment3).setOnClickListener(v -> onSegment3Click(v));

            // The list stub is always inflated here, while the map stub is inflated only when a
            // map view type is first chosen.
            listView = ((ViewStub)findViewById(R.id.viewCompaniesByList)).inflate();

            // Restores the view type saved in onSaveInstanceState(); a pending "viewType" extra
            // is used once and then cleared.
            viewType = getIntent().getIntExtra("actualViewType", 1);
            // -1000 marks a missing extra. A launch with viewType 3 and no saved actualViewType
            // shows view 3; the extra is then reset to -1000, so a later recreation uses the saved
            // actualViewType instead.
            if (viewType == 1 && getIntent().getIntExtra("viewType", -1000) != -1000) {
                viewType = getIntent().getIntExtra("viewType", -1000);
                getIntent().putExtra("viewType", -1000);
            }

            CompaniesListView companiesListView = (CompaniesListView) listView.findViewById(R.id.listViewCompanies);
            companiesListView.setCompanyType(companyType);
            // The clicked position is used directly as an index into the same application list
            // that openCompanyDetails reads.
            companiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    openCompanyDetails(position);
                }
            });

            setViewType(viewType);

        } else {

            finish();

        }

    }

    /**
     * Needs userLocation and clusterManager set, so it is called only from setupClusterManager.
     * Every selling point becomes a cluster item, while only some are added to the bounds.
     */
    public final void buildMapBounds() {

        final LatLngBounds.Builder bounds = new LatLngBounds.Builder();

        bounds.include(userLocation);

        List<SellingPoint> sellingPoints = new ArrayList<>();

        if (companyType == 1) {
            sellingPoints = (ColorcatchApplication.getInstance()).sellingPointsRetailer;
        } else if (companyType == 2) {
            sellingPoints = (ColorcatchApplication.getInstance()).sellingPointsPainter;
        } else if (companyType == 3) {
            sellingPoints = (ColorcatchApplication.getInstance()).sellingPointsArchitect;
        } else if (companyType == 4) {
            sellingPoints = (ColorcatchApplication.getInstance()).sellingPointsPainter;
        }

        int builderSize = 0;

        for (int i = 0; i < sellingPoints.size(); i++) {

            SellingPoint thisSellingPoint = sellingPoints.get(i);

            final MapLocationInfo offsetItem = new MapLocationInfo(thisSellingPoint.coordinateLat,
                    thisSellingPoint.coordinateLong);
            // SellingPoint does not override equals, so indexOf matches by identity and returns i
            // unless the same object also appears earlier in the list.
            offsetItem.setTitleAndSnippet(thisSellingPoint.getTitle(), sellingPoints.indexOf(thisSellingPoint) + ";;" + thisSellingPoint.getSnippet());
            clusterManager.addItem(offsetItem);

            // The bounds cover the first ten points, plus points closer than 50 among the first twenty
            if ((i < 10 || (thisSellingPoint.locationDistance != 0f && thisSellingPoint.locationDistance < 50f)) && i < 20) {

                bounds.include(new LatLng(thisSellingPoint.coordinateLat, thisSellingPoint.coordinateLong));
                builderSize++;

            }

        }

        // The user location is always included, so the builder is never empty when build is
        // called.
        mapBounds = bounds.build();

    }

    /**
     * Switches between list and map and keeps viewType, the segment buttons and mapType in step.
     * INVISIBLE hides a view while keeping its layout space.
     */
    public final void setViewType(int viewType) {

        if (viewType != 1 && mapView == null) {

            mapView = ((ViewStub)findViewById(R.id.viewCompaniesByMap)).inflate();

        }

        listView.setVisibility(viewType == 1 ? View.VISIBLE : View.INVISIBLE);

        if (mapView != null) {

            mapView.setVisibility(viewType == 1 ? View.INVISIBLE : View.VISIBLE);
        }


        // The list view type (1) leaves mapType unchanged, so the previous map type returns when a
        // map view type is chosen again.
        if (viewType == 2) {
            mapType = 1;
        } else if (viewType == 3) {
            mapType = 2;
        } else if (viewType == 4) {
            mapType = 4;
        }


        if (!isMapReady && viewType != 1) {

            int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
            // 0 is the Play Services success code; any other code shows the library's error
            // dialog, with 1290 as its request code.
            if (errorCode == 0) {

                SupportMapFragment supportMapFragment =
                        (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
                supportMapFragment.getMapAsync(this);

            } else {

                GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 1290).show();

            }

        } else if (isMapReady && viewType != 1) {

            applyMapType();

        }


        updateSegmentButtons(viewType);


        // Stored last, because onSaveInstanceState saves this field.
        this.viewType = viewType;

    }

    /**
     * Applies the stored map type to the map once the map is ready.
     */
    public final void applyMapType() {

        // Before the map is ready this does nothing. A mapType chosen earlier is applied once the
        // map is set up.
        if (isMapReady) googleMap.setMapType(mapType);

    }

    /**
     * The selected state always follows viewType; the text colours change only when the
     * tint_tab_icon resource flag is set.
     */
    public final void updateSegmentButtons(int viewType) {

        final int unselectedColor = DisplayUtils.getColor(R.color.segment_text_unselected_color);
        final int selectedColor = DisplayUtils.getColor(R.color.segment_text_selected_color);

        final Button button0 = findViewById(R.id.segment0);
        final Button button1 = findViewById(R.id.segment1);
        final Button button2 = findViewById(R.id.segment2);
        final Button button3 = findViewById(R.id.segment3);

        button0.setSelected(viewType == 1);
        button1.setSelected(viewType == 2);
        button2.setSelected(viewType == 3);
        button3.setSelected(viewType == 4);

        if (getResources().getBoolean(R.bool.tint_tab_icon)) {
            button0.setTextColor(viewType == 1 ? selectedColor : unselectedColor);
            button1.setTextColor(viewType == 2 ? selectedColor : unselectedColor);
            button2.setTextColor(viewType == 3 ? selectedColor : unselectedColor);
            button3.setTextColor(viewType == 4 ? selectedColor : unselectedColor);
        }

    }


    private void onReturnClick(View view) {
        finish();
    }

    private void onSegment0Click(View view) {
        setViewType(1);
    }

    private void onSegment1Click(View view) {
        setViewType(2);
    }

    private void onSegment2Click(View view) {
        setViewType(3);
    }

    private void onSegment3Click(View view) {
        setViewType(4);
    }

    /**
     * Starts the camera at zoom 10 on the user's location; onMapLoaded later animates it to
     * mapBounds. The cluster manager receives the camera-idle and marker-click events, so it can
     * recluster and handle taps.
     */
    public final void setupClusterManager() {

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation,
                10));

        clusterManager = new ClusterManager<>(this, googleMap);
        clusterManager.setRenderer(new ColorSampleMarkerRenderer(this, googleMap,
                clusterManager));
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        // The cluster manager takes over the map's info-window listeners; its marker collection
        // hands them on to this screen.
        clusterManager.getMarkerCollection().setInfoWindowAdapter(infoWindowAdapter);
        clusterManager.getMarkerCollection().setOnInfoWindowClickListener(this);

        // Runs last because it adds items to the clusterManager created above.
        buildMapBounds();

    }

    /**
     * Called from onMapReady and again from onRequestPermissionsResult after a grant. If
     * permission is denied, the map stays unconfigured and isMapReady stays false.
     */
    public final void setupMapIfPermitted() {

        final ColorcatchApplication app = ColorcatchApplication.getInstance();

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            isMapReady = false;

            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    5432);

        } else {

            // Permission has already been granted
            isMapReady = true;
            applyMapType();

            googleMap.setMyLocationEnabled(false);
            googleMap.setOnInfoWindowClickListener(this);
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMapLoadedCallback(this);

            UiSettings settings = googleMap.getUiSettings();
            settings.setMyLocationButtonEnabled(false);
            settings.setCompassEnabled(false);
            // With zoom gestures off, the zoom changes only through the camera calls in this
            // class.
            settings.setZoomGesturesEnabled(false);

            userLocation = new LatLng(app.lastLocation.getLatitude(),
                    app.lastLocation.getLongitude());

            // The user's own pin is added directly to the map, outside the cluster manager.
            googleMap.addMarker(new MarkerOptions().position(userLocation).icon(BitmapDescriptorFactory.fromResource(
                    R.drawable.ic_map_pin_blue)).anchor(0.2f, 1));

            // The adapter is reused across calls, so the selected marker it tracks survives a
            // second setup after the permission grant.
            if (infoWindowAdapter == null) {
                infoWindowAdapter = new InfoWindowAdapter(this);
            }
            googleMap.setInfoWindowAdapter(infoWindowAdapter);


            setupClusterManager();


        }

    }


    @Override
    public void onInfoWindowClick(Marker marker) {

        // Element 0 of the snippet is the list index written in buildMapBounds; if it is not a
        // number, the -1000 marker remains and nothing opens.
        String[] addressLines = marker.getSnippet().split(";;");

        int selInfoIndex = -1000;
        try {
            selInfoIndex = Integer.parseInt(addressLines[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (selInfoIndex != -1000) {
            openCompanyDetails(selInfoIndex);
        }

    }

    /**
     * Fits the camera to mapBounds with 100 px padding once the map has loaded.
     */
    @Override
    public void onMapLoaded() {

        setMapDefaultZoom(null);

    }

    /**
     * The position must be a valid index into the list for companyType; for any other companyType
     * sellingPoint stays null and no screen opens.
     */
    public void openCompanyDetails(int position) {

        SellingPoint sellingPoint = null;

        if (companyType == 1) {
            sellingPoint = (ColorcatchApplication.getInstance()).sellingPointsRetailer.get(position);
        } else if (companyType == 2) {
            sellingPoint = (ColorcatchApplication.getInstance()).sellingPointsPainter.get(position);
        } else if (companyType == 3) {
            sellingPoint = (ColorcatchApplication.getInstance()).sellingPointsArchitect.get(position);
        } else if (companyType == 4) {
            sellingPoint = (ColorcatchApplication.getInstance()).sellingPointsPainter.get(position);
        }

        if (sellingPoint != null) {

            final Intent intent = new Intent(this, CompanyActivity.class);

            final Bundle mBundle = new Bundle();
            mBundle.putInt("companyType", companyType);
            // The selling point is passed as a Serializable extra, which is why SellingPoint
            // implements Serializable.
            mBundle.putSerializable("company", sellingPoint);

            intent.putExtras(mBundle);

            startActivity(intent);

        }

    }


    public void setMapDefaultZoom(View view) {
        if (googleMap != null && mapBounds != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 100));
        }
    }

    @Override
    public void onMapReady(GoogleMap mapWrapper) {
        googleMap = mapWrapper;
        setupMapIfPermitted();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Undoes the dimming from renderInfoWindow and closes the open window when the user taps
        // empty map.
        if (DirectoriesActivity.InfoWindowAdapter.getSelectedMarker(infoWindowAdapter) != null) {
            InfoWindowAdapter.getSelectedMarker(infoWindowAdapter).setAlpha(1);
            InfoWindowAdapter.getSelectedMarker(infoWindowAdapter).hideInfoWindow();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writing into the Intent keeps the value across recreation, and onCreate reads it back as
        // "actualViewType".
        getIntent().putExtra("actualViewType", viewType);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 5432 is the request code used in setupMapIfPermitted. Only a grant sets up the map
            // again; a denial leaves it unconfigured.
            case 5432: {

                // If request is cancelled, the result arrays are empty.
                if (permissions.length > 0 &&
                        permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        setupMapIfPermitted();

                    }
                    return;
                }

            }

        }
    }
}
