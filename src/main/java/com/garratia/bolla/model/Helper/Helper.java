package com.garratia.bolla.model.Helper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.managers.ServerConstants;
import com.garratia.bolla.purchase.util.IAPManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.fragments.TournamentsListFragment;
import org.apache.commons.codec.binary.Base64;

/**
 * Static helpers. All preference accessors share the private "my file" preferences file, so keys
 * must be unique across every caller.
 */
public class Helper {
    public static boolean isShowFullScreenAds = false;

    public static String encode(String tournamentId) {
        // getBytes and new String use the platform default charset, so encode and decode must run
        // under the same one. For example, "abc" encodes to "YWJj".
        byte[] bytesEncoded = Base64.encodeBase64(tournamentId.getBytes());
        Log.i("Bolla", "encoded value is " + new String(bytesEncoded));

        return new String(bytesEncoded);
    }

    public static String decode(String stringBytesEncode) {
        byte[] bytesEncoded = stringBytesEncode.getBytes();
        byte[] valueDecoded = Base64.decodeBase64(bytesEncoded);
        Log.i("Bolla", "Decoded value is " + new String(valueDecoded));

        return new String(valueDecoded);
    }

    /**
     * to save boolean from any activity
     *
     * @param context
     * @param mKey
     * @param value
     */
    public static void saveValueFromSharedPrefrence(Context context, String mKey,
                                                    boolean value) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                "my file", Context.MODE_PRIVATE).edit();

        editor.putBoolean(mKey, value);
        // commit writes synchronously, so a read made after this returns sees the new value.
        editor.commit();
    }

    /**
     * to get the boolean value from any activity
     *
     * @param context
     * @param mKey
     */
    public static boolean getValueFromSharedPrefrence(Context context, String mKey) {

        SharedPreferences prefs = context.getSharedPreferences("my file",
                Context.MODE_PRIVATE);

        // Returns false when the key was never saved.
        return prefs.getBoolean(mKey, false);
    }

    /**
     * To save string value to the shared prefrences
     *
     * @param context
     * @param mKey
     * @param value
     */
    public static void saveValueFromSharedPrefrence(Context context, String mKey,
                                                    String value) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                "my file", Context.MODE_PRIVATE).edit();

        editor.putString(mKey, value);
        editor.commit();
    }

    public static void saveIntValueFromSharedPrefrence(Context context, String key,
                                                       int value) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                "my file", Context.MODE_PRIVATE).edit();

        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * to get int from shared prefrences
     *
     * @param context
     * @param key
     * @return
     */
    public static int getIntValueSharedPrefrence(Context context, String key) {
        int value = 0;
        // A null context gives 0, the same result as an unset key.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("my file",
                    Context.MODE_PRIVATE);

            value = prefs.getInt(key, 0);
        }

        return value;
    }

    /**
     * To get String value from shared prefrences
     *
     * @param context
     * @param mKey
     */
    public static String getValueFromStringSharedPrefrence(Context context,
                                                           String mKey) {

        SharedPreferences prefs = context.getSharedPreferences("my file",
                Context.MODE_PRIVATE);

        // Returns an empty string when the key was never saved.
        return prefs.getString(mKey, "");
    }

    /**
     * send broadcast message that the user has just purchase the app from IAP
     */
    public static void sendMessageAppPurchase(Context context) {

        // notify the Views holders that the user has just purchase the app
        // from IAP
        Log.d("sender", "Broadcasting message");
        // Receivers must register with LocalBroadcastManager for this exact action string. The
        // broadcast never leaves this process.
        Intent intent = new Intent("Buy APP");
        // You can also include some extra data.
        intent.putExtra("display full screen ads", "is buy app");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * return true if the user has purchase the application
     *
     * @param context
     * @return
     */
    public static boolean isBuyApp(Context context) {
        // The context is not used. The answer comes only from Constants.isBuyApp.
        return Constants.isBuyApp;

    }

    /**
     * Ads display is never disabled.
     */
    public static boolean disableAdsDisplay() {
        return false;
    }

    /**
     * Return the number of free tournaments the user is allowed according to the number of
     * friends he invited
     */
    public static int numberOfFreeTournament(Context context) {
        // one extra free tournament once he has invited at least one friend

        int numberFreeTournament = 1;
        // check if there is a value from shared prefrences
        int value = Helper.getIntValueSharedPrefrence(context,
                Constants.NUMBER_INVITED_FRIENDS);

        // check if the is friend facebook friend invites he is eligible to create
        // another tournament
        if (value >= 1) {
            // Gives 1 with no invites and 2 once at least one friend is invited. For example, 3
            // invites still give 2.
            numberFreeTournament++;
        }

        return numberFreeTournament;
    }

    /**
     * read number of 5 friends from shared prefrences
     */
    public static boolean isInviteModFiveFriends(Context context) {

        // check if there is a value from shared prefrences
        int value = Helper.getIntValueSharedPrefrence(context,
                Constants.NUMBER_INVITED_FRIENDS);

        // has he created a tournament for free before or not
        String isCreateFreeTournament = Helper.getValueFromStringSharedPrefrence(
                context, Constants.IS_CREATE_FREE_TOURNAMENT);
        Log.i("Bolla", " value of isCreateFreeTournament " + isCreateFreeTournament + " value = " + value);
        // check if the is friend facebook friend invites mode to 5
        if (value >= 5 && isCreateFreeTournament.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * to set gradiant shape background for views
     *
     * @param relativeView
     */
    public static void setGradianShapBackground(View relativeView, String color) {
        // The view's background must already be a GradientDrawable, otherwise this cast throws
        // ClassCastException.
        GradientDrawable shapeGrad = (GradientDrawable) relativeView.getBackground().mutate();
        // The stroke is 4 px wide. The color must be accepted by Color.parseColor, for example
        // "#FF0000", or it throws IllegalArgumentException.
        shapeGrad.setStroke(4, Color.parseColor(color)); //second value represents stroke width. Change it as per your need.

    }

    public static void setBackground(View relativeView, String color) {
        relativeView.setBackgroundColor(Color.parseColor(color));
    }


    /**
     * The interstitial ad to be displayed when the old activity start
     * and the new activity start.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * Full screen ads are currently not shown.
     */
    public static void showFullScreenAds(Context context, String addUnits) {
    }

    private static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }


    /**
     * to set font type for views
     *
     * @param textView
     * @param typeFont
     */
    public static void setFontTypeTextView(Context context, TextView textView, String typeFont) {
        // typeFont must include the file extension. For example, "Roboto-Bold.ttf" loads the asset
        // fonts/Roboto-Bold.ttf.
        Typeface mType = Typeface.createFromAsset(context.getAssets(), "fonts/" + typeFont);
        textView.setTypeface(mType);
    }

    /**
     * to set font type for views
     *
     * @param editText
     * @param typeFont
     */
    public static void setFontTypeEditText(Context context, EditText editText, String typeFont) {
        Typeface mType = Typeface.createFromAsset(context.getAssets(), "fonts/" + typeFont);
        editText.setTypeface(mType);
    }

    /**
     * Map the end point error code to a message shown to the user
     *
     * @param codeNumber the code number return from the Endpoints
     */
    public static String mapCodeNumberToMessage(Context context, int codeNumber) {
        // Codes without a case, such as 10 or 13, return an empty string, so callers receive no
        // message text.
        String messageToShowUser = "";
        switch (codeNumber) {

            case ServerConstants.FACEBOOK_ERROR_ID:
                messageToShowUser = context.getResources().getString(R.string.FACEBOOK_ERROR);
                break;

            case ServerConstants.TWITTER_ERROR_ID:
                //If there is a twitter error code
                messageToShowUser = context.getResources().getString(R.string.TWITTER_ERROR);
                break;

            case ServerConstants.UPDATE_USER_FAILED_INVALID_PARAMETER_ID:
                //If there is a update_profile_failed_invalid_parameter error code
                messageToShowUser = context.getResources().getString(R.string.UPDATE_USER_FAILED_INVALID_PARAMETER);
                break;
            case ServerConstants.THIS_USER_HAS_NO_TOURNAMENT_ID:
                //If the user has no tournament
                messageToShowUser = context.getResources().getString(R.string.THIS_USER_HAS_NO_TOURNAMENT);
                break;

            case ServerConstants.USERNAME_TAKEN_ID:
                //If there is a username taken error code
                messageToShowUser = context.getResources().getString(R.string.USERNAME_TAKEN);
                break;


            case ServerConstants.USERNAME_DOESNOT_EXIST_ID:
                //If there is a username does not exist error code
                messageToShowUser = context.getResources().getString(R.string.USERNAME_DOESNOT_EXIST);
                break;

            case ServerConstants.WRONG_USERNAME_OR_PASSWORD_ID:
                //If there is a wrong username or password error code
                messageToShowUser = context.getResources().getString(R.string.WRONG_USERNAME_OR_PASSWORD);
                break;

            case ServerConstants.EMAIL_DOESNOT_EXIST_ID:
                //If there is a email does not exit error code
                messageToShowUser = context.getResources().getString(R.string.EMAIL_DOESNOT_EXIST);
                break;
            case ServerConstants.EMAIL_TAKEN_ID:
                //If there is a email is already exist error code
                messageToShowUser = context.getResources().getString(R.string.EMAIL_TAKEN);
                break;
            case ServerConstants.PASSWORD_RESET_FAILED_ID:

                //If there is a password reset fialed error code
                messageToShowUser = context.getResources().getString(R.string.PASSWORD_RESET_FAILED);
                break;
            case ServerConstants.TOKEN_DOESNOT_BELONG_TO_ANY_USER_ID:

                messageToShowUser = context.getResources().getString(R.string.TOKEN_DOESNOT_BELONG_TO_ANY_USER);
                break;
            case ServerConstants.RESET_PASSWORD_TOKEN_EXPIRED_ID:

                messageToShowUser = context.getResources().getString(R.string.RESET_PASSWORD_TOKEN_EXPIRED);
                break;
            case ServerConstants.WRONG_PASSWORD_ID:

                messageToShowUser = context.getResources().getString(R.string.WRONG_PASSWORD);
                break;

            default:
                break;
        }

        return messageToShowUser;
    }

    /**
     * These views are static and replaced on every showIAPDialog call, so they always belong to
     * the most recently built dialog.
     */
    private static TextView titleDialog;
    private static TextView messageWaysBuyApp;
    private static TextView textInviteFriends;
    private static TextView textParchase;
    private static RelativeLayout relInviteFriends;
    private static RelativeLayout relPurchase;

    /**
     * to show the IAP dialog
     *
     * @param context
     */
    public static void showIAPDialog(final Context context) {
        // context must be an ActionBarActivity. This cast, the click handlers and setTextAndFonts
        // all rely on it.
        final Dialog dialog = new Dialog((ActionBarActivity) context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_purchase_update);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        // initialize views
        relInviteFriends = (RelativeLayout) dialog.findViewById(R.id.rel_invite_friends);
        titleDialog = (TextView) dialog.findViewById(R.id.title_dialog);
        relPurchase = (RelativeLayout) dialog.findViewById(R.id.rel_purchase);
        textParchase = (TextView) dialog.findViewById(R.id.text_purchase);
        titleDialog.setText(context.getResources().getString(R.string.limit_reached_title));

        // text view of the message to show to the user
        messageWaysBuyApp = (TextView) dialog.findViewById(R.id.message_ways_buy_app);
        messageWaysBuyApp.setText(context.getResources().getString(R.string.limit_reached_message));
        titleDialog.setText(context.getResources().getString(R.string.limit_reached_title));
        textInviteFriends = (TextView) dialog.findViewById(R.id.share_to_fb_friends);
        textInviteFriends.setText(context.getResources().getString(R.string.share_to_5_friends));

        // set listener on the invite friends relative layout
        relInviteFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainActivity.fbInviteFriends((ActionBarActivity) context);
                dialog.dismiss();
            }
        });

        // Uses whatever value this static field holds when the dialog opens.
        int numberUserTournaments = TournamentsListFragment.numberOfTournamentUserOnly;

        // With more than one own tournament the invite option is hidden, leaving only purchase.
        // With 0 or 1 it is shown.
        if(numberUserTournaments > 1){
            messageWaysBuyApp.setText(context.getResources().getString(R.string.limit_reached_message_invite));
            // gone the invite friends relative layout
            relInviteFriends.setVisibility(View.GONE);
        } else {
            messageWaysBuyApp.setText(context.getResources().getString(R.string.limit_reached_message));
            // show the invite friends relative layout
            relInviteFriends.setVisibility(View.VISIBLE);
        }


        // set text for the parchase btn
        textParchase.setText(context.getResources().getString(R.string.purchase_full_app));

        // set listener on the parchase relative layout
        relPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog closes before IAP setup begins, so any setup error is shown after it
                // has gone.
                dialog.dismiss();

                // IAP manager
                final IAPManager iAPManager = IAPManager.getInstance();
                // setup IAP
                iAPManager.setupIAP((ActionBarActivity) context,
                        // setup call back
                        new IAPManager.SetupIAPCallback() {

                            // Purchase starts only when iAPManager.isSetupSucceded is true.
                            // Otherwise the store error is shown.
                            @Override
                            public void connection(boolean success) {
                                // check if the setup succeed
                                if (iAPManager.isSetupSucceded) {
                                    // Complete purchase flow!!
                                    // to IAP this product
                                    iAPManager.purchaseItem("com_garratia_bolla_unlock", (ActionBarActivity) context);
                                } else {
                                    // show google play not available in your current region
                                    // or
                                    // Google Play Market and Google Play Market are not installed
                                    iAPManager.displayGooglePlayMarketError();
                                }
                            }
                        });
            }
        });

        // Must run after the static views above are assigned, since it reads them.
        setTextAndFonts(context);

        dialog.show();

    }

    private static void setTextAndFonts(Context context) {
        // Both typefaces are loaded again from assets each time the dialog opens.
        Typeface MyTypeface = Typeface.createFromAsset(((ActionBarActivity) context).getAssets(),
                "fonts/" + "Roboto-Regular" +
                        ".ttf");
        Typeface MyTypefaceBold = Typeface.createFromAsset(((ActionBarActivity) context).getAssets(),
                "fonts/" + "Roboto-Bold" +
                        ".ttf");
        titleDialog.setTypeface(MyTypefaceBold);
        messageWaysBuyApp.setTypeface(MyTypeface);
        textInviteFriends.setTypeface(MyTypeface);
        textParchase.setTypeface(MyTypeface);
    }

}
