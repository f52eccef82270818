/*
 * Handles Amazon in-app purchase callbacks for swatch products. An entitled receipt whose SKU is
 * in the configured list sets the status of the matching Swatch, reports fulfillment to
 * PurchasingService, reloads the swatches and updates the activity. A receipt it cannot fulfil is
 * reported as UNAVAILABLE, and the activity receives false through onCalibrationToggled. It also
 * caches product prices in shared preferences and keeps the current user session.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchaseObserver {

    /**
     * Receives the UI callbacks and can be replaced with setActivity; it must be non-null when a
     * purchase callback runs, since only refreshActivity checks it.
     */
    public BaseActivity activity;
    public final List<String> skus;
    public UserSession session;

    public PurchaseObserver(BaseActivity activity, List<String> skus) {
        this.activity = activity;
        this.skus = skus;
    }

    public void logDisabledSkus(Set<String> skusThatAreDisabled) {
        for (final String sku : skusThatAreDisabled) {
            String logMessage = "disablePurchaseForSku : " + sku;
        }
    }

    /**
     * Stores each product's price string under its SKU plus "_price", so SKU "red" gives key
     * "red_price", in the preferences file named after the package plus "_prefs"; commit writes
     * synchronously for each product.
     */
    public void storePrices(Map<String, Product> products) {
        Product product;
        Context mContext = ColorcatchApplication.getAppContext();
        for (Map.Entry<String, Product> swatchDetails : products.entrySet()) {
            product = swatchDetails.getValue();
            String logMessage = "--- Key = " + swatchDetails.getKey() + " ---";
            logMessage = "\t- title = " + product.getTitle();
            logMessage = "\t- description  = " + product.getDescription();
            logMessage = "\t- price = " + product.getPrice();
            logMessage = "\t- sku = " + product.getSku();
            logMessage = "\t- productType = " + product.getProductType();
            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + "_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(product.getSku() + "_price");
            editor.putString(product.getSku() + "_price", product.getPrice());
            editor.commit();
        }
    }

    public UserSession getSession() {
        return session;
    }

    /**
     * Only SKUs in the configured list are fulfilled; a throw from fulfillSwatch is swallowed and
     * the loop continues, so a failed fulfillment falls through to the UNAVAILABLE report below.
     */
    public final void handleReceipt(Receipt receipt, UserData userData) {
        //check sku
        for (String skuit : skus) {
            if (skuit.equals(receipt.getSku())) {
                try {
                    this.fulfillSwatch(receipt, userData.getUserId());
                    return;
                } catch (Throwable t) {
                }
            }
        }

        // Reached when no SKU matched or fulfillment threw, so the store is told the item was not
        // granted.
        final String receiptId = receipt.getReceiptId();
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.UNAVAILABLE);
        activity.onCalibrationToggled(false);
    }

    public final void handleReceiptSafely(Receipt receipt, UserData userData) {
        try {
            // Catches failures raised outside fulfillSwatch, such as from notifyFulfillment, and
            // shows a retry toast instead of passing the error on.
            this.handleReceipt(receipt, userData);
        } catch (Throwable t) {
            activity.showToastSafe("Purchase cannot be completed, please retry");
        }
    }

    /**
     * Grants entitlement for an entitled product.
     *
     * @param requestId The request ID of the purchase
     * @param receipt   The receipt that contains purchase details such as sku and item type
     * @param userData  The user data of the purchaser.
     */
    public void onPurchaseUpdate(String requestId, Receipt receipt, UserData userData) {
        ProductType productType = receipt.getProductType();
        // Only ENTITLED receipts are handled; other product types return without any fulfillment
        // report.
        switch (productType) {
            case ENTITLED:
                this.handleReceiptSafely(receipt, userData);
                break;
        }
    }

    /**
     * Handles a failed purchase.
     *
     * @param requestId The request ID of the purchase
     */
    public void onPurchaseFailed(String requestId) {
        activity.showToastSafe("Purchase failed!");
        activity.onCalibrationToggled(false);
    }

    public void refreshActivity() {
        if (this.activity != null) {
            this.activity.onDialogDismissed();
        }
    }

    public final void fulfillSwatch(Receipt receipt, String userId) {
        Swatch swatch = Swatch.findByInappId(receipt.getSku());
        // The swatch must be found by its in-app id and its detail must equal the SKU; otherwise
        // no status is set and nothing is reported from here, yet the code after this block still
        // runs.
        if (swatch != null && swatch.getDetail().equals(receipt.getSku())) {
            if (receipt.isCanceled()) {
                // A cancelled receipt sets status 3 and reports UNAVAILABLE; any other receipt
                // sets status 1 and reports FULFILLED.
                swatch.setStatus(3);
                swatch.update();
                final String receiptId = receipt.getReceiptId();
                PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.UNAVAILABLE);
            } else {
                swatch.setStatus(1);
                swatch.update();
                final String receiptId = receipt.getReceiptId();
                // Notify the Amazon service that we have saved and granted entitlement.
                PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
            }
        }
        // Runs whether or not a swatch matched: reloads the application's swatches, refreshes the
        // activity and passes true to onCalibrationToggled.
        ColorcatchApplication.getInstance().loadSwatches();
        this.refreshActivity();
        activity.onCalibrationToggled(true);

    }

    public void setSession(final String userId, final String requestId) {
        // A null id clears the session and a different id replaces it; the same id keeps the
        // existing session together with its original request id.
        if (userId == null) {
            if (this.session != null) {
                this.session = null;
            }
        } else if (this.session == null || !userId.equals(this.session.getUserId())) {
            String message = "Id is set to " + userId;
            this.session = new UserSession(userId, requestId);
        }

    }

    public void setActivity(BaseActivity newActivity) {
        this.activity = newActivity;
    }
}
