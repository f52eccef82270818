/*
 * Parses one listing's JSON into sku, title and price, keeping the raw text for toString;
 * Inventory indexes these by getSku.
 */
package com.renrito.colorcatch.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product (sku, title, price as the store formats it).
 */
public class SkuDetails {
    public final String mSku;
    public final String mTitle;
    public final String mPrice;
    public final String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        // Bad JSON throws before any field is set; absent keys yield defaults rather than errors.
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
