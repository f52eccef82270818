/*
 * Opens and keeps the app's single greenDAO database session and holds the shared, in-memory state
 * that activities read through the static instance. onCreate runs first: it sets the instance and
 * loads an installer class by reflection. It copies and decrypts a bundled database if none
 * exists, then opens the session and registers the Bluetooth and USB-detach receivers.
 * startApplication runs later, from onResumeApp, while projects is still null. It either builds a
 * fresh schema through createDatabase or, when the stored app version is older, migrates it
 * through upgradeDatabase, and then fills the public lists of swatches, colors and projects. USB
 * and Bluetooth state lives in public fields that the receivers, detachUsbDevice and onTrimMemory
 * change in place, so other screens see the current device status directly.
 */
package com.renrito.colorcatch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renrito.amefird.R;
import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.datamodel.ApplicationStateDao;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorDao;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.ColorSampleDao;
import com.renrito.colorcatch.datamodel.DaoMaster;
import com.renrito.colorcatch.datamodel.DaoSession;
import com.renrito.colorcatch.datamodel.HarmonyColorDao;
import com.renrito.colorcatch.datamodel.HarmonyDao;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.PhotoDao;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.ProjectDao;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchColorDao;
import com.renrito.colorcatch.datamodel.SwatchDao;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colorcatch.datamodel.SwatchPageDao;
import com.renrito.colorcatch.datamodel.TextureDao;
import com.renrito.colorcatch.datamodel.TextureGroupDao;
import com.renrito.colorcatch.gui.directories.SellingPoint;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.utils.ImageLoader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

import org.greenrobot.greendao.AbstractDao;
import unnamed.AesCrypto;
import unnamed.AppTypeHelper;
import unnamed.BitmapUtils;
import unnamed.BluetoothHelper;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.DbUtils;
import unnamed.DisplayUtils;
import unnamed.FilesUtils;
import unnamed.HarmonyGenerator;
import unnamed.Logger;
import unnamed.NanoConnection;
import unnamed.NanoHelper;
import unnamed.PaintingProcessor;
import unnamed.PreferenceStore;
import unnamed.PurchaseObserver;
import unnamed.PurchasingListenerAdapter;
import org.greenrobot.greendao.query.QueryBuilder;
import unnamed.SequenceCounter;
import unnamed.SwatchCsvLoader;

public class ColorcatchApplication extends Application {

    /**
     * Tag passed to every Logger call in this class; the Bluetooth receiver logs under its own tag
     * instead.
     */
    private static final String LOG_TAG = "ColorcatchApplication";
    /**
     * Assigned in onCreate before any other setup; getInstance and getAppContext depend on it, so
     * they cannot be used before the process has created the application.
     */
    public static ColorcatchApplication instance;
    /**
     * Computed once at the end of onCreate: true only when the can_share resource is set and at
     * least one of three listed sharing packages is installed.
     */
    public boolean canShare = false;
    /**** DATABASE OBJECTS ******/
    public Database databaseHelper;

    /**
     * Created in onCreate from the writable database. Every DAO lookup in this class goes through
     * it, so it must exist before startApplication or any load method runs.
     */
    public DaoSession daoSession;

    /**
     * Stays null until loadProjects runs; onResumeApp treats null as the sign that
     * startApplication has not yet completed its loading steps.
     */
    public List<Project> projects;

    /**** Listing  ******/
    public List<SellingPoint> sellingPointsArchitect;

    /**
     * Filled outside this class; nothing here reads or writes these lists.
     */
    public List<SellingPoint> sellingPointsPainter;
    public List<SellingPoint> sellingPointsRetailer;

    /**
     * Cached shorter display side in pixels; zero or less means not measured yet, see
     * getScreenSize.
     */
    public int screenSize;

    /**
     * The activity the usb-detach receiver calls back so it can re-register its own USB receiver
     * after a detach.
     */
    public BaseActivity currentActivity = null;
    /**
     * db management
     **/
    public boolean isDatabaseUpgraded = false;


    /**
     * Set in onCreate when the imports/textures folder exists and holds at least one file.
     */
    public boolean hasImportedTextures = false;


    public int selectedColorPosition;
    public int workingColorPos;

    /**
     * While true, onTrimMemory leaves the receivers and the USB link as they are.
     */
    public boolean callExternalProcess;
    /**
     * True only for the duration of updateNameSearch; startApplication checks it so it does not
     * start a second rebuild.
     */
    public boolean isUpdatingNames;

    //Listener for Bluetooth Adapter state changes
    public boolean isBluetoothOn;
    /**
     * Replaced by a new instance on every registerBluetoothReceiver call; onTrimMemory unregisters
     * whichever instance is current.
     */
    public BluetoothStateReceiver bluetoothReceiver;
    //
    public UsbDevice usbDevice;
    /**
     * Non-null only after openUsbDevice has opened the device and claimed its first interface;
     * releaseUsbConnection closes it and sets it back to null.
     */
    public UsbDeviceConnection usbConnection;
    public UsbInterface usbInterface;
    /**
     * The detach receiver acts only while this is true; detachUsbDevice and onTrimMemory reset it
     * to false.
     */
    public boolean isUsbActive;
    //
    public NanoConnection nanoConnection;

    public boolean isStarted;
    // Painting screen: the last magic fill has finished; a CC3 colorimeter is connected.
    public boolean magicPaintingDone;
    public boolean cc3Connected;

    public boolean isInstalling;

    /**
     * Created by reflection in onCreate; startApplication, createDatabase and upgradeDatabase call
     * it to install, update and load swatch assets.
     */
    public AppInstaller appInstaller;

    /**
     * Package version code, read as an int in startApplication and widened to double; it is
     * compared with the version stored in applicationState to choose between migrating and keeping
     * the schema.
     */
    public double versionCode;

    /**
     * application state & settings
     **/
    public ApplicationState applicationState;

    /**
     * Samples whose type is the my-color type, oldest first, with their colors already loaded;
     * loadMyColors fills it.
     */
    public List<ColorSample> myColors;

    /**
     * Swatches filtered by status and sorted by name in loadSwatches; countSelectedSwatches and
     * SwatchLoader iterate it.
     */
    public List<Swatch> swatches;

    /**
     * Swatches with status 3. Set only when the shop_swatch_list resource is non-empty, otherwise
     * left as it was.
     */
    public List<Swatch> shopSwatches;

    public boolean hasBluetooth;
    public boolean isBluetoothScanning;
    public boolean isLoggedIn;
    public ImageLoader imageLoader;
    /**
     * Taken from applicationState, or looked up by the configured server id when the state has
     * none.
     */
    public Swatch defaultSwatch;
    public ColorSample workingColorSample;
    public Project currentProject;
    public Photo currentPhoto;

    public Bitmap currentBitmap;
    /**
     * Stays null until startApplication runs. Its null check is the guard that makes the bootstrap
     * run only once per process.
     */
    public ApplicationStateDao applicationStateDao;
    public Swatch currentSwatch;
    public PaintingProcessor paintingProcessor;
    public boolean thereIsPaintingCompaniesInRange;
    public double sellingPointsDistance;
    public boolean thereIsArchitectsInRange;
    public double paintingCompaniesDistance;
    public boolean thereIsSellingPointsInRange;
    public Location lastLocation;
    public boolean hasAltitude;
    public double architectsDistance;
    public List<Project> projectList;
    public Date lastModifiedDate;
    // Set when a location was found (BaseActivity) or the selling points came back in range (SellingPointsSearch).
    public boolean hasColorSamplesLoaded;
    public boolean launchingActivity;

    public int appType;
    /**
     * -1 until a Nano device reports its version.
     */
    public int nanoVersion = -1;
    public NanoHelper nanoHelper;
    public PurchaseObserver purchaseObserver;
    public PurchasingListenerAdapter purchasingListener;

