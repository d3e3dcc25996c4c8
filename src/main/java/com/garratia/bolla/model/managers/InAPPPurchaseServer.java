/*
 * Sends in-app-purchase flag reads and updates to the app's server off the main thread and reports
 * the outcome through an IAPCallback. Each public method starts a fresh AsyncTask on the shared
 * thread pool. It passes the context, the callback and, for updates, the flag as an untyped Object
 * array. doInBackground unpacks that array by position and calls ServerManager. onPostExecute then
 * maps the response to onSuccess or onFail on the main thread and ends with onComplete.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Responses.IAPGetResponse;
import com.garratia.bolla.model.Responses.IAPResponse;

public class InAPPPurchaseServer implements InAppPurchaseManager.IAPInterface {

    @Override
    public void updateIAP(boolean enableIAP, Context mContext, InAppPurchaseManager.IAPCallback callback) {
        // Arguments must stay in this order because doInBackground casts data[0], data[1] and
        // data[2] by position; enableIAP is boxed here and unboxed again by the (boolean) cast.
        new UpdateIAPTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext, callback,
                enableIAP);
    }

    @Override
    public void getIAP(Context mContext, InAppPurchaseManager.IAPCallback callback) {
        new GetIAPTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext, callback);
    }

    private static class UpdateIAPTask extends AsyncTask<Object, Void, IAPResponse> {

        /**
         * Set on the worker thread in doInBackground and read in onPostExecute; AsyncTask makes
         * those writes visible to the main thread.
         */
        private InAppPurchaseManager.IAPCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected IAPResponse doInBackground(Object... data) {
            mContext = (Context) data[0];
            callback = (InAppPurchaseManager.IAPCallback) data[1];
            boolean enableIAP = (boolean) data[2];
            ServerManager serverManager = ServerManager.getInstance(mContext);
            IAPResponse res = serverManager.updateIAPBuyApp(enableIAP);
            return res;
        }

        @Override
        protected void onPostExecute(IAPResponse res) {
            // A null response or a missing status is treated as a connection problem; only a
            // response whose status is present but not "ok" counts as a server error.
            if (res != null && res.getStatus() != null) {
                if (!res.getStatus().equals("ok")) {
                    Log.e("com,test","error get IAP = "+res);
                    // The server's message is appended directly after the localized prefix with no
                    // separator added, so prefix P and message M reach the caller as P immediately
                    // followed by M.
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + res.getMessage());
                } else {
                    // On success the flag is read from the user record returned by the update, not
                    // taken from the enableIAP value that was sent.
                    callback.onSuccess(res.user.getEnableAppPurchase());
                }
            } else {
                Log.e("com,test","error get IAP = "+res);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            // Runs after either branch, so callers can rely on it for cleanup such as hiding
            // progress.
            callback.onComplete();
        }
    }
    private static class GetIAPTask extends AsyncTask<Object, Void, IAPGetResponse>
    {
        private InAppPurchaseManager.IAPCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected IAPGetResponse doInBackground(Object... data) {
            mContext = (Context) data[0];
            callback = (InAppPurchaseManager.IAPCallback) data[1];
            ServerManager serverManager = ServerManager.getInstance(mContext);
            IAPGetResponse res = serverManager.getIAPBuyApp();
            return res;
        }

        @Override
        protected void onPostExecute(IAPGetResponse res) {
            if (res != null && res.getStatus() != null) {
                if (!res.getStatus().equals("ok")) {
                    Log.e("com,test","error get IAP = "+res);
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + res.getMessage());
                } else {
                    // The read response carries the flag as a top-level field rather than inside a
                    // user record.
                    callback.onSuccess(res.enableIAP);
                }
            } else {
                Log.e("com,test","error get IAP = "+res);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            callback.onComplete();
        }
    }


}
