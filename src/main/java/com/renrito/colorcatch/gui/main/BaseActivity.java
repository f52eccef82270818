/*
 * Shared base for the app's activities that ties each screen's lifecycle to the
 * ColorcatchApplication singleton and to its Bluetooth and USB devices. On resume it registers
 * itself as the current activity and as listener for Bluetooth and the shared nano connection, or
 * else listens for USB attach broadcasts; onStop releases those links only if it is still the
 * current activity. A USB broadcast receiver asks for device permission, then hands an approved
 * device to connectNano, which opens the calibration screen. Helpers cover permission-gated
 * location lookup, camera and gallery pickers, toasts, dialogs, a progress HUD and exporting
 * samples or projects to a share intent, and many listener callbacks are left empty for subclasses
 * to override.
 */
package com.renrito.colorcatch.gui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.painting.PaintingActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Map;

import rebus.permissionutils.PermissionEnum;

import unnamed.BluetoothHelper;
import unnamed.ColorSampleUtils;
import unnamed.DisplayUtils;
import unnamed.FilesUtils;
import unnamed.LocationFinder;
import unnamed.LocationHelper;
import unnamed.Logger;
import unnamed.AlertDialogFragment;
import unnamed.NanoHelper;
import unnamed.NanoMessage;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.ProgressHud;
import unnamed.ShareIntents;
import unnamed.StringUtils;

public abstract class BaseActivity extends FragmentActivity implements BluetoothHelper.Listener, NanoHelper.Listener {

    /**
     * Broadcast action used both for the USB permission PendingIntent and in createUsbFilter, so
     * the answer to a permission request reaches usbReceiver; it stays null until onCreate runs.
     */
    public String usbPermissionAction;

    /**
     * Created lazily by showProgressHud and replaced by searchForLocation; onStop dismisses it but
     * keeps the reference for reuse.
     */
    public ProgressHud progressHud;
    /**
     * True from the moment a USB permission request is sent until its answer arrives; while set,
     * usbReceiver sends no second request and onPause keeps the receiver registered so the answer
     * is not lost.
     */
    public boolean permissionRequested;
    /**
     * Stored by requestLocationWithMode together with retryMode; requestLocation passes -1 for
     * both.
     */
    public int fallbackMode;

    public int retryMode = 1;
    public boolean stateFlag;
    /**
     * Set by ExportProjectTask just before it launches the share intent for an exported project.
     */
    public boolean exportStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removing ".debug" gives debug and release builds the same action, for example a package
        // "x.y.debug" yields "x.y.USB_PERMISSION". Every occurrence of ".debug" in the name is
        // removed, not only a trailing one.
        usbPermissionAction = getPackageName().replace(".debug", "") + ".USB_PERMISSION";
        Logger.logFlagged(Log.WARN, "BaseActivity", "+++ BaseActivity onCreate for " + getClass().getSimpleName(), true);

        // Phones below Android O are locked to portrait; tablets and newer versions keep their
        // default orientation handling. onResume repeats the same check.
        if (getResources().getBoolean(com.renrito.amefird.R.bool.is_tablet) == false && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ColorcatchApplication.getInstance().onResumeApp(false);
    }

