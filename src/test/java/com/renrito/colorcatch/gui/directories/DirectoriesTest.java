/*
 * Checks the selling-point directories opened from the main screen's directory buttons. Each test
 * serves a CSV feed over a local server, clicks a directory button, simulates a GPS fix and waits
 * for the directory screen to start or for a failure toast. The list test follows a company into
 * its detail screen and checks call, web, mail and save-to-contacts; the map test answers the map
 * SDK's remote delegates with dynamic proxies and counts the markers added; the rules test reads
 * the lists and distances the application keeps after a search.
 */
package com.renrito.colorcatch.gui.directories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import servers.SellingPointsServer;
import servers.Ports;

/** Jobs 27 and 29: the directories of selling points, from the main screen's directory buttons. */
@RunWith(RobolectricTestRunner.class)
public class DirectoriesTest {

    /**
     * Shared by all tests; a new feed stops the running server first, and the last one is stopped
     * after the class.
     */
    private static SellingPointsServer server;

    private static void serve(String file) throws Exception {
        if (server != null) server.stop();
        // Waits for port 8460 to be free, then serves the named file from stubs/servers.
        server = Ports.startWhenFree(() -> SellingPointsServer.start(8460, new File("stubs/servers/" + file)));
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    /** Clicks a directory button of the main screen, finds the user at lat/lng, waits for the feed. */
    private static Intent search(ColorcatchActivity main, int button, double lat, double lng) throws Exception {
        // Fine location is granted before the button is clicked, so the search can read the
        // simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.directoriesTabButton).performClick();
        main.findViewById(button).performClick();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix carries the current time, so it is as recent as possible.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Intent next = null;
        // Up to 100 rounds of 50 ms, ending early when an activity starts or any toast appears; on
        // a toast or timeout it returns null.
        for (int i = 0; i < 100 && next == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    private static ColorcatchActivity main() {
        return Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
    }

    @Test
    public void listOpensCompanyWithCallMailWebAndContact() throws Exception {
        serve("selling_points.csv");
        Intent intent = search(main(), R.id.retailStoresButton, 48.8566, 2.3522);
        DirectoriesActivity directories = Robolectric.buildActivity(DirectoriesActivity.class, intent).setup().get();
        assertEquals("Retail stores", ((TextView) directories.findViewById(R.id.companyTypeTextView)).getText().toString());
        ListView list = directories.findViewById(R.id.listViewCompanies);
        // Robolectric lays out the list's rows, so getChildAt returns views to read.
        shadowOf(list).populateItems();
        // the other app's store is left out
        assertEquals(3, list.getCount());
        assertEquals("Colour Corner", ((TextView) list.getChildAt(0).findViewById(R.id.text1TextView)).getText().toString());

        shadowOf(list).performItemClick(0);
        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class,
                shadowOf(directories).getNextStartedActivity()).setup().get();
        assertEquals("Colour Corner", ((TextView) company.findViewById(R.id.textViewCompanyName)).getText().toString());
        assertEquals("www.colour-corner.example", ((TextView) company.findViewById(R.id.textViewCompanyWebSite)).getText().toString());

        // Phone, web and mail clicks each start one activity, read in the same order.
        company.findViewById(R.id.textViewCompanyPhone).performClick();
        Intent dial = shadowOf(company).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33 1 40 00 00 01", dial.getData().toString());
        company.findViewById(R.id.textViewCompanyWebSite).performClick();
        // The site text shown and the address opened differ, so both are checked.
        assertEquals("https://www.colour-corner.example/shop", shadowOf(company).getNextStartedActivity().getDataString());
        company.findViewById(R.id.textViewCompanyEmail).performClick();
        // The mail click starts an intent wrapping the send intent in EXTRA_INTENT, and the
        // address is the first of the EMAIL array.
        Intent mail = shadowOf(company).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("shop@colour-corner.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Registers the recorder under the contacts authority, so the app's inserts for the
        // contact land in its list.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        company.findViewById(R.id.buttonSaveInContacts).performClick();
        // The company name must appear as a data1 value among the recorded inserts.
        assertTrue(contacts.values.toString(), contacts.values.toString().contains("data1=Colour Corner"));
        assertEquals(company.getString(R.string.global_successfully_done), ShadowToast.getTextOfLatestToast());
    }

    /** Records what the app inserts into the contacts. */
    public static class Contacts extends ContentProvider {
        /**
         * Each insert's values in call order.
         */
        final List<ContentValues> values = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Returns the given URI with the insert count appended: the second insert gives ".../2".
         */
        @Override public Uri insert(Uri uri, ContentValues v) { values.add(v); return Uri.withAppendedPath(uri, "" + values.size()); }
        /**
         * Queries find nothing, and delete and update change no rows.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void mapGetsOneClusterItemPerPoint() throws Exception {
        serve("selling_points.csv");
        ColorcatchActivity main = main();
        // Ticking the map box makes the search start the directory screen in view type 2, the map.
        main.findViewById(R.id.directoriesMapCheckBox).performClick();
        Intent intent = search(main, R.id.paintingCompaniesButton, 48.8566, 2.3522);
        assertEquals(2, intent.getIntExtra("viewType", 0));
        DirectoriesActivity directories = Robolectric.buildActivity(DirectoriesActivity.class, intent).setup().get();
        // no Play services here: the map's remote delegates answer with empty values
        BitmapDescriptorFactory.zza(remote(com.google.android.gms.internal.maps.zzi.class));
        CameraUpdateFactory.zza(remote(ICameraUpdateFactoryDelegate.class));
        directories.onMapReady(new GoogleMap(remote(IGoogleMapDelegate.class)));
        // two painting companies and the distributor
        assertEquals(3, directories.clusterManager.getAlgorithm().getItems().size());
        // the camera stops: the renderer adds one marker per point after the user's pin
        directories.clusterManager.onCameraIdle();
        // Rendering runs asynchronously; the loop waits up to 100 rounds of 50 ms for four
        // markers.
        for (int i = 0; i < 100 && markers.size() < 4; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Four markers: the user's pin plus the three points.
        assertEquals(4, markers.size());
        assertTrue(markers.toString(), markers.contains("Atelier Rouge") && markers.contains("Distribution Peintures"));
    }

    /** The titles of the markers added to the map. */
    private static final List<String> markers = new CopyOnWriteArrayList<>();

    /**
     * Makes a proxy for any interface: equals and hashCode go by identity, addMarker records its
     * title (a null title as "null") and then still answers by its return type. Camera position
     * and visible region use one fixed point at zoom 10, interface returns get another proxy,
     * primitives get zero or false, and anything else gets null.
     */
    private static <T> T remote(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (method.getName().equals("addMarker")) markers.add(String.valueOf(((MarkerOptions) args[0]).getTitle()));
            LatLng at = new LatLng(48.8566, 2.3522);
            if (r == CameraPosition.class) return new CameraPosition(at, 10, 0, 0);
            if (r == VisibleRegion.class) return new VisibleRegion(at, at, at, at, new LatLngBounds(at, at));
            if (r.isInterface()) return remote(r);
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            if (r == long.class) return 0L;
            return null;
        }));
    }

    @Test
    public void emptyFeedShowsMessage() throws Exception {
        serve("selling_points_empty.csv");
        ColorcatchActivity main = main();
        // An empty feed starts no activity; the search ends on the failure toast.
        assertNull(search(main, R.id.architectsButton, 48.8566, 2.3522));
        assertEquals(main.getString(R.string.main_directories_search_failed), ShadowToast.getTextOfLatestToast());
    }

    /** The feed is narrowed to this app's points, sorted by type, nearest first; far away, mean distances. */
    @Test
    public void searchRules() throws Exception {
        serve("selling_points.csv");
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Madrid: no point within 50
        search(main(), R.id.retailStoresButton, 40.4168, -3.7038);
        assertEquals(3, app.sellingPointsRetailer.size());
        assertEquals(3, app.sellingPointsPainter.size());
        assertEquals(1, app.sellingPointsArchitect.size());
        SellingPoint first = app.sellingPointsRetailer.get(0);
        // The first retailer has no name field; its title comes from elsewhere in the row.
        assertNull(first.name);
        assertEquals("Maison du Pigment", first.getTitle());
        SellingPoint last = app.sellingPointsRetailer.get(2);
        assertEquals("Farbhaus Nord", last.lastName);
        // The list order agrees with compareTo: the first point sorts before the last.
        assertTrue(first.compareTo(last) < 0);
        String painters = "";
        for (SellingPoint p : app.sellingPointsPainter) painters += p.name + "/" + p.getTitle() + ";";
        // a person's company keeps its name; the distributor goes with the painting companies
        assertTrue(painters, painters.contains("Atelier Rouge/Atelier Rouge;") && painters.contains("/Distribution Peintures;"));
        // The in-range flags stay false for all three directories when nothing is near.
        assertFalse(app.thereIsSellingPointsInRange || app.thereIsPaintingCompaniesInRange || app.thereIsArchitectsInRange);
        double sum = 0;
        for (SellingPoint p : app.sellingPointsRetailer) sum += p.locationDistance;
        // With nothing in range, the retail distance is the mean of the three retailers'
        // distances; with one architect it is that architect's own distance.
        assertEquals(sum / 3, app.sellingPointsDistance, 0.01);
        assertEquals(app.sellingPointsArchitect.get(0).locationDistance, app.architectsDistance, 0.01);
    }
}