    /**
     * Returns null when called before onCreate has assigned the instance.
     */
    public static ColorcatchApplication getInstance() {
        return ColorcatchApplication.instance;
    }

    /**
     * Depends on onCreate having set instance; it returns the application context of that single
     * object.
     */
    public static Context getAppContext() {
        return ColorcatchApplication.instance.getApplicationContext();
    }

    /**
     * Also reached through getActivity; the detach receiver uses it to call the activity back.
     */
    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Opens a USB device and starts a NanoConnection on its first interface. Returns true only
     * when both the open and the interface claim succeed. Any previous connection is released
     * first, so the fields never point at two devices. On success the device, connection and
     * interface fields are set together. When an activity is given it becomes both listeners of
     * the new NanoConnection.
     */
    public boolean openUsbDevice(UsbDevice theDevice, BaseActivity theDisplayActivity) {
        releaseUsbConnection();
        //
        UsbInterface anInterface = theDevice.getInterface(0);
        UsbDeviceConnection aConnection = null;
        try {
            // UsbManager.openDevice can throw IllegalArgumentException for a device it does not
            // know; that case is handled the same as a null connection.
            UsbManager aManager = (UsbManager)
                    getSystemService(Context.USB_SERVICE);
            if (aManager != null) {
                aConnection = aManager.openDevice(theDevice);
            }
        } catch (IllegalArgumentException e) {
            aConnection = null;
        }
        //
        if (aConnection != null) {
            // claimInterface is called with force false. If the claim fails the just-opened
            // connection is closed at once, so no handle is left open that no field refers to.
            if (aConnection.claimInterface(anInterface, false)) {
                usbDevice = theDevice;
                usbConnection = aConnection;
                usbInterface = anInterface;
                //
                nanoConnection = new NanoConnection(usbConnection, usbInterface);
                //
                if (theDisplayActivity != null) {
                    // The one activity is passed for both listener parameters, so it must
                    // implement both listener types.
                    nanoConnection.setListener(theDisplayActivity, theDisplayActivity);
                }
                nanoConnection.start();
                return true;
            } else {
                aConnection.close();
            }
        }
        // releaseUsbConnection at the top has already set usbConnection to null, so every failure
        // path gets here and stops and drops any earlier NanoConnection instead of leaving it
        // bound to a closed link.
        if (usbConnection == null) {
            if (nanoConnection != null) {
                nanoConnection.stop();
                nanoConnection = null;
            }
        }
        return false;
    }