    @Override
    public void onDestroy() {
        Logger.logFlagged(Log.WARN, "BaseActivity", "*** BaseActivity onDestroy for " + getClass().getSimpleName(), true);
        // Drawables are released while the content view still exists, before super.onDestroy tears
        // the activity down.
        ColorSampleUtils.unbindDrawables(this.findViewById(android.R.id.content));
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logFlagged(Log.WARN, "BaseActivity", "  - BaseActivity onPause for " + getClass().getSimpleName(), true);

        // Only builds with a nano use the USB receiver, so only they unregister it here.
        if(getResources().getBoolean(com.renrito.amefird.R.bool.has_nano)) {
            // While a permission request is pending the receiver stays registered, because the
            // system permission dialog can pause this activity and its answer arrives as a
            // broadcast to usbReceiver.
            if (permissionRequested == false) {
                DisplayUtils.unregisterReceiver(this, this.usbReceiver);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermissionRequester, which reports it to the listener set in
        // requestLocationWithMode, requestGalleryPermission or takePhoto.
        PermissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.logFlagged(Log.WARN, "BaseActivity", "    BaseActivity onRestart for " + getClass().getSimpleName(), true);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        Logger.logFlagged(Log.WARN, "BaseActivity", "  + BaseActivity onResume for " + getClass().getSimpleName(), true);
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // releaseNanoConnection compares against this value, so only the activity that resumed
        // last tears down the shared listeners.
        app.setCurrentActivity(this);
        app.onResumeApp(true);

        if (getResources().getBoolean(com.renrito.amefird.R.bool.is_tablet) == false && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // When Bluetooth is off no listener is set here; onBluetoothOn sets it when that callback
        // arrives.
        if (app.hasBluetooth && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothHelper.getInstance().setListener(this);
        }
        // With a shared nanoConnection, that manager handles the device. Otherwise the broadcast
        // receiver listens for attach events, but only on builds that have a nano.
        if (app.nanoConnection != null) {
            // The listener is set before start so the first connection callbacks already reach
            // this activity.
            app.nanoConnection.setListener(this, this);
            app.nanoConnection.start();
        } else {
            if (getResources().getBoolean(com.renrito.amefird.R.bool.has_nano)) {
                DisplayUtils.registerReceiver(this, this.usbReceiver, createUsbFilter());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logFlagged(Log.WARN, "BaseActivity", " ++ BaseActivity onStart for " + getClass().getSimpleName(), true);
        // The purchase observer refers to this activity only between onStart and onStop.
        if (ColorcatchApplication.getInstance().purchaseObserver != null) {
            ColorcatchApplication.getInstance().purchaseObserver.setActivity(this);
        }

        // The receiver is registered here and again in onResume when nanoConnection is null, so
        // DisplayUtils.registerReceiver gets called twice in one start/resume cycle.
        if (getResources().getBoolean(com.renrito.amefird.R.bool.has_nano)) {
            Logger.log(Log.VERBOSE, "BaseActivity", "We register Usb Broadcast Receiver");
            DisplayUtils.registerReceiver(this, this.usbReceiver, createUsbFilter());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logFlagged(Log.WARN, "BaseActivity", " -- BaseActivity onStop for " + getClass().getSimpleName(), true);
        if (ColorcatchApplication.getInstance().purchaseObserver != null) {
            ColorcatchApplication.getInstance().purchaseObserver.setActivity(null);
        }

        // Releases the shared device links before the HUD is closed, so a stopped screen is
        // detached from the nano connection and Bluetooth helper.
        releaseNanoConnection();
        dismissProgressHud();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logFlagged(Log.WARN, "BaseActivity", "*** BaseActivity onActivityResult for " + getClass().getSimpleName(), true);
        Logger.log(Log.WARN, "BaseActivity", String.format("RequestCode is %1d - ResultCode is %2d - isLibraryLoaded is " + ColorManager.libraryLoaded, requestCode, resultCode));
        // 1844 is the request code connectNano uses for NanoConnectionAndCalibrationActivity; only
        // its success case is inspected, and only to log when the color library is not loaded.
        if (requestCode == 1844) {
            if (resultCode == Activity.RESULT_OK) {
                //nano calibration done
                if (ColorManager.libraryLoaded == false) {
                    Logger.log(Log.WARN, "BaseActivity", "Nano calibration done but nanolcms library is not loaded");
                }
            }
        }
    }

    /**
     * Hook called when the user declines or cancels the permission rationale dialog; empty here.
     */
    public void onPermissionDenied() {
    }

    public void requestLocation() {
        requestLocationWithMode(-1, -1);
    }

    public void requestLocationWithMode(int fb_mode, int retry_mode) {
        fallbackMode = fb_mode;
        retryMode = retry_mode;

        // Configures the shared requester before requestPermissions(this); the result comes back
        // through onRequestPermissionsResult and into the listener below.
        PermissionRequester requester = PermissionRequester.getInstance();
        requester.addPermission(PermissionEnum.ACCESS_FINE_LOCATION);
        requester.setRetryAfterRationale(false);
        // On grant the path is: location services off opens GPS settings, otherwise the best
        // enabled low-power provider is looked up, and with a provider and a network connection
        // searchForLocation runs; with no provider nothing further happens. A rationale answer
        // shows the explanation dialog instead.
        requester.setPermissionListener((granted, denied, rationale, permanentlyDenied) -> {
                    if (granted.contains(PermissionEnum.ACCESS_FINE_LOCATION)) {
                        if (LocationHelper.isLocationEnabled() == false) {
                            // 0: location settings
                            openLocationSettings(0);
                        } else {
                            // Asks for the cheapest acceptable fix: low accuracy and power, no
                            // cost, no altitude or bearing.
                            Criteria crit = new Criteria();
                            crit.setAltitudeRequired(false);
                            crit.setBearingRequired(false);
                            crit.setCostAllowed(false);
                            crit.setAccuracy(Criteria.ACCURACY_LOW);
                            crit.setPowerRequirement(Criteria.POWER_LOW);

                            LocationManager lm = (LocationManager) ColorcatchApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                            if (lm == null) {
                                // Without a LocationManager the grant is silently ignored.
                                return;
                            }
                            // With enabledOnly set to true only enabled providers qualify, and
                            // null comes back when none fits.
                            String provider = lm.getBestProvider(crit, true);

                            if (provider != null) {
                                //a provider is found
                                Logger.log(Log.VERBOSE, "BaseActivity", "Provider:" + provider);
                                // A provider alone is not enough; when offline the user is sent to
                                // network settings instead of searching.
                                if (LocationHelper.isNetworkConnected() == false) {
                                    //no connection, 1: network settings
                                    Logger.log(Log.DEBUG, "BaseActivity", "No network connection found, launch intent ");
                                    openLocationSettings(1);
                                } else {
                                    Logger.log(Log.VERBOSE, "BaseActivity", "Get Location with provider:" + provider);
                                    searchForLocation();
                                }
                            }
                        }
                    }

                    if (rationale.contains(PermissionEnum.ACCESS_FINE_LOCATION)) {
                        showPermissionRationale(com.renrito.amefird.R.string.permissions_location_permission_message);
                    }
                });
        requester.requestPermissions(this);
    }

    /**
     * 1 opens network settings and 0 GPS settings; any other value does nothing.
     */
    public void openLocationSettings(int locationType) {
        if (locationType == 1) {
            LocationHelper.openNetworkSettings(this);
        } else if (locationType == 0) {
            LocationHelper.openGpsSettings(this);
        }
    }

    public void finishWithResult(int resultCode) {
        Logger.log(Log.INFO, "BaseActivity", "We set result " + resultCode + " and finish activity");
        setResult(resultCode);
        finish();
    }

    /**
     * Closes the search HUD and stops the finder before the location is applied.
     */
    public void onLocationFound(LocationFinder lor, Location loc) {
        if (progressHud != null) {
            progressHud.dismiss();
        }

        lor.stop();
        handleLocation(loc);
    }

    /**
     * A non-null location is stored as lastLocation and marks samples as loaded; null clears that
     * flag, keeps the previous lastLocation and shows a toast. lastModifiedDate is refreshed in
     * both cases.
     */
    public void handleLocation(Location loc) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (loc != null) {
            app.lastLocation = loc;
            app.hasColorSamplesLoaded = true;
        } else {
            app.hasColorSamplesLoaded = false;
            showToastResource(com.renrito.amefird.R.string.global_unable_to_find_location);
        }

        app.lastModifiedDate = new Date();
    }

    public void setKeyboardVisible(boolean visible, AppCompatEditText editText) {
        Context context = editText.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (visible) {
                // Focus comes first because showSoftInput acts on the focused view.
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // Hiding uses the field's window token, so it works even when the field no longer
                // has focus.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Dialog with the given text and a single OK button that only closes it, themed as an
     * AppCompat light dialog.
     */
    public void showMessageDialog(String tv) {
        AlertDialog.Builder b = new AlertDialog.Builder(
                new ContextThemeWrapper(BaseActivity.this, R.style.Theme_AppCompat_Light_Dialog));
        b.setMessage(tv)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showToastResource(int resource) {
        showToastSafe(getString(resource));
    }

    /**
     * Creating a toast on a thread without a Looper throws, so a failed first attempt is retried
     * on the UI thread; a second failure is only logged.
     */
    public void showToastSafe(final String message) {
        try {
            makeToast(message).show();
        } catch (Exception e) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        BaseActivity.this.makeToast(message).show();
                    } catch (Exception e2) {
                        Logger.logError("BaseActivity", "Unable to display toast message", e2, true);
                    }
                }
            });
        }
    }

    public final Toast makeToast(final String message) {
        Toast toast = Toast.makeText(BaseActivity.this, message,
                Toast.LENGTH_LONG);
        // On recent Android versions getView returns null for text toasts, so the centering step
        // is skipped and the default toast is returned.
        LinearLayout mni = (LinearLayout) toast.getView();

        if (mni != null && mni.getChildCount() > 0) {
            TextView tv = (TextView) mni.getChildAt(0);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
        return toast;
    }

    /**
     * The first call creates the HUD through ProgressHud.create; later calls reset and show it
     * again only when it is hidden, leaving a visible HUD untouched.
     */
    public void showProgressHud() {
        String logMessage = "^^^ Display progressHud -> " + getClass().getSimpleName();
        if (progressHud == null) {
            progressHud = ProgressHud.create(this);
        } else if (progressHud.isShowing() == false) {
            progressHud.reset();
            progressHud.show();
        }
    }

    public String getTrimmedString(@StringRes int resource) {
        // The resource text passes through StringUtils.normalize before it is returned.
        return StringUtils.normalize(getString(resource));
    }

    public void dismissProgressHud() {
        // Exceptions from dismiss, for example when the window is already gone, are swallowed; the
        // reference is kept so showProgressHud can reuse it.
        try {
            if (progressHud != null) {
                String logMessage = "vvv Dismiss progressHud -> " + getClass().getSimpleName();
                progressHud.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void requestGalleryPermission() {
        PermissionRequester requester = PermissionRequester.getInstance();
        // Request code 800 tags the storage permission request and 1338 the gallery result;
        // callExternalProcess is set before leaving the app for the picker.
        requester.setRequestCode(800);
        requester.addPermission(PermissionEnum.WRITE_EXTERNAL_STORAGE);
        requester.setRetryAfterRationale(false);
        requester.setPermissionListener((granted, denied, rationale, permanentlyDenied) -> {
                    if (granted.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                        // Let another app pick a picture from the gallery
                        Intent sendImage = ShareIntents.createPickImageIntent();
                        // Without an app that can handle the pick intent, a toast is shown instead
                        // of starting it.
                        if (sendImage.resolveActivity(getPackageManager()) != null) {
                            Logger.log(Log.DEBUG, "BaseActivity", "We start photo gallery intent");
                            ColorcatchApplication.getInstance().callExternalProcess = true;
                            startActivityForResult(sendImage, 1338);
                        } else {
                            showToastSafe("Unable to find a gallery application");
                        }
                    }

                    if (rationale.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionRationale(com.renrito.amefird.R.string.permissions_external_storage_permission_message);
                    }
                });
        requester.requestPermissions(this);
    }

    public void takePhoto() {

        PackageManager pm = this.getApplicationContext().getPackageManager();
        // Only devices with neither a back nor a front camera get the message dialog; its OK
        // button shows the same text again as a toast.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && !pm
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog));
            b.setMessage(com.renrito.amefird.R.string.colordesign_camera_not_found)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showToastResource(com.renrito.amefird.R.string.colordesign_camera_not_found);
                        }
                    })
                    .show();
        } else {
            PermissionRequester requester = PermissionRequester.getInstance();
            // Permission request 700 guards the capture; the camera result comes back with request
            // code 1337.
            requester.setRequestCode(700);
            requester.addPermission(PermissionEnum.WRITE_EXTERNAL_STORAGE);
            requester.setRetryAfterRationale(false);
            requester.setPermissionListener((granted, denied, rationale, permanentlyDenied) -> {
                        if (granted.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                            ColorcatchApplication.getInstance().callExternalProcess = true;
                            Intent intent;
                            try {
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The photo is aimed at "Pic.jpg" in the external cache directory
                                // through a file Uri.
                                Uri imageUri = Uri.fromFile(new File(FilesUtils.getExternalCacheDirOf(this), "Pic.jpg"));
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                // On Android N and later, handing a file Uri to another app makes
                                // startActivityForResult throw FileUriExposedException, which
                                // lands in the catch block below.
                                startActivityForResult(intent, 1337);
                            } catch (Exception e2) {
                                // Fall back to a FileProvider uri
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                final File newfile = FilesUtils.createExportFile(this, "Pic.jpg");
                                Uri outputFileUri = FileProvider.getUriForFile(ColorcatchApplication.getAppContext(), FilesUtils.getFileProviderAuthority(), newfile);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                // setFlags replaces any earlier flags, then addFlags adds read
                                // access, so the camera app gets both write and read permission on
                                // the content Uri.
                                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivityForResult(intent, 1337);
                            }
                        }

                        if (rationale.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                            showPermissionRationale(com.renrito.amefird.R.string.permissions_external_storage_permission_message);
                        }
                    });
            requester.requestPermissions(this);
        }
    }

    /**
     * Yes opens this app's system settings page; No and cancel both call onPermissionDenied.
     */
    public void showPermissionRationale(int resource) {
        AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog));
        b.setTitle(getString(com.renrito.amefird.R.string.permissions_permission_required))
                .setMessage(resource)
                .setPositiveButton(com.renrito.amefird.R.string.global_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionChecker.openAppSettings(BaseActivity.this, getPackageName());
                            }
                        })
                .setNegativeButton(com.renrito.amefird.R.string.global_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onPermissionDenied();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onPermissionDenied();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Hook for subclasses after a photo capture; empty here.
     */
    public void onImageCaptured(int requestCode) {
    }

    public void onImageSaved(Bitmap success, Uri savedUri, final int extra, boolean fromGallery) {
    }

    public void exportColorSample(ColorSample sample, String extension) {
        Logger.log(Log.DEBUG, "BaseActivity", "We try to export colorSample");
        // The extension is appended directly, so callers pass it with its dot: ".png" gives
        // "colorsample.png".
        File exportedFile = FilesUtils.createExportFile(this, "colorsample" + extension); //$NON-NLS-1$
        if (exportedFile != null) {
            // The share intent starts only when both the file and its export succeed; either
            // failure ends silently. Request code 1732 is also used for project exports.
            if (sample.exportToFile(exportedFile, extension)) {
                Intent i = ShareIntents.createSendFileIntent(exportedFile);
                startActivityForResult(i, 1732);
            }
        }
    }

    public void registerUsbReceiver() {
        // Clearing the flag lets the next attach event request permission again.
        permissionRequested = false;
        DisplayUtils.registerReceiver(this, this.usbReceiver, createUsbFilter());
    }

    // Handles USB attach events and USB permission results for the supported nano devices.
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String logMsgBuilder = "We received action :" + action;

            // Broadcasts without a device extra are ignored.
            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (device != null) {
                // && binds tighter than ||, so each vendor and product id is matched as a pair;
                // only these two pairs are handled.
                if (device.getVendorId() == 11115 && device.getProductId() == 1024
                        || device.getVendorId() == 2286 && device.getProductId() == 57089) {

                    if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                        // The lock is the receiver object, not the activity.
                        synchronized (this) {
                            UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);

                            if (manager != null) {
                                // With permission already granted the device connects at once.
                                if (manager.hasPermission(device)) {
                                    permissionRequested = false;
                                    connectNano(device);
                                } else {
                                    // Request permission only once, then wait for the callback
                                    if (!permissionRequested) {
                                        permissionRequested = true;
                                        Logger.log(Log.VERBOSE, "BaseActivity", "Prepare mPermissionIntent : " + usbPermissionAction);
                                        // The explicit package keeps the broadcast inside this
                                        // app, and FLAG_MUTABLE lets the system add the device and
                                        // granted extras that the permission branch below reads.
                                        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(BaseActivity.this, 0, new Intent(usbPermissionAction).setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
                                        manager.requestPermission(device, mPermissionIntent);
                                    }
                                }
                            }
                        }
                    } else if (usbPermissionAction.equals(action)) {
                        synchronized (this) {
                            // Cleared for both outcomes so a later attach can ask again.
                            permissionRequested = false;
                            // A missing extra counts as denied.
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                connectNano(device);
                            } else {
                                Logger.log(Log.ERROR, "BaseActivity", "Permission denied for device " + device);
                            }
                        }
                    }
                }
            }
        }
    };

    public final void connectNano(UsbDevice device) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Launching the calibration screen stops this activity, so a painting screen is told not
        // to save and finish on that stop.
        if (this instanceof PaintingActivity) {
            ((PaintingActivity) this).canSaveAndFinishOnStop = false;
        }
        // The calibration screen is started before the device is opened; its result returns to
        // onActivityResult with code 1844, and isUsbActive keeps whether openUsbDevice succeeded.
        startActivityForResult(new Intent(this, NanoConnectionAndCalibrationActivity.class), 1844);

        app.isUsbActive = app.openUsbDevice(device, this);
    }

    public final IntentFilter createUsbFilter() {
        // Covers both the permission answer and device attach; every registration in this class
        // uses this filter.
        IntentFilter filter = new IntentFilter(usbPermissionAction);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        return filter;
    }

    @Override
    public void onLedsStatusChanged() {
    }

    @Override
    public void onSetRegisters() {
    }

    @Override
    public void onReceiveImage(ByteBuffer data) {
    }

    @Override
    public void onNanoMessage(NanoMessage nanoMsg) {

    }

    @Override
    public void onBatteryLevel(int level) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Assumes nanoConnection is non-null whenever a battery level is reported.
        app.nanoConnection.nanoState.batteryLevel = level;

        // Levels 0 and 1 show the warning. The flag is only set on the positive button, so after a
        // negative answer the next low report shows the dialog again.
        if (level < 2 && app.nanoConnection.nanoState.batteryWarningShown == false) {
            AlertDialogFragment.newInstance(new AlertDialogFragment.DialogActionListener() {
                @Override
                public void onPositiveClick(int requestCode) {
                    ColorcatchApplication.getInstance().nanoConnection.nanoState.batteryWarningShown = true;
                }

                @Override
                public void onNegativeClick(int requestCode) {
                }
            }, null, this.getString(com.renrito.amefird.R.string.nano_battery_low), com.renrito.amefird.R.drawable.ic_battery_low, 0, false).show(getSupportFragmentManager(), "batteryLevelLowAlertDialog");
        }

    }

    @Override
    public void onButtonStateChanged(boolean released) {
    }

    @Override
    public void onNanoError(int errorCode) {
    }

    public void onCalibrationToggled(boolean calibration) {
    }

    /** Called when a dialog or a store answer is done; screens showing store state refresh here. */
    public void onDialogDismissed() {
    }

    @Override
    public void onNanoConnected(boolean connected) {
        Logger.log(Log.WARN, "BaseActivity", "On nano " + (connected ? "connected - " : "disconnected - un") + "register usb receiver");
        boolean finishing = BaseActivity.this.isFinishing();

        // Disconnected while still active, the receiver is registered again to catch the next
        // attach; while finishing nothing is done. A connection hands the device over to the nano
        // connection, so the receiver is removed.
        if (connected == false && finishing == false) {
            DisplayUtils.registerReceiver(this, this.usbReceiver, createUsbFilter());
        } else if (connected) {
            // The receiver may not be registered here, for example after onPause.
            DisplayUtils.unregisterReceiver(this, this.usbReceiver);
        }
    }

    /**
     * The activity that resumes next runs onResume before this one's onStop, so the check keeps a
     * stopping screen from clearing the listeners the new screen just set.
     */
    public final void releaseNanoConnection() {

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Activity currentActivity = app.getActivity();
        if (currentActivity != null && currentActivity.equals(this)) {
            app.setCurrentActivity(null);
            if (BluetoothHelper.isAvailable()) {
                BluetoothHelper.getInstance().setListener(null);
            }

            if (app.nanoConnection != null) {
                // Pauses the connection and clears this activity as its listener; stop follows
                // only when state is not 0.
                app.nanoConnection.pause();
                app.nanoConnection.setListener(this, null);
                if (app.nanoConnection.state != 0) {
                    app.nanoConnection.stop();
                }
            }
        }

    }

    /**
     * Reattaches this activity as listener once Bluetooth is back on; a null helper is ignored.
     */
    @Override
    public void onBluetoothOn(BluetoothHelper helper) {
        Logger.log(Log.DEBUG, "BaseActivity", "Bluetooth turned on");
        if (helper != null) {
            helper.setListener(this);
        }
    }

    /**
     * Detaches the listener when Bluetooth goes off; a null helper is ignored.
     */
    @Override
    public void onBluetoothOff(BluetoothHelper helper) {
        Logger.log(Log.DEBUG, "BaseActivity", "Bluetooth turned off");
        if (helper != null) {
            helper.setListener(null);
        }
    }

    /**
     * Connection changes are only reported as toasts here.
     */
    @Override
    public void onDeviceConnected(BluetoothHelper helper) {

        showToastResource(com.renrito.amefird.R.string.colorcatch_manager_device_connected);
    }

    @Override
    public void onDeviceDisconnected(BluetoothHelper helper) {

        showToastResource(com.renrito.amefird.R.string.colorcatch_manager_device_disconnected);
    }

    @Override
    public void onPaired(BluetoothHelper helper) {
        Logger.log(Log.DEBUG, "BaseActivity", "Colorcatch Paired");
    }

    public void onSaveStateChanged(boolean saving) {
    }

    public void onOptionToggled(boolean enabled) {
    }

    public void refreshViews() {
    }

    @Override
    public void onSamplesUpdated(BluetoothHelper helper, int[] values) {
    }

    @Override
    public void onScanModeChanged(BluetoothHelper helper) {
    }

    /**
     * Exports a project in the background: the entry key is the file suffix and its value the
     * Project. The activity is held through a WeakReference, so a finished screen is not kept
     * alive and each step returns early once it is gone.
     */
    public static class ExportProjectTask extends AsyncTask<Map.Entry, Void, Boolean> {

        public File exportFile;
        /**
         * new Handler() binds to the Looper of the constructing thread, so the task must be
         * created on a thread with a Looper, normally the main thread.
         */
        public Handler timeoutHandler = new Handler();
        public WeakReference<BaseActivity> activityRef;

        public ExportProjectTask(BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public Boolean doInBackground(Map.Entry... entries) {
            // Only the first entry is exported.
            Map.Entry entry = entries[0];
            Project project = (Project) entry.getValue();
            String mime = (String) entry.getKey();
            Context ctx = activityRef.get();
            // Returns early without a file when the activity is gone, the project is null or the
            // suffix is empty.
            if (ctx == null || project == null || StringUtils.isNotEmpty(mime) == false) {
                return null;
            }

            // The suffix is appended right after the name part built from the project name and the
            // localized project string.
            exportFile = FilesUtils.createExportFile(ctx, StringUtils.concat(project.getName(), ctx.getString(com.renrito.amefird.R.string.project_project)) + mime);
            return project.exportToFile(exportFile, mime);
        }

        @Override
        public void onPostExecute(Boolean success) {

            BaseActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            // The HUD closes whatever the outcome.
            activity.dismissProgressHud();

            if (exportFile == null || success == false) {
                return;
            }

            // Set before the intent is checked, so it is true even when no share intent can be
            // built.
            activity.exportStarted = true;
            Intent i = ShareIntents.createSendFileIntent(exportFile);
            if (i != null) {
                activity.startActivityForResult(i, 1732);
            }

        }

        @Override
        public void onPreExecute() {

            BaseActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            activity.showProgressHud();
            // A DisplayUtils.TimeoutRunnable is scheduled 15000 ms, that is 15 seconds, after the
            // HUD appears, on the handler created with the task.
            timeoutHandler.postDelayed(new DisplayUtils.TimeoutRunnable(this), 15000L);
        }

        @Override
        public void onCancelled(Boolean success) {
            // Cancellation also closes the HUD.
            super.onCancelled(success);
            BaseActivity activity = activityRef.get();

            if (activity != null) {
                activity.dismissProgressHud();
            }
        }
    }

    /**
     * Each call returns a new task, since an AsyncTask can run only once.
     */
    public ExportProjectTask createExportTask() {
        return new ExportProjectTask(this);
    }

    /**
     * Static so it holds only the finder, not the activity; cancelling the search HUD stops that
     * finder.
     */
    public static class LocationCancelListener implements DialogInterface.OnCancelListener {

        public final LocationFinder locationRequest;


        public LocationCancelListener(LocationFinder lor) {
            this.locationRequest = lor;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (locationRequest != null) {
                locationRequest.stop();
            }
        }

    }

    /**
     * The HUD is built cancelable with a listener that stops the finder, and a found location goes
     * through onLocationFound, which dismisses the HUD and applies it.
     */
    public void searchForLocation() {
        final LocationFinder lor = new LocationFinder();


        // Replaces any earlier progressHud reference, so dismissProgressHud and onLocationFound
        // act on this search HUD.
        progressHud = ProgressHud.createWithOptions(BaseActivity.this,
                this.getString(com.renrito.amefird.R.string.global_searching_for_location),
                this.getString(com.renrito.amefird.R.string.global_please_wait_for_location), true, true,

                new LocationCancelListener(lor));

        lor.setOnLocationListener(new LocationFinder.Listener() {
            @Override
            public void onLocation(Location location) {

                onLocationFound(lor, location);

            }
        });
    }

}
