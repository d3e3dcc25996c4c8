/*
 * Wraps the bound billing service. startSetup stores the binder in mService, and every later call
 * reads that field once into a local variable, reporting billing unavailable when it is null.
 * Purchase flows, asynchronous inventory refreshes and consumes share one busy flag:
 * flagStartAsync sets it and flagEndAsync clears it, so only one of them runs at a time, and
 * starting a second one throws. Background work runs on new threads and posts its result back to
 * the main looper. The purchase result reaches its listener on whatever thread calls
 * handleActivityResult.
 */
package com.garratia.bolla.purchase.util;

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

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Compact in-app billing (v3) helper with the calls IAPManager makes. startSetup binds Google
 * Play's billing service; where no service answers (no Google Play on the device), the setup
 * listener gets a BILLING_UNAVAILABLE result and every later call reports the same failure to its
 * listener, so nothing is bought.
 *
 * A purchase flow started by launchPurchaseFlow ends in the activity's onActivityResult under the
 * given request code, which hands it to handleActivityResult; that reports the outcome to the
 * purchase listener.
 */
public class IabHelper {

    private static final String TAG = "Bolla";

    /**
     * 0 and 3 are Google Play billing response codes; the negative codes come only from this
     * class, and getResponseDesc names both kinds.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Every service call asks for billing API version 3 and the in-app item type only;
     * subscriptions are never queried.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys under which Google Play's bundles and intents carry the response code, buy intent,
     * purchase JSON, signatures and paging token.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so results computed on worker threads reach their listeners on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only after setup passed its support check, and until a disconnect or unbind clears
     * it; every operation copies it to a local first, so a disconnect cannot null it halfway
     * through a call.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private OnIabSetupFinishedListener mSetupListener;
    /**
     * Read and written only inside the synchronized flag methods, which worker threads also call;
     * mAsyncOperation names the running operation for the exception message.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    /**
     * Request code and listener of the pending purchase flow; handleActivityResult matches the
     * code and clears the listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's license key from the Play Console, used to check the
     *                        signature of every purchase read back from Google Play.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so the helper does not hold on to an activity, and so
        // bind and unbind use the same context.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service and reports to the listener once: success when the service
     * supports in-app billing v3, otherwise a failed result.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // Kept until finishSetup hands it one result and clears it, so each startSetup reports at
        // most once.
        mSetupListener = listener;
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A disconnect only drops the service and tells no listener; later calls report
                // billing unavailable until setup runs again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
                if (billing == null) {
                    // Every failure path unbinds before reporting, so a failed setup leaves no
                    // connection or service behind.
                    unbind();
                    finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Any non-zero answer to the version 3 in-app support check becomes the failed
                    // setup result with Google Play's own code.
                    int response = billing.isBillingSupported(API_VERSION, mContext.getPackageName(),
                            ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        unbind();
                        finishSetup(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    unbind();
                    finishSetup(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // mService is set only after the check passes, so other calls never see a service
                // that has not been checked.
                mService = billing;
                finishSetup(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent resolve only within the Play Store package.
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            // bindService returns false when nothing answers the intent, as on devices without
            // Google Play; a SecurityException is treated the same way.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.d(TAG, "Binding the billing service was refused: " + e);
        }
        if (!bound) {
            // unbind still runs after a failed bind so the connection object is dropped;
            // unbindService's complaint about an unbound connection is swallowed there.
            unbind();
            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private void finishSetup(IabResult result) {
        OnIabSetupFinishedListener listener = mSetupListener;
        mSetupListener = null;
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * After the first call mServiceConn is null, so calling it again only clears mService.
     */
    private void unbind() {
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                // was not bound
            }
            mServiceConn = null;
        }
        mService = null;
    }

    /**
     * Starts Google Play's buy screen for the item; its answer comes back to the activity's
     * onActivityResult with requestCode. Failures to start are reported to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // With no service the listener is told at once on the caller's thread, and the busy flag
        // is never set.
        IInAppBillingService service = mService;
        if (service == null) {
            listener.onIabPurchaseFinished(unavailable(), null);
            return;
        }
        // Throws IllegalStateException while another async operation is pending, before anything
        // is asked of Google Play.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            // Every early return clears the busy flag first, so a launch that fails does not block
            // the next operation.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent received."), null);
                return;
            }
            // Stored before the buy screen starts so handleActivityResult can match its answer;
            // the busy flag stays set until that answer arrives or flagEndAsync is called.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // Zeros for flagsMask, flagsValues and extraFlags leave the empty fill-in intent's
            // flags unchanged.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Hands Google Play's answer to a purchase flow to its listener. Returns false when the
     * result is not for the pending purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Results under another request code, or when no purchase is pending, return false so the
        // activity can handle them itself.
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        // The listener is cleared and the flag ended before any outcome is reported, so each flow
        // reports once and the listener may start the next operation.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Checks run in order: a non-OK activity result counts as cancelled whatever the bundle
        // says, then the billing code, then the signature. For example, RESULT_OK with
        // RESPONSE_CODE 7 reports 7:Item Already Owned.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (!verifyPurchase(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed."), null);
        } else {
            try {
                // The Purchase parses productId and the token from the same JSON whose signature
                // just passed.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(ITEM_TYPE_INAPP, purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Reads the owned items from Google Play, blocking; call it off the main thread. Returns null
     * when the service is missing or the query fails. SKU details are not queried: the inventory
     * holds purchases only.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        // Neither argument is read. Any failure, even after some pages were added, returns null
        // instead of a partly filled inventory. This path never touches the busy flag.
        IInAppBillingService service = mService;
        if (service == null) {
            return null;
        }
        Inventory inventory = new Inventory();
        return queryPurchases(service, inventory).isSuccess() ? inventory : null;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // With no service the listener is called at once on the caller's thread, not posted.
        final IInAppBillingService service = mService;
        if (service == null) {
            listener.onQueryInventoryFinished(unavailable(), null);
            return;
        }
        // Throws IllegalStateException if a purchase flow or consume is still pending.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryPurchases(service, inventory);
                // The flag is cleared on the worker before the result is posted, so the listener
                // may start the next operation right away.
                flagEndAsync();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the listener gets null, not the partly filled inventory.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Passes true and no extra SKUs, though queryInventoryAsync reads neither argument.
        queryInventoryAsync(true, null, listener);
    }

    /**
     * Consumes the purchase on a worker thread using its token. listener may be null; the consume
     * still runs and the result is dropped.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = mService;
        if (service == null) {
            if (listener != null) {
                listener.onConsumeFinished(purchase, unavailable());
            }
            return;
        }
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // A purchase without a token, such as JSON with neither token nor purchaseToken,
                // fails as a bad response without calling Google Play.
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase is missing its token: " + purchase);
                } else {
                    try {
                        int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        // Google Play's code is kept as it is, so an answer such as 8 (Item not
                        // owned) reaches the listener as a failure with that code.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase);
                    }
                }
                // Cleared before posting, so the listener may start another operation.
                flagEndAsync();
                final IabResult finalResult = result;
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Ends the pending asynchronous operation, so the next one may start (a purchase flow stays
     * pending until this is called).
     */
    public synchronized void flagEndAsync() {
        // Worker threads call this too; synchronized keeps it consistent with flagStartAsync's
        // check-and-set.
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private synchronized void flagStartAsync(String operation) {
        // The check and the set happen under one lock, so two threads cannot both start an
        // operation.
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    /**
     * Adds every owned in-app item whose signature checks out, following continuation tokens.
     */
    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) {
        // null asks for the first page. Each answer may carry a token for the next page, and the
        // loop ends when that token is missing or empty.
        String continueToken = null;
        try {
            do {
                Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(),
                        ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCodeFromBundle(ownedItems);
                // A failed page aborts the whole query; items already added stay in the inventory,
                // but both callers then discard it.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // The two lists pair by index, so a missing list or differing sizes count as a bad
                // response.
                if (purchaseDataList == null || signatureList == null
                        || purchaseDataList.size() != signatureList.size()) {
                    return new IabResult(IABHELPER_BAD_RESPONSE,
                            "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    String purchaseData = purchaseDataList.get(i);
                    // An item that fails verification is logged and skipped; the query still
                    // succeeds with the rest.
                    if (!verifyPurchase(purchaseData, signatureList.get(i))) {
                        Log.w(TAG, "Purchase signature verification failed, skipped: " + purchaseData);
                        continue;
                    }
                    // Malformed purchase JSON throws JSONException, which ends the whole query as
                    // a bad response.
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData));
                }
                continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Checks the purchase data against its SHA1withRSA signature with the app's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Missing data, signature or key makes the check fail instead of throwing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
            return false;
        }
        try {
            // The key is decoded and parsed on every call and must be a Base64 X.509-encoded RSA
            // public key.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON string exactly as received, so the
            // string must not be rebuilt before checking.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase signature could not be checked: " + e);
            return false;
        }
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    /**
     * Google Play sends the response code as an Integer, some versions as a Long; a missing code
     * means OK.
     */
    private static int getResponseCodeFromBundle(Bundle bundle) {
        // A null bundle counts as a bad response.
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object o = bundle.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        // A code of any other type, such as a String, counts as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Supplies the text IabResult adds to its messages; a code outside the table prints as, for
     * example, "9:Unknown".
     */
    static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Unknown";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            default: return code + ":Unknown";
        }
    }
}
