/*
 * One shared instance runs a single link thread. start opens an RFCOMM server socket; the thread
 * accepts one catcher, reads its frames, acknowledges each valid reading and posts it to the
 * listener. The fields shared by both threads (serverSocket, socket, linkThread) change only under
 * the instance lock, and closing those sockets is how a caller ends a blocked accept or read. When
 * the catcher drops without a stop, the thread starts listening again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Link to the Bluetooth colour catcher, over the serial port profile. The phone listens; the
 * catcher connects to it (made discoverable for a first pairing) and sends its readings as
 * NanoMessage short frames "0x55 len 0x00 type seq status data... checksum", each acknowledged.
 * Listener callbacks run on the UI thread.
 * <p>
 * States: 0 none, 1 listening, 2 connecting, 3 connected, 4 Bluetooth turned off.
 */
@SuppressLint("MissingPermission")
public class BluetoothHelper {

    /**
     * The standard Serial Port Profile UUID, used both for the server record and to recognise a
     * catcher among bonded devices by its advertised uuids.
     */
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final String SERVICE_NAME = "ColorcatchReadings";
    /**
     * A reading: red, green, blue, then the battery level in percent.
     */
    public static final byte CMD_SAMPLE = 0x21;

    /**
     * Created lazily by getInstance; isAvailable only tells whether that has happened yet.
     */
    public static BluetoothHelper instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because post reads it on the UI thread while other threads may replace it.
     */
    public volatile Listener listener;
    public volatile int state;
    public BluetoothServerSocket serverSocket;
    public BluetoothSocket socket;
    public Thread linkThread;

    public interface Listener {
        void onBluetoothOn(BluetoothHelper helper);

        void onBluetoothOff(BluetoothHelper helper);

        void onDeviceConnected(BluetoothHelper helper);

        void onDeviceDisconnected(BluetoothHelper helper);

        /**
         * A catcher not paired before has connected.
         */
        void onPaired(BluetoothHelper helper);

        /**
         * A reading: {red, green, blue, battery level}.
         */
        void onSamplesUpdated(BluetoothHelper helper, int[] values);

        /**
         * The phone stopped being discoverable before a catcher connected.
         */
        void onScanModeChanged(BluetoothHelper helper);
    }

    public static synchronized BluetoothHelper getInstance() {
        if (instance == null) {
            instance = new BluetoothHelper();
        }
        return instance;
    }

    public static boolean isAvailable() {
        return instance != null;
    }

    public static boolean isCatcher(BluetoothDevice device) {
        // getUuids returns the uuids cached from the last service discovery and can be null, which
        // counts as not a catcher.
        ParcelUuid[] uuids = device.getUuids();
        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                if (SERIAL_PORT_UUID.equals(uuid.getUuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasPairedDevice() {
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (isCatcher(device)) {
                return true;
            }
        }
        return false;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Listens for the catcher (again).
     */
    public synchronized void start() {
        // Closing first makes any earlier thread's accept or read fail, and that thread's identity
        // checks keep it from touching the new sockets.
        closeLink();
        try {
            serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERIAL_PORT_UUID);
        } catch (IOException e) {
            Logger.log(Log.ERROR, "BluetoothHelper", "Unable to listen", e);
            state = 0;
            return;
        }
        state = 1;
        // The thread receives this exact socket so that it can later tell whether it is still the
        // current one.
        final BluetoothServerSocket listening = serverSocket;
        linkThread = new Thread(() -> runLink(listening), "CatcherLink");
        linkThread.start();
    }

    public synchronized void stop() {
        closeLink();
        state = 0;
    }

    /**
     * Drops the current catcher and waits for a new one to connect.
     */
    public void startDiscovery() {
        stop();
        start();
    }

    public synchronized void closeLink() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Logger.log(Log.WARN, "BluetoothHelper", "Unable to close the link", e);
        }
        serverSocket = null;
        socket = null;
        if (linkThread != null) {
            // The sockets are closed before the interrupt, because closing them is what makes a
            // blocked accept or read return with an IOException.
            linkThread.interrupt();
            linkThread = null;
        }
    }

