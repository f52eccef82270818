/*
 * Parses the purchase JSON once, in the constructor, into final fields. The raw text and the
 * signature are kept exactly as received, and Inventory indexes each purchase by getSku.
 */
package com.renrito.colorcatch.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reports it: the signed JSON purchase data and its signature.
 */
public class Purchase {
    public final String mItemType;
    public final String mOriginalJson;
    public final String mSignature;
    public final String mOrderId;
    public final String mSku;
    public final long mPurchaseTime;
    public final int mPurchaseState;
    public final String mDeveloperPayload;
    public final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Malformed JSON throws JSONException here, so no half-built Purchase exists. Missing keys
        // don't throw: the opt getters give default values instead.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        // The sku is read from the productId key, the same key SkuDetails uses, so a purchase and
        // its listing share one map key.
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    /** 0 purchased, 1 canceled, 2 refunded. */
    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        // Shows the raw JSON, not the parsed fields.
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
