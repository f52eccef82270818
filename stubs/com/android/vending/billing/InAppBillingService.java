// Stand-in for the Google Play Store's billing service (part of the store app, which can't be had
// here). It answers IabHelper through the interface it binds to (action
// com.android.vending.billing.InAppBillingService.BIND, package com.android.vending): every
// product asked for is listed at the stand-in's price, the user owns nothing, and a buy is never
// completed (answered 1, user canceled: nobody pays here; 7 for an item already owned). Only a
// test's own call (putPurchase, setPrice, reset) changes what it holds.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {

    public static final String LIST_PRICE = "€1.99";

    private static final Map<String, String> prices = new HashMap<>();
    // purchase token -> {sku, purchase data, signature}
    private static final Map<String, String[]> purchases = new LinkedHashMap<>();

    public static synchronized void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /** Records an owned item: the store's signed purchase JSON (with productId and purchaseToken). */
    public static synchronized void putPurchase(String purchaseData, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(purchaseData);
        purchases.put(purchase.getString("purchaseToken"), new String[]{purchase.getString("productId"), purchaseData, signature});
    }

    public static synchronized void reset() {
        prices.clear();
        purchases.clear();
    }

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    private static boolean owns(String sku) {
        for (String[] purchase : purchases.values()) {
            if (purchase[0].equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Subscriptions ("subs") get 3, billing unavailable, while the Play Store answers 0
            // for them on devices that support them.
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            synchronized (InAppBillingService.class) {
                ArrayList<String> details = new ArrayList<>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    try {
                        // Each entry holds only productId, type, price, title and description; the
                        // store's entries also carry fields such as price_amount_micros and
                        // price_currency_code.
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", prices.containsKey(sku) ? prices.get(sku) : LIST_PRICE)
                                .put("title", sku).put("description", sku).toString());
                    } catch (JSONException e) {
                        return answer(6);
                    }
                }
                Bundle bundle = answer(0);
                bundle.putStringArrayList("DETAILS_LIST", details);
                return bundle;
            }
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            synchronized (InAppBillingService.class) {
                return answer(owns(sku) ? 7 : 1);
            }
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            synchronized (InAppBillingService.class) {
                ArrayList<String> skus = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                // Every recorded purchase is listed, whatever the type and in a single page with
                // no continuation token, whereas the store lists only the asked type.
                for (String[] purchase : purchases.values()) {
                    skus.add(purchase[0]);
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
                Bundle bundle = answer(0);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return bundle;
            }
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.class) {
                return purchases.remove(purchaseToken) != null ? 0 : 8;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
