/*
 * Declares the callback interface through which NanoConnection reports the sensor's link state,
 * button, errors, register acknowledgements, images, identification and battery. One implementer
 * handles all of these events, off the UI thread.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Callbacks of the Nano USB colour sensor. NanoConnection calls them from its reader thread, so
 * implementers post UI work to the UI thread themselves.
 */
public class NanoHelper {

    /**
     * Every method is called on the connection's reader thread, so an implementation that blocks
     * holds up reading of the frames that follow.
     */
    public interface Listener {

        /**
         * True when the link starts (the sensor is attached), false when it stops or the sensor is
         * gone.
         */
        void onNanoConnected(boolean isConnected);

        /**
         * The sensor reported a new LED mode, read from NanoConnection.ledsStatus.
         */
        void onLedsStatusChanged();

        /**
         * The sensor button: false while it is held down, true once it is released.
         */
        void onButtonStateChanged(boolean released);

        /**
         * The sensor answered with an error status, or a command could not be sent (-1).
         */
        void onNanoError(int errorCode);

        /**
         * Every register written so far has been acknowledged.
         */
        void onSetRegisters();

        /**
         * The raw image (224 x 224 bytes, Bayer RGGB), or null when the frame came corrupted.
         */
        void onReceiveImage(ByteBuffer buffer);

        /**
         * The identification frame: versions, model and serial.
         */
        void onNanoMessage(NanoMessage msg);

        void onBatteryLevel(int level);
    }
}
