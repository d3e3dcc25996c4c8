/*
 * Parse-mode implementation of InAppPurchaseManager.IAPInterface; both methods return without
 * acting or calling the callback.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

public class InAPPPurchaseParse implements InAppPurchaseManager.IAPInterface {


    @Override
    public void updateIAP(boolean isPrimium, final Context context,
                          final InAppPurchaseManager.IAPCallback callback) {

    }

    @Override
    public void getIAP(final Context context, final InAppPurchaseManager.IAPCallback callback) {



    }

}
