/*
 * Runs a connected Nano device from connection, through camera calibration, to a check of the
 * swatches held on the server. Device callbacks move a shared state number in the application's
 * nanoConnection.nanoState. Identification and register writes lead to onSetRegisters, which
 * either accepts a recent calibration or starts a new one with the LEDs on and an image request.
 * Each image's center color goes to calibrateCC4: state 2 checks the color, state 4 steps the B, C
 * and D registers, and state 5 averages four images into gains. setNanoReadyToBeUsed turns the
 * LEDs off, checks the serial and password, and then either opens the password screen or downloads
 * the swatch list and the chosen swatch files. A 30-second timeout, cancelled once the device is
 * ready, shows a failure dialog if calibration stalls.
 */
package com.renrito.colorcatch.gui.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchDao;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import unnamed.AlertDialogFragment;
import unnamed.DisplayUtils;
import okhttp3.OkHttpClient;
import unnamed.ImageAnalysis;
import unnamed.Logger;
import unnamed.NanoDeviceState;
import unnamed.NanoMessage;
import unnamed.NanoConnection;
import unnamed.NetworkUtils;
import unnamed.PreferenceStore;
import unnamed.ProgressHud;
import org.greenrobot.greendao.query.QueryBuilder;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.RgbColor;
import unnamed.SequenceCounter;
import unnamed.ServerUrls;
import unnamed.StringUtils;
import unnamed.SwatchCsvLoader;

/**
 * Acts as the Nano connection's listener, registered in onCreate, onResume and
 * setNanoReadyToBeUsed, and as the click target of the alert dialogs it creates.
 */
