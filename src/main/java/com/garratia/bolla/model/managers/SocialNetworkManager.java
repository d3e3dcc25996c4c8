/*
 * Drives a Twitter OAuth sign-in from an activity and then passes the resulting Twitter user id to
 * the app's authentication layer. loginOrSignupTwitter shows a wait dialog, configures a Twitter
 * client and starts TwitterTokenGet, which fetches a request token in the background and then
 * calls displayWebOauthTwitter on the UI thread. That method opens a WebView dialog on the
 * authorization page, and when a loaded URL carries oauth_verifier it starts AccessTokenGet to
 * exchange the request token and verifier for an access token. On success the user id goes to
 * AuthenticatoinManager, and migrationOrNormalLogin finishes by replacing the screen content with
 * a TournamentsFragment. The steps hand data to each other through instance fields (twitter,
 * requestToken, oauth_url, oauth_verifier, accessToken, progress), so they must run in that order.
 */
package com.garratia.bolla.model.managers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.view.fragments.TournamentsFragment;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class SocialNetworkManager
{
    /**
     * Single shared instance, created lazily on the first getInstance call and reused afterwards.
     */
    private static SocialNetworkManager instance;
    /**
     * Activity used for dialogs, toasts, string resources and fragment transactions; every
     * getInstance call replaces it, so all later steps use whichever activity asked last.
     */
    private static ActionBarActivity mContext;

    private boolean mIntentInProgress;

    /**
     * Wait dialog shown by loginOrSignupTwitter; displayWebOauthTwitter closes it, either directly
     * or from the page-start callback.
     */
    private ProgressDialog progress;
    /**
     * Verifier read from the callback URL's query string; AccessTokenGet needs it together with
     * requestToken.
     */
    private String oauth_verifier;
    private WebView web;
    private Dialog auth_dialog;
    private Twitter twitter;
    private AccessToken accessToken;
    /**
     * Set by TwitterTokenGet and read again by AccessTokenGet, so the exchange pairs with the same
     * request token whose page the user approved.
     */
    private RequestToken requestToken = null;
    private String oauth_url;
    private String twitterConsumerKey;
    private String twitterConsumerSecret;

    private SocialNetworkManager()
    {
    }

    /**
     * The context is cast to ActionBarActivity without a check, so passing any other kind of
     * Context throws ClassCastException here.
     */
    public static SocialNetworkManager getInstance(Context cxt)
    {
        if(instance == null)
        {
            instance = new SocialNetworkManager();
        }

        // Runs on every call, not only at creation, so the singleton always targets the most
        // recent caller's activity.
        mContext = (ActionBarActivity) cxt;

        return instance;
    }

    /**
     * The progress dialog shown here is dismissed either when the auth page starts loading or when no
     * authorization URL could be fetched.
     */
    public void loginOrSignupTwitter() {
        progress = new ProgressDialog(mContext);
        progress.setMessage(mContext.getResources().getString(R.string.please_wait));
        progress.show();

        // The client must have its consumer credentials before the background task uses it to ask
        // for a request token.
        initializeTwitterData();

        // we need to fetch twitter token from twitter server then start the Oauth process into webview page.
        new TwitterTokenGet().execute();
    }

    private void initializeTwitterData() {
        // Rebuilt on every login attempt, before the consumer key and secret are set on it.
        twitter = new TwitterFactory().getInstance();
        twitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
        twitterConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";

        twitter.setOAuthConsumer(twitterConsumerKey, twitterConsumerSecret);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void displayWebOauthTwitter() {
        // oauth_url inited in async class TwitterTokenGet execute and return the value
        // then call displayWebOauthTwitter in onPostExecute
        if (oauth_url != null) {
            Log.e("Bolla", "oauth URL = " + oauth_url);
            auth_dialog = new Dialog(mContext);
            auth_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            auth_dialog.setContentView(R.layout.twitter_auth_dialog);
            web = (WebView) auth_dialog.findViewById(R.id.web_view_auth);

            // Turned on so the authorization page loaded in this WebView can run its scripts.
            web.getSettings().setJavaScriptEnabled(true);
            web.loadUrl(oauth_url);
            // This client inspects each page the WebView loads and detects the end of the OAuth
            // flow from the URL alone.
            web.setWebViewClient(new WebViewClient() {
                // Keeps the verifier from being handled twice if a URL containing it finishes
                // loading more than once.
                boolean authComplete = false;

                @Override
                public void onPageStarted(WebView view, String url,
                                         Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The wait dialog therefore stays up until the first page of the auth flow
                    // begins loading.
                    progress.dismiss();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Example: a finished URL whose query holds oauth_verifier=xyz sets
                    // oauth_verifier to "xyz" and starts the token exchange; the verifier check
                    // runs before the "denied" check.
                    if (url.contains("oauth_verifier") && authComplete == false) {
                        authComplete = true;
                        Log.e("Bolla", "onPageFinished = " + url);
                        Uri uri = Uri.parse(url);
                        oauth_verifier = uri.getQueryParameter("oauth_verifier");

                        // The dialog closes before the exchange starts, so the token request runs
                        // with the WebView already gone.
                        auth_dialog.dismiss();

                        // run async task to fetch AccessToken from Twitter Server
                        new AccessTokenGet().execute();
                    } else if (url.contains("denied")) {
                        // A finished URL containing "denied" but no verifier ends the flow with a
                        // permission-denied toast and no token request.
                        auth_dialog.dismiss();
                        Toast.makeText(mContext,
                                mContext.getResources().getString(R.string.sorry_permission_denied),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            auth_dialog.show();
            auth_dialog.setCancelable(true);
        } else {
            // Dismissed here because no page will start loading to dismiss it.
            progress.dismiss();
            Toast.makeText(
                    mContext,
                    mContext.getResources().getString(
                            R.string.sorry_network_error_or_invalid_credentials),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With showAlertMessage true, runs AuthenticatoinManager migration under a blocking dialog and
     * navigates only from its onSuccess; otherwise navigates at once. Navigation pops the back
     * stack, shows a success toast and replaces content_frag with a TournamentsFragment.
     */
    private void migrationOrNormalLogin(boolean showAlertMessage) {
        if (showAlertMessage) {
            final ProgressDialog myProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_DARK);
            myProgressDialog.setMessage(mContext.getResources().getString(R.string.loading));
            // Neither an outside touch nor back can close this dialog, so only the onComplete
            // callback removes it.
            myProgressDialog.setCanceledOnTouchOutside(false);
            myProgressDialog.setCancelable(false);
            myProgressDialog.show();

            AuthenticatoinManager.getInstacne().migration(mContext,
                    new AuthenticatoinManager.MigrationCallback() {

                        @Override
                        public void onSuccess(boolean showAlertMessage) {
                            mContext.getSupportFragmentManager().popBackStack();

                            Toast.makeText(mContext,
                                    mContext.getResources().getString(R.string.login_succeeded),
                                    Toast.LENGTH_SHORT).show();

                            mContext.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frag , new TournamentsFragment())
                                    .commit();
                        }

                        @Override
                        public void onFail(String value) {
                            // A failed migration is only logged; the user stays on the current
                            // screen with no toast.
                            Log.i("Bolla" , value);
                        }

                        @Override
                        public void onComplete() {
                            if (myProgressDialog != null) {
                                myProgressDialog.dismiss();
                            }
                        }
                    });
        } else {
            mContext.getSupportFragmentManager().popBackStack();

            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.login_succeeded),
                    Toast.LENGTH_SHORT).show();

            mContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frag, new TournamentsFragment()).commit();
        }
    }

    /**
     * Fetches the request token off the UI thread. On TwitterException, oauth_url is cleared, so
     * that no earlier attempt's page is shown.
     */
    private class TwitterTokenGet extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                // Network call, which is why it sits in doInBackground rather than on the UI
                // thread.
                requestToken = twitter.getOAuthRequestToken();
                oauth_url = requestToken.getAuthorizationURL();
            } catch (TwitterException e) {
                oauth_url = null;
                e.printStackTrace();
            }

            return oauth_url;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        protected void onPostExecute(String oauth_url) {
            // Reads the oauth_url field rather than the parameter; both hold the same value here
            // because doInBackground returns the field.
            displayWebOauthTwitter();
        }
    }

    /**
     * Exchanges requestToken and oauth_verifier for an access token in the background, then
     * registers the Twitter user with the app's authentication layer on the UI thread.
     */
    private class AccessTokenGet extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                accessToken = twitter.getOAuthAccessToken(requestToken,
                        oauth_verifier);
            } catch (TwitterException e) {
                e.printStackTrace();
                Log.i("Bolla", "failed to getOAuthAccessToken = " + e.toString());
                // false makes onPostExecute show the network-error toast and stop before any
                // server call.
                return false;
            }

            Log.i("Bolla", "getUserId = " + accessToken.getUserId());

            // get user data using showuser
            try
            {
                // The result is discarded and a failure is only printed, so this step never
                // changes the returned true.
                twitter.showUser(accessToken.getUserId());
            }
            catch (TwitterException e)
            {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            // Auto-unboxing here cannot see null, because doInBackground returns only true or
            // false.
            if (!response) {
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.sorry_network_error_or_invalid_credentials),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getResources().getString(R.string.loading));
            progressDialog.show();

            // The numeric user id is sent as a decimal string, for example 12345 becomes "12345".
            AuthenticatoinManager.getInstacne().logInOrSignupTwitter(mContext, accessToken.getUserId() + "", new AuthenticatoinManager.AuthenticatoinManagerCallback()
            {
                @Override
                public void onSuccess(boolean showAlertMessage)
                {
                    Helper.saveValueFromSharedPrefrence(mContext, "signup or login social media", "value signup or login social media");
                    // Caches the access token and the user id string through ServerManager before
                    // the post-login navigation.
                    ServerManager.getInstance(mContext).cacheDataTwitterUser(mContext, accessToken.getToken() , accessToken.getUserId() + "");
                    // showAlertMessage from the authentication callback decides whether the
                    // migration step runs first.
                    migrationOrNormalLogin(showAlertMessage);
                }

                @Override
                public void onFail(String errorMessage)
                {
                    // The failure message is shown as received and no navigation happens.
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(boolean showAlertMessage)
                {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }
}
