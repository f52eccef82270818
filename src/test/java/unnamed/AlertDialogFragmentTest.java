package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogFragmentTest {

    @Test
    public void positiveButtonReportsTheViewType() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        int[] clicked = {-1};
        AlertDialogFragment.newInstance(new AlertDialogFragment.DialogActionListener() {
            public void onPositiveClick(int viewType) { clicked[0] = viewType; }
            public void onNegativeClick(int viewType) { clicked[0] = -2; }
        }, "Title", "Message", -1, 7, true).show(activity.getSupportFragmentManager(), "alert");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(7, clicked[0]);
    }
}
