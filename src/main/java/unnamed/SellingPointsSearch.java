/*
 * Fetches nearby directory entries from a web service and sorts them into retailer, painter and
 * architect lists held on the application object. Construction resets the in-range flags and sets
 * each distance to 50, then starts the request at once. requestSellingPoints clears or creates the
 * three lists, builds the URL from the last known location and sends it asynchronously through
 * OkHttp. The reply body goes to handleResponse, which parses one semicolon-separated line per
 * entry on the UI thread, updates the shared application fields and reports through
 * SearchListener, but only while the weakly held activity is still alive and a listener was given.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.util.Log;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.directories.SellingPoint;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SellingPointsSearch {
    /**
     * Held weakly so a pending network call does not keep a finished activity alive; each callback
     * reads it again and drops the result if it is gone.
     */
    public final WeakReference<BaseActivity> activityRef;

    /**
     * May be null; every callback checks it before use.
     */
    public final SearchListener listener;


    public SellingPointsSearch(BaseActivity activity, SearchListener listener) {
        activityRef = new WeakReference<>(activity);

        ColorcatchApplication application = ColorcatchApplication.getInstance();
        Context context = ColorcatchApplication.getAppContext();

        this.listener = listener;

        // the result of this check is not used
        context.getPackageName().contains("nipponpaint");
        // The in-range flags are only ever set to true while parsing, so they must be reset before
        // each search or an earlier result would remain.
        application.thereIsSellingPointsInRange = false;
        application.thereIsPaintingCompaniesInRange = false;
        application.thereIsArchitectsInRange = false;

        // 50 is the starting value for each category's distance and the same value handleResponse
        // uses as the in-range threshold.
        application.sellingPointsDistance = 50;
        application.paintingCompaniesDistance = 50;
        application.architectsDistance = 50;

        // The request starts from the constructor, so callbacks can arrive at any time after
        // construction.
        requestSellingPoints();
    }

    /**
     * OkHttp callbacks run on a background thread, so the status string resource id is posted to
     * the listener on the UI thread.
     */
    public final void notifyStatus(int stringRes) {
        final BaseActivity activity = activityRef.get();
        // Status updates are dropped without notice when the activity is gone or no listener was
        // set.
        if (activity != null && listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStatusChanged(stringRes);
                }
            });
        }
    }

    public final void handleResponse(String response) {
        // The raw reply is logged, then handled on the UI thread so the listener and the shared
        // application lists are touched from a single thread.
        Logger.log(Log.VERBOSE, "SearchForCompanies", response);
        final BaseActivity activity = activityRef.get();
        if (activity != null && listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every handled reply first reports status -1, whatever the outcome.
                    listener.onStatusChanged(-1);
                    ColorcatchApplication application = ColorcatchApplication.getInstance();

                    // An empty reply or one starting with Error counts as a failure: samples are
                    // marked not loaded, and onSearchFinished receives success true only when some
                    // text arrived, so an empty body reports false.
                    if (!StringUtils.isNotEmpty(response) || response.startsWith("Error")) {

                        String msg;
                        // lastModifiedDate is stamped on failure too, so it records the last
                        // attempt rather than the last success.
                        application.hasColorSamplesLoaded = false;
                        application.lastModifiedDate = new Date();

                        if (StringUtils.isNotEmpty(response)) {
                            msg = "Error occured\n" + response;
                        }


                        listener.onSearchFinished(StringUtils.isNotEmpty(response), false);
                    } else {
                        // parse the selling points from the received csv data

                        if (response.startsWith("Error:")) {
                            String errorCode = response.substring(6, 2);

                            // error code 05 is treated as a successful response
                            if (errorCode.equals("05")) {
                                application.hasColorSamplesLoaded = true;
                                application.lastModifiedDate = new Date();
                                listener.onSearchFinished(true, false);
                            } else {
                                String msg = "Response error " + errorCode;
                                application.hasColorSamplesLoaded = false;
                                application.lastModifiedDate = new Date();
                                listener.onSearchFinished(true, false);
                            }

                        } else {
                            Resources resources = application.getResources();

                            // With the dbg_save_directories_csv flag on, the raw CSV is passed to
                            // onDataReceived before any parsing.
                            if (resources.getBoolean(R.bool.dbg_save_directories_csv)) {
                                if (listener != null)
                                    listener.onDataReceived(response);
                            }

                            // We have one selling point per line and we parse each line;
                            String[] csvItems = response.split("\\r?\\n");

                            // The reply is non-empty here and split always returns at least one
                            // element, so this branch is taken even for text with no line breaks.
                            if (csvItems.length > 0) {
                                // at least one item was received
                                String[] items;
                                double sellingPointsDistanceSum = 0;
                                double paintingCompaniesDistanceSum = 0;
                                double architectsDistanceSum = 0;
                                // Each line is handled independently; a bad line is skipped
                                // without stopping the loop.
                                for (String element : csvItems) {
                                    SellingPoint point = null;
                                    items = element.split(";");
                                    // A line needs exactly 19 fields; split drops trailing empty
                                    // strings, so a line whose last fields are empty yields fewer
                                    // than 19 items and is skipped like any other wrong count.
                                    if (items.length == 19) {
                                        String apps = items[17];
                                        // keep the point only if this application is listed among its apps
                                        String[] companyApps = apps.split(",");
                                        boolean hasApp = false;
                                        for (String companyApp : companyApps) {
                                            // The app id resource is fetched on each comparison
                                            // and matched exactly, so spaces around the commas
                                            // prevent a match.
                                            if (companyApp.equals(application.getString(R.string.selling_points_app_id))) {
                                                hasApp = true;
                                                break;
                                            }
                                        }

                                        if (hasApp) {
                                            point = new SellingPoint();
                                            point.type = items[0];
                                            // When both name parts are empty, the single name goes
                                            // to lastName and name stays unset.
                                            if (items[2].equals("") && items[3].equals("")) {
                                                // We have only the name
                                                point.lastName = items[1];
                                            } else {
                                                point.name = items[1];
                                                point.lastName = items[2];
                                                point.firstName = items[3];
                                            }
                                            point.address = items[4];
                                            point.cp = items[5];
                                            point.location = items[6];
                                            point.state = items[7];
                                            point.country = items[8];
                                            point.phone = items[9];
                                            point.fax = items[10];
                                            point.mobilePhone = items[11];
                                            point.email = items[12];
                                            point.webSite = items[13];

                                            point.description = items[16];

                                            // 17 are the apps
                                            // items[14] and items[15] are the geographic coordinates
                                            Address address = new Address(Locale.getDefault());

                                            // A line with a non-numeric coordinate, distance or
                                            // type is skipped.
                                            double lat;
                                            double lng;
                                            double distance;
                                            int pointType;
                                            try {
                                                lat = Double.parseDouble(items[14]);
                                                lng = Double.parseDouble(items[15]);
                                                // The distance is made non-negative, so -12 counts
                                                // as 12 for the range check and the sums.
                                                distance = Math.abs(Double.parseDouble(items[18]));
                                                pointType = Integer.parseInt(point.type);
                                            } catch (NumberFormatException e) {
                                                continue;
                                            }
                                            // The coordinates pass through an Address object and
                                            // are read back unchanged.
                                            address.setLatitude(lat);
                                            address.setLongitude(lng);

                                            point.coordinateLong = address.getLongitude();
                                            point.coordinateLat = address.getLatitude();

                                            // The distance is narrowed to float for storage, while
                                            // the double is used for the range check and the sums.
                                            point.locationDistance = (float) distance;

                                            // Types 1, 2/4 and 3 go to sellingPointsRetailer,
                                            // sellingPointsPainter and sellingPointsArchitect. Other types are
                                            // parsed but dropped.
                                            switch (pointType) {
                                                case 1:
                                                    // Retail stores
                                                    application.sellingPointsRetailer.add(point);
                                                    // Once a category has a point within 50, later
                                                    // points of that type are still added to the list
                                                    // but are no longer summed.
                                                    if (!application.thereIsSellingPointsInRange) {
                                                        if (distance <= 50) {
                                                            String msg = "We set thereIsSellingPointsInRange to true because distance = " + distance;
                                                            application.thereIsSellingPointsInRange = true;
                                                        }
                                                        sellingPointsDistanceSum += distance;
                                                    }
                                                    break;
                                                case 2:
                                                    // Painting companies
                                                    application.sellingPointsPainter.add(point);
                                                    // The same first-in-range rule applies here; the
                                                    // painter sum takes both type 2 and type 4 entries
                                                    // until the flag is set.
                                                    if (!application.thereIsPaintingCompaniesInRange) {
                                                        if (distance <= 50) {
                                                            String msg = "We set thereIsPaintingCompaniesInRange to true because distance = " + distance;
                                                            application.thereIsPaintingCompaniesInRange = true;
                                                        }
                                                        paintingCompaniesDistanceSum += distance;
                                                    }
                                                    break;
                                                case 3:
                                                    // Architects
                                                    application.sellingPointsArchitect.add(point);
                                                    if (!application.thereIsArchitectsInRange) {
                                                        if (distance <= 50) {
                                                            String msg = "We set thereIsArchitectsInRange to true because distance = " + distance;
                                                            application.thereIsArchitectsInRange = true;
                                                        }
                                                        architectsDistanceSum += distance;
                                                    }
                                                    break;
                                                // Type 4 is handled the same as type 2, sharing the
                                                // painter list, flag and sum.
                                                case 4:
                                                    // Painting companies
                                                    application.sellingPointsPainter.add(point);
                                                    if (!application.thereIsPaintingCompaniesInRange) {
                                                        if (distance <= 50) {
                                                            String msg = "We set thereIsPaintingCompaniesInRange to true because distance = " + distance;
                                                            application.thereIsPaintingCompaniesInRange = true;
                                                        }
                                                        paintingCompaniesDistanceSum += distance;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }

                                // Only when no point was in range and the category has points is
                                // the field set to the sum divided by the count, for example
                                // distances 60 and 80 give 70.
                                if (!application.thereIsSellingPointsInRange && !application.sellingPointsRetailer.isEmpty()) {
                                    // The flag stayed false, so every point of this category was
                                    // summed, and dividing by the list size gives a true mean.
                                    application.sellingPointsDistance = sellingPointsDistanceSum / application.sellingPointsRetailer.size();
                                    String msg = "We set farest distance for retails stores to : " + application.sellingPointsDistance;
                                }
                                // The painter list size counts both type 2 and type 4 entries.
                                if (!application.thereIsPaintingCompaniesInRange && !application.sellingPointsPainter.isEmpty()) {
                                    application.paintingCompaniesDistance = paintingCompaniesDistanceSum / application.sellingPointsPainter.size();
                                    String msg = "We set farest distance for painting companies to : " + application.paintingCompaniesDistance;
                                }

                                if (!application.thereIsArchitectsInRange && !application.sellingPointsArchitect.isEmpty()) {
                                    application.architectsDistance = architectsDistanceSum / application.sellingPointsArchitect.size();
                                    String msg = "We set farest distance for architects to : " + application.architectsDistance;
                                }

                                // The loaded flag and date are set whenever the reply was parsed,
                                // even if no line passed the filters.
                                application.hasColorSamplesLoaded = true;
                                application.lastModifiedDate = new Date();
                            }

                            // Success is reported even when no entry matched the app id.
                            listener.onSearchFinished(true, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the activity is already gone, so no callback follows.
     */
    public final void requestSellingPoints() {
        final BaseActivity activity = activityRef.get();
        if (activity != null) {
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            Context context = ColorcatchApplication.getAppContext();

            // The lists are cleared, or created on first use, before the request is sent, so
            // entries from an earlier search never mix into the new results.
            if (application.sellingPointsRetailer == null) {
                application.sellingPointsRetailer = new ArrayList<SellingPoint>();
            } else {
                application.sellingPointsRetailer.clear();
            }
            if (application.sellingPointsPainter == null) {
                application.sellingPointsPainter = new ArrayList<SellingPoint>();
            } else {
                application.sellingPointsPainter.clear();
            }
            if (application.sellingPointsArchitect == null) {
                application.sellingPointsArchitect = new ArrayList<SellingPoint>();
            } else {
                application.sellingPointsArchitect.clear();
            }

            // The language id is fixed at 2 for every request.
            int language_id = 2;

            String hash = "C2GT!3!ds8N=Tl1wsI6Mdd)!838sidMsi38uM38N8N8";
            // Both the key and the URL template pass through StringUtils.decode before use.
            hash = StringUtils.decode(hash);

            String serviceUrl = StringUtils.decode(context.getString(R.string.url_selling_points));
            // The placeholders are filled strictly in order, because replaceFirst takes the first
            // remaining %@ each time: the template must list key, latitude, longitude, then app
            // id, with %u for the language.
            serviceUrl = serviceUrl.replaceFirst("%@", hash);
            // application.lastLocation must already be set, or this throws a NullPointerException.
            serviceUrl = serviceUrl.replaceFirst("%@", String.valueOf(application.lastLocation.getLatitude()));
            serviceUrl = serviceUrl.replaceFirst("%@", String.valueOf(application.lastLocation.getLongitude()));
            serviceUrl = serviceUrl.replaceFirst("%u", String.valueOf(language_id));
            serviceUrl = serviceUrl.replaceFirst("%@", context.getString(R.string.selling_points_app_id));

            // the service hash is masked in the logged url
            String msg = "Get selling points url:" + (hash.isEmpty() ? serviceUrl : serviceUrl.replace(hash, "***"));
            // Logged at verbose level under the SearchForCompanies tag, the same tag used for the
            // reply.
            Logger.log(Log.VERBOSE, "SearchForCompanies", msg);

            // A new OkHttpClient is built for each request.
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(serviceUrl);
            Request request = builder.build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure reports status 9 through notifyStatus and never calls
                    // onSearchFinished.
                    notifyStatus(9);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body into memory, and the body is passed on
                    // whatever the HTTP status code.
                    handleResponse(response.body().string());
                }
            });
        }
    }

    /**
     * All listener calls from this class arrive on the UI thread through runOnUiThread.
     */
    public interface SearchListener {
        abstract void onDataReceived(String data);

        abstract void onStatusChanged(int status);

        /**
         * This class always passes canceled as false.
         */
        abstract void onSearchFinished(boolean success, boolean canceled);
    }
}
