/*
 * Static helpers that reach resources through the application context, so they work without an
 * activity. The view helpers ignore missing views and menu items, and the receiver helpers pair
 * registration with an unregister that tolerates repeats. TimeoutRunnable, when run after a delay,
 * stops an AsyncTask that is still running.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.Locale;
import java.util.Random;

/**
 * Display and resource helpers: dp sizes, colours and drawables from the app's resources, value
 * ranges for shown colour values, and receiver registration.
 */
public class DisplayUtils {

    /**
     * One shared generator for randomIndex, so repeated calls do not reseed.
     */
    private static final Random RANDOM = new Random();

    public static Context context() {
        return ColorcatchApplication.getAppContext();
    }

    //region Sizes and values

    /**
     * Pixels for a size in dp on this screen, rounded.
     */
    public static int dpToPx(float dp) {
        // Multiplies by the screen density and rounds; for example, 10.3 dp at density 1.5 gives
        // 15.45, which becomes 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context().getResources().getDisplayMetrics()));
    }

    public static int clamp(int value, int min, int max) {
        // For example, clamp(300, 0, 255) is 255 and clamp(-5, 0, 255) is 0. If min exceeds max,
        // the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static int square(int value) {
        // Exact only for values from -46340 to 46340; beyond that, the int product wraps.
        return value * value;
    }

    public static int randomIndex(int count) {
        // Returns 0 to count - 1; a count of zero or below makes nextInt throw
        // IllegalArgumentException.
        return RANDOM.nextInt(count);
    }

    /**
     * An RGB channel as shown and exported: kept within 0..255.
     */
    public static int normalizeRgb(int value) {
        return clamp(value, 0, 255);
    }

    /**
     * A Lab component kept within its range: 0..100 for the lightness, -128..127 for a and b.
     */
    public static double normalizeLab(double value, boolean isLightness) {
        // For example, a lightness of 130 becomes 100, and an a value of -200 becomes -128.
        return isLightness ? Math.max(0.0, Math.min(100.0, value)) : Math.max(-128.0, Math.min(127.0, value));
    }
    //endregion

    //region Resources

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(context(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(context(), drawableRes);
    }

    public static Locale getLocale() {
        // The first entry of the configuration's locale list, which is the user's top preference.
        return context().getResources().getConfiguration().getLocales().get(0);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static int versionCode() {
        try {
            // The long version code is cast to int, keeping its low 32 bits; an unknown package
            // name gives 0.
            return (int) context().getPackageManager().getPackageInfo(context().getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    //endregion

    //region Views

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setTextAppearance(Context context, TextView textView, int styleRes) {
        TextViewCompat.setTextAppearance(textView, styleRes);
    }

    public static void setVisibility(Activity activity, int viewId, int visibility) {
        // A missing view is skipped silently, so callers may pass ids that a layout lacks.
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setMenuItemVisible(Menu menu, int itemId, boolean visible) {
        // Same for menu items that are absent from this menu.
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }
    //endregion

    //region Receivers

    /**
     * Registered as exported: the receivers listen to system and USB permission broadcasts.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Unregistering throws IllegalArgumentException for a receiver that is not registered, so
        // teardown may call this twice or before registration.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered (any more)
        }
    }
    //endregion

    /**
     * Cancels a task that is still running when it is posted (a time limit).
     */
    public static class TimeoutRunnable implements Runnable {

        public final AsyncTask<?, ?, ?> task;

        public TimeoutRunnable(AsyncTask<?, ?, ?> task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Only a RUNNING task is cancelled; a task that is still pending or already finished
            // is left alone. cancel(true) also interrupts its worker thread.
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
    }
}
