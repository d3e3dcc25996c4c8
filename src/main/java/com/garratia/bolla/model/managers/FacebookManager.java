/*
 * Static helpers around the Facebook SDK for sharing the app's store link, sending app invites,
 * and logging in and out. Each entry point initializes the SDK with the given context before using
 * it. The dialogs open only when the SDK reports they can be shown; otherwise the call silently
 * does nothing.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FacebookManager {

    public static void sharedFacebookURL (Context context , Fragment fragment) {
        String url = "https://play.google.com/store/apps/details?id=com.garratia.bolla";

        FacebookSdk.sdkInitialize(context);

        ShareDialog shareDialog = new ShareDialog(fragment);
        // When canShow is false, no dialog opens and the caller gets no signal.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle("Bolla")
                .setContentUrl(Uri.parse(url))
                .build();
            shareDialog.show(linkContent);
        }

    }

    public static void inviteFriendsFacebook(Context context, CallbackManager callback , FacebookCallback<AppInviteDialog.Result> facebookCallback) {

         String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";


        FacebookSdk.sdkInitialize(context);
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(appLinkUrl)
                .build();
            // The context is cast to ActionBarActivity to host the dialog, so any other kind of
            // context throws. Results reach facebookCallback through the given CallbackManager.
            AppInviteDialog  appinviteDilaog = new AppInviteDialog ( (ActionBarActivity) context);

            appinviteDilaog.registerCallback(callback , facebookCallback);
            appinviteDilaog.show(content);


        }
    }


    /**
     * Asks for email and friend-list read permissions from the fragment; the outcome reaches
     * listner through manager.
     */
    public static void startAuthentication ( Fragment fragment , CallbackManager manager , FacebookCallback<LoginResult> listner ){

        FacebookSdk.sdkInitialize(fragment.getActivity());
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logInWithReadPermissions(fragment, Arrays.asList("email" , "user_friends"));
        loginManager.registerCallback(manager, listner);

    }


    public static void logout () {
        // Logout is skipped when the SDK has never been initialized.
        if (FacebookSdk.isInitialized() && (LoginManager.getInstance() != null )){
            LoginManager.getInstance().logOut();
        }
    }
}
