/*
 * Builds the settings screen: inflates the layout, looks up its views, fills in localized labels
 * and fonts, and wires each row or button to an action such as editing the profile, rating or
 * sharing the app, sending feedback, opening a social page, buying the unlock item or logging out.
 * The host stored by onAttach is cast to ActionBarActivity and used by most methods, so the
 * fragment works only inside such an activity. When the view is created, getUserProfile shows a
 * blocking spinner and fills the name, picture and privacy switch from a cached or server profile;
 * flipping the switch later sends the new privacy value to the server. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, hides the unlock button after a purchase or
 * asks for a full-screen ad. onResume re-reads the device language and rewrites every label.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.managers.AuthenticatoinManager;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.garratia.bolla.model.managers.ServerConstants;
import com.garratia.bolla.purchase.util.IAPManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class SettingFragment extends ParentTabFragment {

    /**
     * Used as the log tag and also as the view name reported to the analytics helper in
     * onCreateView.
     */
    private static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Host saved by either onAttach overload; every cast to ActionBarActivity in this class relies
     * on it, and onCreate can read it because the lifecycle runs onAttach first.
     */
    private Context mContext;

    private ImageView imageProfile;
    private TextView textFullName, textSettings, textSetPublicPrivate, textRateApp, textWriteFeedback
            , textShareApp, textContactUs, textLikeFacebook, textFollowTwitter, textFollowLinkedin,
            textCheckWebsiteInova, textBollaVersion, textDevelopedByInova;
    private Button relUnlockBolla, btnUnlockBolla, btnInviteFriends, btnLogot;
    private Switch publicPrivateSwitch;
    private RelativeLayout relEditProfile, relRateApp, relWriteFeedback, relShareApp,
            relLikeFacebook, relFollowTwitter, relFollowLinkedin, relCheckInova, relNeedHelp;
    /**
     * Static, so it is shared by all instances: a name loaded by one instance is shown by the next
     * instance's setTextAndFonts before its own profile arrives. It starts as an empty string, not
     * null, so the full-name hint appears only after a profile returned a null name.
     */
    private static String userFullname = "";
    /**
     * Last profile delivered by getUserProfile, from either the cache or the server; stays null
     * until one arrives.
     */
    public User user;

    /**
     * Adds only a log line to the parent's refresh.
     */
    @Override
    public void refreshChildFragments() {
        super.refreshChildFragments();
        Log.i(TAG, "refreshChildFragments");
    }

    /**
     * Registering here and unregistering in onDestroy keeps the receiver alive for the fragment's
     * whole life, including times when its view does not exist, which is why the receiver checks
     * btnUnlockBolla for null. Only the "Buy APP" action is received.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //listen for app purchase and full screen ads broadcasts
        LocalBroadcastManager.getInstance((ActionBarActivity) mContext).registerReceiver(
                mMessageReceiver, new IntentFilter("Buy APP"));
    }
    /**
     * Sends a plain-text ACTION_SEND intent pre-filled with the feedback address and a prompt, so
     * any app that handles that intent may answer. When none is installed, startActivity throws
     * ActivityNotFoundException and a short toast is shown instead, with a period added to the
     * resource text.
     */
    private void openGmailForFeedback() {
        try {

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@maker.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    getResources().getString(R.string.please_write_your_feedback));

            startActivity(emailIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText((ActionBarActivity) mContext,
                    getResources().getString(R.string.there_are_no_email_clients_installed) + ".", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Writes every label from string resources and applies three Roboto weights loaded from the
     * assets folder. It reads the view fields directly, so it may only run after onCreateView has
     * looked them up; it runs there and again on each onResume so labels follow a change of device
     * language. The typefaces are created anew on each call.
     */
    private void setTextAndFonts() {
        //load fonts
        Typeface boldFont = Typeface.createFromAsset(((ActionBarActivity) mContext)
                .getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface regularFont = Typeface.createFromAsset(((ActionBarActivity) mContext)
                .getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface boldVersionFont = Typeface.createFromAsset(((ActionBarActivity) mContext)
                .getAssets(), "fonts/Roboto-Bold.ttf");

        textContactUs.setText(getResources().getString(R.string.contact_us));
        textLikeFacebook.setText(getResources().getString(R.string.like_bolla_on_facebook));
        textFollowTwitter.setText(getResources().getString(R.string.follow_bolla_on_twitter));
        textFollowLinkedin.setText(getResources().getString(R.string.follow_bolla_on_linkedin));
        textCheckWebsiteInova.setText(getResources().getString(R.string.check_inova_website));
        // Builds the version line as the resource text, a space and the package version name; for
        // example a label "Version" and versionName "2.3" give "Version 2.3", and a failed lookup
        // gives "Version 1.0".
        textBollaVersion.setText(getResources().getString(R.string.bolla_version) + " "
                + getVersionName());
        textDevelopedByInova.setText(getResources().getString(R.string.title_develop_top_top));

        // Falls back to the hint only when the static name is null; the initial empty string is
        // shown as it is.
        userFullname = (userFullname == null) ? getResources().getString(R.string.full_name_hint)
                : userFullname;
        textFullName.setText(userFullname);
        textSettings.setText(getResources().getString(R.string.settings));
        textSetPublicPrivate.setText(getResources().getString(R.string.set_profile_public));
        textRateApp.setText(getResources().getString(R.string.rate_app));
        textWriteFeedback.setText(getResources().getString(R.string.Write_feedback));
        textShareApp.setText(getResources().getString(R.string.share_app));
        btnUnlockBolla.setText(getResources().getString(R.string.unlock_bolla));
        btnInviteFriends.setText(getResources().getString(R.string.share_to_friends));

        //apply fonts
        textFullName.setTypeface(boldFont);
        textSettings.setTypeface(regularFont);
        textSetPublicPrivate.setTypeface(regularFont);
        textRateApp.setTypeface(regularFont);
        textWriteFeedback.setTypeface(regularFont);
        textShareApp.setTypeface(regularFont);
        textContactUs.setTypeface(regularFont);
        textLikeFacebook.setTypeface(regularFont);
        textFollowTwitter.setTypeface(regularFont);
        textFollowLinkedin.setTypeface(regularFont);
        textCheckWebsiteInova.setTypeface(regularFont);
        // Only the version line gets the bold weight; the name and the buttons use the medium
        // weight held in boldFont.
        textBollaVersion.setTypeface(boldVersionFont);
        textDevelopedByInova.setTypeface(regularFont);
        btnLogot.setTypeface(boldFont);
        btnUnlockBolla.setTypeface(boldFont);
        btnInviteFriends.setTypeface(boldFont);
    }
    /**
     * Looks up all views first, then calls setTextAndFonts, then attaches the click listeners, and
     * finally starts loading the profile; setTextAndFonts and getUserProfile both write to the
     * view fields, so they must stay after the lookups.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reports this screen to the analytics helper under the class name.
        FabricAnalysisManager.addNewView(TAG);
        Log.i(TAG, "oncreateView");
        View frag = inflater.inflate(R.layout.fragment_setting, container, false);

        publicPrivateSwitch = (Switch) frag.findViewById(R.id.switch_public_private);
        // Every change of checked state, whether made by the user or by code, calls
        // updateUserPrivacy: checked maps to public, unchecked to private. Because the listener is
        // attached before getUserProfile runs, the later setChecked in onSuccess also sends the
        // loaded value back to the server when it differs from the switch's current state.
        publicPrivateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateUserPrivacy(isChecked ? ServerConstants.PROFILE_PRIVACY_PUBLIC : ServerConstants.PROFILE_PRIVACY_PRIVATE);
            }
        });

        imageProfile = (ImageView) frag.findViewById(R.id.image_profile);
        textFullName = (TextView) frag.findViewById(R.id.text_full_name);
        textSettings = (TextView) frag.findViewById(R.id.text_settings);
        textSetPublicPrivate = (TextView) frag.findViewById(R.id.text_public_private);
        textRateApp = (TextView) frag.findViewById(R.id.text_rate_app);
        textWriteFeedback = (TextView) frag.findViewById(R.id.text_write_feedback);
        textShareApp = (TextView) frag.findViewById(R.id.text_share_app);
        btnUnlockBolla = (Button) frag.findViewById(R.id.btn_unlock_bolla);
        btnInviteFriends = (Button) frag.findViewById(R.id.btn_invite_friends);
        textContactUs = (TextView) frag.findViewById(R.id.text_contact_us);
        textLikeFacebook = (TextView) frag.findViewById(R.id.text_like_facebook);
        textFollowTwitter = (TextView) frag.findViewById(R.id.text_follow_twitter);
        textFollowLinkedin = (TextView) frag.findViewById(R.id.text_follow_linkedin);
        textCheckWebsiteInova = (TextView) frag.findViewById(R.id.text_check_inova_website);
        textBollaVersion = (TextView) frag.findViewById(R.id.text_bolla_version);
        textDevelopedByInova = (TextView) frag.findViewById(R.id.text_developed_inova);
        btnLogot = (Button) frag.findViewById(R.id.btn_log_out);
        btnLogot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        relEditProfile = (RelativeLayout) frag.findViewById(R.id.rel_edit_profile);
        relRateApp = (RelativeLayout) frag.findViewById(R.id.rel_rate_app);
        relWriteFeedback = (RelativeLayout) frag.findViewById(R.id.rel_write_feedback);
        relShareApp = (RelativeLayout) frag.findViewById(R.id.rel_share_app);
        relLikeFacebook = (RelativeLayout) frag.findViewById(R.id.rel_like_facebook);
        relFollowTwitter = (RelativeLayout) frag.findViewById(R.id.rel_follow_twitter);
        relFollowLinkedin = (RelativeLayout) frag.findViewById(R.id.rel_follow_linkedin);
        relCheckInova = (RelativeLayout) frag.findViewById(R.id.rel_check_bolla_website);
        // Looks up the same view id as btnUnlockBolla, so both fields hold the same button.
        relUnlockBolla = (Button ) frag.findViewById(R.id.btn_unlock_bolla);

        setTextAndFonts();

        //Edit profile action
        relEditProfile.setOnClickListener(new View.OnClickListener() {
            // Swaps the settings screen for the profile screen in the activity's content container
            // and adds the transaction to the back stack, so pressing back returns here.
            @Override
            public void onClick(View view) {
                ((ActionBarActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frag
                        , new ProfileFragment()).addToBackStack(null).commit();
            }
        });

        //Rate the app
        relRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String googleCategoty = getResources().getString(R.string.go_category_setting_view);
                String googleAction = getResources().getString(R.string.go_action_setting_rate_app);
                String googleLabel = getResources().getString(R.string.go_label_setting_rate_app);
                // Logs the tap as an analytics event with value 0 before leaving for the store;
                // the link rows further down follow the same track-then-open pattern with their
                // own category, action and label strings.
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0, (ActionBarActivity) mContext);
                rateApp();
            }
        });

        //Send Feedback Action
        relWriteFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Feedback is sent without an analytics event, unlike the rate and link rows.
                openGmailForFeedback();
            }
        });

        //share application
        relShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        //Hide unlock bolla button if isbuyApp
        if(Helper.isBuyApp((ActionBarActivity) mContext)) {
            // Checked only when the view is built; a purchase made while the screen is open is
            // handled by the broadcast receiver, which hides the same button.
            btnUnlockBolla.setVisibility(View.GONE);
        }

        //invite friends to bolla using facebook
        btnInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the invite flow to a static MainActivity helper, passing the host
                // activity.
                MainActivity.fbInviteFriends((ActionBarActivity) mContext);
            }
        });

        //unlock bolla app
        btnUnlockBolla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String googleCategoty = getResources().getString(R.string.go_category_setting_view);
                String googleAction = getResources().getString(R.string.go_action_setting_unlock_bolla);
                String googleLabel = getResources().getString(R.string.go_label_setting_unlock_bolla);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0, (ActionBarActivity) mContext);
                // Setup of the billing helper reports back through a callback, and only there is
                // the purchase started. The branch reads the manager's isSetupSucceded field: when
                // setup succeeded, the unlock item is bought through the host activity; otherwise
                // the manager shows its store error.
                final IAPManager iAPManager = IAPManager.getInstance();
                iAPManager.setupIAP((ActionBarActivity) mContext, new IAPManager.SetupIAPCallback() {
                    @Override
                    public void connection(boolean isSuccess) {
                        if (iAPManager.isSetupSucceded) {
                            iAPManager.purchaseItem("com_garratia_bolla_unlock", (ActionBarActivity) mContext);
                        } else {
                            iAPManager.displayGooglePlayMarketError();
                        }
                    }
                });
            }
        });

        relCheckInova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String googleCategoty = getResources().getString(R.string.go_category_setting_view);
                String googleAction = getResources().getString(R.string.go_action_setting_page_inova);
                String googleLabel = getResources().getString(R.string.go_label_setting_page_inova);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0, (ActionBarActivity) mContext);
                // Opens the page in whatever app handles ACTION_VIEW for this address; the
                // Twitter, LinkedIn and Facebook rows below do the same with their own addresses
                // and analytics strings.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.maker.example"));
                startActivity(browserIntent);
            }
        });

        relFollowTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String googleCategoty = getResources().getString(R.string.go_category_setting_view);
                String googleAction = getResources().getString(R.string.go_action_setting_page_twitter);
                String googleLabel = getResources().getString(R.string.go_label_setting_page_twitter);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0, (ActionBarActivity) mContext);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/makerexample"));
                startActivity(browserIntent);
            }
        });

        relFollowLinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String googleCategoty = getResources().getString(R.string.go_category_setting_view);
                String googleAction = getResources().getString(R.string.go_action_setting_page_linkedin);
                String googleLabel = getResources().getString(R.string.go_label_setting_page_linkedin);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0, (ActionBarActivity) mContext);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/maker-example"));
                startActivity(browserIntent);
            }
        });

        relLikeFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String googleCategoty = getResources().getString(R.string.go_category_setting_view);
                String googleAction = getResources().getString(R.string.go_action_setting_page_facebook);
                String googleLabel = getResources().getString(R.string.go_label_setting_page_facebook);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0, (ActionBarActivity) mContext);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/makerexample/?fref=ts"));
                startActivity(browserIntent);
            }
        });

        // Started last so the name view, image view and switch it fills already exist.
        getUserProfile();
        return frag;
    }

    /**
     * Reads versionName for this app's own package from the package manager. Any exception is
     * caught and logged, and the default "1.0" is returned, so a failed lookup still yields a
     * printable version.
     */
    private String getVersionName () {
        String version = "1.0";
        try {
            PackageInfo pInfo = ((ActionBarActivity)mContext).getPackageManager().
                    getPackageInfo(((ActionBarActivity) mContext).getPackageName(), 0);
            version = pInfo.versionName;
            Log.i(TAG, "version = " + version);
        } catch (Exception e){
            Log.i(TAG,"");
        }
        return version;
    }

    /**
     * Shares the app link constant as plain text through a system chooser titled from resources,
     * so the user picks the target app each time.
     */
    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.APP_LINK_URL);
        ((ActionBarActivity) mContext).startActivity(Intent.createChooser(shareIntent,
                getResources().getString(R.string.share_with)));
    }
    /**
     * Stores the display name of the device's default language in the shared Constants field, for
     * example "English" under an English locale. It then rewrites all labels, which re-reads the
     * resources for the current configuration.
     */
    private void checkupdateUILanguage() {
        Constants.currentLanguageApp = Locale.getDefault().getDisplayLanguage().toString();
        Log.i("in Language", "checkupdateUILanguage");
        setTextAndFonts();
    }
    /**
     * Opens this package's store page by its web address through ACTION_VIEW.
     */
    private void rateApp(){
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garratia.bolla"));
        startActivity(rateIntent);
    }
    @Override
    public void onResume() {
        // Reports the screen view to analytics and refreshes the labels before calling the
        // parent's onResume.
        String screenName = getResources().getString(R.string.go_category_setting_view);
        GoogleAnalyticsManager.trackScreenName(screenName, (ActionBarActivity) mContext);
        checkupdateUILanguage();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver added in onCreate, using the same host, which mContext still holds
        // at this point.
        LocalBroadcastManager.getInstance((ActionBarActivity)mContext).unregisterReceiver(
                mMessageReceiver);
        super.onDestroy();
    }

    //get user profile from server or local cache
    private void getUserProfile() {
        // The spinner cannot be dismissed by touch or by back, so it stays up until the manager
        // calls onComplete; none of onSuccess, onCached or onFail dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity)mContext, ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The manager may deliver a cached profile through onCached and a server profile through
        // onSuccess. Both set user, the static name and the picture, and a null profile is ignored
        // by both.
        AuthenticatoinManager.getInstacne().getUserProfile((ActionBarActivity)mContext,
                new AuthenticatoinManager.GetUserProfileCallback() {
                    @Override
                    public void onComplete() {
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(User userProfile) {
                        if (userProfile != null){
                            user = userProfile;
                            userFullname = userProfile.getFullName();
                            textFullName.setText(userFullname);
                            // Picasso loads the picture asynchronously, shows the default profile
                            // drawable while loading and on error, and passes the image through
                            // ImageTransformation; without a URL the image view keeps whatever it
                            // already shows.
                            if (userProfile.getImageUrl() != null) {
                                //set image profile
                                Picasso.with((ActionBarActivity)mContext)
                                        .load(userProfile.getImageUrl())
                                        .error(R.drawable.btn_profile)
                                        .placeholder(R.drawable.btn_profile)
                                        .transform(new ImageTransformation())
                                        .into(imageProfile);
                            }
                            // Checked means public. This setChecked fires the switch listener when
                            // the state changes, which calls updateUserPrivacy with the value just
                            // loaded.
                            publicPrivateSwitch.setChecked(userProfile.getPrivacy() == ServerConstants.PROFILE_PRIVACY_PUBLIC);
                        }
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        // Shows the manager's error text as a short toast; the name, picture and
                        // switch keep what they already show.
                        Toast.makeText((ActionBarActivity)mContext, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    // Same as onSuccess except that the switch is left alone, so cached data never
                    // triggers the privacy update.
                    @Override
                    public void onCached(User userProfile) {
                        if (userProfile != null){
                            user = userProfile;
                            userFullname = userProfile.getFullName();
                            textFullName.setText(userFullname);
                            if (userProfile.getImageUrl() != null) {
                                //set image profile
                                Picasso.with((ActionBarActivity)mContext)
                                        .load(userProfile.getImageUrl())
                                        .error(R.drawable.btn_profile)
                                        .placeholder(R.drawable.btn_profile)
                                        .transform(new ImageTransformation())
                                        .into(imageProfile);
                            }
                        }
                    }
                });
    }

    /**
     * Sends only the privacy setting: the five preceding fields are passed as null and the int is
     * turned into its decimal string. Success and completion need no change to the screen here. A
     * failure shows the error text as a toast, while the switch keeps its new position.
     */
    public void updateUserPrivacy (int privacy) {
        AuthenticatoinManager.getInstacne().updateUser((ActionBarActivity)mContext, null, null,
                null, null, null, privacy + "", new AuthenticatoinManager.UpdateUserCallback() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(String errorMessage) {
                        Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //if user logs out from the app clear his saved preferences and go back home
    public void logout(){
        // The spinner is blocking and is dismissed only in onComplete, after the cleanup steps
        // there have run.
        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity)mContext,  ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.logout_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // All cleanup waits for onComplete. There, the purchase flag is reset, the preferences
        // file named "my file" is cleared, the home screen replaces the content without adding a
        // back-stack entry, and the action bar is hidden.
        AuthenticatoinManager.getInstacne().logout((ActionBarActivity)mContext,
                new AuthenticatoinManager.LogoutCallback() {
                    @Override
                    public void onComplete() {
                        // change is buy variable to be false
                        Constants.isBuyApp = false;
                        //to clean sharedpreferences after user logout
                        ((ActionBarActivity)mContext).getSharedPreferences("my file", Context.MODE_PRIVATE).edit()
                                .clear()
                                .commit();
                        ((ActionBarActivity)mContext).getSupportFragmentManager().beginTransaction().
                                replace(R.id.content_frag, new HomeFragment())
                                .commit();
                        ((ActionBarActivity)mContext).getSupportActionBar().hide();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                });
    }

    /**
     * Can be reached from the broadcast receiver at a time when the fragment is no longer
     * attached, so it checks isAdded before reading the ad unit id from resources.
     */
    @Override
    public void displayFullScreenAds() {
        super.displayFullScreenAds();
        if ((ActionBarActivity)mContext !=null && isAdded()) {
            Helper.showFullScreenAds((ActionBarActivity) mContext
                    , getResources().getString(R.string.banner_ad_unit_id_full_screen_tournaments_view));
        }
    }

    /**
     * Handles the "Buy APP" local broadcast by reading the extra stored under the key "display
     * full screen ads". The value "is buy app" hides the unlock button, "value full screen ads"
     * shows a full-screen ad, and any other value is ignored. The button is null before the view
     * has been created, hence the check.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "update the view setting ");
            String message = intent.getExtras().getString("display full screen ads");
            if (message.equals("is buy app")) {
                if(btnUnlockBolla != null) {
                    btnUnlockBolla.setVisibility(View.GONE);
                }
            } else if (message.equals("value full screen ads")) {
                displayFullScreenAds();
            }
        }

    };

    /**
     * Each overload stores the host, so mContext is set whichever one the framework calls, before
     * onCreate reads it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext=activity;
    }
}