public class NanoConnectionAndCalibrationActivity extends BaseActivity implements AlertDialogFragment.DialogActionListener {
    /**
     * Built on the main thread with the no-argument constructor, so it is bound to the main looper
     * and timeOut runs on the UI thread.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Set true only by setNanoReadyToBeUsed and reset to false in onResume; timeOut and the
     * LEDs-off callback read it to choose between the ready path and failure.
     */
    public boolean nanoReady;
    /**
     * Set false in onCreate; when true, onSetRegisters accepts any stored calibration regardless
     * of age, and the ready path shows a toast.
     */
    public boolean devModeEnabled;
    /**
     * Sample positions passed to ImageAnalysis.computeCenterColor for the white reference spot and
     * its surrounding area.
     */
    public final Point mainWhiteSpotPos = new Point(92, 92);
    public final Point aroundWhiteSpotPos = new Point(132, 132);
    /**
     * Minimum red value for a usable white image in calibrateCC4; onNanoMessage sets it to 220 for
     * a version 1 device and 160 for a version 2 device.
     */
    public double tragetExposedLuminanceValue;
    /**
     * Counts images taken in the gains phase; it is incremented before computeCalibrationGains, so
     * values 1 to 4 map to rgbColorArray slots 0 to 3.
     */
    public int imagesCounter;
    /**
     * Amount taken from register C on each overexposed image once register D sits at 153.
     */
    public int cStep;
    /**
     * Step for register D, starting at 174 and halved (never below 1) once the stepper has had to
     * lower D, so the search narrows around the target.
     */
    public int dStep;
    /**
     * Turns true the first time D is lowered; after that, every raise of D halves dStep first.
     */
    public boolean dExposureStepperBitUpDir;
    public ProgressHud calibrationHud;
    public NanoCalibrationDialog calibrationDialog;
    /**
     * Last state written into the HUD message, so updateHudMessage only touches the HUD when the
     * state changes.
     */
    public int hudState;
    public int bStep;
    public boolean bExposureStepperBitUpDir;
    // 2 when the B register reached its maximum during exposition calibration
    public int exposureMaxState;
    /**
     * Holds the four center colors averaged in computeCalibrationGains.
     */
    public final RgbColor[] rgbColorArray = new RgbColor[4];
    /**
     * 3 during a calibration attempt or after a timeout, 1 when register B would pass its maximum,
     * 0 after that case is reset; the dialog's cancel button sends cancelCalibration only at 3.
     */
    public int calibPhase;
    /**
     * Entries are a server swatch id with an optional "U" (content) and/or "L" (logo) suffix, e.g.
     * "42UL"; a bare id means install. Created on the first list response.
     */
    public List<String> swatchsUpdateRequestList;
    /**
     * Ids whose downloaded content matched a request entry; when its size reaches the request
     * list's size, the completion dialog is shown.
     */
    public List<String> swatchUpdated;
    /**
     * False while the swatch list is requested and true once the user accepts downloads;
     * onSwatchRequestResult parses the response as a list or as swatch content depending on it.
     */
    public boolean updateMode;
    /**
     * Counts consecutive battery readings at 5 or below; readings one to three ask again and
     * increment it, and the fourth shows the low-battery dialog.
     */
    public int batteryCnt = 0;
    /**
     * Set when the server reports too many registered devices, so the later ready and password
     * paths finish without another update check.
     */
    public boolean skipUpdateCheck = false;
    /**
     * Posted for 30 s by startTimeout; if the device is not ready by then, it marks the phase as
     * 3, drops the calibration and shows a cancellable time-out dialog.
     */
    public Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (!nanoReady) {
                calibPhase = 3;
                ColorcatchApplication.getInstance().nanoConnection.nanoState.resetCalibration();
                if (calibrationHud != null) {
                    calibrationHud.dismiss();
                }
                calibrationDialog.configure(NanoCalibrationDialog.MESSAGE_TIME_OUT, true);
                calibrationDialog.show(getSupportFragmentManager(), "calibration_failed_too_long");
            }
        }
    };

    @Override
    public void onNanoConnected(boolean isConnected) {
        Logger.log(Log.VERBOSE, "NanoConnectCalib", "Nano Connection event :" + (isConnected ? " connected" : " disconnected"));
        if (isConnected) {
            ColorcatchApplication.getInstance().nanoConnection.sendCommand(new byte[]{NanoConnection.CMD_IDENTIFY});
        } else //Nano disconnected from android device
        {
            Logger.log(Log.INFO, "NanoConnectCalib", "We try to dismiss progress hud onNanoConnected");
            if ((calibrationHud != null) && calibrationHud.isShowing()) {
                Logger.log(Log.VERBOSE, "NanoConnectCalib", "We dismiss progress hud onNanoConnected");
                calibrationHud.dismiss();
            } else {
                Logger.log(Log.WARN, "NanoConnectCalib", "Unable to dismiss hud, hud is null");
            }
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onLedsStatusChanged() {
        Logger.log(Log.VERBOSE, "NanoConnectCalib", "leds on with status : " + ColorcatchApplication.getInstance().nanoConnection.ledsStatus);
        if (ColorcatchApplication.getInstance().nanoConnection.ledsStatus == 4) {
            Logger.log(Log.VERBOSE, "NanoConnectCalib", "We are in 9 leds on mode - we ask for image" + ColorcatchApplication.getInstance().nanoConnection.nanoState.getStateName());
            ColorcatchApplication.getInstance().nanoConnection.requestImage();
        } else if (ColorcatchApplication.getInstance().nanoConnection.ledsStatus == 0) {
            Logger.log(Log.VERBOSE, "NanoConnectCalib", "Leds are off");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (nanoReady) {
                        Logger.log(Log.VERBOSE, "NanoConnectCalib", "device is ready");
                        setNanoReadyToBeUsed();
                    } else {
                        Logger.log(Log.VERBOSE, "NanoConnectCalib", "device not ready");
                        if (calibrationHud != null) {
                            calibrationHud.dismiss();
                        }
                    }
                }
            });
        } else {
            Logger.log(Log.VERBOSE, "NanoConnectCalib", "Unkown case in leds status changed");
        }
    }

    @Override
    public void onButtonStateChanged(boolean isPressed) {
        if (!isPressed && (ColorcatchApplication.getInstance().nanoConnection.nanoState.state == 1)) {
            Logger.log(Log.VERBOSE, "NanoConnectCalib", "Nano Button is pressed ...");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log(Log.VERBOSE, "NanoConnectCalib", "                   ... advise user to release it");
                    if ((calibrationHud != null) && calibrationHud.isShowing()) {
                        calibrationHud.setMessage(getString(R.string.nano_please_release_button));
                        calibrationHud.show();
                    }
                }
            });
        } else if (ColorcatchApplication.getInstance().nanoConnection.nanoState.state == 1) {
            ColorcatchApplication.getInstance().nanoConnection.nanoState.state = 2;
            Logger.log(Log.DEBUG, "NanoConnectCalib", "Button is released - hide hud dialog");
            if ((calibrationHud != null) && calibrationHud.isShowing()) {
                calibrationHud.dismiss();
            }

            ColorcatchApplication.getInstance().nanoConnection.requestBatteryLevel();
        }
    }

    @Override
    public void onNanoError(int errorCode) {
        if (calibrationHud != null) {
            calibrationHud.dismiss();
        }
        finishWithResult(Activity.RESULT_OK);
    }

    @Override
    public void onSetRegisters() {
        final NanoConnection nanoConnection = ColorcatchApplication.getInstance().nanoConnection;
        final NanoDeviceState nano = nanoConnection.nanoState;
        Logger.log(Log.VERBOSE, "NanoConnectCalib", "Set registers finish - device state is " + nano.getStateName());
        switch (nano.state) {
            case 3: {
                // A stored calibration is reused only if one exists and is at most 1,200,000 ms
                // old, unless dev mode is on; e.g. a calibration 25 minutes old (1,500,000 ms)
                // leads to the calibrate dialog.
                if (nano.calibrationTime != 0
                        && (devModeEnabled
                        || System.currentTimeMillis() - nano.calibrationTime <= NanoCalibrationDialog.CALIBRATION_CAPPING_INTERVAL)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNanoReadyToBeUsed();
                        }
                    });
                } else {
                    Logger.log(Log.VERBOSE, "NanoConnectCalib", "Display fragment announcing user he has to calibrate -- no cancel possibility");
                    if (calibrationHud != null) {
                        calibrationHud.dismiss();
                    }
                    // The dialog can be cancelled only when an older calibration exists to fall
                    // back on.
                    calibrationDialog.configure(NanoCalibrationDialog.MESSAGE_STANDARD, nano.calibrationTime != 0);
                    calibrationDialog.show(getSupportFragmentManager(), null);
                }
                break;
            }
            // Each register write from calibrateExposure ends here, so the next image measures the
            // new exposure.
            case 4: {
                nanoConnection.requestImage();
                break;
            }
            case 2: {
                //turn leds nine on
                if (nanoConnection.ledsStatus != 4) {
                    nanoConnection.setLedsStatus((byte) 4);
                } else {
                    nanoConnection.requestImage();
                }
                break;
            }

            default:
                Logger.log(Log.VERBOSE, "NanoConnectCalib", "onSetRegisters - No action perform : " + ColorcatchApplication.getInstance().nanoConnection.nanoState.getStateName());

        }
    }

    @Override
    public void onPositiveClick(int which) {
        switch (which) {
            case 1: //Update button has been clicked -> launch swatch update request
                // Makes onSwatchRequestResult treat the coming responses as swatch files, not as
                // the list.
                updateMode = true;
                String serial = StringUtils.getStoredSerial(this);
                // One request per entry, sent in parallel; responses can arrive in any order, so
                // each is matched back by the id in its first line.
                for (String swatchId : swatchsUpdateRequestList) {
                    if (StringUtils.checkSerial(serial)) {
                        if (calibrationHud != null) {
                            calibrationHud.dismiss();
                            // The HUD is replaced only if one existed, to show progress during the
                            // downloads.
                            calibrationHud = ProgressHud.createWithOptions(this, null, null, true, false, null);
                        }
                        final String requestUrl = ServerUrls.swatchUrl(this, swatchId, serial);
                        OkHttpClient client = new OkHttpClient();
                        Request.Builder builder = new Request.Builder();
                        Request request = builder.url(requestUrl)
                                .build();
                        client.newCall(request)
                                .enqueue(new Callback() {
                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Runs on an OkHttp worker thread; the whole body is read
                                        // here, and onSwatchRequestResult moves the handling to
                                        // the UI thread.
                                        onSwatchRequestResult(response.body().string());
                                    }

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        onRequestFailed(9);
                                    }
                                });
                    }
                }
                break;

            case 0:
                if (calibrationHud != null) {
                    calibrationHud.dismiss();
                }
                // fall through
            case 2:
                if (calibrationHud != null) {
                    calibrationHud.dismiss();
                }
                finishWithResult(Activity.RESULT_OK);
                break;
        }

    }

    @Override
    public void onNegativeClick(int which) {
        // Cancel in the update question closes, as case 0 does.
        onPositiveClick(0);
    }

    public final void calibrateCC4(NanoDeviceState nano, RgbColor color) {
        // The HUD message follows the device state, so "connecting" turns into "calibrating" as
        // the states advance.
        updateHudMessage(nano.state);
        int state = nano.state;
        if (state == 2) {
            calibPhase = 3;
            // A usable white needs red at least the luminance target, green at least 230 and blue
            // at least 160; e.g. on a version 2 device, (170, 240, 165) passes and goes to gains,
            // while green above 254 means the image is saturated and exposure stepping starts
            // first.
            if (!(color.red < tragetExposedLuminanceValue) && !(color.green < 230.0) && !(color.blue < 160.0)) {
                if (color.green > 254.0) {
                    Logger.log(Log.WARN, "NanoConnectCalib", "calibrateCC4 - We start exposition calibration");
                    // Start values for the exposure search; they are the same as those the
                    // dialog's calibrate button restores after an under-exposure.
                    cStep = 1;
                    dStep = 174;
                    bStep = 20;
                    dExposureStepperBitUpDir = false;
                    bExposureStepperBitUpDir = false;
                    // applyRegisters leads to onSetRegisters case 4, which requests the first
                    // image of the exposure loop.
                    nano.state = 4;
                    nano.applyRegisters();
                    return;
                }
                Logger.log(Log.WARN, "NanoConnectCalib", "calibrateCC4 - We start gains calibration");
                imagesCounter = 0;
                nano.state = 5;
                ColorcatchApplication.getInstance().nanoConnection.requestImage();
                return;
            }
            Logger.log(Log.WARN, "NanoConnectCalib", "calibrateCC4 - Calibration failed we are under limits");
            // exposureMaxState 2 means the last exposure run could not raise B any further, so the
            // calibration is dropped and a dialog that cannot be cancelled is shown instead of the
            // plain failure.
            if (exposureMaxState == 2) {
                exposureMaxState = 0;
                nano.resetCalibration();
                calibPhase = 0;
                calibrationDialog.configure(NanoCalibrationDialog.MESSAGE_REG_300C_TO_MAX, false);
            } else {
                calibrationDialog.configure(NanoCalibrationDialog.MESSAGE_FAILURE, nano.calibrationTime != 0);
            }
            if (calibrationHud != null) {
                calibrationHud.dismiss();
            }
            calibrationDialog.show(getSupportFragmentManager(), null);
            // With nanoReady false, the LEDs-off callback only closes the HUD.
            ColorcatchApplication.getInstance().nanoConnection.turnLedsOff();
        } else if (state == 4) {
            calibrateExposure(nano, color);
        } else if (state == 5) {
            imagesCounter++;
            computeCalibrationGains(nano, color);
        } else {
            Logger.log(Log.ERROR, "NanoConnectCalib", "No treated case in calibrateCC4 method - " + nano.getStateName());
        }
    }

    /**
     * Aims for a green between 250 and 251. When too bright, it lowers C once D sits at 153, else
     * lowers B unless B is 434, else lowers D. When too dark, it raises D up to 327, then B up to
     * 858. Each write returns through onSetRegisters case 4 with a new image.
     */
    public final void calibrateExposure(NanoDeviceState nano, RgbColor color) {
        NanoConnection nanoConnection = ColorcatchApplication.getInstance().nanoConnection;
        double green = color.green;
        if (green > 251.0) {
            if (nano.regD != 153) {
                if (nano.regB != 434) {
                    bExposureStepperBitUpDir = true;
                    // Halving with a floor of 1: a bStep of 20 goes 10, 5, 2, 1, 1.
                    bStep = Math.max(1, (int) (bStep / 2.0));
                    // The compound assignment updates the stored register value and passes the new
                    // value in a single step.
                    nanoConnection.writeRegister(NanoDeviceState.REG_B, nano.regB -= bStep);
                } else {
                    dExposureStepperBitUpDir = true;
                    dStep = Math.max(1, (int) (dStep / 2.0));
                    nanoConnection.writeRegister(NanoDeviceState.REG_D, nano.regD -= dStep);
                }
            } else {
                nanoConnection.writeRegister(NanoDeviceState.REG_C, nano.regC -= cStep);
            }
        } else if (green < 250.0 && nano.regD < 327) {
            if (dExposureStepperBitUpDir) {
                dStep = Math.max(1, (int) (dStep / 2.0));
            }
            // Capped at 327; e.g. D at 200 with dStep 174 becomes min(374, 327) = 327, and the
            // next dark image moves on to register B.
            nanoConnection.writeRegister(NanoDeviceState.REG_D, nano.regD = Math.min(nano.regD + dStep, 327));
        } else if (green < 250.0 && nano.regD == 327) {
            if (bExposureStepperBitUpDir) {
                bStep = Math.max(1, (int) (bStep / 2.0));
            }
            // If B cannot grow by another step without passing 858, the phase is marked and the
            // dialog offers to retry from the start values.
            if (nano.regB + bStep > 858) {
                exposureMaxState = 2;
                calibPhase = 1;
                calibrationDialog.configure(NanoCalibrationDialog.MESSAGE_REG_300C_TO_MAX, true);
                calibrationDialog.show(getSupportFragmentManager(), null);
            } else {
                nanoConnection.writeRegister(NanoDeviceState.REG_B, nano.regB = Math.min(nano.regB + bStep, 858));
            }
        } else {
            // Reached when green lies in 250 to 251, or when it is below 250 with D already above
            // 327; the gains phase then starts with a new image count.
            Logger.log(Log.VERBOSE, "NanoConnectCalib", "After exposition calibration\n" + nano + "\n" + color);
            imagesCounter = 0;
            nano.state = 5;
            nanoConnection.requestImage();
        }
    }

    public void checkSwatchUpdates() {
        // Runs only when the stored serial passes checkSerial; the list answer comes back through
        // onSwatchRequestResult with updateMode false.
        SwatchCsvLoader.resetState();
        String serial = StringUtils.getStoredSerial(this);
        if (StringUtils.checkSerial(serial)) {
            final String requestUrl = ServerUrls.swatchListUrl(this, serial);
            updateMode = false;
            Logger.log(Log.INFO, "NanoConnectCalib", "Check update - request :\n " + requestUrl);
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            Request request = builder.url(requestUrl)
                    .build();
            client.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Logger.log(Log.INFO, "NanoConnectCalib", "answered \n " + requestUrl);
                            onSwatchRequestResult(response.body().string());
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger.log(Log.INFO, "NanoConnectCalib", "failed \n " + requestUrl);
                            onRequestFailed(9);
                        }
                    });
        }
    }

    public void startTimeout() {
        // Each call posts another instance; stopTimeout removes every pending one.
        uiHandler.postDelayed(timeOut, 30000L);
    }

    /**
     * Stores each center color and asks for another image until four are in. The average then
     * gives gains that scale green to 255 with a 1.07 factor. E.g. an average of (200, 240, 180)
     * gives globalGain 255/240*1.07 = 1.136875, redGain 1.2*1.136875 = 1.36425 and blueGain
     * 1.3333*1.136875 = 1.5158.
     */
    public final void computeCalibrationGains(NanoDeviceState nano, RgbColor color) {
        Logger.log(Log.DEBUG, "NanoConnectCalib", "We compute Calibration Gains");
        rgbColorArray[imagesCounter - 1] = color;
        Logger.log(Log.VERBOSE, "NanoConnectCalib", "mediumWhiteColor " + imagesCounter + " = " + color);
        if (imagesCounter < 4) {
            ColorcatchApplication.getInstance().nanoConnection.requestImage();
        } else {
            RgbColor average = new RgbColor();
            for (int i = 0; i < 4; i++) {
                average.red += rgbColorArray[i].red;
                average.green += rgbColorArray[i].green;
                average.blue += rgbColorArray[i].blue;
            }
            Logger.log(Log.VERBOSE, "NanoConnectCalib", "Before compute computeColor = " + average + " -- imagesCounter = " + imagesCounter);
            average.red /= 4.0;
            average.green /= 4.0;
            average.blue /= 4.0;
            nano.redGain = average.green / average.red;
            nano.blueGain = average.green / average.blue;
            nano.globalGain = 255.0 / average.green * 1.07;
            nano.redGain *= nano.globalGain;
            nano.blueGain *= nano.globalGain;
            // This timestamp is what onSetRegisters checks against CALIBRATION_CAPPING_INTERVAL on
            // later connections.
            nano.calibrationTime = System.currentTimeMillis();
            // A failed save is only logged; the gains stay in memory for this session.
            if (!nano.saveGains() || !nano.saveCalibrationTime()) {
                Logger.log(Log.ERROR, "NanoConnectCalib", "Failed to save Gains settings to prefs!");
            }
            Logger.log(Log.INFO, "NanoConnectCalib", "Calibration gains succesfully finished :\n" + nano + "\n" + average);
            // This may run on the device callback thread; if the direct call throws, the same call
            // is repeated on the UI thread.
            try {
                setNanoReadyToBeUsed();
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setNanoReadyToBeUsed();
                    }
                });
            }
        }
    }

    public void stopTimeout() {
        // Called on the ready path, in onStop and whenever a calibration dialog is built, so the
        // timeout dialog cannot appear over another dialog.
        uiHandler.removeCallbacks(timeOut);
    }

    @Override
    public void onBatteryLevel(int level) {
        NanoConnection nanoConnection = ColorcatchApplication.getInstance().nanoConnection;
        if (nanoConnection == null) {
            return;
        }
        NanoDeviceState nano = nanoConnection.nanoState;
        if (nano == null) {
            return;
        }
        if (level > 5 && nano.state == 2) {
            batteryCnt = 0;
            Logger.log(Log.VERBOSE, "NanoConnectCalib", "Battery level is : " + level);
            nano.batteryLevel = level;
            nanoConnection.sendCommand(new byte[]{NanoConnection.CMD_START});
        } else if (level <= 5) {
            if (batteryCnt > 2) {
                batteryCnt = 0;
                String message = "Battery is to low " + level;
                if ((calibrationHud != null) && calibrationHud.isShowing()) {
                    calibrationHud.dismiss();
                }
                calibrationDialog.configure(NanoCalibrationDialog.MESSAGE_BATTERY_LOW, false);
                calibrationDialog.show(getSupportFragmentManager(), null);
            } else {
                nanoConnection.requestBatteryLevel();
                batteryCnt++;
            }
        } else {
            batteryCnt = 0;
            nano.batteryLevel = level;
            Logger.log(Log.ERROR, "NanoConnectCalib", nano.getStateName());
        }
    }

    public final void onSwatchRequestResult(final String res) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log(Log.VERBOSE, "NanoConnectCalib", "Return of the http request for network swatchs updates : " + res);
                if (res.startsWith("Error:")) {
                    // A "01" code clears the stored password and reopens the password screen with
                    // viewType 2; its result returns to onActivityResult under 1764.
                    if (res.contains("01")) //Wrong password
                    {
                        Logger.log(Log.WARN, "NanoConnectCalib", "Password failed");
                        ColorcatchApplication.getInstance().applicationState.setColorcatchPass("");
                        ColorcatchApplication.getInstance().applicationState.update();
                        Intent intent = new Intent(NanoConnectionAndCalibrationActivity.this, ColorcatchPassRequestActivity.class);
                        intent.putExtra("viewType", 2);
                        startActivityForResult(intent, 1764);
                    } else if (res.contains("02")) //Too much devices registered with this CC serial
                    {
                        Logger.log(Log.WARN, "NanoConnectCalib", "Too many devices registered with this colorcatch serial.");
                        // The alert uses type 2, so its button finishes the activity through
                        // onPositiveClick.
                        AlertDialogFragment currentAlertDialogFragment = AlertDialogFragment.newInstance(NanoConnectionAndCalibrationActivity.this, getString(R.string.app_name), getString(R.string.colorcatch_device_limit_exceed), R.drawable.ic_action_warning, 2, false);
                        currentAlertDialogFragment.show(getSupportFragmentManager(), "colorcatchAlertDialog");
                        skipUpdateCheck = true;
                    } else {
                        Logger.log(Log.ERROR, "NanoConnectCalib", "Unknown error\n" + res);
                        AlertDialogFragment currentAlertDialogFragment = AlertDialogFragment.newInstance(NanoConnectionAndCalibrationActivity.this, getString(R.string.app_name), getString(R.string.colorcatch_swatch_update_error_unknown), R.drawable.ic_action_warning, 2, false);
                        currentAlertDialogFragment.show(getSupportFragmentManager(), "colorcatchAlertDialog");
                    }
                } else {
                    Logger.log(Log.VERBOSE, "NanoConnectCalib", "Request succesfully done :\n");
                    if (updateMode) {
                        // Splits on any line ending; the id is the part of the first line between
                        // its last '/' and its last '.', e.g. "x/123.y" gives "123".
                        String retStringArray[] = res.split("\r\n|\r|\n");
                        String swatchUID = retStringArray[0].substring(retStringArray[0].lastIndexOf('/') + 1, retStringArray[0].lastIndexOf('.'));
                        Logger.log(Log.DEBUG, "NanoConnectCalib", "The SwatchId to threat is :" + swatchUID);
                        Logger.log(Log.DEBUG, "NanoConnectCalib", "We received content");
                        for (String swatchsUpdateRequest : swatchsUpdateRequestList) {
                            // Drops the flags so that "123UL" compares as "123".
                            String tmpSwatchUID = swatchsUpdateRequest.replace("U", "").replace("L", "");
                            if (tmpSwatchUID.equals(swatchUID)) {
                                int cColorcatchSwatchServerID = Integer.parseInt(swatchUID);
                                Swatch swatch = Swatch.findByServerId(cColorcatchSwatchServerID);
                                // A flag means the swatch exists locally: "U" refreshes content
                                // and "L" the logo, passed as the two booleans.
                                if (swatchsUpdateRequest.endsWith("U") || swatchsUpdateRequest.endsWith("L")) {
                                    String message = "We update swatch with id : " + cColorcatchSwatchServerID;
                                    SwatchCsvLoader.updateSwatchData(res, cColorcatchSwatchServerID, null, swatchsUpdateRequest.contains("U"), swatchsUpdateRequest.contains("L"));
                                } else //new installation
                                {
                                    // An existing swatch in status 3 is moved to status 6 instead
                                    // of being installed again.
                                    if ((swatch != null) && (swatch.getStatus() == 3)) {
                                        swatch.setStatus(6);
                                        swatch.update();

                                    } else {
                                        String message = "We install swatch with id : " + cColorcatchSwatchServerID;
                                        SwatchCsvLoader.installSwatch(res, cColorcatchSwatchServerID, 1, null);
                                    }
                                }
                                swatchUpdated.add(swatchUID);
                            }
                        }

                        //notify all swatchs have been updated
                        if (swatchUpdated.size() == swatchsUpdateRequestList.size()) {
                            StringBuilder message = new StringBuilder(getString(R.string.colorcatch_swatch_update_succefull));
                            for (String updatedSwatchUID : swatchUpdated) {
                                Swatch swatch = Swatch.findByServerId(Integer.parseInt(updatedSwatchUID));
                                if (swatch != null) {
                                    message.append(swatch.getName());
                                    message.append("\n");
                                }
                            }
                            // Swatches are reloaded before the names are shown and the activity
                            // can finish.
                            ColorcatchApplication.getInstance().loadSwatches();
                            if (calibrationHud != null)
                                calibrationHud.dismiss();
                            DialogFragment currentAlertDialogFragment = AlertDialogFragment.newInstance(NanoConnectionAndCalibrationActivity.this, null, message.toString(), -1, 0, false);
                            currentAlertDialogFragment.setCancelable(false);
                            currentAlertDialogFragment.show(getSupportFragmentManager(), "colorcatchAlertDialog");
                        }

                    } else  //this is an array of swatch informations
                    {
                        // List answer: comma-separated entries, each
                        // "id>updateDate>logoUpdateDate".
                        String texts[] = res.split(",");

                        //reset list to get new update
                        if (swatchsUpdateRequestList == null) {
                            swatchsUpdateRequestList = new ArrayList<>();
                            swatchUpdated = new ArrayList<>();
                        } else {
                            swatchsUpdateRequestList.clear();
                            swatchUpdated.clear();
                        }
                        for (String text : texts) {
                            //Each text line is formatted like this id>updateDate>logoUpdateDate
                            if (!"".equals(text)) {
                                String[] infos = text.split(">");
                                int cColorcatchSwatchServerID;
                                try {
                                    // An id that does not parse becomes -1 and the entry is
                                    // skipped.
                                    cColorcatchSwatchServerID = Integer.valueOf(infos[0]);
                                } catch (Exception e) {
                                    Logger.logException(6, "NanoConnectCalib", "Error when trying to get the swatchID \n", e);
                                    cColorcatchSwatchServerID = -1;
                                }
                                if (cColorcatchSwatchServerID != -1) {
                                    QueryBuilder<Swatch> qb = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
                                    qb.where(SwatchDao.Properties.SwatchServerID.eq(cColorcatchSwatchServerID));
                                    // Looks up the local swatch by server id; null means it is not
                                    // installed.
                                    Swatch swatch = qb.unique();
                                    String requestFlag = String.valueOf(cColorcatchSwatchServerID);
                                    if (swatch != null) {
                                        Logger.log(Log.INFO, "NanoConnectCalib", "Comparing date " + StringUtils.formatDate(swatch.getCreationDate()) + " to " + infos[1]);
                                        long updateTime = swatch.getCreationDate().getTime();
                                        boolean needUpdate = false;
                                        // If the local creation time is earlier than the server's
                                        // update date, the difference is negative and the content
                                        // is requested ("U"); the same comparison against the logo
                                        // date adds "L".
                                        if (updateTime - StringUtils.parseDate(infos[1]).getTime() < 0L) {
                                            Logger.log(Log.VERBOSE, "NanoConnectCalib", "Swatch " + swatch.getName() + " needs update!");
                                            requestFlag += "U";
                                            needUpdate = true;
                                        }
                                        if (updateTime - StringUtils.parseDate(infos[2]).getTime() < 0L) {
                                            Logger.log(Log.VERBOSE, "NanoConnectCalib", "Logo of swatch " + swatch.getName() + " needs update!");
                                            requestFlag += "L";
                                            needUpdate = true;
                                        }

                                        // A swatch in status 3 is requested even when both dates
                                        // are current.
                                        if (!needUpdate && swatch.getStatus() != 3) {
                                            String message = "Swatch " + swatch.getName() + " is up to date!";
                                        } else {
                                            swatchsUpdateRequestList.add(requestFlag);
                                        }
                                    } else {
                                        Logger.log(Log.VERBOSE, "NanoConnectCalib", "Swatch with id " + cColorcatchSwatchServerID + " does not exist in db");
                                        // An unknown id goes in without flags, which the file
                                        // handler treats as an install.
                                        swatchsUpdateRequestList.add(requestFlag);
                                    }
                                }
                            }
                        }
                        // The dialog's button 1 starts the downloads in onPositiveClick.
                        // With nothing to update, the activity finishes.
                        if (swatchsUpdateRequestList != null && !swatchsUpdateRequestList.isEmpty()) {
                            //ask user for updating swatchs
                            AlertDialogFragment updateSwatchDialog = AlertDialogFragment.newInstance(NanoConnectionAndCalibrationActivity.this, null, getString(R.string.colorcatch_manager_swatchs_update_request), -1, 1, true);
                            // Type 1 sends the accept click to onPositiveClick case 1; the dialog
                            // is cancellable, and its negative click finishes through
                            // onNegativeClick.
                            updateSwatchDialog.show(getSupportFragmentManager(), "colorcatchAlertDialog");
                        } else {
                            finishWithResult(Activity.RESULT_OK);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread. State 1 shows the connecting text and any other state the calibrating
     * text; a failure is only logged.
     */
    public final void updateHudMessage(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (calibrationHud != null) {
                        if (hudState != state) {
                            hudState = state;
                            if (hudState != 1)
                                calibrationHud.setMessage(getString(R.string.nano_calibrating));
                            else
                                calibrationHud.setMessage(getString(R.string.nano_connecting));
                            calibrationHud.show();
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(6, "NanoConnectCalib", "Error occured when changing nanoHud message", e);
                }
            }
        });
    }

    public final void setNanoReadyToBeUsed() {
        // Order matters: the state becomes 3 and the LEDs are switched off first. If they were on,
        // the method returns and is called again from the LEDs-off callback, because nanoReady is
        // already true. Only then does the HUD change to "ready" and, 1.5 s later, the credential
        // and update checks run.
        Logger.log(Log.VERBOSE, "NanoConnectCalib", "We set nano ready to be used");
        nanoReady = true;
        // The device name and a marker exception are sent to Crashlytics once per install, guarded
        // by a stored preference.
        if (!PreferenceStore.getBoolean("device_infos_sent", false)) {
            FirebaseCrashlytics.getInstance().log(StringUtils.getDeviceName() + " - Android " + StringUtils.getAndroidVersion());
            FirebaseCrashlytics.getInstance().recordException(new NanoConnectedException());
            PreferenceStore.putBoolean("device_infos_sent", true);
        }
        stopTimeout();

        final ColorcatchApplication app = ColorcatchApplication.getInstance();
        ColorManager.getInstance();
        final NanoConnection nanoConnection = app.nanoConnection;
        nanoConnection.nanoState.state = 3;
        if (nanoConnection.ledsStatus != 0) {
            app.nanoConnection.turnLedsOff();
            return;
        }

        // Calls from computeCalibrationGains and onSetRegisters can arrive off the main thread, so
        // HUD creation and the Handler below move to the UI thread.
        boolean notOnMainThread = Looper.myLooper() != Looper.getMainLooper();
        if (calibrationHud != null) {
            Logger.log(Log.INFO, "NanoConnectCalib", "We display progress hud in setNanoReadyToBeUsed method");
            calibrationHud.dismiss();
            if (notOnMainThread) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        calibrationHud = ProgressHud.createWithOptions(NanoConnectionAndCalibrationActivity.this, null, getString(R.string.nano_nano_ready), false, false, null);
                    }
                });
            } else {
                calibrationHud = ProgressHud.createWithOptions(NanoConnectionAndCalibrationActivity.this, null, getString(R.string.nano_nano_ready), false, false, null);
            }
        }

        final Runnable r = new Runnable() {
            @Override
            public void run() {

                // Registers this activity as the listener again before the checks, in case it was
                // replaced while the HUD was changing.
                app.nanoConnection.setListener(NanoConnectionAndCalibrationActivity.this, NanoConnectionAndCalibrationActivity.this);
                Logger.log(Log.DEBUG, "NanoConnectCalib", "We try to dismiss progress hud setNanoReadyToBeUsed");
                if (calibrationHud != null) {
                    Logger.log(Log.INFO, "NanoConnectCalib", "We dismiss progress hud");
                    calibrationHud.dismiss();
                } else {
                    Logger.log(Log.WARN, "NanoConnectCalib", "Progress hud is null nothing to dismiss");
                }
                String nanoSerial = app.nanoConnection.nanoState.getSerial();

                boolean shouldRequestPassword;
                // A serial that differs from the stored one counts as a new device and always goes
                // to the password screen with viewType 1.
                if (!nanoSerial.equals(app.applicationState.getColorcatchSN())) {
                    shouldRequestPassword = true;
                } else {
                    nanoSerial = app.applicationState.getColorcatchSN();
                    shouldRequestPassword = false;
                }
                String password = app.applicationState.getColorcatchPass();
                Logger.log(Log.VERBOSE, "NanoConnectCalib", "Serial is : " + nanoSerial + " --- password id : *" + (password != null && !password.isEmpty() ? "****" : "") + "* --- and package name is " + getPackageName());

                // Web updates run only when both resource flags are true; otherwise the activity
                // finishes right away.
                if (getResources().getBoolean(R.bool.canUpdateSwatchFromWeb) && getResources().getBoolean(R.bool.dbg_nano_reg_nano)) {
                    // Needs a known device, a serial and a password that both pass their format
                    // checks, and a credentials check that passes; a failed credentials check
                    // finishes without updating.
                    if (!shouldRequestPassword && StringUtils.checkSerial(nanoSerial) && StringUtils.checkPassword(password)) {
                        if (StringUtils.checkCredentials(nanoSerial, password)) {
                            if (!skipUpdateCheck && NetworkUtils.isNetworkAvailable()) {
                                checkSwatchUpdates();
                            } else {
                                finishWithResult(Activity.RESULT_OK);
                            }
                        } else {
                            finishWithResult(Activity.RESULT_OK);
                        }
                    } else {
                        Logger.log(Log.VERBOSE, "NanoConnectCalib", "We launch colorcatch pass request activity");
                        Intent intent = new Intent(NanoConnectionAndCalibrationActivity.this, ColorcatchPassRequestActivity.class);
                        if (shouldRequestPassword) {
                            Logger.log(Log.VERBOSE, "NanoConnectCalib", "This is a new device - display new device view");
                            intent.putExtra("viewType", 1);
                        }
                        startActivityForResult(intent, 1764);
                    }
                } else {
                    if (devModeEnabled) {
                        showToastSafe("Dev mode is enabled");
                    }
                    finishWithResult(Activity.RESULT_OK);
                }
            }
        };
        if (notOnMainThread) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created inside the UI runnable so that it binds to the main
                    // looper, then runs r after 1500 ms.
                    new Handler().postDelayed(r, 1500L);
                }
            });
        } else {
            new Handler().postDelayed(r, 1500L);
        }
    }

    /**
     * Starts a calibration only from state 2, with a fresh timeout and image count; the first
     * image comes either directly or after the LEDs switch to mode 4.
     */
    public final void startCalibration() {
        final NanoConnection nanoConnection = ColorcatchApplication.getInstance().nanoConnection;
        if (nanoConnection.nanoState.state != 2) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateHudMessage(nanoConnection.nanoState.state);
            }
        });
        imagesCounter = 0;
        startTimeout();
        if (nanoConnection.ledsStatus != 4) {
            nanoConnection.setLedsStatus((byte) 4);
        } else {
            nanoConnection.requestImage();
        }

    }

    @Override
    public void onReceiveImage(ByteBuffer buffer) {
        Logger.log(Log.VERBOSE, "NanoConnectCalib", "We received image - " + ColorcatchApplication.getInstance().nanoConnection.nanoState.getStateName());
        // A null buffer just triggers another image request; the state is left unchanged.
        if (buffer == null) {
            Logger.log(Log.DEBUG, "NanoConnectCalib", "imageBuffer is null");
            ColorcatchApplication.getInstance().nanoConnection.requestImage();
        } else {
            NanoDeviceState nano = ColorcatchApplication.getInstance().nanoConnection.nanoState;
            // The raw bytes are stored on the device state, where computeCenterColor reads them at
            // the two sample points.
            nano.imageData = buffer.array();
            RgbColor centerColor = ImageAnalysis.computeCenterColor(nano, mainWhiteSpotPos, aroundWhiteSpotPos);
            Logger.log(Log.WARN, "NanoConnectCalib", "centerColor for Calibration is " + centerColor);
            calibrateCC4(nano, centerColor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ColorcatchApplication.getInstance().launchingActivity = false;
        Logger.log(Log.INFO, "NanoConnectCalib", "onActivity result : " + requestCode);
        if (requestCode == 1764) {
            if (resultCode == Activity.RESULT_OK) {
                if (!skipUpdateCheck && NetworkUtils.isNetworkAvailable()) {
                    checkSwatchUpdates();
                } else {
                    finishWithResult(Activity.RESULT_OK);
                }
            } else {
                finishWithResult(Activity.RESULT_OK);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Phones below API 26 are locked to orientation 1 (portrait) before super.onCreate.
        if (!getResources().getBoolean(R.bool.is_tablet) && Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(1);
        }
        super.onCreate(savedInstanceState);
        Logger.log(Log.VERBOSE, "NanoConnectCalib", "We entered NanoConnectionAndCalibrationActivity");
        if (ColorcatchApplication.getInstance().nanoConnection != null && ColorcatchApplication.getInstance().nanoConnection.nanoState != null) {
            Logger.log(Log.VERBOSE, "NanoConnectCalib", "We diplay progressHud in onCreate method");
            devModeEnabled = false;
            calibrationHud = ProgressHud.createWithOptions(this, null, getString(R.string.nano_connecting), true, false, null);
            ColorcatchApplication.getInstance().nanoConnection.setListener(this, this);
            // A user calibration skips the age check: state 2 with reset registers leads to
            // onSetRegisters case 2, which switches on the LEDs and requests the first image.
            if (getIntent().getBooleanExtra(getString(R.string.user_calibration), false)) {
                Logger.log(Log.VERBOSE, "NanoConnectCalib", "This is a user calibration");
                ColorcatchApplication.getInstance().nanoConnection.nanoState.state = 2;
                startTimeout();
                ColorcatchApplication.getInstance().nanoConnection.nanoState.resetCalibration();
                ColorcatchApplication.getInstance().nanoConnection.nanoState.applyRegisters();
            } else {
                // The default path waits for the connection and identification callbacks.
                Logger.log(Log.VERBOSE, "NanoConnectCalib", "This is default calibration");
            }
        } else {
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ColorcatchApplication.getInstance().isUsbActive) {
            ColorcatchApplication.getInstance().nanoConnection.setListener(this, null);
        }
        if (calibrationHud != null) {
            calibrationHud.dismiss();
        }
    }

    @Override
    public void onResume() {
        if (ColorcatchApplication.getInstance().nanoConnection != null && ColorcatchApplication.getInstance().nanoConnection.nanoState != null) {
            nanoReady = false;
            if (ColorcatchApplication.getInstance().isUsbActive) {
                ColorcatchApplication.getInstance().nanoConnection.setListener(this, this);
            }
            if (calibrationDialog == null) {
                calibrationDialog = new NanoCalibrationDialog();
            }
        } else {
            finishWithResult(Activity.RESULT_CANCELED);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimeout();
    }

    @Override
    public void onNanoMessage(NanoMessage msg) {
        Logger.log(Log.VERBOSE, "NanoConnectCalib", msg.describeDevice());
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        NanoDeviceState nanoState = application.nanoConnection.nanoState;
        nanoState.hardwareVersion = msg.getHardwareVersion();
        nanoState.softwareVersion = msg.getSoftwareVersion();
        nanoState.cpldVersion = msg.getCpldVersion();
        application.nanoVersion = NanoDeviceState.isVersionAtLeast(nanoState.hardwareVersion, SequenceCounter.NANO_V1_VERSION) && !NanoDeviceState.isVersionAbove(nanoState.hardwareVersion, SequenceCounter.NANO_V2_VERSION) ? 1 : 2;
        tragetExposedLuminanceValue = 220.0;
        if (application.nanoVersion == 2) {
            tragetExposedLuminanceValue = 160.0;
        }
        Logger.log(Log.DEBUG, "NanoConnectCalib", "*** Hardware version is " + StringUtils.formatVersion(nanoState.hardwareVersion) + " - it's a NANO version " + application.nanoVersion);
        if (nanoState.state == 2) {
            nanoState.state = 3;
            ColorcatchApplication.getInstance().nanoConnection.nanoState.applyRegisters();
            Logger.log(Log.VERBOSE, "NanoConnectCalib", "After loading config in prefs\n" + nanoState);
        }
    }

    public final void onRequestFailed(int errorCode) {
    }

    /**
     * configure must be called before show, since messageType and cancellable are read when the
     * dialog is built.
     */
    public static class NanoCalibrationDialog extends DialogFragment {
        public static final int MESSAGE_STANDARD = 0;
        public static final int MESSAGE_FAILURE = 1;
        public static final int MESSAGE_TIME_OUT = 2;
        public static final int MESSAGE_REG_300C_TO_MAX = 3;
        public static final int MESSAGE_BATTERY_LOW = 4;
        /**
         * Maximum age of a stored calibration in milliseconds, 1,200,000 ms = 20 minutes.
         */
        public static final int CALIBRATION_CAPPING_INTERVAL = 1200000;
        public boolean cancellable;
        /**
         * Set when the register-maximum message is built; the calibrate button then restores the
         * exposure start values instead of starting a plain calibration.
         */
        public boolean underExposed;
        public int messageType;

        public NanoCalibrationDialog() {
        }

        /**
         * Wires both buttons and picks the battery or calibration image and texts; called for
         * every known message type.
         */
        public final void bindViews(View view) {
            TextView tvNotificationMessage2 = (TextView) view.findViewById(R.id.tvNotificationMessage2);
            TextView tvCalibrateButton = (TextView) view.findViewById(R.id.tvCalibrateButton);
            TextView tvCancelButton = (TextView) view.findViewById(R.id.tvCancelButton);
            ImageView imgViewNotificationImage = (ImageView) view.findViewById(R.id.imgViewNotificationImage);
            setCancelable(cancellable);
            final NanoConnectionAndCalibrationActivity activity = ((NanoConnectionAndCalibrationActivity) getActivity());

            if (cancellable) {
                tvCancelButton.setVisibility(View.VISIBLE);
            } else {
                tvCancelButton.setVisibility(View.GONE);
            }
            tvCalibrateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Battery low closes the connection. Otherwise the state goes back to 2, and
                    // the calibration restarts either through applyRegisters and onSetRegisters
                    // case 2, or directly through startCalibration.
                    dismiss();
                    if (messageType == MESSAGE_BATTERY_LOW) {
                        ColorcatchApplication.getInstance().nanoConnection.closeConnection();
                    } else {

                        NanoDeviceState nano = ColorcatchApplication.getInstance().nanoConnection.nanoState;
                        nano.state = 2;
                        if (underExposed) {//reset default cam registers
                            Logger.log(Log.WARN, "NanoConnectCalib", "Device is under exposed, set original cam registers");
                            activity.cStep = 1;
                            activity.dStep = 174;
                            activity.bStep = 20;
                            activity.dExposureStepperBitUpDir = false;
                            activity.bExposureStepperBitUpDir = false;
                            activity.startTimeout();
                            nano.applyRegisters();
                        } else {
                            Logger.log(Log.WARN, "NanoConnectCalib", "Device is not under exposed, start nano calibration");
                            activity.startCalibration();
                        }
                    }

                }
            });
            tvCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // cancelCalibration is sent only while a calibration attempt is marked active;
                    // every cancel finishes with RESULT_CANCELED.
                    if (activity.calibPhase == 3) {
                        ColorcatchApplication.getInstance().nanoConnection.cancelCalibration();
                    }
                    activity.finishWithResult(Activity.RESULT_CANCELED);
                }
            });
            if (messageType == MESSAGE_BATTERY_LOW) {
                tvNotificationMessage2.setVisibility(View.GONE);
                imgViewNotificationImage.setImageDrawable(DisplayUtils.getDrawable(R.drawable.ic_battery_low));
                tvCalibrateButton.setText(android.R.string.ok);
            } else {
                tvNotificationMessage2.setVisibility(View.VISIBLE);
                tvNotificationMessage2.setText(DisplayUtils.fromHtml("<font color='#ff0000'>" + getString(R.string.nano_window_must_be_closed) + "</font>"), TextView.BufferType.SPANNABLE);
                imgViewNotificationImage.setImageDrawable(DisplayUtils.getDrawable(R.drawable.nano_calibration));
                tvCalibrateButton.setText(R.string.nano_calibrate);
            }
        }

        public void configure(int messageType, boolean cancellable) {
            this.messageType = messageType;
            this.cancellable = cancellable;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Stops the timeout first, so the time-out dialog cannot stack on top of this one.
            NanoConnectionAndCalibrationActivity baseFragmentActivity = (NanoConnectionAndCalibrationActivity) getActivity();
            baseFragmentActivity.stopTimeout();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout content = (LinearLayout) inflater.inflate(R.layout.notification_fragment, null);
            TextView tvNotificationMessage1 = (TextView) content.findViewById(R.id.tvNotificationMessage1);
            switch (messageType) {
                case MESSAGE_STANDARD:
                    tvNotificationMessage1.setText(R.string.nano_nano_must_be_calibrate);
                    bindViews(content);
                    break;

                case MESSAGE_FAILURE:
                    tvNotificationMessage1.setText(R.string.nano_calibration_failed);
                    bindViews(content);
                    break;

                case MESSAGE_TIME_OUT:
                    tvNotificationMessage1.setText(R.string.nano_calibration_failed);
                    bindViews(content);
                    break;

                case MESSAGE_REG_300C_TO_MAX:
                    Logger.log(Log.VERBOSE, "NanoConnectCalib", "Show notif mess REG300C_TO_MAX");
                    underExposed = true;
                    tvNotificationMessage1.setText(R.string.nano_calibration_failed);
                    bindViews(content);
                    break;

                case MESSAGE_BATTERY_LOW:
                    tvNotificationMessage1.setText(R.string.nano_battery_low);
                    bindViews(content);
                    break;

                // No buttons are bound for an unknown type, so only the failure text is shown.
                default:
                    tvNotificationMessage1.setText(R.string.failure);
                    break;
            }
            Dialog notificationDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            notificationDialog.setContentView(content);
            return notificationDialog;
        }

        @Override
        public void onResume() {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int width = getResources().getDimensionPixelSize(R.dimen.notification_width);
                // -2 is WRAP_CONTENT, so the height follows the content while the width is fixed
                // by a dimension resource.
                int height = -2;
                window.setLayout(width, height);
            }
            super.onResume();
        }
    }


    /**
     * Recorded once to Crashlytics as a non-fatal marker by setNanoReadyToBeUsed; it is never
     * thrown.
     */
    public class NanoConnectedException extends Exception {
        public NanoConnectedException() {
            super("Nano successfully connected");
        }
    }

}
