/*
 * Acts like a user plugging a Nano in. newDevice builds a UsbDevice with one vendor-specific
 * interface and two bulk endpoints. plugInto registers the device with the shadow UsbManager,
 * hands the attach broadcast to the caller's receiver, and connects the NanoSensor to the USB
 * connection the app opened: bytes the app writes reach the sensor, and the sensor's replies are
 * fed back as incoming data. calibrate then works the sensor's button and the app's calibrate
 * dialog. waitFor is the shared polling loop, which advances the main looper while real time
 * passes.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import devices.NanoSensor;

/** Plugs the Nano stand-in into a resumed screen, as a user does, and runs its calibration. */
public final class NanoRig {

    /**
     * Uses the same serial that newDevice reports, so the USB device and the sensor agree on it.
     */
    public final NanoSensor sensor = new NanoSensor("NANO", "NC100200");

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1200 rounds; each advances the looper clock 20 ms and sleeps 50 ms, about a
        // minute of real time. The final assert fails the test if the condition never held.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static UsbDevice newDevice() {
        // Class 255 marks a vendor-specific interface in USB.
        UsbInterface usbInterface = new UsbInterface(0, 0, "nano", 255, 0, 0);
        // Address 0x81 has the direction bit set, so it is the IN endpoint, and 0x01 is the OUT
        // endpoint. Both are bulk endpoints with 512-byte packets.
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "nano", 0, 100);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        // Vendor and product IDs are taken from NanoSensor so they match the sensor class.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", NanoSensor.VENDOR_ID, NanoSensor.PRODUCT_ID, 0, 0, 0,
                "maker", "Nano", "1.0", new UsbConfiguration[]{configuration}, "NC100200", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "NC100200";
                    }
                });
    }

    /**
     * Attaches the device to the resumed caller and wires the stand-in to the opened connection;
     * returns the calibration screen the caller started (request code 1844).
     */
    public NanoConnectionAndCalibrationActivity plugInto(BaseActivity caller) throws InterruptedException {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        UsbDevice device = newDevice();
        // true grants USB permission up front, so no permission request is needed.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        // Android hands a broadcast once to a receiver registered twice (onStart and onResume);
        // Robolectric once per registration, so it is handed to the receiver here.
        caller.usbReceiver.onReceive(caller, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // The receiver must have opened a connection; usbConnection is used next.
        assertTrue(app.isUsbActive);
        ShadowUsbDeviceConnection connection = shadowOf(app.usbConnection);
        // The sensor reads what the app writes to the outgoing stream, and its replies go through
        // writeIncomingData for the app to read.
        sensor.attach(connection.getOutgoingDataStream(), connection::writeIncomingData);
        // The attach is expected to make the caller start the calibration screen for a result.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1844, started.requestCode);
        // Built from the caller's own intent, so the screen starts as the caller asked.
        return Robolectric.buildActivity(NanoConnectionAndCalibrationActivity.class, started.intent).setup().get();
    }

    /** Button pressed and released, then Calibrate in the dialog: the white reference is measured. */
    public void calibrate() throws InterruptedException {
        // A press and release of the sensor's button brings up the calibrate dialog, which is
        // waited for before clicking.
        sensor.pressButton();
        sensor.releaseButton();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvCalibrateButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCalibrateButton).performClick();
        // calibrationTime stays 0 until a calibration completes, so a non-zero value shows that
        // the measurement is done.
        waitFor(() -> ColorcatchApplication.getInstance().nanoConnection.nanoState.calibrationTime != 0);
    }
}
