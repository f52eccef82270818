/*
 * Runs a Bluetooth colour reading end to end. The colour editor is opened from My colours and
 * switched to the Nano segment, which makes it the BluetoothHelper's listener. A Robolectric
 * server-socket connection is then driven by a ColorCatcher device model, and the test checks both
 * the sample the editor receives and what the editor shows. A proxy sits between helper and editor
 * to record readings while still forwarding every callback, so the editor's behaviour is
 * unchanged.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.global.NanoRig;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import devices.ColorCatcher;

/** Job 26: the colour catcher connects over Bluetooth and sends a reading with its battery level. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {

    @Test
    public void readingAndBatteryArrive() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ColorcatchActivity main = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        main.findViewById(R.id.myColorsTabButton).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.addItemButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ColorSelectActivity.class.getName(), next.getComponent().getClassName());
        ColorSelectActivity editor = Robolectric.buildActivity(ColorSelectActivity.class, next).setup().get();
        editor.findViewById(R.id.segmentNano).performClick();

        // The editor hears the catcher; the readings it is handed are noted on the way.
        BluetoothHelper helper = BluetoothHelper.getInstance();
        BluetoothHelper.Listener screen = helper.getListener();
        // The editor must already be the helper's listener here, because the proxy below wraps
        // that same object.
        assertEquals(editor, screen);
        // A CopyOnWriteArrayList, because the proxy may be called on another thread than the one
        // waitFor polls from.
        List<int[]> samples = new CopyOnWriteArrayList<>();
        helper.setListener((BluetoothHelper.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BluetoothHelper.Listener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSamplesUpdated")) {
                        // Only the second argument, the int array of the reading, is recorded.
                        samples.add((int[]) args[1]);
                    }
                    return method.invoke(screen, args);
                }));

        // Simulates the remote device connecting to the helper's listening socket; the catcher
        // then writes into the socket's input and reads what the app sends from its output.
        BluetoothSocket socket = shadowOf(helper.serverSocket).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        ColorCatcher catcher = new ColorCatcher();
        catcher.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        // The reading is sent only once the helper reports state 3.
        NanoRig.waitFor(() -> helper.getState() == 3);
        catcher.measure(200, 40, 60);
        // Waits for both the recorded reading and one acknowledgement counted by the catcher, so
        // the app's reply is checked as well as the data.
        NanoRig.waitFor(() -> !samples.isEmpty() && catcher.acknowledgements == 1);

        // The first three values are those passed to measure; the fourth, 75, also comes from the
        // catcher.
        assertArrayEquals(new int[]{200, 40, 60, 75}, samples.get(0));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutColorDisplay).getVisibility());
        // After the first reading the measures title must be filled with 1.
        assertEquals(editor.getString(R.string.colorcatch_manager_number_measures_title, 1),
                ((TextView) editor.findViewById(R.id.textViewMeasureNumberTitle)).getText().toString());
    }
}
