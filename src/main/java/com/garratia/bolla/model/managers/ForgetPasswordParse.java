/*
 * Parse-mode implementation of ForgetPasswordManagerInterface, the one ForgetPasswordManager
 * returns when Constants.isParse is set. Its nested task follows the same result handling as the
 * tasks in ForgetPasswordServer.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Responses.GetForgetPasswordResponse;

public class ForgetPasswordParse implements ForgetPasswordManager.ForgetPasswordManagerInterface {


    @Override
    public void requestForgetPassword(Context context, String email,
                                      ForgetPasswordManager.GetForgetPasswordManagerCallback callback) {


    }

    @Override
    public void requestChangePassword(Context context, String currentPassword, String newPassword,
                                      ForgetPasswordManager.GetForgetPasswordManagerCallback callback) {

    }


    /**
     * AsyncTask whose onPostExecute runs on the main thread with the value that doInBackground
     * returned.
     */
    private static class RequestForgetPasswordTask extends AsyncTask<Object , Void , GetForgetPasswordResponse> {
        private Context mContext;
        private ForgetPasswordManager.GetForgetPasswordManagerCallback callback;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GetForgetPasswordResponse doInBackground(Object... param) {

            return null ;
        }

        @Override
        protected void onPostExecute(GetForgetPasswordResponse result) {

            // A status other than ok is reported as the server_error string with the server
            // message appended. A missing response or status gives the connection_errro string.
            if (result != null && result.getStatus() != null) {
                if (!result.getStatus().equals("ok")) {
                    Log.e("com,test", "error get tournaments = " + result);
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + result.getMessage());
                }
            } else {
                Log.e("com,test", "error get tournaments = " + result);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            // onComplete runs after every outcome.
            callback.onComplete();

        }
    }

}
