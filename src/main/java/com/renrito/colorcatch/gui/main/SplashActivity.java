/*
 * Shows a splash screen while a background task starts the application, then opens the next
 * screen. onCreate takes an optional USB device from the launching intent, shows the app version
 * and runs ForwardAction at once. ForwardAction calls startApplication on a worker thread and
 * keeps the splash up for at least SPLASH_SCREEN_DELAY milliseconds. Its onPostExecute then picks
 * country selection, login, disclaimer, nano calibration or the main screen from resource flags
 * and stored preferences, and finishes the splash. The task reaches the activity only through a
 * weak reference. onPause cancels the task, and onCancelled sends it down the same finishing path
 * without opening a next screen.
 */
package com.renrito.colorcatch.gui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.global.DisclaimerActivity;
import com.renrito.colorcatch.gui.global.LoginActivity;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.global.SelectCountryActivity;

import java.lang.ref.WeakReference;

import unnamed.ColorSampleUtils;
import unnamed.Logger;
import unnamed.PreferenceStore;

public class SplashActivity extends Activity {

    /**
     * Set from the launching intent's "device" extra. It stays null when that extra is absent, and
     * then onPostExecute skips the calibration branch.
     */
    public UsbDevice usbDevice = null;

    /**
     * Static, so the task keeps no hidden reference to the activity. Every use goes through
     * activityRef, which becomes null once the activity is collected.
     */
    public static class ForwardAction extends AsyncTask<Void, Void, Void> {

        /**
         * Set in onPreExecute and used to measure how long startup took.
         */
        public long startTime;
        /**
         * Set when startApplication returns false. onPostExecute then deletes the database instead
         * of opening a next screen.
         */
        public boolean installFailed;

        /**
         * Both branches of the loop in doInBackground set this to false, so the loop body runs
         * once.
         */
        public boolean running = false;
        public WeakReference<SplashActivity> activityRef;

