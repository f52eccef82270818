/*
 * startSetup binds to the store's billing service and, once it is connected and v3 in-app support
 * is confirmed, sets setupDone; the other calls use the bound service and assume setup has
 * finished. queryInventory and consume make their remote calls on a new thread and post the
 * listener call to the main-thread handler. launchPurchaseFlow starts the store's screen, and the
 * answer arrives later through handleActivityResult, which the activity must forward. The static
 * asyncOperation marks one running operation from flagStartAsync to flagEndAsync. dispose unbinds
 * and sets disposed, after which late connections and posted results are dropped.
 */
package com.renrito.colorcatch.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.renrito.colorcatch.ColorcatchApplication;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;

/**
 * Google Play in-app billing (API 3): binds to the store's billing service, reads the owned items
 * and the product listings, runs the purchase flow and consumes purchases. A purchase counts only
 * when its signature verifies with the app's public key.
 */
public class IabHelper {
    /**
     * Store response codes are 0 and up, while the helper's own codes run from -1001 down, so
     * getResponseDesc can tell the two ranges apart.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Keys of the bundles and intent extras exchanged with the billing service; they must match
     * the names the service uses.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Every service call passes this API version and the in-app item type.
     */
    public static final int API_VERSION = 3;
    public static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_SERVICE_PACKAGE = "com.android.vending";

    /** The billing operation now running (one at a time), null when none. */
    public static volatile String asyncOperation;

    public interface SetupListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public interface ConsumeListener {
        void onConsumeFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public final String signatureBase64;
    /**
     * Bound to the main looper, so listeners called from the worker threads run on the main
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean debugLog;
    public String debugTag = "IabHelper";
    public Context context;
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    /**
     * bound records whether bindService succeeded, so dispose unbinds only a real binding;
     * disposed stays true for good once dispose runs.
     */
    public boolean bound;
    public boolean setupDone;
    public boolean disposed;
    /**
     * requestCode and purchaseListener are set when a buy intent starts and identify the one
     * pending purchase in handleActivityResult.
     */
    public int requestCode;
    public PurchaseFinishedListener purchaseListener;

    public IabHelper(String base64PublicKey) {
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    /**
     * setPackage limits the intent to the store's package, giving the explicit service intent that
     * bindService needs on current Android.
     */
    public static Intent billingServiceIntent() {
        Intent intent = new Intent(BILLING_SERVICE_ACTION);
        intent.setPackage(BILLING_SERVICE_PACKAGE);
        return intent;
    }

    /**
     * Whether this build can sell: the Amazon build (appType 2) buys through the Amazon SDK shipped
     * in the app, the others need the store's billing service on the device.
     */
    public static boolean isBillingSupported(Context context) {
        if (ColorcatchApplication.getInstance().appType == 2) {
            return true;
        }
        return !context.getPackageManager().queryIntentServices(billingServiceIntent(), 0).isEmpty();
    }

    /** A purchase flow flag may be cleared once no billing operation is running any more. */
    public static boolean shouldResetPurchaseFlow() {
        return asyncOperation == null;
    }

    /**
     * If no service answers the intent, the listener is called at once on the calling thread and
     * nothing is bound; otherwise it is called later from the connection callback.
     */
    public void startSetup(final SetupListener listener) {
        // The application context outlives any activity, so the binding is not tied to the screen
        // that started setup.
        context = ColorcatchApplication.getAppContext();
        logDebug("Starting in-app billing setup.");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, so the listener is not
                // called for a helper already shut down.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // A non-OK answer goes to the listener as it is, and setupDone stays false.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    setupDone = true;
                    listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }
        };
        Intent intent = billingServiceIntent();
        if (!context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Clearing the static asyncOperation lets a later helper start its own operation even if one
     * was left running; bound is checked so unbindService is called only for a binding made by
     * startSetup.
     */
    public void dispose() {
        logDebug("Disposing.");
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
        setupDone = false;
        disposed = true;
        service = null;
        serviceConnection = null;
        purchaseListener = null;
        asyncOperation = null;
    }

    /**
     * Asks the store for a buy intent and starts it; the answer comes back through
     * handleActivityResult. A store that refuses at once answers the listener here.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener) {
        // The flag stays set while the store's purchase screen is open; it is cleared in
        // handleActivityResult, or below when starting fails.
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku);
            // The empty string is the developer payload sent with the request.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only after the store has accepted, so a refused purchase leaves no pending
            // listener behind.
            this.requestCode = requestCode;
            purchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** True when the result belongs to the purchase flow; the listener then gets the outcome. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one that arrives with no purchase pending, is left
        // for the caller to handle.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        flagEndAsync();
        PurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called, so a repeated result for the same code
        // returns false instead of reporting twice.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Only RESULT_OK with store code 0 yields a purchase. RESULT_OK with another code passes
        // that code on, for example 7 for an item already owned. RESULT_CANCELED becomes
        // IABHELPER_USER_CANCELLED.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase;
            try {
                // Both JSON errors and null-related failures while building the purchase end as
                // IABHELPER_BAD_RESPONSE with no purchase.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (JSONException | NullPointerException e) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Parsing comes first so that a failed signature can still report the item: the
            // listener gets the purchase together with the verification failure code.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Reads the owned items (and, when asked, the listings of those and of moreSkus) off the main
     * thread; the listener is called on the main thread.
     */
    public void queryInventory(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryListener listener) {
        flagStartAsync("refresh inventory");
        // The remote calls can block, so they run on a new thread rather than on the caller's.
        new Thread(() -> {
            // The result starts as success and is replaced by the first failure; listings are
            // queried only after the owned items were read without error.
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inventory = new Inventory();
            try {
                int response = queryPurchases(inventory);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                } else if (querySkuDetails) {
                    response = querySkuDetails(inventory, moreSkus);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
                    }
                }
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            // The flag is cleared before the result is posted, so the listener may start the next
            // operation.
            flagEndAsync();
            final IabResult finalResult = result;
            handler.post(() -> {
                // Results that arrive after dispose are dropped.
                if (!disposed) {
                    listener.onQueryInventoryFinished(finalResult, inventory);
                }
            });
        }).start();
    }

