/*
 * IabHelper fills the map during a query through the package-private addPurchase; outside code can
 * only ask whether a SKU is owned.
 */
package com.garratia.bolla.purchase.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU, as read from Google Play by IabHelper.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        // A second purchase with the same SKU replaces the first.
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
