/*
 * Drives swatch buying from the main screen through the swatch picker to the buy screen, against a
 * billing service bound inside the test process. `setUp` resets that service and the helper's
 * pending operation, registers the service so the billing bind intent resolves to it, and clears
 * the price preferences. `openSelection` and `openBuyScreen` walk the screens in the order a user
 * would, and `waitFor` idles the main looper while background billing work finishes. Each test
 * checks that the shop swatch stays in the shop: after a refused purchase, with an owned item
 * whose signature fails, and with the appType 2 purchase path.
 */
package com.renrito.colorcatch.gui.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.inapp.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

/** Job 10: swatch buying through the app-store stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SwatchBuyTest {

    /**
     * In-app id of the shop swatch; its price is stored under this id plus "_price".
     */
    private static final String SKU = "shop_colours";
    /**
     * Preferences file where prices read from the store are kept; cleared before every test.
     */
    private SharedPreferences prices;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Billing state and the helper's static pending operation both outlive a test, so they are
        // reset to keep one test's purchase or running setup from affecting the next.
        InAppBillingService.reset();
        IabHelper.asyncOperation = null;
        // The service is declared and given the billing action's intent filter, so binding by that
        // action resolves to it.
        ComponentName cn = new ComponentName(IabHelper.BILLING_SERVICE_PACKAGE, InAppBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(IabHelper.BILLING_SERVICE_ACTION));
        // Binding to the component returns the binder of a fresh service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(cn, new InAppBillingService().onBind(null));
        prices = app.getSharedPreferences(app.getPackageName() + "_prefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so no price left from an earlier test can satisfy the
        // price wait.
        prices.edit().clear().commit();
    }

    /** Main screen, my colours, new colour: the editor opens the swatch picker. */
    private static SwatchSelectionActivity openSelection(int appType) {
        ColorcatchActivity main = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        // The build type is set after the main screen is built but before the editor and picker
        // open, so those screens pick their billing path by it.
        ColorcatchApplication.getInstance().appType = appType;
        main.findViewById(R.id.myColorsTabButton).performClick();
        // Runs the tab switch so the add button belongs to the shown tab before it is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.addItemButton).performClick();
        ColorSelectActivity editor = Robolectric.buildActivity(ColorSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.configSwatchsButton).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(SwatchSelectionActivity.class, intent).setup().get();
    }

    /** The picker, on the shop swatch, opens the buy screen. */
    private static SwatchBuyActivity openBuyScreen(SwatchSelectionActivity selection) {
        ((WheelView) selection.findViewById(R.id.swatchWheelView)).setCurrentItem(
                ColorcatchApplication.getInstance().swatches.indexOf(Swatch.findByInappId(SKU)));
        // Request code 645 identifies the buy screen's result to the picker.
        selection.findViewById(R.id.selectOrShopButton).performClick();
        ShadowActivity.IntentForResult next = shadowOf(selection).getNextStartedActivityForResult();
        assertEquals(SwatchBuyActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(645, next.requestCode);
        return Robolectric.buildActivity(SwatchBuyActivity.class, next.intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms give about five seconds.
        waitFor(condition, 100);
    }

    /**
     * Checks the condition before each round, idling the main looper so callbacks posted by
     * billing threads run; after the last round it asserts, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int shopSwatchStatus() {
        return Swatch.findByInappId(SKU).getStatus();
    }

    /** Selection reads the price, the buy screen shows it, and Buy ends unpaid with the code's message. */
    @Test
    public void buyShopSwatchStaysUnpaid() throws Exception {
        SwatchSelectionActivity selection = openSelection(0);
        // Opening the picker queries the store for prices in the background; the test waits until
        // the price has been written.
        waitFor(() -> prices.contains(SKU + "_price"));
        assertEquals("€1.99", prices.getString(SKU + "_price", null));

        SwatchBuyActivity buy = openBuyScreen(selection);
        assertEquals(Swatch.findByInappId(SKU).getName(), ((TextView) buy.findViewById(R.id.textViewSwatchName)).getText().toString());
        Button buyButton = buy.findViewById(R.id.buySwatchButton);
        // The buy button label is "Buy : " followed by the stored price.
        assertEquals("Buy : €1.99", buyButton.getText().toString());

        buyButton.performClick();
        // The refusal reaches the user as a dialog, shown only after the asynchronous purchase
        // ends.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("The purchase could not be completed: "));
        // The message starts with the app's prefix and carries the billing response text.
        assertTrue(message, message.contains("User Canceled"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
        // A cancelled purchase returns RESULT_CANCELED and leaves the swatch at its shop status.
        assertEquals(Swatch.SWATCH_STATUS_SHOP, shopSwatchStatus());
    }

    /**
     * An item the store lists as owned counts only when its signature verifies with the app's key
     * (here a placeholder that is no key): the shop swatch stays locked, and setup still runs.
     */
    @Test
    public void ownedItemWithoutValidSignatureStaysLocked() throws Exception {
        // Registers an owned purchase of the shop item with purchase state 0 and a signature
        // string.
        InAppBillingService.putPurchase("{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0}",
                "c2lnbmF0dXJl");
        SwatchSelectionActivity selection = openSelection(0);
        waitFor(() -> prices.contains(SKU + "_price"));
        // Setup must still complete and create the helper even though the owned item is not
        // accepted.
        assertNotNull(selection.iapHelper);
        assertEquals(Swatch.SWATCH_STATUS_SHOP, shopSwatchStatus());
    }

    /**
     * The Amazon build (appType 2) buys through the Amazon SDK, which finds no Amazon store here
     * and answers failed after its retries: the observer tells the user, the buy screen closes
     * unpaid and the swatch stays in the shop.
     */
    @Test
    public void amazonPurchaseWithoutStoreFails() throws Exception {
        // appType 2 sends Buy through the observer held by the application instead of the billing
        // service above.
        SwatchBuyActivity buy = openBuyScreen(openSelection(2));
        assertNotNull(ColorcatchApplication.getInstance().purchaseObserver);
        buy.findViewById(R.id.buySwatchButton).performClick();
        // 2400 rounds of 50 ms give about two minutes, enough for the SDK to finish its retries
        // before it answers failed.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 2400);
        assertEquals("Purchase failed!", ShadowToast.getTextOfLatestToast());
        // The failure closes the buy screen with RESULT_CANCELED.
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
        assertEquals(Swatch.SWATCH_STATUS_SHOP, shopSwatchStatus());
    }
}