    /** Consumes each purchase off the main thread; the listener gets one result per purchase. */
    public void consume(final List<Purchase> purchases, final ConsumeListener listener) {
        flagStartAsync("consume");
        new Thread(() -> {
            final List<IabResult> results = new ArrayList<>();
            // Purchases are consumed one by one in list order, so results.get(i) belongs to
            // purchases.get(i).
            for (Purchase purchase : purchases) {
                results.add(consumePurchase(purchase));
            }
            flagEndAsync();
            handler.post(() -> {
                if (!disposed) {
                    listener.onConsumeFinished(purchases, results);
                }
            });
        }).start();
    }

    public IabResult consumePurchase(Purchase purchase) {
        String token = purchase.getToken();
        // A purchase without a token is reported as IABHELPER_MISSING_TOKEN without calling the
        // service.
        if (TextUtils.isEmpty(token)) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Successful consume of sku " + purchase.getSku());
            }
            return new IabResult(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * Owned items come in pages: each answer may carry a continuation token, which is passed back
     * until it is null or empty. Each data string is paired with the signature at the same index,
     * and only purchases that verify go into the inventory. Parse errors propagate as
     * JSONException.
     */
    public int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // If either list is missing, the whole query fails, even when earlier pages were
            // already added.
            if (purchaseDataList == null || signatureList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (verifyPurchase(purchaseData, signature)) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } else {
                    logDebug("Purchase signature verification failed, purchase not added: " + purchaseData);
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    public int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned skus come first, then any moreSkus not yet listed: owned [a] with moreSkus [a, b]
        // gives [a, b].
        ArrayList<String> skuList = new ArrayList<>(inventory.getOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // Having nothing to ask about counts as success and makes no service call.
        if (skuList.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        ArrayList<String> detailsList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        // A missing list with code OK still means a malformed answer, hence
        // IABHELPER_BAD_RESPONSE; a failing code is passed on.
        if (detailsList == null) {
            int response = getResponseCode(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** SHA1withRSA check of the store's signature with the app's public key; no key, no purchase. */
    public boolean verifyPurchase(String signedData, String signature) {
        // Missing data, key or signature fails the check before any cryptography runs.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from base64 into an X.509 public key on every call. Base64.decode
            // throws IllegalArgumentException on bad input, which is caught together with the
            // security errors.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logDebug("Signature verification failed: " + e);
            return false;
        }
    }

    /** The store sends the code as an int or a long; a missing code means OK. */
    public static int getResponseCode(Bundle bundle) {
        // A null bundle or a missing code both give 0 (OK); any type other than Integer or Long
        // gives IABHELPER_BAD_RESPONSE.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            // The narrowing keeps the low 32 bits, so a Long 5 becomes 5.
            return (int) (long) (Long) code;
        }
        return IABHELPER_BAD_RESPONSE;
    }

    public static String getResponseDesc(int code) {
        String[] storeMessages = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperMessages = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token").split("/");
        // Helper codes are indexed from -1000: -1003 gives index 3, "-1003:Purchase signature
        // verification failed"; -1008 gives index 8, past the end, so "-1008:Unknown IAB Helper
        // Error".
        if (code <= -1000) {
            int index = -1000 - code;
            return index < helperMessages.length ? helperMessages[index] : code + ":Unknown IAB Helper Error";
        }
        // Store codes index the array directly: 4 gives "4:Item unavailable", while 9, or any code
        // from -999 to -1, gives a text such as "9:Unknown".
        return code >= 0 && code < storeMessages.length ? storeMessages[code] : code + ":Unknown";
    }

    /**
     * The field is static and shared by all helpers; a new start overwrites any operation already
     * recorded.
     */
    public void flagStartAsync(String operation) {
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    public void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    /**
     * Logging goes through Logger.logIf with the debugLog switch set by enableDebugLogging.
     */
    public void logDebug(String message) {
        Logger.logIf(debugLog, Log.DEBUG, debugTag, message);
    }
}
