/*
 * Wraps the in-app billing helper in one process-wide instance so screens can check billing, buy
 * the premium item, and query or consume purchases. setupIAP must run first: it stores the context
 * in a static field and creates the shared mHelper that the other methods and the static purchase
 * listener read. A purchase started by purchaseItem comes back through the host activity's
 * onActivityResult, which passes it to mHelper.handleActivityResult, and the helper then calls
 * mPurchaseFinishedListener. That listener shows a dialog, reports the purchase to the server and
 * broadcasts it, all through the stored context.
 */
package com.garratia.bolla.purchase.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.InAppPurchaseManager;

import java.util.ArrayList;
import java.util.List;

public class IAPManager {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static IAPManager instance;
    /**
     * Public and static so MainActivity can forward activity results to it. It stays null until
     * setupIAP finds Play Services available.
     */
    public static IabHelper mHelper; // The helper object
    /**
     * setupIAP sets both flags to false; the setup listener then stores the outcome in
     * isSetupSucceded and sets finished to true.
     */
    public boolean isSetupSucceded;
    public boolean finished;
    /**
     * Used for every dialog, toast and resource lookup. setupIAP replaces it only when given a
     * non-null context, and purchaseItem casts it to Activity, so it must be an Activity by then.
     */
    private static Context mContext;
    /**
     * Shared by every flow launched with request code 1001. It runs only after
     * mHelper.handleActivityResult has processed the returned result.
     */
    public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            Log.d("Bolla", "Purchase finished: " + result + ", purchase: " +purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Response 7 is handled as an item the user already owns. The user is treated as
            // premium, so the server flag is updated and the purchase is broadcast just as on a
            // success.
            if(result.getResponse() == 7){
                IAPManager.displayDialogMessage("Item Already Owned");
                Helper.sendMessageAppPurchase(mContext);
                updateValueIAP();
            } else if (result.isFailure()) {
                // A failure returns here without updating the server or sending the purchase
                // broadcast.
                IAPManager.displayDialogMessage(mContext.getResources().getString(R.string.error_purchasing) + ": " + result );
                return;
            } else {
                Log.d("Bolla", "Purchase successful.");

                Log.d("Bolla", "Purchase is premium upgrade. Congratulating user.");
                IAPManager.displayDialogMessage(mContext.getResources().getString(R.string.thank_you_for_upgrading_to_premium) + "!");
                updateValueIAP();
                Helper.sendMessageAppPurchase(mContext);
                // The analytics event records a fixed value of 1, not the item's price.
                int priceValue = 1;
                GoogleAnalyticsManager.trackEvents("in app purchase ", "my label " + purchase.getSku(), "buy app", priceValue, mContext);

            }

        }
    };

    /**
     * Marks the app as bought on the server. On success the server's answer is copied into the
     * global Constants.isBuyApp; on failure its message is shown as a toast. onComplete does
     * nothing.
     */
    private static void updateValueIAP() {
        InAppPurchaseManager.getInstance().updateIAP(true, mContext, new InAppPurchaseManager.IAPCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(boolean isbuyApp) {
                Log.i("Bolla", " success update IAP in the server isbuyApp = " + isbuyApp);
                Constants.isBuyApp = isbuyApp;
            }

            @Override
            public void onFail(String errorMessage) {
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void displayGooglePlayMarketError(){
        Toast.makeText(mContext, mContext.getResources().getString(R.string.failed_connect_to_google_play_market), Toast.LENGTH_SHORT).show();
    }

    /**
     * AlertDialog needs an Activity context that is still on screen, so mContext must be one when
     * this is called. The OK button has no listener and only closes the dialog.
     */
    public static void displayDialogMessage(String message){
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setMessage(message);
        bld.setNeutralButton(mContext.getResources().getString(R.string.ok), null);
        Log.d("Bolla", "Showing alert dialog: " + message);
        bld.create().show();
    }


    /**
     * Called at most once per setupIAP call, with true when billing setup succeeded. It is never
     * called when Play Services are unavailable.
     */
    public interface SetupIAPCallback{
        public void connection(boolean connection);
    }

    public static IAPManager getInstance(){
        if(instance == null){
            instance = new IAPManager();
        }
        return instance;
    }

    private IAPManager(){

    }

    public void setupIAP(Context context, final SetupIAPCallback setupIAPCallback){
        if(context != null){
            mContext = context;
        }

        // Both flags are cleared first, so anything polling them sees a setup in progress.
        isSetupSucceded = false;
        finished = false;

        // Check Google Play Services availability
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Only a SUCCESS result creates a new mHelper. Any other result leaves mHelper as it was
        // and may show the Play Services error dialog instead.
        if ( available == ConnectionResult.SUCCESS ) {

            // The key is kept in encoded form and turned into the string IabHelper expects by
            // Helper.decode.
            String base64EncodedPublicKey = Helper.decode("TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFyVUY1N1huVExOSWhPeG42VzZ6bVBOaS9vUzcvcldjM0VJN2tjbGp2aEpQN0R2QmRHRkthNmxSd1M0MkxLcS9ZWEJZaFN0MVQ5aEp3L0VZWndQU1p0QTdTVzQ5RGJ0VXB6WUpmSEFQdnBaQTZrU0hQQTJCeXJ4SXFyYUNVKzJaVXUvT0JoaDY4T2t5WGZwaTF2VjRQVG8yNUJ6TnpQTGVFZkZiWW1ua0NVWmdpRVdKRkJLNmlKR1JZT1k2WjNySk41OFFZcGpHSGRVZEUvaTdlVkhON2Q5bndaYzJBK3dZbisyMXI2RHVoVlUrNGJ6UkxqMUpIWWRxa0JhdzdndGh3SWhVeUFNR3NPZFRYUlVKblo4SGpQRTFEb0V4eUM5TWY4bS9VcjJBMGdpM2Q5S0lNVjE5aUx6Tlhlb3FXRG1QYjFkTXFrbkJGQVlWdFN5cmpqakcrZXdJREFRQUI=");

            // Create the helper, passing it our context and the public key to verify signatures with
            mHelper = new IabHelper(context, base64EncodedPublicKey);

            // Start setup; the listener reports the outcome to the callback.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {

                    if (!result.isSuccess()) {
                        System.out.println("Problem setting up In-app Billing: " + result);
                        isSetupSucceded = false;
                        setupIAPCallback.connection(false);
                    } else {
                        isSetupSucceded = true;
                        setupIAPCallback.connection(true);
                    }
                    // This is set after the callback has run, so code inside the callback still
                    // reads finished as false.
                    finished = true;
                }
            });
        }else if (!Constants.GOOGLE_SERVICES_ERROR_SHOWED) {
            // show the Play Services error dialog only once
            Constants.GOOGLE_SERVICES_ERROR_SHOWED = true;
            // Casts context to Activity, so this branch needs an Activity. The flag set above
            // keeps the dialog from showing again while it stays true.
            GooglePlayServicesUtil.getErrorDialog(available, (Activity) context, 0).show();

        }
    }

    /**
     * Queries one SKU asynchronously, including its details, and delivers the result to the given
     * listener. mHelper must already exist.
     */
    public void retrieveProductItems(String product_ID, IabHelper.QueryInventoryFinishedListener inventoryFinishedListener) {
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(product_ID);
        mHelper.queryInventoryAsync(true, additionalSkuList, inventoryFinishedListener);

    }

    /**
     * Blocking version of the query above. Any exception is swallowed and null is returned, so
     * callers must check for null.
     */
    public Inventory retrieveProductItems(String product_ID) {
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(product_ID);
        Inventory inventory = null;

        try{
            inventory = mHelper.queryInventory(true, additionalSkuList);
        }catch(Exception ex){}
        return inventory;

    }


    /**
     * First clears any pending async operation so a new flow can start. It then launches on
     * mContext with request code 1001, the code MainActivity.onActivityResult matches before
     * passing the result to mHelper.
     */
    public void purchaseItem(String product_ID, Activity activity) {

        if(mHelper != null)
            mHelper.flagEndAsync();

        if(mContext != null) // Activity
            mHelper.launchPurchaseFlow( (Activity)mContext, product_ID, 1001, mPurchaseFinishedListener, "");
    }

    public void purchaseItem(Activity activity) {
        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                if (result.isFailure()) {
                    System.out.println("Error purchasing: " + result);
                    return;
                } else if (purchase.getSku().equals("1")) {
                } else if (purchase.getSku().equals("2")) {
                }

            }
        };

        mHelper.launchPurchaseFlow(activity, "1", 10001,
                mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

    }

    /**
     * Consumes the purchase asynchronously so the item can be bought again; the listener receives
     * the outcome.
     */
    public void consumeItem(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {

                 mHelper.consumeAsync(purchase, listener);
    }

    public void retrievePurchaseItems() {
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {

                if (result.isFailure()) {
                } else {
                    boolean mIsPremium = inventory.hasPurchase("2");
                    System.out.println(mIsPremium);
                }
            }
        };

        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

}
