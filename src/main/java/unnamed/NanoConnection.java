/*
 * Owns the USB session with the sensor. The constructor picks the bulk endpoints; start opens a
 * UsbRequest on the IN endpoint and launches a reader thread, and stop cancels that request and
 * waits for the thread. Sends use a blocking bulkTransfer under this object's lock, while frames
 * are received only on the reader thread, which checks each one and passes it to the current
 * listener, so listener callbacks for incoming frames run off the UI thread. state, listener and
 * ledsStatus are volatile because both threads read them.
 */
package unnamed;

import android.app.Activity;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * USB link to the Nano colour sensor. Commands go out as NanoMessage frames on the bulk OUT
 * endpoint. A reader thread takes the sensor's frames from the bulk IN endpoint through a
 * UsbRequest (first the 4 header bytes, which give the frame length, then the rest) and hands them
 * to the NanoHelper.Listener on that thread.
 * <p>
 * Frames are "0x55 len 0x00 type seqHi seqLo 0x00 0x01 data... checksum" (long form "0x55 0x00
 * lenHi lenLo 0x00 type ..."). In the sensor's answers the first data byte (index 8) is a status,
 * 0 when all went well, and the values follow from index 9.
 */
public class NanoConnection {

    /**
     * Starts the sensor; answered by the identification frame.
     */
    public static final byte CMD_START = (byte) 0x80;
    /**
     * Identification: status, hardware, software and CPLD versions (3 bytes each), then
     * "model\0serial".
     */
    public static final byte CMD_IDENTIFY = (byte) 0xB0;
    /**
     * Data: the LED mode (0 off, 4 the nine LEDs). Answered by the mode now on.
     */
    public static final byte CMD_LEDS = 0x10;
    /**
     * Answered by a long frame: status, then the 224 x 224 raw image.
     */
    public static final byte CMD_IMAGE = 0x20;
    /**
     * Data: register (2 bytes), value (2 bytes). Answered by an acknowledgement.
     */
    public static final byte CMD_REGISTER = 0x30;
    /**
     * Answered by the battery level in percent.
     */
    public static final byte CMD_BATTERY = 0x40;
    /**
     * Sent by the sensor: 1 the button is pressed, 0 released. The host acknowledges it.
     */
    public static final byte EVT_BUTTON = 0x50;
    /**
     * An image frame must carry exactly 224 x 224 = 50176 data bytes to be accepted.
     */
    public static final int IMAGE_SIZE = 224;
    /**
     * In milliseconds; it limits each outgoing bulk transfer and how long stop waits for the
     * reader thread.
     */
    public static final int TIMEOUT = 1000;

    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    /**
     * Stays null when the interface has no bulk IN endpoint.
     */
    public UsbEndpoint endpointIn;
    public UsbEndpoint endpointOut;
    public final NanoDeviceState nanoState;
    public Activity activity;
    /**
     * Copied into a local before use in most places, so a concurrent setListener(null) cannot
     * clear it between the check and the call.
     */
    public volatile NanoHelper.Listener listener;
    /**
     * 0 stopped, 1 reading.
     */
    public volatile int state;
    /**
     * The LED mode last reported by the sensor.
     */
    public volatile byte ledsStatus;
    /**
     * Register writes sent but not yet acknowledged; guarded by this object's lock, and
     * onSetRegisters fires when it falls to zero.
     */
    public int pendingRegisters;
    public UsbRequest request;
    public Thread readerThread;

    public NanoConnection(UsbDeviceConnection connection, UsbInterface usbInterface) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        // Non-bulk endpoints are ignored; when several bulk endpoints share a direction, the last
        // one wins.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    endpointIn = endpoint;
                } else {
                    endpointOut = endpoint;
                }
            }
        }
        nanoState = new NanoDeviceState(this);
    }

    /**
     * The screen the sensor reports to; a null listener stops the callbacks.
     */
    public void setListener(Activity activity, NanoHelper.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Starts reading and tells the listener the sensor is connected; nothing when already reading.
     */
    public void start() {
        // The lock makes the check and the creation of the request and thread one step, so two
        // concurrent starts cannot open two readers.
        synchronized (this) {
            if (state != 0) {
                return;
            }
            request = new UsbRequest();
            // On failure state stays 0, no thread starts and the listener is not told, so start
            // can be tried again.
            if (!request.initialize(connection, endpointIn)) {
                Logger.log(Log.ERROR, "NanoConnection", "Unable to open the IN endpoint");
                request.close();
                request = null;
                return;
            }
            // state must be 1 before the thread starts, or readFrames would see 0 and exit at
            // once.
            state = 1;
            readerThread = new Thread(this::readFrames, "NanoReader");
            readerThread.start();
        }
        NanoHelper.Listener current = listener;
        if (current != null) {
            current.onNanoConnected(true);
        }
    }

    /**
     * Stops reading and tells the listener the sensor is gone.
     */
    public void stop() {
        Thread reader;
        synchronized (this) {
            if (state == 0) {
                return;
            }
            // Setting 0 first lets readFrames tell a requested stop from a lost link, so the
            // reader does not also report a disconnect.
            state = 0;
            reader = readerThread;
            // Cancelling the queued request lets the reader's pending wait end so that its loop
            // sees state 0.
            request.cancel();
            reader.interrupt();
        }
        // The reader releases its request before a new start() opens another one.
        if (Thread.currentThread() != reader) {
            try {
                reader.join(TIMEOUT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        NanoHelper.Listener current = listener;
        if (current != null) {
            current.onNanoConnected(false);
        }
    }

    /**
     * Leaves the sensor idle: LEDs off and no measure running.
     */
    public void pause() {
        if (ledsStatus != 0) {
            turnLedsOff();
        }
        if (nanoState.state == 8) {
            nanoState.state = 3;
        }
    }

    /**
     * Stops the link and releases the device, as when it is unplugged.
     */
    public void closeConnection() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (!app.detachUsbDevice(app.usbDevice)) {
            stop();
        }
    }

    /**
     * Gives up a calibration run: the screen that ran it stops hearing the sensor, and the stored
     * calibration is put back on the sensor.
     */
    public void cancelCalibration() {
        // The listener is cleared first, so the answers to the commands below reach no screen.
        listener = null;
        nanoState.load();
        nanoState.state = 3;
        turnLedsOff();
        nanoState.applyRegisters();
    }

    /**
     * command[0] is the frame type, the other bytes its data.
     */
    public boolean sendCommand(byte[] command) {
        // A one-byte command is sent with null data rather than an empty array; for example
        // {CMD_REGISTER, 0x01, 0x23, 0x00, 0x10} becomes type 0x30 with data 01 23 00 10, copied
        // out of the caller's array.
        NanoMessage msg = new NanoMessage(0);
        msg.buildMessage(command[0], command.length > 1 ? Arrays.copyOfRange(command, 1, command.length) : null);
        return send(msg);
    }

    /**
     * Synchronized so that frames from other threads and the reader's button acknowledgement never
     * interleave on the OUT endpoint; the caller blocks for up to TIMEOUT, and a failed transfer
     * reports error -1 to the listener.
     */
    public synchronized boolean send(NanoMessage msg) {
        byte[] bytes = msg.getBytes();
        int sent = connection.bulkTransfer(endpointOut, bytes, bytes.length, TIMEOUT);
        if (sent < 0) {
            Logger.log(Log.ERROR, "NanoConnection", "Unable to send " + msg);
            if (listener != null) {
                listener.onNanoError(-1);
            }
        }
        return sent >= 0;
    }

    public void requestImage() {
        sendCommand(new byte[]{CMD_IMAGE});
    }

    public void requestBatteryLevel() {
        sendCommand(new byte[]{CMD_BATTERY});
    }

    public void setLedsStatus(byte status) {
        sendCommand(new byte[]{CMD_LEDS, status});
    }

    public void turnLedsOff() {
        setLedsStatus((byte) 0);
    }

    public void writeRegister(int register, int value) {
        synchronized (this) {
            // Counted before the frame goes out, because the acknowledgement can reach the reader
            // thread before sendCommand returns.
            pendingRegisters++;
        }
        // Register and value are each cut to 16 bits and sent high byte first: register 0x0123
        // with value 0x0010 becomes 01 23 00 10.
        sendCommand(new byte[]{CMD_REGISTER, (byte) (register >> 8), (byte) register, (byte) (value >> 8), (byte) value});
    }

    /**
     * Reader thread: one frame after the other until stop() or a failed transfer.
     */
    public void readFrames() {
        // A local copy, so a later start that replaces the request field cannot change which
        // request this thread uses and closes.
        UsbRequest usbRequest = request;
        try {
            while (state != 0) {
                // Each frame takes two reads: the 4 header bytes first, because the total length
                // is read from them, then exactly the rest; a header announcing 12 bytes leads to
                // a second read of 8.
                NanoMessage header = new NanoMessage(4);
                if (!receive(usbRequest, header)) {
                    break;
                }
                NanoMessage rest = new NanoMessage(header.getTotalLength() - 4);
                if (!receive(usbRequest, rest)) {
                    break;
                }
                NanoMessage msg = new NanoMessage(header.getTotalLength());
                msg.message.put(header.getBytes()).put(rest.getBytes());
                dispatch(msg);
            }
        } finally {
            // Closed in finally, so the request is released even if dispatch throws.
            usbRequest.close();
        }
        boolean lost;
        synchronized (this) {
            // A state still at 1 means the loop ended on a failed transfer and not on stop, since
            // stop sets 0 before cancelling.
            lost = state != 0;
            state = 0;
        }
        // A transfer that failed while reading means the sensor is gone.
        if (lost && listener != null) {
            listener.onNanoConnected(false);
        }
    }

    public boolean receive(UsbRequest usbRequest, NanoMessage msg) {
        if (!msg.queueUsbRequest(usbRequest)) {
            return false;
        }
        // requestWait returns whichever request on the connection completed, so the result counts
        // only when its client data is this message.
        UsbRequest done = connection.requestWait();
        return done != null && done.getClientData() == msg;
    }

    public void dispatch(NanoMessage msg) {
        NanoHelper.Listener current = listener;
        Crc check = new Crc();
        // The check runs over every byte after the leading 0x55, the trailing checksum included,
        // so an intact frame leaves the value at 0.
        check.update(msg.getBytes(), 1, msg.getTotalLength() - 1);
        boolean intact = check.getValue() == 0 && msg.isStandardHeader();
        byte type = msg.getPayloadType();
        // Image frames are handled before the integrity check so that the listener always hears
        // back; a corrupted or wrongly sized image arrives as null.
        if (type == CMD_IMAGE) {
            // Index 10 is the status; the image follows.
            ByteBuffer image = null;
            // The 50176 image bytes are copied out of the frame, so the buffer does not share the
            // frame's array.
            if (intact && msg.getDataLength() == IMAGE_SIZE * IMAGE_SIZE) {
                image = ByteBuffer.wrap(Arrays.copyOfRange(msg.getBytes(), 11, 11 + msg.getDataLength()));
            }
            if (current != null) {
                current.onReceiveImage(image);
            }
            return;
        }
        if (!intact) {
            Logger.log(Log.WARN, "NanoConnection", "Dropped a corrupted frame " + msg);
            return;
        }
        // For every frame type, a non-zero status ends handling here and goes to onNanoError with
        // that code.
        if (msg.getStatus() != 0) {
            if (current != null) {
                current.onNanoError(msg.getStatus());
            }
            return;
        }
        switch (type) {
            case EVT_BUTTON: {
                // Acknowledged from the reader thread before the listener runs; send's lock keeps
                // the acknowledgement apart from frames sent on other threads.
                NanoMessage reply = new NanoMessage(0);
                reply.buildReplyMessage();
                send(reply);
                if (current != null) {
                    current.onButtonStateChanged(msg.getByteAt(9) == 0);
                }
                break;
            }
            case CMD_LEDS:
                // Set only from the sensor's answer, so it holds the mode the sensor confirmed,
                // not the mode last requested.
                ledsStatus = msg.getByteAt(9);
                if (current != null) {
                    current.onLedsStatusChanged();
                }
                break;
            case CMD_BATTERY:
                if (current != null) {
                    // Masked to 0..255, so a level above 127 is not read as negative.
                    current.onBatteryLevel(msg.getByteAt(9) & 0xFF);
                }
                break;
            case CMD_REGISTER: {
                boolean allSet;
                synchronized (this) {
                    // Decrement and clamp happen in one locked step. With three writes pending,
                    // the third acknowledgement reaches 0 and fires onSetRegisters. An extra
                    // acknowledgement at 0 goes to -1, still fires it and is clamped back to 0.
                    allSet = --pendingRegisters <= 0;
                    pendingRegisters = Math.max(pendingRegisters, 0);
                }
                if (allSet && current != null) {
                    current.onSetRegisters();
                }
                break;
            }
            case CMD_IDENTIFY:
            case CMD_START:
                // Both the start answer and the identify answer carry the model, so nanoState is
                // updated before the raw frame goes to the listener.
                nanoState.setIdentity(msg.getModel());
                if (current != null) {
                    current.onNanoMessage(msg);
                }
                break;
            default:
                Logger.log(Log.WARN, "NanoConnection", "Unknown frame " + msg);
        }
    }
}
