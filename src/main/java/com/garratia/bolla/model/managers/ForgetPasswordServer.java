/*
 * Runs the password-reset and password-change requests through ServerManager off the main thread
 * and reports back on the main thread. Each public method starts an AsyncTask on the shared thread
 * pool. Context, callback and strings are passed as an Object array in a fixed order, which
 * doInBackground casts back by index. onPostExecute turns the response into onFail or onSuccess
 * and always ends with onComplete.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.Responses.GetForgetPasswordResponse;

public class ForgetPasswordServer implements ForgetPasswordManager.ForgetPasswordManagerInterface {


    @Override
    public void requestForgetPassword(Context context, String email,
                                      ForgetPasswordManager.GetForgetPasswordManagerCallback callback) {
        // The argument order must match the casts in doInBackground: context, callback, email.
        new RequestForgetPasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context
                , callback, email);

    }

    @Override
    public void requestChangePassword(Context context, String currentPassword, String newPassword,
                                      ForgetPasswordManager.GetForgetPasswordManagerCallback callback) {

        // Order: context, callback, current password, new password.
        new RequestChangePasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context
                , callback, currentPassword, newPassword);


    }


    /**
     * mContext and callback are set in doInBackground on the worker thread and read in
     * onPostExecute, which AsyncTask runs only after doInBackground returns.
     */
    private static class RequestForgetPasswordTask extends AsyncTask<Object , Void , GetForgetPasswordResponse> {
        private Context mContext;
        private ForgetPasswordManager.GetForgetPasswordManagerCallback callback;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GetForgetPasswordResponse doInBackground(Object... param) {

            mContext = (Context) param[0] ;
            callback = (ForgetPasswordManager.GetForgetPasswordManagerCallback) param[1];
            String email = (String) param[2] ;
            ServerManager manager = ServerManager.getInstance(mContext);

            // onPostExecute reports a null return as a connection error.
            return manager.forgetPassword(email);
        }

        @Override
        protected void onPostExecute(GetForgetPasswordResponse result) {

            if (result != null && result.getStatus() != null) {
                if (!result.getStatus().equals("ok")) {
                    Log.e("com,test", "error get forget password = " + result);
                    // Maps the response code to a message through Helper, whereas the
                    // change-password task shows the raw server message instead.
                    callback.onFail(Helper.mapCodeNumberToMessage(mContext,
                            result.getCode()));

                }  else {
                    callback.onSuccess(result.getMessage());

                }
            } else {
                Log.e("com,test", "error failed to get response FGPassword = " + result);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            callback.onComplete();

        }
    }

    private static class RequestChangePasswordTask extends
            AsyncTask<Object , Void , GetForgetPasswordResponse> {
        private Context mContext;
        private ForgetPasswordManager.GetForgetPasswordManagerCallback callback;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GetForgetPasswordResponse doInBackground(Object... param) {

            mContext = (Context) param[0] ;
            callback = (ForgetPasswordManager.GetForgetPasswordManagerCallback) param[1];
            String currentPassword = (String) param[2] ;
            String newPassword = (String) param[3] ;

            ServerManager manager = ServerManager.getInstance(mContext);
            // Username and email come from values stored through Helper under Constants keys, not
            // from the caller.
            String email = Helper.getValueFromStringSharedPrefrence(mContext, Constants.EMAIL);
            String username = Helper.getValueFromStringSharedPrefrence(mContext, Constants.USERNAME);

            return manager.changePassword(username, email, currentPassword, newPassword);
        }

        @Override
        protected void onPostExecute(GetForgetPasswordResponse result) {

            if (result != null && result.getStatus() != null) {
                if (!result.getStatus().equals("ok")) {
                    Log.e("com,test", "error get forget password = " + result);
                    // A non-ok status shows server_error followed by the server's message text.
                    callback.onFail(mContext.getResources().getString(R.string.server_error) +
                            result.getMessage());
                }  else {
                    callback.onSuccess(result.getMessage());
                }
            } else {
                Log.e("com,test", "error failed to get response FGPassword = " + result);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }

            callback.onComplete();

        }
    }

}