    /**
     * Link thread: waits for the catcher, then reads its frames until the link breaks.
     */
    public void runLink(BluetoothServerSocket listening) {
        BluetoothSocket accepted;
        try {
            accepted = listening.accept();
        } catch (IOException e) {
            return;
        }
        boolean paired;
        synchronized (this) {
            // A start or stop during accept has replaced or cleared serverSocket; this older
            // thread then returns without changing the new state.
            if (listening != serverSocket) {
                return;
            }
            state = 2;
            paired = accepted.getRemoteDevice().getBondState() == BluetoothDevice.BOND_BONDED;
            socket = accepted;
            try {
                // The server socket is closed once one catcher is in, so no second device can
                // connect while this link runs.
                serverSocket.close();
            } catch (IOException e) {
                Logger.log(Log.WARN, "BluetoothHelper", "Unable to close the server socket", e);
            }
            serverSocket = null;
            state = 3;
        }
        if (!paired) {
            post(current -> current.onPaired(this));
        }
        post(current -> current.onDeviceConnected(this));
        try {
            InputStream in = accepted.getInputStream();
            OutputStream out = accepted.getOutputStream();
            while (true) {
                NanoMessage msg = readFrame(in);
                if (msg == null) {
                    break;
                }
                Crc check = new Crc();
                // The check covers every byte after the 0x55 start byte, checksum included, and a
                // frame is accepted only when the result is 0; rejected frames get no
                // acknowledgement.
                check.update(msg.getBytes(), 1, msg.getTotalLength() - 1);
                if (check.getValue() != 0 || msg.getPayloadType() != CMD_SAMPLE) {
                    Logger.log(Log.WARN, "BluetoothHelper", "Dropped frame " + msg);
                    continue;
                }
                NanoMessage reply = new NanoMessage(0);
                reply.buildReplyMessage();
                out.write(reply.getBytes());
                // A new array is made for each frame because the posted call runs later and must
                // not see the next frame's values.
                final int[] values = new int[4];
                for (int i = 0; i < 4; i++) {
                    // Data begins at byte 6, after start, length, 0x00, type, seq and status. Each
                    // byte is read unsigned, so 0xC8 gives 200, not -56.
                    values[i] = msg.getByteAt(6 + i) & 0xFF;
                }
                post(current -> current.onSamplesUpdated(this, values));
            }
        } catch (IOException e) {
            Logger.log(Log.INFO, "BluetoothHelper", "Catcher link closed: " + e.getMessage());
        }
        boolean lost;
        synchronized (this) {
            // Only a thread whose socket is still current counts as lost; after a stop or a new
            // start the socket no longer matches, so nothing is posted and nothing restarts.
            lost = socket == accepted;
        }
        // Losing the catcher (not a stop) goes back to listening for it.
        if (lost) {
            post(current -> current.onDeviceDisconnected(this));
            start();
        }
    }

    /**
     * One short frame, or null at the end of the stream.
     */
    public static NanoMessage readFrame(InputStream in) throws IOException {
        int start;
        do {
            start = in.read();
            if (start < 0) {
                return null;
            }
        } while (start != 0x55);
        int length = in.read();
        if (length < 0) {
            return null;
        }
        // The message is created with room for length+3 bytes, and the loop below fills it from
        // index 2 because the first two bytes were already read.
        NanoMessage msg = new NanoMessage(length + 3);
        msg.message.put((byte) start).put((byte) length);
        byte[] rest = msg.getBytes();
        for (int read = 2; read < rest.length; ) {
            // read may return fewer bytes than asked, so the loop runs until the frame is full. An
            // end of stream in mid-frame returns null, just like a clean end.
            int count = in.read(rest, read, rest.length - read);
            if (count < 0) {
                return null;
            }
            read += count;
        }
        return msg;
    }

    /**
     * Runs the call on the UI thread, with the listener set at that time.
     */
    public void post(final Consumer<Listener> call) {
        handler.post(() -> {
            // The listener is read when the call runs, not when it is posted, so a listener
            // cleared in between gets nothing.
            Listener current = listener;
            if (current != null) {
                call.accept(current);
            }
        });
    }
}