    /**
     * Releases the Nano connection when the active USB device is detached.
     */
    public final BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {

        // Acts only while isUsbActive is true and the broadcast is a detach. detachUsbDevice
        // returns true only when the detached device is the one held here. In that case the
        // current activity, if there is one, re-registers its USB receiver so it can notice a new
        // attach.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String anActionLabel = "We received action :" + action;

            if (isUsbActive && UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice aDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (detachUsbDevice(aDevice)) {
                    if (currentActivity != null) {
                        currentActivity.registerUsbReceiver();
                    }
                }
            }
        }
    };

    /**
     * Runs its body only while applicationStateDao is null, so later calls return true without
     * doing anything. The only false result comes from a DaoException during the default-swatch
     * lookup, and that leaves the lists unloaded. Order matters here. The version code is read
     * before the stored state is compared with it. The schema is created or migrated before any
     * list is loaded. Swatches load before the swatch loader thread that iterates them, and
     * projects load before updateProjectSamples walks them.
     */
    public boolean startApplication() {
        String aLabel = "Start Application --- Phone turn under java VM Version " + System.getProperty("java.vm.version");
        //
        if (applicationStateDao == null) {

            applicationStateDao = daoSession.getApplicationStateDao();

            QueryBuilder<ApplicationState> appStateQb = applicationStateDao.queryBuilder();
            // Every ApplicationState row is read, but only the first is used; an empty result
            // means a first run.
            List<ApplicationState> appStates = appStateQb.list();


            try {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        this.getPackageName(), 0);
                // PackageInfo.versionCode is an int; if the package lookup fails, versionCode
                // keeps its previous value, zero on first use.
                versionCode = info.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                Logger.logException(LOG_TAG, "Error getting package version", e, true);
            }

            // if no state exists ==> execute initialisation
            if (appStates.isEmpty()) {
                // First run: build the schema and install the assets; createDatabase also inserts
                // the state row, but only when the install succeeded.
                createDatabase();
            } else {
                // get existing state
                applicationState = appStates.get(0);
                // check if the state has to be updated
                if (applicationState.getAppVersion() < versionCode) {
                    // Example: the stored version is 344 and the package is 345, so the migration
                    // runs. The flag stays true for the rest of the process so that other screens
                    // can see an upgrade happened.
                    isDatabaseUpgraded = true;
                    upgradeDatabase();
                    // Clears the session's entity cache so entities read after the schema and data
                    // changes are loaded again from the tables instead of being served as stale
                    // cached objects.
                    daoSession.clear();
                }

                defaultSwatch = applicationState.getSwatch();

                if (defaultSwatch == null) {
                    try {
                        QueryBuilder<Swatch> aSwQB = daoSession.getSwatchDao().queryBuilder();
                        aSwQB.where(SwatchDao.Properties.SwatchServerID.eq(getResources().getInteger(R.integer.default_swatch_id)));
                        // unique() throws DaoException when more than one swatch has this server
                        // id; the catch then logs it and ends startup with false.
                        defaultSwatch = aSwQB.unique();
                        defaultSwatch.setCached(true);
                        defaultSwatch.update();
                    } catch (DaoException eException) {
                        Logger.logException(LOG_TAG, "DAOException getting default swatch", eException, true);
                        return false;
                    }
                    // Storing the swatch on the state row means later starts take it straight from
                    // applicationState and skip the lookup.
                    applicationState.setSwatch(defaultSwatch);
                    applicationState.update();
                }

                String aDefaultSwNlabel = "Default Swatch name: " + defaultSwatch.getName();
            }

            // Must come before startSwatchLoader, whose thread iterates the swatches list set
            // here.
            loadSwatches();
            // Repairs stored samples whose harmony no longer matches their color count before the
            // lists below are built from them.
            checkColorSamples();

            // loadMyColors replaces myColors, and updateAll then updates every loaded sample with
            // the true flag.
            loadMyColors(this);
            ColorSample.updateAll(myColors, true);

            // loadProjects must run first because updateProjectSamples iterates the projects list
            // and fails on null.
            loadProjects();
            updateProjectSamples();
            // The swatch loader thread starts only when this run did not just load the harmonies
            // file into an empty harmony table.
            if (!installTollensHarmonies()) {
                startSwatchLoader();
            }

            // Name-Index for resolving color names
            if (!isUpdatingNames && PreferenceStore.getInt("name_search_database_update", 0) != 1) {
                // The preference is 0 before any rebuild, -1 while a rebuild runs and 1 when it
                // finished. A run cut off midway leaves -1, which is not 1, so the next start
                // rebuilds again.
                updateNameSearch();
            }

            // Run after the lists are loaded so that at least one swatch ends up marked as cached.
            checkSwatches();
            //
            appInstaller.loadDefaultSwatches(getResources());
        }
        // Returned both after a full bootstrap and when the bootstrap had already run.
        return true;
    }

    /**
     * Brings an older schema up to date and then repairs data. Each addColumn returns true only
     * when its column was newly created, so the returned flags show which migrations are new on
     * this device. Every table creation is guarded and every failed column add is ignored, so
     * running this again on a schema that is already current changes no structure. The stored app
     * version moves forward only when the asset update and the nano-flag step both succeed;
     * otherwise the next start finds the old version and runs the whole migration again.
     */
    public void upgradeDatabase() {
        boolean hasError = false;
        /******* SWATCH TABLE *****/
        addColumn("SWATCH", SwatchDao.Properties.SwatchInappID.columnName, 0);

        /******* COLORSAMPLE TABLE *****/
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.HarmonyType.columnName, 2);
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.ImageURL.columnName, 0);

        // create new tables
        HarmonyColorDao.createTable(databaseHelper, true);
        // In greenDAO, passing true to createTable creates the table only if it does not exist
        // yet, so repeated upgrades leave existing data in place.
        HarmonyDao.createTable(databaseHelper, true);

        /******* SWATCHCOLOR TABLE *****/
        boolean hasImportantUpgradeCommands = addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NameForSearch.columnName, 0);
        // The flag stays true only when both search-name columns were just added. Example:
        // NameForSearch is added, so the Name2ForSearch result decides; if NameForSearch already
        // existed, the second column is not even tried.
        if (hasImportantUpgradeCommands) {
            hasImportantUpgradeCommands = addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Name2ForSearch.columnName, 0);
        }

        /******* COLOR TABLE *****/
        addColumn("COLOR", ColorDao.Properties.Note.columnName, 0);
        addColumn("COLOR", ColorDao.Properties.IsNullSwatchColor.columnName, 2);

        /******* PHOTO TABLE *****/
        addColumn("PHOTO", PhotoDao.Properties.MaskColorSampleId.columnName, 1);

        // create the texture & texture group table
        Logger.log(Log.VERBOSE, LOG_TAG, "Create Texture and TextureGroup table if it does not exist");
        TextureGroupDao.createTable(databaseHelper, true);
        TextureDao.createTable(databaseHelper, true);

        /******* COLOR TABLE *****/
        addColumn("COLOR", ColorDao.Properties.TextureId.columnName, 1);
        addColumn("COLOR", ColorDao.Properties.TextureScale.columnName, 1);

        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.TextureImageURL.columnName, 0);

        // add reference swatch color ID to harmony
        addColumn("HARMONY", HarmonyDao.Properties.ReferenceSwatchColorId.columnName, 1);

        // add additional swatch page data
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.PageName.columnName, 0);
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.ImageURL.columnName, 0);

        // add nano colors candidate values + a bool in swatch to store if swatch has nano colors
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoR.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoG.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoB.columnName, 1);
        // True only when the HasNanoColors column is new; it decides below whether each swatch's
        // nano flag gets computed.
        boolean hasNanoColors = addColumn("SWATCH", SwatchDao.Properties.HasNanoColors.columnName, 1);


        addColumn("SWATCH", SwatchDao.Properties.IsSelectedForSearch.columnName, 1);

        addColumn("PROJECT", ProjectDao.Properties.ModificationDate.columnName, 1);
        addColumn("PROJECT", ProjectDao.Properties.LocationState.columnName, 1);

        addColumn("PROJECT", ProjectDao.Properties.ProjectUUID.columnName, 1);

        addColumn("PHOTO", PhotoDao.Properties.ModificationDate.columnName, 1);
        addColumn("PHOTO", PhotoDao.Properties.PhotoSignature.columnName, 1);

        // add texture groups and texture ID
        addColumn("TEXTURE_GROUP", TextureGroupDao.Properties.TextureGroupId.columnName, 1);
        addColumn("TEXTURE_GROUP", TextureGroupDao.Properties.TextureGroupStatus.columnName, 1);
        addColumn("TEXTURE", TextureDao.Properties.TextureId.columnName, 1);
        addColumn("TEXTURE", TextureDao.Properties.TextureStatus.columnName, 1);

        // add nano 2 values
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2R.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2G.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2B.columnName, 1);
        // Same rule for the second nano value set and its flag column.
        boolean hasNano2Colors = addColumn("SWATCH", SwatchDao.Properties.HasNano2Colors.columnName, 1);

        // fix invalid insert constraint for colors
        removeColorNotNullConstraint();

        // All colors are updated in memory and written back in a single transaction after the
        // loop.
        List<Color> colorList = daoSession.getColorDao().loadAll();
        for (Color color : colorList) {
            // Only rows stored by an app version below 345 get the bleach adjustment; the stored
            // version is checked on each pass but is not changed inside the loop.
            if (applicationState.getAppVersion() < 345) {
                color.adjustBleachValue();
            }

            // SET new value check for null swatchcolor resolver
            try {
                // Any exception while reading the flag is treated as unset. The flag is then
                // derived from the lookup: true when resolveSwatchColor finds no swatch color.
                color.isNullSwatchColor();
            }
            // if swatchColorId is not valid we catch Exception
            catch (Exception e) {
                color.setIsNullSwatchColor(color.resolveSwatchColor() == null);
            }

        }

        // One transaction for all colors, so a failure leaves no half-updated set behind.
        daoSession.getColorDao().updateInTx(colorList);

        // Name-Index for resolving color names
        if (hasImportantUpgradeCommands) {
            // The name index is rebuilt only when the search columns were just created; otherwise
            // startApplication's preference check decides.
            updateNameSearch();
        }

        // We correct problem of corrupted photos with multiple color samples and with mask not well set to an harmony type not connected to some photos
        List<Project> projectList = daoSession.getProjectDao().loadAll();
        // Collects only the photos whose sample references changed, for one batch update after the
        // loop.
        List<Photo> photoList = new ArrayList<>();
        for (Project aProject : projectList) {
            List<Photo> theProjectPhotos = aProject.getPhotos();
            for (Photo aPhoto : theProjectPhotos) {
                ColorSample aColorSample = aPhoto.getColorSample();
                ColorSample aMaskColorSample = aPhoto.getMaskColorSample();
                // Because of the short-circuit, when the color sample is replaced by a copy the
                // mask sample of that photo is not examined in this pass.
                if ((aColorSample != null && copyPhotoSample(aPhoto, aColorSample, false)) || (aMaskColorSample != null && copyPhotoSample(aPhoto, aMaskColorSample, true)))
                    photoList.add(aPhoto);
            }
            // correction for colorsamples and reset of photos for mask unlink
            List<ColorSample> theProjectColorSamples = aProject.getColorSamples();
            // Samples that carry an image URL are set to harmony type 1 and saved one at a time.
            for (ColorSample aSample : theProjectColorSamples) {
                if (aSample.getImageURL() != null) {
                    aSample.setHarmonyType(1);
                    aSample.update();
                }
            }
            // Drops the project's cached photo list so the next getPhotos call reads the updated
            // rows from the database.
            aProject.resetPhotos();
        }
        // Skips the batch call when no photo changed.
        if (!photoList.isEmpty())
            daoSession.getPhotoDao().updateInTx(photoList);


        // If the asset update throws, hasError stays true, which skips the nano flags and the
        // version bump, so the stored version remains old and the migration repeats on the next
        // start.
        try {
            // we call update from assets
            appInstaller.updateSwatchesFromAssets(getResources());
        } catch (Exception e) {
            Logger.logError(Log.ERROR, LOG_TAG, "**** Unable to update swatchs from assets ****", e);
            hasError = true;
        }

        //
        if (!hasError) {
            // we update Booleans if swatch has Nano colors
            List<Swatch> swatchList = daoSession.getSwatchDao().loadAll();
            for (Swatch swatch : swatchList) {
                if (hasNanoColors) {
                    try {
                        // Only the first color is tested. Any channel that is exactly zero marks
                        // the swatch as having no nano values. Example: raw values 0.0, 12.3 and
                        // 40.1 give false. Any exception, such as a swatch with no first color,
                        // also gives false.
                        double redValue = swatch.getFirstColor().getRawRed();
                        double greenValue = swatch.getFirstColor().getRawGreen();
                        double blueValue = swatch.getFirstColor().getRawBlue();
                        if (redValue == 0 || greenValue == 0 || blueValue == 0) {
                            swatch.setHasNanoColors(false);
                            Logger.log(Log.WARN, LOG_TAG, swatch.getName() + " has not Nano colors values");
                        } else {
                            Logger.log(Log.INFO, LOG_TAG, swatch.getName() + " has Nano colors values");
                            swatch.setHasNanoColors(true);
                        }
                    } catch (Exception anException) {
                        swatch.setHasNanoColors(false);
                        Logger.log(Log.WARN, LOG_TAG, swatch.getName() + " has not Nano colors values");
                    }
                }
                if (hasNano2Colors) {
                    try {
                        // The second set uses the linear channels under the same zero rule and the
                        // same exception fallback.
                        double redValue = swatch.getFirstColor().getLinearRed();
                        double greenValue = swatch.getFirstColor().getLinearGreen();
                        double blueValue = swatch.getFirstColor().getLinearBlue();
                        if (redValue == 0 || greenValue == 0 || blueValue == 0) {
                            swatch.setHasNanoColors2(false);
                            Logger.log(Log.WARN, LOG_TAG, swatch.getName() + " has not Nano2 colors values");
                        } else {
                            Logger.log(Log.INFO, LOG_TAG, swatch.getName() + " has Nano2 colors values");
                            swatch.setHasNanoColors2(true);
                        }
                    } catch (Exception anException) {
                        swatch.setHasNanoColors2(false);
                        Logger.log(Log.WARN, LOG_TAG, swatch.getName() + " has not Nano2 colors values");
                    }
                }
            }
            // Flags are written in one transaction; the version is stored after them, so it moves
            // forward only once every earlier step has succeeded.
            daoSession.getSwatchDao().updateInTx(swatchList);
            applicationState.setAppVersion(versionCode);
            daoSession.getApplicationStateDao().update(applicationState);
        }
    }

    /**
     * Rebuilds the color-name search data on the calling thread and blocks until done. The
     * preference goes to -1 before the work and to 1 after it, so an interrupted run is detected
     * on the next start. The elapsed time is logged in whole seconds by integer division, so 2500
     * ms shows as 2s.
     */
    public void updateNameSearch() {
        isUpdatingNames = true;
        PreferenceStore.putInt("name_search_database_update", -1);
        Logger.log(Log.VERBOSE, LOG_TAG, "Update Name thread started!");
        Long t0 = System.currentTimeMillis();
        SwatchCsvLoader.truncateColorNames(this);
        Long t2 = System.currentTimeMillis();
        Logger.log(Log.VERBOSE, LOG_TAG, "Elapsed time for get the nameForSearch column : " + (t2 - t0) / 1000 + "s");
        PreferenceStore.putInt("name_search_database_update", 1);
        isUpdatingNames = false;
    }

    /**
     * Add a column to a table. if any SQL errors occur we suppose the column already exists.
     *
     * @param tableName  the table name
     * @param columnName the new column name
     * @param columnType the new Column type
     */
    public final boolean addColumn(String tableName, String columnName, int columnType) {
        // Column type codes: 1 gives a nullable INTEGER, 2 gives INTEGER NOT NULL DEFAULT(0), and
        // any other value gives TEXT. SQLite rejects a NOT NULL column added without a default, so
        // the DEFAULT(0) is required for code 2.
        String aColumnTypeName;
        //
        String aLabel = "Trying to add column " + columnName + " to table " + tableName;
        // Example: addColumn("SWATCH", "X", 2) builds ALTER TABLE 'SWATCH' ADD COLUMN 'X' INTEGER
        // NOT NULL DEFAULT(0);. The closing quote of the column name comes from the type string.
        switch (columnType) {
            case 1: // Long
                aColumnTypeName = "' INTEGER;";
                break;
            case 2: // Int
                aColumnTypeName = "' INTEGER NOT NULL DEFAULT(0);";
                break;
            default: // String
                aColumnTypeName = "' TEXT;";
        }
        boolean hasError = false;
        // prepare column SQL commands
        String[] execUpgradeCommands = new String[]{
                // we add the new column
                "ALTER TABLE '" + tableName + "' ADD COLUMN '" + columnName + aColumnTypeName,
        };
        // execute the SQL commands
        try {
            // Only SQLiteException is caught, such as a duplicate column or a missing table, and
            // it turns into a false result; other exceptions propagate to the caller.
            DbUtils.executeSqlStatements(databaseHelper, execUpgradeCommands);
        } catch (SQLiteException e) {
            hasError = true;
            aLabel = "Can't create duplicate columns " + e;
        }

        // True means the column was created by this call; callers use that to detect a migration
        // that is new on this device.
        return !hasError;
    }

    /***
     * Remove The constraint NOTNULL of the swatch color id column in the COLOR table
     */
    public final void removeColorNotNullConstraint() {
        // Probes for a NOT NULL constraint on the swatch-color reference by saving a color with no
        // swatch color. If the insert works, the probe row is deleted and nothing else happens. If
        // it throws, the table is rebuilt. It is renamed aside, created again from the current DAO
        // definition, which has no such constraint, filled with the old rows and dropped. The
        // rename must come first so that the table name is free for createTable.
        AbstractDao colorDao = daoSession.getColorDao();
        try {
            Color color = Color.fromSwatchColor(null);
            colorDao.save(color);
            colorDao.delete(color);
        } catch (Exception e) {
            Logger.logError(Log.WARN, LOG_TAG, "Error saving color to ColorDao - probably because of notnull constrint for swatchColorid in Color", e);
            Logger.log(Log.DEBUG, LOG_TAG, "Preparing to remove NOTNULL constraint for swatchColoId Column in ColorDao");
            // The column list is every column the DAO defines, joined with commas, for example
            // A,B,C. It is used for both the INSERT and the SELECT, so the copy works only when
            // the old table already has all of those columns; otherwise the inner catch logs and
            // the rebuild stops.
            String s = TextUtils.join(",", colorDao.getAllColumns());
            try {
                databaseHelper.execSQL("ALTER TABLE " + "COLOR" + " RENAME TO " + "COLOR" + "_old;");
                // create the new table from current DAO - NOTNULL constraint is missing
                ColorDao.createTable(databaseHelper, true);
                // data is transferred from copy to new table
                databaseHelper.execSQL("INSERT INTO COLOR" + "(" + s + ")" + " SELECT " + s + " FROM COLOR" + "_old;");
                // remove the copy
                databaseHelper.execSQL("DROP TABLE " + "COLOR" + "_old;");
            } catch (Exception e2) {
                Logger.logError(Log.WARN, LOG_TAG, "Unable to modify NotNull constraint for SwatchColorId in Color", e);
            }
        }
    }

    /**
     * Loads every stored sample and rebuilds any whose harmony is null or does not match its color
     * count. The custom harmony name comes from the sample's own count. Example: a sample with 4
     * colors whose harmony expects 5 is refreshed with the custom harmony for 4 and saved.
     */
    public final void checkColorSamples() {
        List<ColorSample> theSamples = daoSession.getColorSampleDao().loadAll();

        for (ColorSample sample : theSamples) {
            if (sample.getHarmony() == null || sample.getColorCount() != HarmonyGenerator.colorCountOf(sample.getHarmony())) {
                Logger.log(Log.DEBUG, LOG_TAG, "Check ColorSample " + sample.getHarmony() + " - number of colors = " + sample.getColorCount());
                HarmonyGenerator.refreshHarmony(sample, HarmonyGenerator.getCustomHarmonyName(sample.getColorCount()), false);
                sample.update();
            }
        }
    }

    /**
     * Returns true only when the swatchs asset folder lists the harmonies file and the harmony
     * table is empty, and the file was then loaded; startApplication skips the swatch loader in
     * that case. An IOException from listing the assets is logged and gives false.
     */
    public final boolean installTollensHarmonies() {
        try {
            // If there are tollens_harmonies in assets and none in database then we load them
            if (Arrays.asList(getResources().getAssets().list("swatchs")).contains("tollens_harmonies")) {
                if (daoSession.getHarmonyDao().count() < 1) {
                    SwatchCsvLoader.loadHarmonies("tollens_harmonies");
                    return true;
                }
            }
        } catch (IOException e) {
            Logger.logException(LOG_TAG, "Unable to install harmonies from tollens_harmonies file.", e, true);
        }
        return false;
    }

    /**
     * Makes sure at least one swatch is marked cached. The first pass calls isCached on every
     * swatch. The list is then read again and scanned for a cached one, stopping at the first
     * match. If none is found and a default swatch exists, the default is marked cached and saved.
     */
    public void checkSwatches() {
        List<Swatch> theSwatchList = daoSession.getSwatchDao().loadAll();
        for (Swatch swatch : theSwatchList) {
            Logger.log(Log.DEBUG, LOG_TAG, "1 - Swatch to check = " + swatch.getName());
            swatch.isCached();
        }
        theSwatchList = daoSession.getSwatchDao().loadAll();
        boolean isSwatchCached = false;
        for (Swatch swatch : theSwatchList) {
            Logger.log(Log.DEBUG, LOG_TAG, "Swatch to check = " + swatch.getName());
            if (swatch.getCached()) {
                isSwatchCached = true;
                break;
            }
        }
        if (!isSwatchCached && defaultSwatch != null) {
            defaultSwatch.setCached(true);
            defaultSwatch.update();
        }
    }

    /**
     * Replaces a photo sample of harmony type 0 or 1 by a copy of type 2, or resets the sample to type 2.
     *
     * @return true if a new sample was set on the photo
     */
    public final boolean copyPhotoSample(Photo thePhoto, ColorSample theSample, boolean isMask) {
        // A null sample does nothing and returns false. A sample of harmony type 0 or 1 is left
        // unchanged: a copy with type 2 is saved and put into the photo's mask or color slot, and
        // the result is true. The photo itself is not saved here; upgradeDatabase collects it for
        // a batch update. Any other sample, including one with a null type, loses its image URL
        // and is set to type 2 in place, and the result is false.
        if (theSample != null) {
            if (theSample.getHarmonyType() != null
                    && (theSample.getHarmonyType().intValue() == 0 || theSample.getHarmonyType().intValue() == 1)) {
                ColorSample aCopy = new ColorSample();
                aCopy.copyFrom(theSample);
                aCopy.setHarmonyType(2);
                aCopy.save(daoSession);
                if (isMask) {
                    thePhoto.setMaskColorSample(aCopy);
                    return true;
                }
                thePhoto.setColorSample(aCopy);
                return true;
            }
            if (theSample.getImageURL() != null) {
                theSample.setImageURL(null);
            }
            theSample.setHarmonyType(2);
            theSample.update();
        }
        return false;
    }

    /**
     * Requires projects to be loaded. For every photo of every project it sorts an existing color
     * sample, passing the opposite of isReversed. A missing color sample is created as a type 2
     * sample with default colors and a custom harmony. A missing mask sample is created as a type
     * 2 copy of the color sample. Any mask without exactly 5 colors is refreshed with the 5-color
     * custom harmony.
     */
    public void updateProjectSamples() {
        for (Project aProject : projects) {
            List<ColorSample> theProjectColorSamples = aProject.getColorSamples();
            if (theProjectColorSamples != null) {
                ColorSample.updateAll(theProjectColorSamples, true);
            }
            for (Photo aPhoto : aProject.getPhotos()) {
                ColorSample aColorSample = aPhoto.getColorSample();
                if (aColorSample != null) {
                    aColorSample.sortColors(!aColorSample.isReversed());
                } else {
                    aColorSample = new ColorSample();
                    aColorSample.setCreationDate(new Date());
                    aColorSample.setHarmonyType(2);
                    aColorSample.initColors();
                    HarmonyGenerator.refreshHarmony(aColorSample, HarmonyGenerator.getCustomHarmonyName(aColorSample.getColorCount()), false);
                    aColorSample.save(daoSession);
                }
                ColorSample aMaskColorSample = aPhoto.getMaskColorSample();
                if (aMaskColorSample == null) {
                    aMaskColorSample = new ColorSample();
                    aMaskColorSample.setCreationDate(new Date());
                    // The mask copies its colors from the color sample just found or created, so
                    // aColorSample is never null at this point.
                    aMaskColorSample.copyFrom(aColorSample);
                    aMaskColorSample.setHarmonyType(2);
                    aMaskColorSample.save(daoSession);
                }
                // masks always have 5 colors
                if (aMaskColorSample.getColorCount() != 5) {
                    // Only this call passes true as the last argument, unlike the other
                    // refreshHarmony calls in this class.
                    HarmonyGenerator.refreshHarmony(aMaskColorSample, HarmonyGenerator.getCustomHarmonyName(5), true);
                }
            }
        }
    }

    /**
     * Decrypts the database shipped in the assets and copies it to the destination directory.
     *
     * @param destPath Destination directory
     * @param fName    Database file name
     */
    public void copyDatabase(String destPath, String fName) {
        // The target file is destPath plus fName, so destPath must end with a separator, as
        // onCreate's path does.
        Logger.log(Log.VERBOSE, LOG_TAG, "Copy Database.");
        String outFileName = destPath + fName;
        try {
            // The decryption key comes from a string resource; the asset read on the next step is
            // the encrypted text stored under the database's file name.
            String aKey = getString(R.string.colorcatch_protocol);
            String aDecryptedData = "";
            String anEncryptedData = FilesUtils.readAssetAsString(fName);
            Logger.log(Log.VERBOSE, LOG_TAG, "Encrypted database size is : " + anEncryptedData.length());
            try {
                // If decryption fails, the error is logged and the copy still goes ahead with the
                // string's current value.
                aDecryptedData = AesCrypto.decryptToLatin1String(aKey, anEncryptedData);
                Logger.log(Log.VERBOSE, LOG_TAG, "Uncrypted database size is : " + aDecryptedData.length());
            } catch (Exception e) {
                Logger.logException(LOG_TAG, String.format("Error decrypting Database File for copy : %s", fName), e, true);
            }
            // ISO-8859-1 turns each character from 0 to 255 back into exactly one byte, so a
            // decrypted string that holds one character per byte is written back as the same
            // binary data.
            InputStream anInput = new ByteArrayInputStream(aDecryptedData.getBytes(StandardCharsets.ISO_8859_1));
            File aDirectory = new File(destPath);
            // mkdirs creates the databases directory, which may not exist yet when no database has
            // been opened on the device.
            if (!aDirectory.exists()) {
                aDirectory.mkdirs();
            }
            OutputStream anOutput = new FileOutputStream(outFileName);
            // Copies the whole stream into the target file; both streams are closed after the copy
            // finishes.
            DbUtils.copyAllBytes(anInput, anOutput);
            Logger.log(Log.VERBOSE, LOG_TAG, "Database copy finish!!");
            anInput.close();
            anOutput.close();
        } catch (FileNotFoundException e) {
            Logger.logException(LOG_TAG, String.format("Unable to found file for dbpath %s and dbName %s", destPath, fName), e, true);
        } catch (IOException e) {
            Logger.logException(LOG_TAG, String.format("IOException for dbpath %s and dbName %s", destPath, fName), e, true);
        }
    }

    /**
     * Checks by exact name against the context's databaseList; an empty list gives false.
     */
    public final boolean databaseExists(String dbName) {
        Logger.logToFile(Log.VERBOSE, LOG_TAG, "We check if database already exist", false);
        String[] databases = databaseList();
        if (databases.length > 0) {
            for (String database : databases) {
                if (database.equals(dbName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts only when the given device equals the one held. The Nano link is stopped before the
     * connection it uses is released, then the BitmapUtils cache is cleared. Returns true only in
     * that case; a different or null device changes nothing.
     */
    public boolean detachUsbDevice(UsbDevice theDevice) {
        boolean hasDetached = false;
        if (this.usbDevice != null && this.usbDevice.equals(theDevice)) {
            isUsbActive = false;
            if (nanoConnection != null) {
                nanoConnection.stop();
            }
            usbDevice = null;
            nanoConnection = null;
            this.releaseUsbConnection();
            BitmapUtils.clear();
            hasDetached = true;
        }
        return hasDetached;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate() {
        // The sequence below is: set the instance, read settings and logging, load the installer,
        // copy the database if needed, open the session, then register receivers. The installer
        // must load before the copy step, because onDatabaseCopied is called on it after the
        // session opens.
        super.onCreate();
        FirebaseAnalytics.getInstance(this);
        // Set before any other step, because the override a few lines below already goes through
        // getInstance.
        instance = this;
        Logger.log(Log.INFO, LOG_TAG, " **************************************");
        Logger.log(Log.INFO, LOG_TAG, " *** STARTING COLORCATCHAPPLICATION ***");
        Logger.log(Log.INFO, LOG_TAG, " **************************************");
        try {
            File aTexturesFolder = new File(getFilesDir(), "imports/textures/");
            // listFiles returning null, or any other error, lands in the catch, which logs it and
            // leaves the flag false.
            if (aTexturesFolder.exists() && aTexturesFolder.isDirectory() && aTexturesFolder.listFiles().length > 0) {
                hasImportedTextures = true;
            }
        } catch (Exception e) {
            Logger.logError(Log.ERROR, LOG_TAG, "Imported textures folder does not exist", e);
        }
        appType = AppTypeHelper.getAppType(getPackageName());
        // A boolean resource overrides the package-derived type with 2.
        if (getResources().getBoolean(R.bool.dbg_amazon_store)) {
            getInstance().appType = 2;
        }
        Logger.log(Log.VERBOSE, LOG_TAG, "App is logged in Firebase Crashlytics");
        // Turns on crash collection and Logger's crash forwarding for the rest of the process.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        Logger.setCrashlyticsEnabled(true);
        Logger.logToFile(Log.INFO, LOG_TAG, "Device layout = " + getString(R.string.device_format), true);

        this.callExternalProcess = false;
        this.isInstalling = false;
        this.isUpdatingNames = false;
        imageLoader = new ImageLoader();
        // the installer class is resolved from the package name
        ClassLoader aClassLoader = AppInstaller.class.getClassLoader();
        try {
            Logger.logToFile(Log.VERBOSE, LOG_TAG, "PackageName = " + getPackageName(), false);
            String aClassName = getPackageName().replace(".debug", "") + ".ColorcatchAppInstaller";
            Class<?> aClass = aClassLoader.loadClass(aClassName);
            appInstaller = (AppInstaller) aClass.newInstance();
            Logger.logToFile(Log.VERBOSE, LOG_TAG, "aClass.getName() = " + aClass.getName(), false);
        } catch (Exception e) {
            Logger.logException(LOG_TAG, "Error charging classLoader and installer", e, true);
            Toast.makeText(instance, "Unable to load classLoader and installer", Toast.LENGTH_LONG).show();
            // On failure a toast is shown and onCreate returns early, so no database is opened and
            // no receiver is registered.
            return;
        }

        String dBName = "colorcatch-db";
        boolean hasDatabaseBeenCopied = false;

        // The copy goes to the app's databases directory, where databaseList and the open helper
        // look for a database by name.
        String path = getApplicationInfo().dataDir + "/databases/";
        // The bundled copy is used only on a device without this database and only when the asset
        // exists. The name index preference is set to done, so startApplication does not rebuild
        // it for the copied data.
        if (!databaseExists(dBName) && FilesUtils.assetExists(dBName)) {
            copyDatabase(path, dBName);
            PreferenceStore.putInt("name_search_database_update", 1);
            hasDatabaseBeenCopied = true;
        }

        Logger.log(Log.DEBUG, LOG_TAG, "We get writable database");
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(this.getApplicationContext(),
                dBName);
        // Opens or creates the database file; on a copy it opens the file just written.
        databaseHelper = devOpenHelper.getWritableDb();

        DaoMaster daoMaster = new DaoMaster(databaseHelper);
        daoSession = daoMaster.newSession();
        Logger.log(Log.DEBUG, LOG_TAG, "daoSession is now ready");

        // Runs only after the session exists, because the installer may then read or write through
        // it.
        if (hasDatabaseBeenCopied) {
            appInstaller.onDatabaseCopied();
        }

        boolean hasNeedBluetooth = getResources().getBoolean(R.bool.need_bluetooth);
        // Bluetooth is handled only when the resource asks for it and the device has an adapter;
        // otherwise hasBluetooth stays false and onResumeApp and onTrimMemory skip Bluetooth.
        if (hasNeedBluetooth && BluetoothAdapter.getDefaultAdapter() != null) {
            hasBluetooth = true;
            registerBluetoothReceiver();
            // The helper starts here only if the adapter is already on; otherwise the state
            // receiver starts it when an on broadcast arrives.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                isBluetoothOn = true;
                BluetoothHelper.getInstance().start();
            } else {
                isBluetoothOn = false;
            }
        } else {
            hasBluetooth = false;
        }

        // The preference is set to 0 only when missing, so a 1 or an interrupted -1 from an
        // earlier run is kept.
        isUpdatingNames = false;
        if (!PreferenceStore.contains("name_search_database_update")) {
            PreferenceStore.putInt("name_search_database_update", 0);
        }
        // The detach receiver is registered only in builds whose has_nano resource is true;
        // onResumeApp registers it again under the same condition.
        if (this.getResources().getBoolean(R.bool.has_nano)) {
            Logger.log(Log.VERBOSE, LOG_TAG, "We register broadcast bluetoothReceiver");
            DisplayUtils.registerReceiver(this, usbDetachReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }

        canShare = this.getResources().getBoolean(R.bool.can_share)
                && (DisplayUtils.isAppInstalled("com.twitter.android")
                || DisplayUtils.isAppInstalled("com.twidroidpro") || DisplayUtils.isAppInstalled("com.twidroid"));
    }

    @Override
    public void onTrimMemory(int level) {
        // Frees the radios and receivers once the UI is hidden, unless an external process was
        // started, so another app in front does not tear down the links.
        super.onTrimMemory(level);

        // we unregister our receivers
        if (level >= Application.TRIM_MEMORY_UI_HIDDEN) {
            // When callExternalProcess is true, every step below is skipped and receivers and
            // connections stay as they are.
            if (!callExternalProcess) {
                if (hasBluetooth && BluetoothHelper.isAvailable()) {
                    BluetoothHelper.getInstance().stop();
                    DisplayUtils.unregisterReceiver(this, bluetoothReceiver);
                }
                // The detach receiver is unregistered even when isUsbActive is already false;
                // onResumeApp registers it again on return.
                DisplayUtils.unregisterReceiver(this, usbDetachReceiver);
                ///
                if (isUsbActive) {
                    // The Nano link is paused and stopped but kept as a field, and the USB
                    // connection is not released here.
                    if (getInstance().nanoConnection != null) {
                        getInstance().nanoConnection.pause();
                        getInstance().nanoConnection.stop();
                    }
                    // With the flag false, the detach receiver ignores detaches until USB is
                    // marked active again.
                    isUsbActive = false;
                }
            }
        }
    }

    /**
     * Same value that setCurrentActivity stores.
     */
    public BaseActivity getActivity() {
        return currentActivity;
    }

    /**
     * Caches the shorter display side on first use. Example: a 1080 x 2340 display gives 1080. A
     * null activity leaves the cached value as it is, so the result can still be zero.
     */
    public int getScreenSize(Activity theActivity) {
        if (this.screenSize <= 0 && theActivity != null) {
            this.screenSize = Math.min(BitmapUtils.getDisplayWidth(theActivity),
                    BitmapUtils.getDisplayHeight(theActivity));
        }
        return this.screenSize;
    }


    /**
     * Counts the active swatches in the loaded list; swatches must already be loaded by
     * loadSwatches.
     */
    public int countSelectedSwatches() {
        int count = 0;
        for (Swatch swatchItem : swatches) {
            if (swatchItem.isActive()) {
                count++;
            }
        }
        return count;
    }


    /**
     * First-run setup. A state row is built in memory if none exists, and tables and columns are
     * created just as the migration does; each column add that finds its column already there is
     * ignored. The installer then installs the database. The state row is inserted only when that
     * install does not throw, so after a failure the state table stays empty and the next start
     * runs this method again.
     */
    public void createDatabase() {
        if (applicationState == null) {
            applicationState = new ApplicationState();
            applicationState.setAppVersion(versionCode);
            applicationState.setDidInAppRestore(false);
            applicationState.setWorkingColorPos(0);
        }

        // Start time for the schema check; the difference is computed after the constraint step.
        long aMilli = System.currentTimeMillis();
        // create new tables
        HarmonyColorDao.createTable(databaseHelper, true);
        HarmonyDao.createTable(databaseHelper, true);
        TextureGroupDao.createTable(databaseHelper, true);
        TextureDao.createTable(databaseHelper, true);
        // alter existing tables

        /******* SWATCH TABLE *****/
        addColumn("SWATCH", SwatchDao.Properties.SwatchInappID.columnName, 0);

        /******* COLORSAMPLE TABLE *****/
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.HarmonyType.columnName, 2);
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.ImageURL.columnName, 0);

        /******* SWATCHCOLOR TABLE *****/
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NameForSearch.columnName, 0);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Name2ForSearch.columnName, 0);
        /******* COLOR TABLE *****/
        addColumn("COLOR", ColorDao.Properties.Note.columnName, 0);
        addColumn("COLOR", ColorDao.Properties.IsNullSwatchColor.columnName, 2);

        /******* PHOTO TABLE *****/
        addColumn("PHOTO", PhotoDao.Properties.MaskColorSampleId.columnName, 1);

        /******* COLOR TABLE *****/
        addColumn("COLOR", ColorDao.Properties.TextureId.columnName, 1);
        addColumn("COLOR", ColorDao.Properties.TextureScale.columnName, 1);

        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.TextureImageURL.columnName, 0);

        // add reference swatch color ID to harmony
        addColumn("HARMONY", HarmonyDao.Properties.ReferenceSwatchColorId.columnName, 1);

        // add additional swatch page data
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.PageName.columnName, 0);
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.ImageURL.columnName, 0);

        // add nano colors candidate values + a bool in swatch to store if swatch has nano colors
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoR.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoG.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoB.columnName, 1);
        addColumn("SWATCH", SwatchDao.Properties.HasNanoColors.columnName, 1);

        addColumn("SWATCH", SwatchDao.Properties.IsSelectedForSearch.columnName, 1);

        addColumn("PROJECT", ProjectDao.Properties.ModificationDate.columnName, 1);
        addColumn("PROJECT", ProjectDao.Properties.LocationState.columnName, 1);

        addColumn("PROJECT", ProjectDao.Properties.ProjectUUID.columnName, 1);

        addColumn("PHOTO", PhotoDao.Properties.ModificationDate.columnName, 1);
        addColumn("PHOTO", PhotoDao.Properties.PhotoSignature.columnName, 1);

        // add texture groups and texture ID
        addColumn("TEXTURE_GROUP", TextureGroupDao.Properties.TextureGroupId.columnName, 1);
        addColumn("TEXTURE_GROUP", TextureGroupDao.Properties.TextureGroupStatus.columnName, 1);
        addColumn("TEXTURE", TextureDao.Properties.TextureId.columnName, 1);
        addColumn("TEXTURE", TextureDao.Properties.TextureStatus.columnName, 1);

        // add nano 2 values
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2R.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2G.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2B.columnName, 1);
        addColumn("SWATCH", SwatchDao.Properties.HasNano2Colors.columnName, 1);

        /******* COLOR TABLE *****/
        // fix invalid insert constraint for colors
        removeColorNotNullConstraint();
        String s = "Check time = " + (System.currentTimeMillis() - aMilli);

        // We reinstall all assets
        boolean hasError = false;
        try {
            // Any exception from the install is caught here; the only effect is to skip the insert
            // and the final steps below.
            appInstaller.installDatabase(getResources());
        } catch (Exception e) {
            hasError = true;
        }
        if (!hasError) {
            // Inserting the state row marks the install complete, because startApplication decides
            // between setup and upgrade by whether this table has rows.
            daoSession.getApplicationStateDao().insert(applicationState);
            //
            appInstaller.finishInstall();
            // Set name_search_database_update to 1 since it happens at first installation assets
            PreferenceStore.putInt("name_search_database_update", 1);
        }
    }

    /**
     * Runs startApplication while projects is still null, which covers the first resume and every
     * resume after a start that returned before loading projects. On a real resume with Bluetooth,
     * it registers a fresh state receiver, clears the helper's listener and resets state 4 to 0.
     * State 4 is the value the receiver sets when the adapter turns off. It then starts the helper
     * when the state is 0.
     */
    public void onResumeApp(boolean hasResumed) {
        if (projects == null) {
            startApplication();
        }
        // @see BaseActivity
        if (hasResumed && hasBluetooth) {
            registerBluetoothReceiver();
            if (BluetoothHelper.isAvailable() &&
                    BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                // if bluetooth is on, we reset the listener
                BluetoothHelper.getInstance().setListener(null);
                if (BluetoothHelper.getInstance().getState() == 4) {
                    BluetoothHelper.getInstance().setState(0);
                }
                if (BluetoothHelper.getInstance().getState() == 0) {
                    BluetoothHelper.getInstance().start();
                }
            }
        }

        // Measures the screen only while the cached value is unset; a null currentActivity leaves
        // it unset.
        if (this.screenSize <= 0) {
            getScreenSize(currentActivity);
        }
        // we register broadcast receivers

        if (this.getResources().getBoolean(R.bool.has_nano)) {
            // Registered on every resume because onTrimMemory may have unregistered it.
            DisplayUtils.registerReceiver(this, usbDetachReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }
    }

    /**
     * Loads the samples of the my-color type, oldest first by creation date, and loads the colors
     * of each one. The context is used only for the log line.
     */
    public void loadMyColors(Context context) {
        Logger.log(Log.DEBUG, LOG_TAG, "We load myColors from " + context.getClass().getSimpleName());
        QueryBuilder<ColorSample> qb = daoSession.getColorSampleDao().queryBuilder();
        qb.where(ColorSampleDao.Properties.SampleType.eq(ColorSample.SAMPLE_TYPE_MYCOLOR));
        qb.orderAsc(ColorSampleDao.Properties.CreationDate);
        myColors = qb.list();
        Logger.log(Log.DEBUG, LOG_TAG, "Number of myColors : " + myColors.size());
        for (ColorSample sample : myColors) {
            sample.loadColors();
        }
    }

    /**
     * Replaces projects with every project, oldest first; this ends the null state that
     * onResumeApp checks.
     */
    public void loadProjects() {
        QueryBuilder<Project> qb = daoSession.getProjectDao().queryBuilder();
        qb.orderAsc(ProjectDao.Properties.CreationDate);
        projects = qb.list();
        Logger.log(Log.INFO, LOG_TAG, "Number of projects : " + projects.size());
    }

    /**
     * Each call creates and starts a new thread; nothing here keeps or waits on it.
     */
    public void startSwatchLoader() {
        SwatchLoader mSwatchLoader = new SwatchLoader(this);
        mSwatchLoader.start();
    }

    /**
     * Which statuses count depends on whether the shop_swatch_list resource is empty. With shop
     * entries, swatches holds status 1, 3 and 6, and shopSwatches holds status 3. Without them,
     * only status 1 and 6 are loaded and shopSwatches keeps its old value. Both lists are sorted
     * by name.
     */
    public void loadSwatches() {
        AbstractDao<Swatch, Long> dao = daoSession.getSwatchDao();
        String swatchTab[] = getResources().getStringArray(R.array.shop_swatch_list);
        if (swatchTab.length > 0) {
            QueryBuilder<Swatch> qb = dao.queryBuilder();
            qb.whereOr(SwatchDao.Properties.Status.eq(1),
                    SwatchDao.Properties.Status.eq(3),
                    SwatchDao.Properties.Status.eq(6));
            qb.orderAsc(SwatchDao.Properties.Name);
            swatches = qb.list();
            QueryBuilder<Swatch> shopQueryBuilder = dao.queryBuilder();
            shopQueryBuilder.where(SwatchDao.Properties.Status.eq(3));
            shopQueryBuilder.orderAsc(SwatchDao.Properties.Name);
            shopSwatches = shopQueryBuilder.list();
        } else {
            QueryBuilder<Swatch> qb = dao.queryBuilder();
            qb.whereOr(SwatchDao.Properties.Status.eq(1),
                    SwatchDao.Properties.Status.eq(6));
            qb.orderAsc(SwatchDao.Properties.Name);
            swatches = qb.list();
        }
    }

    /**
     * Register BroadcastReceiver to receive when Bluetooth Adapter state changes.
     */
    public final void registerBluetoothReceiver() {
        // Each call makes a fresh receiver whose stored modes and states start at 0, so its first
        // broadcast compares against 0.
        this.bluetoothReceiver = new BluetoothStateReceiver();
        IntentFilter anIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        anIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        DisplayUtils.registerReceiver(this, this.bluetoothReceiver, anIntentFilter);
    }

    public final void releaseUsbConnection() {
        // Does nothing when no connection is open. The interface is released before the connection
        // is closed, and the device field is cleared as well.
        if (usbConnection != null) {
            if (usbInterface != null) {
                usbConnection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            usbConnection.close();
            usbConnection = null;
            usbDevice = null;
        }
    }

    /**
     * Contract for the installer class loaded by reflection. This class calls onDatabaseCopied
     * after a bundled copy, installDatabase and then finishInstall on first run,
     * updateSwatchesFromAssets during upgrades and loadDefaultSwatches at the end of startup.
     */
    public interface AppInstaller {

        void loadAssets(Resources aResources, boolean isNewVersion);

        void finishInstall();

        boolean isUpToDate();

        void updateSwatchesFromAssets(Resources aResources);


        void loadDefaultSwatches(Resources aResources);

        String getAppKey(Resources aResources) throws BaseAppInstaller.MissingAppKeyException;

        void setInstalled(boolean installSuccess);

        void onDatabaseCopied();

        void installDatabase(Resources aResources);

        void applyUserType(Resources aResources, boolean isProUser);

        boolean isReady();

    }

    /**
     * Keeps the previous and current scan mode and adapter state from the broadcasts it receives,
     * and turns adapter changes into calls on the Bluetooth helper and its listener. Being static,
     * it reaches the application only through getInstance.
     */
    public static class BluetoothStateReceiver extends BroadcastReceiver {
        public int previousScanMode;
        public int scanMode;
        public int previousState;
        public int state;

        public BluetoothStateReceiver() {
        }

        @Override
        public void onReceive(Context theContext, Intent theIntent) {
            final String action = theIntent.getAction();

            String anActionLabel = "We receive action : " + action;
            if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                this.previousScanMode = this.scanMode;
                // A broadcast without the extra records -1 as the scan mode.
                this.scanMode = theIntent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
                Logger.log(Log.DEBUG, "BtBcReceiver", "Previous scan state was :" + SequenceCounter.toScanModeName(this.previousScanMode)
                        + " - new scan mode is : " + SequenceCounter.toScanModeName(this.scanMode));

                // The listener is notified only on the change from connectable-discoverable to
                // connectable, and only when the helper state is neither 3 nor 2 and a listener is
                // set.
                if (BluetoothHelper.isAvailable()
                        && this.previousScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
                        && this.scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE
                        && BluetoothHelper.getInstance().getState() != 3
                        && BluetoothHelper.getInstance().getState() != 2
                        && BluetoothHelper.getInstance().getListener() != null) {
                    BluetoothHelper.getInstance().getListener().onScanModeChanged(BluetoothHelper.getInstance());
                }
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Logger.log(Log.VERBOSE, "BtBcReceiver", "Adapter state changed");
                this.previousState = this.state;
                // A broadcast without the extra records 0 as the state.
                this.state = theIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                Logger.log(Log.VERBOSE, "BtBcReceiver", "Previous adapter state was :" + SequenceCounter.toStateName(this.previousState)
                        + " - new adapter state is : " + SequenceCounter.toStateName(this.state));
                switch (this.state) {
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF:
                        // The Bluetooth is off we release manager
                        if (ColorcatchApplication.getInstance().isBluetoothOn) {
                            ColorcatchApplication.getInstance().isBluetoothOn = false;
                            // we check that ColorcatchManager has been set
                            if (BluetoothHelper.isAvailable()) {
                                if (BluetoothHelper.getInstance().getListener() != null) {
                                    BluetoothHelper.getInstance().getListener().onBluetoothOff(BluetoothHelper.getInstance());
                                }
                                // The listener hears about the shutdown first, then the state is
                                // set to 4 and the helper is stopped after a 1.5 s wait.
                                BluetoothHelper.getInstance().setState(4);
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                BluetoothHelper.getInstance().stop();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.log(Log.INFO, "BtBcReceiver", "Adapter is on, We try to start mSPPService");
                        // Acts only on a change from off to on. After a 750 ms wait, the helper is
                        // started only when its state is 0 or 1, and a set listener is told that
                        // Bluetooth is on.
                        if (!ColorcatchApplication.getInstance().isBluetoothOn) {
                            ColorcatchApplication.getInstance().isBluetoothOn = true;
                            try {
                                Thread.sleep(750);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // launch the manager if it is not running
                            if (BluetoothHelper.getInstance().getState() == 0 || BluetoothHelper.getInstance().getState() == 1) {

                                BluetoothHelper.getInstance().start();

                                if (BluetoothHelper.getInstance().getListener() != null) {
                                    Logger.log(Log.VERBOSE, "BtBcReceiver", "ColorcatchManagerListener not null - we notify it that bluetooth is now on");
                                    BluetoothHelper.getInstance().getListener().onBluetoothOn(BluetoothHelper.getInstance());
                                } else {
                                    Logger.log(Log.DEBUG, "BtBcReceiver", "ColorcatchManagerListener is null - cant notify bluetooth is on");
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Background thread that walks every active swatch, clearing and reloading its pages and then
     * each page's colors through the DAO getters, so they are loaded before a screen needs them.
     * It reads application.swatches when it runs, so loadSwatches must have filled that list
     * first.
     */
    public static class SwatchLoader extends Thread {
        public final ColorcatchApplication application;

        public SwatchLoader(ColorcatchApplication anApplication) {
            application = anApplication;
        }

        @Override
        public void run() {
            long aMiliSec = System.currentTimeMillis();
            for (Swatch swatch : application.swatches) {
                if (swatch.isActive()) {
                    String aStartMessage = "Load SwatchColors for " + swatch;
                    // Resetting first makes getPages read the pages from the database again
                    // instead of returning a cached list.
                    swatch.resetPages();
                    List<SwatchPage> pageList = swatch.getPages();
                    for (SwatchPage page : pageList) {
                        page.resetColors();
                        // After resetColors, getColors reads this page's colors from the database
                        // again.
                        List<SwatchColor> colorList = page.getColors();
                        // iterating loads the colors of the page
                        for (SwatchColor color : colorList) {
                        }
                    }
                }
            }

            // Total elapsed time in whole seconds, by integer division.
            String aLabel2 = "Time for loading SwatchColorDataBase : " + (System.currentTimeMillis() - aMiliSec) / 1000 + "s";
        }

    }

}
