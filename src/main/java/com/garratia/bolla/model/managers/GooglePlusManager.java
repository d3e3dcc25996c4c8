/*
 * Drives Google sign-in through one app-wide instance. signup builds the shared GoogleApiClient if
 * it does not exist yet, stores the callback in a static field, and launches the sign-in screen
 * from the given activity. That activity passes the result Intent for
 * Constants.GOOGLE_PLUS_SIGN_IN_REQ_CODE to callbackSignIn. callbackSignIn then calls onSuccess
 * with the account email and id, or onFail.
 */
package com.garratia.bolla.model.managers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garratia.bolla.model.Constants;

import java.io.Serializable;

public class GooglePlusManager {

   private  static GooglePlusManager intanceGooglePlusManager ;
   private final static String TAG  = GooglePlusManager.class.getSimpleName();
   /**
    * Static and built only once, so it stays tied to the first activity passed in, even when a
    * later activity calls createGoogleAPI.
    */
   private static GoogleApiClient mGoogleApiClient;
   private static GooglePlusCallback mGooglePlusCallback;
    private Activity mContext;


    public static GooglePlusManager getInstace( ) {
        if (intanceGooglePlusManager == null )
            intanceGooglePlusManager = new GooglePlusManager();

        return  intanceGooglePlusManager;
    }

    public void createGoogleAPI(Activity context) {
        mContext = context;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        if (mGoogleApiClient == null) {
            // enableAutoManage needs a FragmentActivity; the cast throws ClassCastException for
            // any other activity.
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .enableAutoManage((FragmentActivity) context,null)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }


    public void signup (Activity context, GooglePlusCallback googlePlusCallback){
        mContext = context;
        mGooglePlusCallback = googlePlusCallback;
        createGoogleAPI(mContext);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mContext.startActivityForResult(signInIntent, Constants.GOOGLE_PLUS_SIGN_IN_REQ_CODE);

    }
    public void callbackSignIn(Intent data){
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // When no callback is stored, neither branch runs and the result is dropped.
        if(result.isSuccess() && mGooglePlusCallback != null){
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.i(TAG , "acct user id = " + acct.getId());
            mGooglePlusCallback.onSuccess(acct.getEmail() ,acct.getId());

        }else if(mGooglePlusCallback != null){
            //Result failed
            mGooglePlusCallback.onFail("Google plus failed");
        }
    }

    public interface GooglePlusCallback extends Serializable {
        void onSuccess(String email ,String id);
        void onFail (String error);
    }



}
