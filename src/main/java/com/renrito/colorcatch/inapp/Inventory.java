/*
 * Holds two maps keyed by sku, one of store listings and one of owned purchases. They are filled
 * through the package-private add methods while a query runs and read afterwards through the
 * getters.
 */
package com.renrito.colorcatch.inapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a store query found: the product listings and the purchases the user owns.
 */
public class Inventory {
    public final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    public final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasSkuDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    /**
     * Returns a new list each time, so callers may change it without touching the map; the order
     * follows the HashMap and is not fixed.
     */
    public List<String> getOwnedSkus() {
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    /**
     * A second purchase with the same sku replaces the first, so only one purchase per sku is
     * kept.
     */
    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
