/*
 * Lets a new user register with a form, with Facebook or with Twitter. The form path hides the
 * keyboard and runs validation, which stops at the first empty or malformed field. It then calls
 * AuthenticatoinManager.signUp and shows a blocking dialog until onComplete. The Facebook path
 * starts LoginManager, whose result comes back through onActivityResult into callbackManager; the
 * Facebook user id and token then go to signUpFB. Both successful paths end in successSignup,
 * which leaves for TournamentsFragment. On resume the screen is reported to Google Analytics and
 * its texts are reloaded if the device language changed.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.managers.AuthenticatoinManager;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.SocialNetworkManager;
import com.garratia.bolla.view.activities.MainActivity;

import java.util.Locale;

public class SignUpFragment extends Fragment {

    private static final String TAG = SignUpFragment.class.getSimpleName();
    /**
     * Form inputs. validation and signUp read the text they hold at the moment of the tap.
     */
    private EditText mUsername, mPassword, mEmail, fullNameET;
    private Context mContext;
    /**
     * mTextFacebook and mTextTwitter are looked up with the same ids as mTextSignupWithFacebook
     * and mTextSignupWithTwitter, so each pair refers to one view.
     */
    private TextView mSignupTitle, mBtnSignup, mTextSignupWithTwitter, mTextSignupWithFacebook, mTextFacebook,
            mTextTwitter, mOrYouCanText, mPrivacyTextView;
    /**
     * Kept as a field because the click listeners pass it to hideKeyboard.
     */
    private View frag;
    /**
     * A field rather than a local, so the signUp callback, which is created before the dialog, can
     * reach and dismiss it.
     */
    private ProgressDialog myProgressDialog;
    /**
     * Created anew on each Facebook tap and null until the first one, which onActivityResult
     * checks for.
     */
    private CallbackManager callbackManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * All views are looked up first, because the listeners and setFontType at the end rely on
     * these fields being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FabricAnalysisManager.addNewView(TAG);
        frag = inflater.inflate(R.layout.fragment_sign_up, container, false);
        mSignupTitle = (TextView) frag.findViewById(R.id.txt_sign_up);
        mOrYouCanText = (TextView) frag.findViewById(R.id.txt_or_u_can);
        mTextSignupWithTwitter = (TextView) frag.findViewById(R.id.btn_signup_twitter);
        mTextSignupWithFacebook = (TextView) frag.findViewById(R.id.btn_signup_facebbok);
        mUsername = (EditText) frag.findViewById(R.id.edit_sign_user_name);
        mPassword = (EditText) frag.findViewById(R.id.edit_sign_pass);
        mEmail = (EditText) frag.findViewById(R.id.edit_sign_email);
        fullNameET = (EditText) frag.findViewById(R.id.edit_sign_full_name);
        mPrivacyTextView = (TextView) frag.findViewById(R.id.privacy_policy_textview);

        SpannableString content = new SpannableString(getResources().getString(R.string.privacypolicy));
        // Underlines the whole privacy policy string, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, getResources().getString(R.string.privacypolicy).length(), 0);
        mPrivacyTextView.setText(content);
        // Opens PrivacyFragment in content_frag and adds it to the back stack, so back returns to
        // this form with its inputs.
        mPrivacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionBarActivity) mContext).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frag, new PrivacyFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        //Signup with Twitter btn
        View btnTwitter = frag.findViewById(R.id.btn_twitter_sign_up);
        mTextTwitter = (TextView) frag.findViewById(R.id.btn_signup_twitter);
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Twitter sign-up is handed entirely to SocialNetworkManager; no dialog or
                // callback is set up here.
                SocialNetworkManager.getInstance((ActionBarActivity)
                        mContext).loginOrSignupTwitter();
                MainActivity.hideKeyboard((ActionBarActivity) mContext, frag);
            }
        });

        //Signup with Facebook btn
        View btnFacebook = frag.findViewById(R.id.btn_facebook_sign_up);
        mTextFacebook = (TextView) frag.findViewById(R.id.btn_signup_facebbok);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpLoginFacebook();
            }
        });

        mBtnSignup = (TextView) frag.findViewById(R.id.btn_frag_sign_up);
        mBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.hideKeyboard((ActionBarActivity) mContext, frag);
                // validation has already shown a toast naming the first bad field, and this adds
                // the generic invalid-fields toast after it.
                if (!validation()) {
                    Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.invalid_fields), Toast.LENGTH_SHORT)
                            .show();
                    MainActivity.hideKeyboard((ActionBarActivity) mContext, frag);
                } else {
                    // The request starts before the dialog is built. onComplete dismisses whatever
                    // dialog the field holds at that moment and skips when none has been created
                    // yet.
                    AuthenticatoinManager.getInstacne().signUp((ActionBarActivity) mContext, mUsername.getText().toString(),
                            mPassword.getText().toString(), mEmail.getText().toString(), fullNameET.getText().toString(),
                            new AuthenticatoinManager.AuthenticatoinManagerCallback() {
                                @Override
                                public void onSuccess(boolean isActive) {
                                    // The same exit as a successful Facebook sign-up.
                                    successSignup();
                                }

                                @Override
                                public void onFail(String errorMessage) {
                                    Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT)
                                            .show();
                                }

                                @Override
                                public void onComplete(boolean isSuccess) {
                                    if (myProgressDialog != null)
                                        myProgressDialog.dismiss();
                                }
                            }
                    );
                    myProgressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
                    myProgressDialog.setMessage(getResources().getString(R.string.loading));
                    myProgressDialog.setCanceledOnTouchOutside(false);
                    myProgressDialog.setCancelable(false);
                    myProgressDialog.show();
                }
            }
        });

        //setup fonts
        setFontType();

        return frag;
    }

    /**
     * Pops the top back-stack entry, shows the success toast, then replaces content_frag with
     * TournamentsFragment without adding it to the back stack. Both transactions are queued on the
     * same manager, so the pop runs before the replace.
     */
    private void successSignup() {
        // Just go to the last page
        popLastFragment();
        Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.signup_successed), Toast.LENGTH_SHORT).show();
        ((ActionBarActivity) mContext).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frag, new TournamentsFragment())
                .commit();
    }

    /**
     * Regular font for the title, the four inputs and the other texts; bold only for the sign-up
     * button.
     */
    private void setFontType() {
        String fontName = getResources().getString(R.string.font_roboto_regular);
        String fontNameBold = getResources().getString(R.string.font_roboto_bold);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, mSignupTitle, fontName);

        Helper.setFontTypeEditText((ActionBarActivity) mContext, fullNameET, fontName);
        Helper.setFontTypeEditText((ActionBarActivity) mContext, mUsername, fontName);
        Helper.setFontTypeEditText((ActionBarActivity) mContext, mPassword, fontName);
        Helper.setFontTypeEditText((ActionBarActivity) mContext, mEmail, fontName);

        Helper.setFontTypeTextView((ActionBarActivity) mContext, mBtnSignup, fontNameBold);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, mOrYouCanText, fontName);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, mTextFacebook, fontName);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, mTextTwitter, fontName);

    }


    /**
     * popBackStack is asynchronous: the entry is removed on a later pass of the main thread, not
     * before this method returns.
     */
    private void popLastFragment() {
        ((ActionBarActivity) mContext).getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 android.content.Intent data) {
        // callbackManager exists only after the Facebook button was tapped. Before that, results
        // go to super alone.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void signUpLoginFacebook() {
        Log.i(TAG, "setupFacebook");
        // The login is started from this fragment, so its result arrives in this fragment's
        // onActivityResult. From there it goes to callbackManager and on to the callback
        // registered below, which is in place before the login screen returns.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this, Constants.FACEBOOK_PERMISSIONS);
        LoginManager.getInstance().registerCallback(
                callbackManager, new FacebookCallback<
                        LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG, "login facebook manager");

                        Log.i(TAG, "loginResult.getAccessToken() = " + loginResult.getAccessToken());
                        Log.i(TAG, "loginResult.getAccessToken().getUserId() = " + loginResult.getAccessToken().getUserId());

                        // The Facebook user id and access token are the two values signUpFB
                        // receives.
                        String facebookId = loginResult.getAccessToken().getUserId();
                        String accessToken = loginResult.getAccessToken().getToken();

                        AuthenticatoinManager.getInstacne().signUpFB((ActionBarActivity) mContext, facebookId, accessToken, new AuthenticatoinManager.AuthenticatoinManagerCallback() {
                            @Override
                            public void onSuccess(boolean isMigration) {
                                successSignup();
                            }

                            @Override
                            public void onFail(String errorMessage) {
                                Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
                            }

                            // This path shows no dialog, so there is nothing to dismiss here.
                            @Override
                            public void onComplete(boolean isMigration) {

                            }
                        });
                    }

                    // A cancelled login is only logged, and the form stays as it was.
                    @Override
                    public void onCancel() {
                        Log.i(TAG, "cancel login facebook manager");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.i(TAG, "error login facebook manager = " + error.toString());
                        // Every Facebook error is reported to the user as the same
                        // connection-failure toast.
                        Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.connection_failure), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Checks the fields in a fixed order, and at the first failure shows a toast naming it and
     * returns false: full name, username, password, email, then email format. Empty means exactly
     * "", so a value made only of spaces passes. For example, a filled full name with an empty
     * username gives the username toast and skips the rest, and an email of "abc" passes the empty
     * check but fails EMAIL_ADDRESS.
     */
    private boolean validation() {
        if (fullNameET.getText().toString().equals("")) {
            Toast.makeText((ActionBarActivity) mContext,
                    ((ActionBarActivity) mContext).getResources().getString(R.string.please_insert_full_name), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (mUsername.getText().toString().equals("")) {
            Toast.makeText((ActionBarActivity) mContext,
                    ((ActionBarActivity) mContext).getResources().getString(R.string.please_insert_username), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (mPassword.getText().toString().equals("")) {
            Toast.makeText((ActionBarActivity) mContext,
                    ((ActionBarActivity) mContext).getResources().getString(R.string.please_insert_password), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (mEmail.getText().toString().equals("")) {
            Toast.makeText((ActionBarActivity) mContext,
                    ((ActionBarActivity) mContext).getResources().getString(R.string.please_insert_email_address), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString()).matches()) {
            Toast.makeText((ActionBarActivity) mContext,
                    ((ActionBarActivity) mContext).getResources().getString(R.string.please_insert_valid_email), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else
            return true;
    }


    private void checkupdateUILanguage() {
        // Compares the shared static marker with the device's display language. On a change it
        // stores the new value, so the next check matches, and reloads the title, the four hints
        // and the button texts.
        if (!Constants.currentLanguageApp.equalsIgnoreCase(Locale.getDefault().getDisplayLanguage().toString())) {
            //update the language tag of the app
            Constants.currentLanguageApp = Locale.getDefault().getDisplayLanguage().toString();

            //update UI view
            mSignupTitle.setText(getResources().getString(R.string.sign_up_capt));
            mUsername.setHint(getResources().getString(R.string.user_name));
            fullNameET.setHint(getResources().getString(R.string.full_name_hint));
            mPassword.setHint(getResources().getString(R.string.password));
            mEmail.setHint(getResources().getString(R.string.email));


            mBtnSignup.setText(getResources().getString(R.string.sign_up));
            mOrYouCanText.setText(getResources().getString(R.string.or_you_can));
            mTextSignupWithFacebook.setText(getResources().getString(R.string.login_with_facebook));
            mTextSignupWithTwitter.setText(getResources().getString(R.string.login_with_twitter));
        }
    }


    @Override
    public void onResume() {
        // The screen name comes from a string resource and is sent before the language check.
        String screenName = getResources().getString(R.string.go_category_signup);
        GoogleAnalyticsManager.trackScreenName(screenName, (ActionBarActivity) mContext);

        checkupdateUILanguage();

        super.onResume();
    }

    /**
     * Both overloads store the host, so mContext is set whichever one the framework calls. The
     * support Fragment's Context overload can also call this one, in which case both assign the
     * same object.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
