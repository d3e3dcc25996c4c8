/*
 * Hosts every screen in a single content frame. It shows a splash, then after a fixed delay shows
 * the tournaments screen to logged-in users (after asking the server whether the app was bought)
 * and the home screen to everyone else. onCreate also reads a shared tournament id from the
 * launching link, binds the Play billing service and creates the Facebook callback manager.
 * onActivityResult routes results by request code to Google sign-in, the billing helper or
 * Facebook. Lifecycle pairs keep registrations balanced: the purchases receiver lives from
 * onResume to onPause, app indexing from onStart to onStop, and the billing binding until
 * onDestroy.
 */
package com.garratia.bolla.view.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.managers.AuthenticatoinManager;
import com.garratia.bolla.model.managers.FacebookManager;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.GooglePlusManager;
import com.garratia.bolla.model.managers.InAppPurchaseManager;
import com.garratia.bolla.purchase.util.IAPManager;
import com.garratia.bolla.purchase.util.Purchase;
import com.garratia.bolla.view.fragments.HomeFragment;
import com.garratia.bolla.view.fragments.SplashFragment;
import com.garratia.bolla.view.fragments.TournamentsFragment;

import java.util.List;
import java.util.Locale;

public class MainActivity extends ActionBarActivity {

    private Toolbar mToolbar;
    /**
     * Decoded id of a tournament shared by link. It is null when the app was not opened from such
     * a link.
     */
    public String sharedTournamentId = null;
    /**
     * Static so the static fbInviteFriends can reach it. It is created in onCreate, so invites
     * need this activity to have been created first. onActivityResult also passes any unmatched
     * request code to it.
     */
    private static CallbackManager fbCallbackManager;
    private static CountDownTimer timer;

    /**
     * Reports isPaused, which onPause sets to true.
     */
    public boolean getIsPauseTimer(){
        return isPaused;
    }

    /**
     * The "Buy APP" broadcast goes through LocalBroadcastManager, so only receivers registered
     * with it in this process get it.
     */
    public void sendMessageAppPurchase(Context context) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("Buy APP");
        intent.putExtra("display full screen ads", "value full screen ads");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void detectLanguage() {
        String displayLang = Locale.getDefault().getDisplayLanguage();
        Toast.makeText(this, "" + Locale.getDefault().getDisplayLanguage().toString() , Toast.LENGTH_SHORT).show();

    }

    // App Indexing client
    private GoogleApiClient mClient;

    /**
     * Set in onCreate before onStart reads them through getAction to build the indexing action.
     */
    private Uri mUrl;
    private String mTitle;
    private String mDescription;

    /**
     * Builds the App Indexing view action for this screen.
     */
    public Action getAction() {
        Thing object = new Thing.Builder()
                .setName(mTitle)
                .setDescription(mDescription)
                .setUrl(mUrl)
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }



    private static final String TAG =
            MainActivity.class.getSimpleName();


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the splash so the free-tournament counter has its starting value before any
        // screen reads it.
        initializeNumberFreeTournaments();

        // Called before setContentView. commit() only schedules the transaction, so content_frag
        // exists by the time the transaction runs.
        updateUi();
        isStartApp = true;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        // Connected in onStart and disconnected in onStop.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        mUrl = Uri.parse("https://play.google.com/store/apps/details?id=com.garratia.bolla");
        mTitle = "Bolla Tournament Maker";
        mDescription = "Bolla Tournament Bracket Maker supports single and double round robin tournaments, it also support single and double elimination (knock-out) tournaments.";

        //Initiate FB sharing Manager
        fbCallbackManager = CallbackManager.Factory.create();

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires for service
        // intents.
        serviceIntent.setPackage("com.android.vending");
        // mService is filled in later by mServiceConn, so it stays null until onServiceConnected
        // runs.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // get the shared tournament id
        sharedTournamentId = null;
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        Log.d(TAG, data + " >>>> " );

        // The t query parameter takes precedence. For a link with no t but a path such as /abc,
        // the first segment "abc" is decoded instead.
        if (data != null) {

            List<String> params = data.getPathSegments();
            String sharedParameter = data.getQueryParameter("t");

            if (sharedParameter != null) {
                sharedTournamentId = Helper.decode(sharedParameter);
            } else if (params != null && !params.isEmpty()) {

                Log.d(TAG, params.get(0) + " >>>> " );
                String encodedTournamentId = params.get(0);
                sharedTournamentId = Helper.decode(encodedTournamentId);
            }
        }

