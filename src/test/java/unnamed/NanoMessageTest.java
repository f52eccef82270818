/*
 * Checks the Nano frame format and how NanoConnection reacts to frames. Frames are built with
 * NanoMessage.buildMessage and fed back as received frames by copying their bytes into a new
 * message's buffer. intact runs Crc over everything after the start byte and expects zero, so a
 * valid frame's checksum bytes cancel the rest. The second test passes good, corrupted and
 * misframed frames straight to dispatch, then compares the listener calls in order and the first
 * bytes written back over USB.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.renrito.colorcatch.gui.global.NanoRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The Nano frames: layout, checksum, and what the connection does with a damaged one. */
@RunWith(RobolectricTestRunner.class)
public class NanoMessageTest {

    private static byte[] frame(byte type, byte... data) {
        NanoMessage msg = new NanoMessage(0);
        msg.buildMessage(type, data);
        return msg.getBytes();
    }

    private static NanoMessage received(byte[] bytes) {
        // Sized to the frame and filled with put, as bytes read from the device would be.
        NanoMessage msg = new NanoMessage(bytes.length);
        msg.message.put(bytes);
        return msg;
    }

    private static boolean intact(byte[] bytes) {
        Crc crc = new Crc();
        // Byte 0 is left out of the checksum; a frame with a valid checksum yields a CRC of 0.
        crc.update(bytes, 1, bytes.length - 1);
        return crc.getValue() == 0;
    }

    @Test
    public void framesAreLaidOutAndChecked() {
        // Read before the LEDS frame is built; the battery frame built after it must carry this
        // value plus one in byte 5, compared as unsigned through & 0xFF.
        int sequence = SequenceCounter.value;
        byte[] leds = frame(NanoConnection.CMD_LEDS, (byte) 0, (byte) 4);
        NanoMessage shortMsg = received(leds);
        assertEquals(0x55, leds[0]);
        // Byte 1 of a short frame holds the total length minus 3; with data 0 and 4 the 4 sits at
        // index 9, so the data starts at index 8.
        assertEquals(leds.length - 3, leds[1]);
        assertFalse(shortMsg.isLongFormat());
        assertEquals(leds.length, shortMsg.getTotalLength());
        assertEquals(NanoConnection.CMD_LEDS, shortMsg.getPayloadType());
        assertEquals(4, shortMsg.getByteAt(9));
        assertTrue(intact(leds));
        assertEquals(sequence + 1, frame(NanoConnection.CMD_BATTERY)[5] & 0xFF);

        // A payload of 1 + 224 * 224 bytes cannot have its length in one byte and so takes the
        // long format, where getLength is the total minus 5 and getDataLength leaves out the first
        // payload byte, giving 50176.
        byte[] image = frame(NanoConnection.CMD_IMAGE, new byte[1 + 224 * 224]);
        NanoMessage longMsg = received(image);
        assertTrue(longMsg.isLongFormat());
        assertEquals(image.length - 5, longMsg.getLength());
        assertEquals(image.length, longMsg.getTotalLength());
        assertEquals(NanoConnection.CMD_IMAGE, longMsg.getPayloadType());
        assertEquals(224 * 224, longMsg.getDataLength());
        assertTrue(intact(image));

        // A reply built with no payload is a fixed five-byte frame, and the same bytes are
        // expected first on the USB output below.
        NanoMessage reply = new NanoMessage(0);
        reply.buildReplyMessage();
        assertArrayEquals(new byte[]{0x55, 2, 0, 0, (byte) 0xFE}, reply.getBytes());

        // After the leading 0, the data splits into three three-byte versions, hardware, software
        // and CPLD, and the remaining bytes become the model, with the embedded NUL kept.
        NanoMessage identity = received(frame(NanoConnection.CMD_IDENTIFY,
                (byte) 0, (byte) 2, (byte) 0, (byte) 0, (byte) 1, (byte) 4, (byte) 0, (byte) 1, (byte) 0, (byte) 2,
                (byte) 'N', (byte) 'A', (byte) 0, (byte) 'S', (byte) '1'));
        assertArrayEquals(new byte[]{2, 0, 0}, identity.getHardwareVersion());
        assertArrayEquals(new byte[]{1, 4, 0}, identity.getSoftwareVersion());
        assertArrayEquals(new byte[]{1, 0, 2}, identity.getCpldVersion());
        assertEquals("NA\0S1", identity.getModel());
    }

    @Test
    public void damagedFramesAreDroppedOrReported() throws Exception {
        // A device from NanoRig is opened and its interface claimed through Robolectric's USB
        // manager, so the connection can write bytes that the test reads back.
        UsbDevice device = NanoRig.newDevice();
        UsbDeviceConnection usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class).openDevice(device);
        usb.claimInterface(device.getInterface(0), false);
        NanoConnection connection = new NanoConnection(usb, device.getInterface(0));
        List<String> heard = new ArrayList<>();
        // Each callback records a short string, so the expected list fixes which frames reach the
        // listener and in what order.
        connection.setListener(null, new NanoHelper.Listener() {
            public void onNanoConnected(boolean isConnected) { heard.add("connected " + isConnected); }
            public void onLedsStatusChanged() { heard.add("leds " + connection.ledsStatus); }
            public void onButtonStateChanged(boolean released) { heard.add("released " + released); }
            public void onNanoError(int errorCode) { heard.add("error " + errorCode); }
            public void onSetRegisters() { heard.add("registers"); }
            public void onReceiveImage(ByteBuffer buffer) { heard.add("image " + (buffer == null ? null : buffer.capacity())); }
            public void onNanoMessage(NanoMessage msg) { heard.add("identity"); }
            public void onBatteryLevel(int level) { heard.add("battery " + level); }
        });

        byte[] battery = frame(NanoConnection.CMD_BATTERY, (byte) 0, (byte) 200);
        connection.dispatch(received(battery));
        // A data byte changed without recomputing the checksum must give error 1 instead of a
        // battery level.
        battery[9] = 80;
        connection.dispatch(received(battery));
        // With the data restored the checksum holds again, as it skips byte 0, but a start byte of
        // 0x54 makes the frame vanish without any callback.
        battery[0] = 0x54;
        battery[9] = (byte) 200;
        connection.dispatch(received(battery));
        // An LEDS frame carrying 1 adds nothing to the heard list.
        connection.dispatch(received(frame(NanoConnection.CMD_LEDS, (byte) 1)));
        byte[] image = frame(NanoConnection.CMD_IMAGE, new byte[1 + 224 * 224]);
        connection.dispatch(received(image));
        // A corrupted image is still reported, with a null buffer, while the intact one came with
        // a 50176-byte buffer.
        image[500]++;
        connection.dispatch(received(image));
        connection.dispatch(received(frame(NanoConnection.EVT_BUTTON, (byte) 0, (byte) 0)));
        assertEquals(List.of("battery 200", "error 1", "image 50176", "image null", "released true"), heard);

        // The first five bytes written over USB must equal the reply frame built above.
        InputStream sent = shadowOf(usb).getOutgoingDataStream();
        byte[] ack = new byte[5];
        assertEquals(5, sent.read(ack));
        assertArrayEquals(new byte[]{0x55, 2, 0, 0, (byte) 0xFE}, ack);
    }
}
