/*
 * IabHelper creates these only after the JSON's signature checks out. It reads the SKU for the
 * inventory and the token for consuming, and the raw JSON is kept for toString.
 */
package com.garratia.bolla.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play reports it: the purchase JSON and its signature.
 */
public class Purchase {

    private final String mItemType;
    private final String mOriginalJson;
    private final String mSku;
    private final String mToken;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // A missing productId gives an empty SKU rather than an exception; only JSON that cannot
        // be parsed throws.
        mSku = o.optString("productId");
        // token is preferred, with purchaseToken as the fallback; when both are missing the token
        // is the empty string, which consumeAsync rejects.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
