// Stand-in for the Bluetooth colour catcher (a device that can't be had here). On measure(...) it
// sends a reading to the phone as unnamed.BluetoothHelper reads it: a short frame
// "0x55 len 0x00 0x21 seq 0x00 red green blue battery checksum"; it counts the phone's
// acknowledgements "0x55 0x02 0x00 0x00 checksum". It is joined to the app by two streams:
// attach(phone to catcher, catcher to phone), e.g. under Robolectric the socket that
// shadowOf(bluetoothHelper.serverSocket).deviceConnected(device) gives: its shadow's
// getOutputStreamSink() and getInputStreamFeeder().
package devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.Crc;

public final class ColorCatcher {

    public volatile int batteryLevel = 75;
    public volatile int acknowledgements;
    public int sequence;

    private InputStream fromPhone;
    private OutputStream toPhone;
    private volatile boolean attached;
    private Thread thread;

    public void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    public void attach(InputStream fromPhone, OutputStream toPhone) {
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
        attached = true;
        thread = new Thread(this::readAcknowledgements, "ColorCatcher");
        thread.setDaemon(true);
        thread.start();
    }

    public void detach() throws IOException {
        attached = false;
        thread.interrupt();
        toPhone.close();
    }

    /**
     * Sends one reading of the colour it is held against, with its battery level.
     */
    public synchronized void measure(int red, int green, int blue) throws IOException {
        byte[] frame = {0x55, 8, 0, 0x21, (byte) sequence++, 0, (byte) red, (byte) green, (byte) blue, (byte) batteryLevel, 0};
        Crc crc = new Crc();
        crc.update(frame, 1, frame.length - 2);
        frame[frame.length - 1] = (byte) crc.getValue();
        toPhone.write(frame);
        toPhone.flush();
    }

    private void readAcknowledgements() {
        byte[] ack = new byte[5];
        while (attached) {
            try {
                int start = fromPhone.read();
                if (start < 0) {
                    return;
                }
                if (start != 0x55) {
                    continue;
                }
                int read = 1;
                while (read < ack.length) {
                    int count = fromPhone.read(ack, read, ack.length - read);
                    if (count < 0) {
                        return;
                    }
                    read += count;
                }
                if (ack[1] == 2 && ack[3] == 0) {
                    acknowledgements++;
                }
            } catch (IOException e) {
                // The phone's last writing thread may have ended; wait for its next frame.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }
}
