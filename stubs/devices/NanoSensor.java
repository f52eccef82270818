// Stand-in for the Nano USB colour sensor (a device that can't be had here). It answers the
// NanoMessage frames of unnamed.NanoConnection as the sensor does: identification (model, serial,
// versions), LED mode, battery level, camera registers, and raw 224 x 224 Bayer images of what it
// looks at. With its window closed it looks at its white reference (calibration); open, at the
// colour the test sets. A pixel is colour x channel sensitivity x exposure / 700, where the
// exposure is regC x regB + regD (registers 0x3012, 0x300C, 0x3014), and dark when the LEDs are off.
// The white reference is 255 x 1.07 (the app's calibration maps it there), so after the app's
// calibration a colour reads back as itself.
// It is joined to the app by two streams: attach(host to sensor, sensor to host), e.g. under
// Robolectric shadowOf(usbDeviceConnection).getOutgoingDataStream() and ::writeIncomingData.
package devices;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import unnamed.Crc;

public final class NanoSensor {

    public static final int VENDOR_ID = 11115;
    public static final int PRODUCT_ID = 1024;
    public static final int SIZE = 224;
    public static final double WHITE_REFERENCE = 255 * 1.07;
    public static final double[] SENSITIVITY = {0.85, 1.0, 0.9};
    public static final double FULL_SCALE_EXPOSURE = 700.0;

    public final String model;
    public final String serial;
    public byte[] hardwareVersion = {2, 0, 0};
    public byte[] softwareVersion = {1, 4, 0};
    public byte[] cpldVersion = {1, 0, 2};
    public volatile int[] color = {128, 128, 128};
    public volatile boolean windowClosed = true;
    public volatile int batteryLevel = 80;
    public volatile int ledMode;
    public final Map<Integer, Integer> registers = new HashMap<>();
    /**
     * Acknowledgements the host sent for the button frames.
     */
    public volatile int acknowledgements;
    public int eventSequence;

    private InputStream fromHost;
    private Consumer<byte[]> toHost;
    private volatile boolean attached;
    private Thread thread;

    public NanoSensor(String model, String serial) {
        this.model = model;
        this.serial = serial;
        registers.put(0x300C, 434);
        registers.put(0x3012, 1);
        registers.put(0x3014, 327);
    }

    public void setColor(int red, int green, int blue) {
        color = new int[]{red, green, blue};
    }

