/*
 * Holds process-wide static state and logging helpers. value is one counter shared by all callers,
 * read as two bytes for message headers. The two name methods turn BluetoothAdapter constants into
 * readable text for logs. Nothing here changes value; callers set and advance it.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

/**
 * The sequence counter of the Nano messages, and the names of the Bluetooth scan modes and
 * adapter states for the logs.
 */
public class SequenceCounter {

    public static int value;

    /**
     * Nano hardware versions (version, subversion, series): from V1 up to V2 is a first
     * generation sensor, anything else the second generation.
     */
    public static final byte[] NANO_V1_VERSION = {1, 0, 0};
    public static final byte[] NANO_V2_VERSION = {2, 0, 0};

    public static byte getHigh() {
        // Bits 8 to 15: value 0x1234 gives 0x12 here and 0x34 from getLow, and bits above 16 are
        // dropped.
        return (byte) ((value >> 8) & 0xFF);
    }

    public static byte getLow() {
        return (byte) (value & 0xFF);
    }

    public static String toScanModeName(int scanMode) {
        switch (scanMode) {
            case BluetoothAdapter.SCAN_MODE_NONE:
                return "SCAN_MODE_NONE";
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                return "SCAN_MODE_CONNECTABLE";
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                return "SCAN_MODE_CONNECTABLE_DISCOVERABLE";
            default:
                // Unknown codes keep their number, as in "UNKNOWN (5)".
                return "UNKNOWN (" + scanMode + ")";
        }
    }

    public static String toStateName(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                return "STATE_OFF";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "STATE_TURNING_ON";
            case BluetoothAdapter.STATE_ON:
                return "STATE_ON";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "STATE_TURNING_OFF";
            default:
                return "UNKNOWN (" + state + ")";
        }
    }
}