        // The toolbar is installed as the action bar and then hidden; getToolbar still hands it to
        // other code.
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);

        getSupportActionBar().hide();

    }

    /**
     * A stored value of 0 is set to 1 at every launch; any other value is left unchanged.
     */
    private void initializeNumberFreeTournaments(){
        int lastValueOfFreeTournaments = Helper.getIntValueSharedPrefrence(this, "free tournaments");
        if(lastValueOfFreeTournaments == 0){
            Helper.saveIntValueFromSharedPrefrence(this, "free tournaments", 1);
        }
    }


    private void updateUi() {

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frag, new SplashFragment())
                .commit();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // the user left during the splash
                if (isCanceled) {
                    return;
                }
                // Logged-in users go through the server purchase check, which leads to
                // TournamentsFragment. Others get HomeFragment, plus a toast if they came from a
                // share link, since sharing requires login.
                if(AuthenticatoinManager.getInstacne().isLoggedIn(MainActivity.this)) {
                    getIAPValueFromServer();
                }else{
                    if(sharedTournamentId != null){
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.you_must_log_in_first_for_sharing), Toast.LENGTH_LONG).show();
                    }
                    // commitAllowingStateLoss avoids an exception if the activity's state was
                    // already saved when the delay ran out.
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frag, new HomeFragment())
                                    .commitAllowingStateLoss();
                        }
                    });
                }
            }
        }, Constants.SPLASH_TIME);
    }

    /**
     * If Constants.isBuyApp is already true, the server is skipped and tournaments are shown at
     * once. Otherwise the server's answer sets the flag, a failed request counts as not bought,
     * and onComplete shows tournaments.
     */
    private void getIAPValueFromServer(){


        if(!Constants.isBuyApp) {
            InAppPurchaseManager.getInstance().getIAP(this, new InAppPurchaseManager.IAPCallback() {
                @Override
                public void onComplete() {

                    // Posting through handle runs the swap on the thread that created the
                    // activity, whatever thread the callback arrives on.
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frag, new TournamentsFragment())
                                    .commitAllowingStateLoss();
                        }
                    });
                }

                @Override
                public void onSuccess(boolean isbuyApp) {
                    Constants.isBuyApp = isbuyApp;
                }

                @Override
                public void onFail(String errorMessage) {
                    Constants.isBuyApp = false;
                }
            });
        }else{
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frag, new TournamentsFragment())
                    .commit();
        }

    }

    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * onDestroy sets this so the pending splash runnable stops before it changes fragments.
     */
    private boolean isCanceled = false;
    private long timeRemaining = Constants.INITIAL_COUNT_DOWN_TIMER;
    private boolean isStartApp = false;
    private boolean isPaused = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

                super.onActivityResult(requestCode, resultCode, data);
        // Sign-in results go to GooglePlusManager. Code 1001, the code IAPManager.purchaseItem
        // launches with, goes to the billing helper. Every other code goes to Facebook.
        if (requestCode == Constants.GOOGLE_PLUS_SIGN_IN_REQ_CODE) {
            GooglePlusManager.getInstace().callbackSignIn(data);
        } else if (requestCode == 1001) {

            // mHelper is null when setup never found Play Services; in that case the billing
            // helper never sees this result.
            if (IAPManager.mHelper != null) {
                IAPManager.mHelper.handleActivityResult(requestCode, resultCode, data);
            }
            // A RESULT_OK alone sends the purchase broadcast here, separately from the helper's
            // own handling of the result.
            if (resultCode == RESULT_OK) {
                Helper.sendMessageAppPurchase(getApplicationContext());
            }

        } else {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created with the activity on the main thread, so its posts run on the main looper.
     */
    private Handler handle = new Handler();

    /**
     * Each successful invite raises the NUMBER_INVITED_FRIENDS count in shared preferences by one;
     * cancel and error leave it unchanged.
     */
    public static void fbInviteFriends(final Context context){
        FacebookManager.inviteFriendsFacebook(context, fbCallbackManager,
                new FacebookCallback<AppInviteDialog.Result>() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        Log.d("com.test", "success >> hhhhs" + result.toString());
                        int lastCount = Helper.getIntValueSharedPrefrence(context, Constants.NUMBER_INVITED_FRIENDS);
                        Helper.saveIntValueFromSharedPrefrence(context, Constants.NUMBER_INVITED_FRIENDS, lastCount+1);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reports every touch that reaches the activity as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public static void openKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * A null view is ignored, so callers may pass whatever view currently has focus.
     */
    public static void hideKeyboard(Context context, View view){
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public Toolbar getToolbar(){
        return mToolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();


        GoogleAnalyticsManager.trackScreenName(getResources().getString(R.string.go_screen_name_open_app), this);

        // Registered on every resume and unregistered on every pause. The two must stay paired,
        // because unregisterReceiver throws for a receiver that isn't registered.
        IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(myPromoReceiver, promoFilter);
    }

    @Override
    protected void onPause() {

        unregisterReceiver(myPromoReceiver);
        isPaused = true;
        isStartApp = false;
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCanceled = true;
        // Unbinds only if the service connection had set mService.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    IInAppBillingService mService;

    /**
     * Holds the billing service interface while bound; a disconnect sets mService back to null.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    private BroadcastReceiver myPromoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getApplicationContext(), " in received the intent of redeem " + intent.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Indexing starts once the client connects and ends in onStop before disconnect, both
        // using the action built by getAction.
        mClient.connect();
        AppIndex.AppIndexApi.start(mClient, getAction());
    }

    @Override
    public void onStop() {

        AppIndex.AppIndexApi.end(mClient, getAction());
        mClient.disconnect();
        super.onStop();
    }

}