    public void setWindowClosed(boolean closed) {
        windowClosed = closed;
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    public void attach(InputStream fromHost, Consumer<byte[]> toHost) {
        this.fromHost = fromHost;
        this.toHost = toHost;
        attached = true;
        thread = new Thread(this::serve, "NanoSensor " + serial);
        thread.setDaemon(true);
        thread.start();
    }

    public void detach() {
        attached = false;
        thread.interrupt();
    }

    public void pressButton() {
        send(frame((byte) 0x50, (byte) 0, (byte) eventSequence++, new byte[]{0, 1}));
    }

    public void releaseButton() {
        send(frame((byte) 0x50, (byte) 0, (byte) eventSequence++, new byte[]{0, 0}));
    }

    private void serve() {
        while (attached) {
            try {
                byte[] request = readFrame();
                if (request != null) {
                    answer(request);
                }
            } catch (IOException e) {
                // The host's last writing thread may have ended; wait for its next frame.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    private byte[] readFrame() throws IOException {
        int start = fromHost.read();
        if (start != 0x55) {
            return null;
        }
        int length = readByte();
        int total;
        byte[] head;
        if (length == 0) {
            int high = readByte();
            int low = readByte();
            total = (high << 8 | low) + 5;
            head = new byte[]{0x55, 0, (byte) high, (byte) low};
        } else {
            total = length + 3;
            head = new byte[]{0x55, (byte) length};
        }
        byte[] frame = Arrays.copyOf(head, total);
        for (int read = head.length; read < total; ) {
            int count = fromHost.read(frame, read, total - read);
            if (count < 0) {
                throw new IOException("Stream ended");
            }
            read += count;
        }
        return frame;
    }

    private int readByte() throws IOException {
        int value = fromHost.read();
        if (value < 0) {
            throw new IOException("Stream ended");
        }
        return value;
    }

    private void answer(byte[] request) {
        byte type = request[3];
        if (type == 0) {
            acknowledgements++;
            return;
        }
        byte seqHi = request[4];
        byte seqLo = request[5];
        byte[] data = Arrays.copyOfRange(request, 8, request.length - 1);
        switch (type) {
            case (byte) 0xB0:
            case (byte) 0x80:
                send(frame(type, seqHi, seqLo, identification()));
                break;
            case 0x10:
                ledMode = data[0];
                send(frame(type, seqHi, seqLo, new byte[]{0, (byte) ledMode}));
                break;
            case 0x20:
                send(frame(type, seqHi, seqLo, image()));
                break;
            case 0x30:
                registers.put((data[0] & 0xFF) << 8 | data[1] & 0xFF, (data[2] & 0xFF) << 8 | data[3] & 0xFF);
                send(frame(type, seqHi, seqLo, new byte[]{0, data[0], data[1]}));
                break;
            case 0x40:
                send(frame(type, seqHi, seqLo, new byte[]{0, (byte) batteryLevel}));
                break;
            default:
                // Unknown command: error status 1.
                send(frame(type, seqHi, seqLo, new byte[]{1}));
        }
    }

    private byte[] identification() {
        byte[] names = (model + "\0" + serial).getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[10 + names.length];
        System.arraycopy(hardwareVersion, 0, data, 1, 3);
        System.arraycopy(softwareVersion, 0, data, 4, 3);
        System.arraycopy(cpldVersion, 0, data, 7, 3);
        System.arraycopy(names, 0, data, 10, names.length);
        return data;
    }

    /**
     * Status byte, then the Bayer RGGB image of the white reference or of the colour.
     */
    private byte[] image() {
        double exposure = registers.get(0x3012) * registers.get(0x300C) + registers.get(0x3014);
        double[] scene = new double[3];
        for (int c = 0; c < 3; c++) {
            double light = windowClosed ? WHITE_REFERENCE : color[c];
            scene[c] = ledMode == 0 ? 0 : light * SENSITIVITY[c] * exposure / FULL_SCALE_EXPOSURE;
        }
        byte[] data = new byte[1 + SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                long value = Math.round(scene[(x % 2) + (y % 2)]);
                data[1 + y * SIZE + x] = (byte) Math.max(0, Math.min(255, value));
            }
        }
        return data;
    }

    /**
     * "0x55 len 0x00 type seqHi seqLo 0x00 0x01 data... checksum", in the long form "0x55 0x00
     * lenHi lenLo ..." when the data does not fit a one-byte length.
     */
    static byte[] frame(byte type, byte seqHi, byte seqLo, byte[] data) {
        boolean longForm = 6 + data.length > 252;
        int total = 9 + data.length + (longForm ? 2 : 0);
        byte[] frame = new byte[total];
        int i = 0;
        frame[i++] = 0x55;
        if (longForm) {
            frame[i++] = 0;
            frame[i++] = (byte) ((total - 5) >> 8);
            frame[i++] = (byte) (total - 5);
        } else {
            frame[i++] = (byte) (total - 3);
        }
        frame[i++] = 0;
        frame[i++] = type;
        frame[i++] = seqHi;
        frame[i++] = seqLo;
        frame[i++] = 0;
        frame[i++] = 1;
        System.arraycopy(data, 0, frame, i, data.length);
        Crc crc = new Crc();
        crc.update(frame, 1, total - 2);
        frame[total - 1] = (byte) crc.getValue();
        return frame;
    }

    private synchronized void send(byte[] frame) {
        try {
            toHost.accept(frame);
        } catch (RuntimeException e) {
            // The host has no read pending any more (stopped or unplugged): the frame is lost.
        }
    }
}