        public ForwardAction(SplashActivity yourClassInstance) {
            activityRef = new WeakReference<>(yourClassInstance);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
            installFailed = false;

            if(activityRef.get() != null){
                final SplashActivity activityContext = activityRef.get();
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the upgrade message if a database upgrade is already flagged when
                        // the task begins.
                        activityContext.showUpgradeVersion();
                    }
                });
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            running = true;
            while (running) {
                // Runs the application startup on the worker thread. Its boolean result chooses
                // between the success branch and the failure branch.
                if (ColorcatchApplication.getInstance().startApplication()) {
                    running = false;
                    if(activityRef.get() != null){
                        final SplashActivity activityContext = activityRef.get();
                        activityContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Startup may have set isDatabaseUpgraded, so the label is
                                // refreshed on the UI thread.
                                activityContext.showUpgradeVersion();
                            }
                        });
                    }

                    // Pause so splash screen stays on longer
                    long timePaused = System.currentTimeMillis() - startTime;
                    // For example, if startup took 1200 ms, the thread sleeps for 1800 ms so the
                    // splash stays up for about 3000 ms. If startup took 3000 ms or more, there is
                    // no sleep.
                    if (timePaused < SPLASH_SCREEN_DELAY) {
                        try {
                            Thread.sleep(SPLASH_SCREEN_DELAY - timePaused);
                        } catch (InterruptedException e) {
                            // An interrupted sleep, which cancel(true) from onPause causes, posts
                            // onPostExecute to the UI thread at once.
                            final String message = "End of the loading!\n" + e;
                            if(activityRef.get() != null){
                                activityRef.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onPostExecute(null);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    if(activityRef.get() != null){
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ColorcatchApplication.getAppContext(), "Installation failed,  please retry!", 1).show();
                            }
                        });
                    }
                    // Read by onPostExecute to choose database deletion over navigation.
                    installFailed = true;
                    running = false;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            SplashActivity activity = this.activityRef.get();
            if (activity == null) {
                // SplashActivity has been garbage collected, can't do anything
                return ;
            }
            // Stops the worker loop if it is still running.
            running = false;

            // A cancelled task skips all navigation but still reaches finish() below.
            if(!isCancelled()) {
                super.onPostExecute(unused);
                Context context = ColorcatchApplication.getAppContext();
                Resources res = context.getResources();

                if (!installFailed) {
                    Intent intent;

                    // The first matching case wins. The order is: country selection when it is
                    // enabled and no country is stored ("none" is the default); login when it is
                    // enabled and the user is not logged in; the disclaimer when color_design_type
                    // is set and the disclaimer is not accepted; calibration when a USB device
                    // came with the intent; otherwise the main screen.
                    if (res.getBoolean(R.bool.launch_select_country_on_start) &&
                            "none".equals(PreferenceStore.getString("SELECTED_COUNTRY", "none"))) {
                        intent = new Intent(context, SelectCountryActivity.class);
                        intent.putExtra("launch_main_activity", true);
                    } else if (res.getBoolean(R.bool.has_login_page) &&
                            !PreferenceStore.getBoolean("loginStatus", false)) {
                        intent = new Intent(context, LoginActivity.class);
                    } else if (res.getBoolean(R.bool.color_design_type) &&
                            !PreferenceStore.getBoolean("disclaimerAcceptStatus", false)
                            ) {
                        intent = new Intent(context, DisclaimerActivity.class);
                    } else if (getUsbDevice(activity) != null) {
                        Logger.log(Log.WARN, LOG_MODULE, "We launch nano calibration activity");
                        Intent calibrationIntent = new Intent(context,
                                NanoConnectionAndCalibrationActivity.class);
                        // Started for a result with request code 1324, so onActivityResult can go
                        // on to the main screen. This branch returns without finishing the splash.
                        activity.startActivityForResult(calibrationIntent, 1324);

                        ColorcatchApplication ca = ColorcatchApplication.getInstance();
                        UsbDevice usbDevice = SplashActivity.getUsbDevice(activity);
                        // After the calibration screen is launched, the USB device is opened, and
                        // whether it opened is stored in isUsbActive.
                        ca.isUsbActive = ca.openUsbDevice(usbDevice, null);
                        return;
                    } else {
                        intent = new Intent(context, ColorcatchActivity.class);
                    }
                    activity.startActivity(intent);
                } else {
                    // After a failed startup, the "colorcatch-db" database is removed and no next
                    // screen starts.
                    context.deleteDatabase("colorcatch-db");
                }
            }

            Logger.log(Log.WARN, LOG_MODULE, "We finish SplashAcitivity");
            // Reached on every path except the calibration branch, which returned earlier.
            activity.finish();
        }

        /**
         * A task cancelled by onPause gets no onPostExecute from AsyncTask, so the splash is finished
         * here the same way.
         */
        @Override
        public void onCancelled(Void unused) {
            onPostExecute(unused);
        }

    }

    private static final String LOG_MODULE = "ForwardAction";

    /**
     * Minimum splash time in milliseconds, counted from onPreExecute.
     */
    private static final long SPLASH_SCREEN_DELAY = 3000;

    public ForwardAction forwardAction;

    public TextView versionTextView;

    public static UsbDevice getUsbDevice(SplashActivity activity) {
        return activity.usbDevice;
    }

    /**
     * Replaces the version label with "Upgrading to <version>" only when the application has
     * flagged a database upgrade. Nothing happens while versionTextView is null, and a failed
     * package lookup leaves the label as it was.
     */
    public void showUpgradeVersion() {
        if(versionTextView != null) {
            try {
                String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                ColorcatchApplication ca = ColorcatchApplication.getInstance();
                if(ca.isDatabaseUpgraded) {
                    String msg = "Upgrading to " + appVersion;
                    versionTextView.setText(msg);
                }
            }catch(Exception e){
                // ignore
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the calibration request leads here. The result code is not checked, so any return
        // from calibration goes on to the main screen.
        if((requestCode == 1324)) {
            Intent mainIntent = new Intent(this, ColorcatchActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Resources res = getResources();
        // Only tablets inflate the splash layout again on a configuration change.
        boolean is_tablet = res.getBoolean(R.bool.is_tablet);
        if (is_tablet) {
            setContentView(R.layout.splash);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        UsbDevice device = intent.getParcelableExtra("device");
        if(device != null) {
            usbDevice = device;
        }

        setContentView(R.layout.splash);

        Resources res = getResources();
        boolean is_tablet = res.getBoolean(R.bool.is_tablet);
        // Phones below API 26 are locked to portrait. Tablets and newer versions keep their
        // default orientation.
        if (!is_tablet && Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        versionTextView = findViewById(R.id.appVersionTextView);

        try {
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTextView.setText(appVersion);
        }catch(Exception e){
            // When the version lookup fails, the label keeps its layout text and the failure is
            // logged.
            Logger.log(Log.ERROR, "SplashActivity", "Unable to get appVersion", e);
        }

        ColorcatchApplication.getInstance().getScreenSize(this);
        forwardAction = new ForwardAction(this);
        // The task starts as soon as the activity is created, so it runs while the splash is first
        // shown.
        forwardAction.execute();
    }

    @Override
    public void onDestroy() {
        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        // Clears the upgrade flag so a later splash does not show the upgrade message again.
        ca.isDatabaseUpgraded = false;

        ColorSampleUtils.unbindDrawables(findViewById(android.R.id.content));

        forwardAction = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the worker, which ends any splash delay early. onCancelled then
        // finishes the splash without opening a next screen.
        forwardAction.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        ColorcatchApplication ca = ColorcatchApplication.getInstance();
        // The upgrade may have been flagged while the screen was paused, so the label is
        // refreshed.
        if(ca.isDatabaseUpgraded) {
            showUpgradeVersion();
        }
    }
}
