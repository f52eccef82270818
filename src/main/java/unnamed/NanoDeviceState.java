/*
 * Holds the state of one connected Nano sensor: its identity, its exposure registers and colour
 * gains, the battery level and the last image. Calibration is kept in PreferenceStore.prefs under
 * keys that begin with the serial, so setIdentity has to run before load, saveGains or
 * saveCalibrationTime; otherwise they use whatever serial was set before. applyRegisters sends the
 * registers through the owning connection. saveGains and saveCalibrationTime write their values
 * separately, and load reads all of them back with defaults. The static version helpers compare
 * 3-byte version arrays as unsigned numbers.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Locale;

/**
 * State of the Nano sensor held by its NanoConnection, with its calibration: the three exposure
 * registers of the camera and the colour gains, stored per serial number.
 * <p>
 * States: 1 waits for the button, 2 checks the white level, 3 ready, 4 steps the exposure, 5
 * computes the gains, 8 measuring.
 */
public class NanoDeviceState {

    /**
     * Addresses given to connection.writeRegister. The DEFAULT_ values are used by
     * resetCalibration and are the fallbacks in load when no value is stored.
     */
    public static final int REG_B = 0x300C;
    public static final int REG_C = 0x3012;
    public static final int REG_D = 0x3014;
    public static final int DEFAULT_REG_B = 434;
    public static final int DEFAULT_REG_C = 1;
    public static final int DEFAULT_REG_D = 327;

    public final NanoConnection connection;
    /**
     * The state starts at 1. Values that have no name in getStateName, such as 6 or 7, are shown
     * as "STATE_" followed by the number.
     */
    public int state = 1;
    public String model = "";
    public String serial = "";
    /**
     * The three version arrays stay null until they are assigned. isVersionAtLeast and
     * isVersionAbove return false for a null version.
     */
    public byte[] hardwareVersion;
    public byte[] softwareVersion;
    public byte[] cpldVersion;
    public int regB = DEFAULT_REG_B;
    public int regC = DEFAULT_REG_C;
    public int regD = DEFAULT_REG_D;
    public double redGain = 1.0;
    public double blueGain = 1.0;
    /**
     * The gains are stored as strings written with String.valueOf and read back with
     * Double.parseDouble, so the full double value is kept.
     */
    public double globalGain = 1.0;
    /**
     * When the stored calibration was made (ms), 0 when there is none.
     */
    public long calibrationTime;
    public int batteryLevel;
    public boolean batteryWarningShown;
    /**
     * The last raw image received.
     */
    public byte[] imageData;

    public NanoDeviceState(NanoConnection connection) {
        this.connection = connection;
    }

    public String getSerial() {
        return serial;
    }

    public String getStateName() {
        switch (state) {
            case 1:
                return "WAITING_BUTTON";
            case 2:
                return "WHITE_CHECK";
            case 3:
                return "READY";
            case 4:
                return "EXPOSURE_CALIBRATION";
            case 5:
                return "GAINS_CALIBRATION";
            case 8:
                return "MEASURING";
            default:
                return "STATE_" + state;
        }
    }

    /**
     * Sets the model and serial read from the identification frame ("model\0serial") and loads
     * the calibration stored for that serial.
     */
    public void setIdentity(String modelAndSerial) {
        // Input without a NUL gives a single part, so the serial becomes empty. split also drops
        // trailing empty strings, so "model\0" gives an empty serial as well.
        String[] parts = modelAndSerial.split("\0");
        model = parts[0];
        serial = parts.length > 1 ? parts[1] : "";
        // Runs after the serial is set so that load reads the keys of the new device. It replaces
        // every calibration field in memory, calibrationTime included.
        load();
    }

    /**
     * Back to the default registers and neutral gains.
     */
    public void resetCalibration() {
        regB = DEFAULT_REG_B;
        regC = DEFAULT_REG_C;
        regD = DEFAULT_REG_D;
        redGain = 1.0;
        blueGain = 1.0;
        globalGain = 1.0;
    }

    /**
     * Writes the three exposure registers to the sensor; onSetRegisters follows once all are
     * acknowledged.
     */
    public void applyRegisters() {
        // Three separate writes, in the order B, C, D. Nothing here waits for them; completion
        // comes through the listener's onSetRegisters.
        connection.writeRegister(REG_B, regB);
        connection.writeRegister(REG_C, regC);
        connection.writeRegister(REG_D, regD);
    }

    /**
     * Stores the gains with the registers they were computed for.
     */
    public boolean saveGains() {
        // commit writes synchronously and returns whether the write succeeded. calibrationTime is
        // not part of this write; saveCalibrationTime stores it on its own.
        return PreferenceStore.prefs.edit()
                .putString(key("redGain"), String.valueOf(redGain))
                .putString(key("blueGain"), String.valueOf(blueGain))
                .putString(key("globalGain"), String.valueOf(globalGain))
                .putInt(key("regB"), regB)
                .putInt(key("regC"), regC)
                .putInt(key("regD"), regD)
                .commit();
    }

    public boolean saveCalibrationTime() {
        return PreferenceStore.prefs.edit().putLong(key("calibrationTime"), calibrationTime).commit();
    }

    /**
     * Loads the calibration stored for this serial, or the defaults when there is none.
     */
    public void load() {
        SharedPreferences prefs = PreferenceStore.prefs;
        // A stored string that cannot be parsed makes parseDouble throw NumberFormatException, and
        // the fields after it are then not loaded.
        redGain = Double.parseDouble(prefs.getString(key("redGain"), "1.0"));
        blueGain = Double.parseDouble(prefs.getString(key("blueGain"), "1.0"));
        globalGain = Double.parseDouble(prefs.getString(key("globalGain"), "1.0"));
        regB = prefs.getInt(key("regB"), DEFAULT_REG_B);
        regC = prefs.getInt(key("regC"), DEFAULT_REG_C);
        regD = prefs.getInt(key("regD"), DEFAULT_REG_D);
        calibrationTime = prefs.getLong(key("calibrationTime"), 0L);
    }

    public String key(String name) {
        // For example, serial "A12" and name "regB" give "nano_A12_regB", so sensors with
        // different serials keep separate calibrations.
        return "nano_" + serial + "_" + name;
    }

    /**
     * Versions are 3 bytes (version, subversion, build), compared as unsigned numbers.
     */
    public static int compareVersions(byte[] version, byte[] reference) {
        // Only the common prefix is compared, byte by byte, with & 0xFF making each byte unsigned.
        // For example, 0x80 against 0x7F gives 128 - 127 = 1, where a signed comparison would give
        // a negative result.
        for (int i = 0; i < Math.min(version.length, reference.length); i++) {
            int difference = (version[i] & 0xFF) - (reference[i] & 0xFF);
            if (difference != 0) {
                return difference;
            }
        }
        // When the common prefix is equal, the longer array counts as greater. For example, {1,2}
        // against {1,2,0} returns -1.
        return version.length - reference.length;
    }

    public static boolean isVersionAtLeast(byte[] version, byte[] reference) {
        return version != null && compareVersions(version, reference) >= 0;
    }

    public static boolean isVersionAbove(byte[] version, byte[] reference) {
        return version != null && compareVersions(version, reference) > 0;
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator in the gains, whatever the device locale
        // is.
        return String.format(Locale.US, "Nano %s %s state %s - registers B %d C %d D %d - gains red %.4f blue %.4f global %.4f - calibrated at %d - battery %d",
                model, serial, getStateName(), regB, regC, regD, redGain, blueGain, globalGain, calibrationTime, batteryLevel);
    }
}
