/*
 * Login screen offering username and password, Facebook, Twitter and a forgot-password dialog.
 * Password and Facebook logins go through AuthenticatoinManager. On success, both go through
 * migrationOrNormalLogin, which may make a second migration request before successLogin pops this
 * screen and shows TournamentsFragment. One shared myProgressDialog field blocks input during
 * requests, and the manager callbacks dismiss it. Facebook results arrive through onActivityResult
 * and are forwarded to callbackManager, which exists only after the Facebook button has been
 * tapped. Visible labels are reloaded on resume when the device language changes.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.garratia.bolla.model.managers.ForgetPasswordManager;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.SocialNetworkManager;
import com.garratia.bolla.view.activities.MainActivity;

import java.util.Locale;

public class LogInFragment extends Fragment {

    private EditText mUserName, mPassword;

    private TextView mBtnForgetPassword;
    private TextView mLoginTitle;
    private TextView mOrYouCanText;
    private TextView mBtnLogin;
    private TextView mTextTwitter;
    private TextView mTextLoginWithTwitter;
    private TextView mTextFacebook;
    private TextView mTextLoginWithFacebook;
    /**
     * The host, stored by onAttach. Every ActionBarActivity cast in this class depends on it.
     */
    private Context mContext;
    /**
     * Root view of the layout, kept so click handlers can hide the keyboard from it.
     */
    private View frag;
    /**
     * Shared by the forgot-password, password-login and Facebook-migration flows. Each flow
     * replaces the reference, so callbacks dismiss whichever dialog was created last.
     */
    private ProgressDialog myProgressDialog;


    /**
     * Null until loginFacebook runs. A new instance is made on each Facebook tap.
     */
    private CallbackManager callbackManager;
    private static final String TAG = LogInFragment.class.getSimpleName();
    /**
     * Created when the fragment is constructed, so it posts to that thread's Looper. successLogin
     * relies on this to run fragment transactions.
     */
    private Handler handle = new Handler();

    /**
     * Facebook's login activity returns its result here because logInWithReadPermissions was given
     * this fragment. The null check skips forwarding when Facebook login was never started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View mForgetPassword;

    /**
     * Builds a new dialog on each tap of "forgot password", with its own email field and buttons.
     */
    private void setUpForgetPasswordDialog() {

        final Dialog forgetDialog = new Dialog((ActionBarActivity) mContext);
        forgetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgetDialog.setContentView(R.layout.custom_dialog_forget_password);

        final EditText EditTextUserEmail = (EditText) forgetDialog.findViewById(R.id.edit_email_address);

        View denyButton = forgetDialog.findViewById(R.id.btn_deny_confirmation);
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.hideKeyboard((ActionBarActivity) mContext, v.getRootView());
                forgetDialog.dismiss();
            }
        });
        View acceptButton = forgetDialog.findViewById(R.id.btn_accept_confirmation);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected. Spaces-only input is sent to the
                // manager.
                if (EditTextUserEmail.getText().toString().equals("")) {
                    Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.insert_the_email_address), Toast.LENGTH_SHORT).show();
                } else {

                    // The progress dialog is created after this call returns, so onComplete can
                    // dismiss it only if the callback arrives later.
                    ForgetPasswordManager.getInstance().requestForgetPassword((ActionBarActivity) mContext, EditTextUserEmail.getText().toString(), new ForgetPasswordManager.GetForgetPasswordManagerCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // Only success closes the email dialog. On failure it stays open so
                            // the user can correct the address.
                            forgetDialog.dismiss();
                            Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.check_your_email), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFail(String errorMessage) {
                            Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            // onComplete is the one place that closes the non-cancelable progress
                            // dialog in this flow.
                            if (myProgressDialog != null)
                                myProgressDialog.dismiss();
                        }
                    });

                    MainActivity.hideKeyboard((ActionBarActivity) mContext, v.getRootView());
                    // Non-cancelable and not closable by outside touch, so the user cannot act
                    // until the request completes.
                    myProgressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
                    myProgressDialog.setMessage(getResources().getString(R.string.loading));
                    myProgressDialog.setCanceledOnTouchOutside(false);
                    myProgressDialog.setCancelable(false);
                    myProgressDialog.show();
                }
            }
        });
        forgetDialog.show();
    }

    /**
     * Removes the top back-stack entry, which is the transaction that pushed this login screen.
     */
    private void popLastFragment() {
        ((ActionBarActivity) mContext).getSupportFragmentManager().popBackStack();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Records a view each time the layout is inflated.
        FabricAnalysisManager.addNewView(TAG);

        frag = inflater.inflate(R.layout.fragment_log_in, container, false);
        mLoginTitle = (TextView) frag.findViewById(R.id.txt_login);
        mTextLoginWithTwitter = (TextView) frag.findViewById(R.id.login_with_twitter);
        mTextLoginWithFacebook = (TextView) frag.findViewById(R.id.login_with_facebbok);
        mOrYouCanText = (TextView) frag.findViewById(R.id.txt_or_u_can);
        mBtnForgetPassword = (TextView) frag.findViewById(R.id.txt_forget);
        mBtnForgetPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpForgetPasswordDialog();
            }
        });
        // mTextTwitter and mTextLoginWithTwitter hold the same view. One is used for fonts, the
        // other for relabelling.
        View btnTwitter = frag.findViewById(R.id.btn_twitter_login);
        mTextTwitter = (TextView) frag.findViewById(R.id.login_with_twitter);
        btnTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.hideKeyboard((ActionBarActivity) mContext, frag);
                // Twitter login is handed off entirely. This fragment receives no result or
                // callback from it.
                SocialNetworkManager.getInstance((ActionBarActivity) mContext).loginOrSignupTwitter();
            }

        });
        //end login with twitter

        //login with facebook
        View btnFacebook = frag.findViewById(R.id.btn_facebook_login);
        mTextFacebook = (TextView) frag.findViewById(R.id.login_with_facebbok);
        btnFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFacebook();
            }
        });
        mBtnLogin = (TextView) frag.findViewById(R.id.btn_frag_log_in);
        mUserName = (EditText) frag.findViewById(R.id.edit_login_email);
        mPassword = (EditText) frag.findViewById(R.id.edit_login_pass);

        mBtnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //hideKeyboard
                MainActivity.hideKeyboard((ActionBarActivity) mContext, frag);

                // validation shows its own toast and returns false when either field is empty.
                if (validation()) {
                    // The raw field text is sent without trimming.
                    AuthenticatoinManager.getInstacne().logIn((ActionBarActivity) mContext, mUserName.getText().toString(), mPassword.getText().toString(), new AuthenticatoinManager.AuthenticatoinManagerCallback() {
                        @Override
                        public void onSuccess(boolean isMigration) {
                            // Password login stores an empty value under this key, while the
                            // Facebook path stores a non-empty one.
                            Helper.saveValueFromSharedPrefrence((ActionBarActivity) mContext, "signup or login social media", "");
                            migrationOrNormalLogin(isMigration);
                        }

                        @Override
                        public void onFail(String errorMessage) {
                            Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete(boolean isMigration) {
                            // During a migration the dialog stays up; the migration callback's
                            // onComplete dismisses it instead.
                            if (!isMigration)
                                if (myProgressDialog != null)
                                    myProgressDialog.dismiss();
                        }
                    });

                    //show dialog
                    myProgressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
                    // Blocks touch and Back while logIn runs. It is dismissed by onComplete, or after
                    // migration by the MigrationCallback.
                    myProgressDialog.setMessage(getResources().getString(R.string.loading));
                    // Created after logIn returns. onComplete dismisses it unless a migration is
                    // running, in which case the migration callback does.
                    myProgressDialog.setCanceledOnTouchOutside(false);
                    myProgressDialog.setCancelable(false);
                    myProgressDialog.show();
                } else {
                    MainActivity.hideKeyboard((ActionBarActivity) mContext, frag);
                }
            }
        });

        // Called last because setFontType dereferences every view field found above.
        setFontType();

        return frag;
    }

    /**
     * Applies the regular font to all text, except the login button, which gets bold.
     */
    private void setFontType() {
        String fontName = getResources().getString(R.string.font_roboto_regular);
        String fontNameBold = getResources().getString(R.string.font_roboto_bold);

        Helper.setFontTypeTextView((ActionBarActivity) mContext, mLoginTitle, fontName);

        Helper.setFontTypeEditText((ActionBarActivity) mContext, mUserName, fontName);
        Helper.setFontTypeEditText((ActionBarActivity) mContext, mPassword, fontName);

        Helper.setFontTypeTextView((ActionBarActivity) mContext, mBtnForgetPassword, fontName);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, mBtnLogin, fontNameBold);

        Helper.setFontTypeTextView((ActionBarActivity) mContext, mOrYouCanText, fontName);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, mTextFacebook, fontName);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, mTextTwitter, fontName);
    }

    /**
     * A migration needs a second request. successLogin runs only if it succeeds. On failure the
     * error is shown, the dialog is dismissed, and the user stays here.
     */
    private void migrationOrNormalLogin(boolean isMigration) {

        if (isMigration) {
            // This callback's onComplete dismisses the progress dialog on both success and
            // failure, so it must be showing before this point.
            AuthenticatoinManager.getInstacne().migration((ActionBarActivity) mContext, new AuthenticatoinManager.MigrationCallback() {
                @Override
                public void onComplete() {
                    if (myProgressDialog != null)
                        myProgressDialog.dismiss();
                }

                @Override
                public void onSuccess(boolean isMigration) {
                    // The flag passed to this callback is ignored, and success always proceeds to
                    // the next screen.
                    successLogin();
                }

                @Override
                public void onFail(String errorMessage) {
                    // On failure, the user stays on the login screen after the dialog is
                    // dismissed.
                    Log.i(TAG, " error" + errorMessage);
                    Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            successLogin();
        }
    }

    /**
     * Posted to the handler so the transactions run after the current callback returns. The pop
     * removes this screen, returning to home. The replace then puts TournamentsFragment in
     * content_frag without a back-stack entry, so Back does not return to login or home.
     */
    private void successLogin() {
        handle.post(new Runnable() {
            @Override
            public void run() {

                popLastFragment();
                // Shown before the replace is committed, using the host as context.
                Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.login_succeeded), Toast.LENGTH_SHORT).show();

                ((ActionBarActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frag, new TournamentsFragment()).commit();
            }
        });
    }

    /**
     * Username is checked first. With both fields empty, only the username message appears.
     */
    private boolean validation() {
        if (mUserName.getText().toString().equals("")) {
            Toast.makeText((ActionBarActivity) mContext, ((ActionBarActivity) mContext).getResources().getString(R.string.please_insert_username), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mPassword.getText().toString().equals("")) {
            Toast.makeText((ActionBarActivity) mContext, ((ActionBarActivity) mContext).getResources().getString(R.string.please_insert_password), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts Facebook login with the permissions in Constants. The callback is registered after
     * the login starts, which works because the result arrives later through onActivityResult.
     */
    private void loginFacebook() {

        Log.i(TAG, "setupFacebook");
        callbackManager = CallbackManager.Factory.create();
        // Run Facebook Login
        LoginManager.getInstance().logInWithReadPermissions(this, Constants.FACEBOOK_PERMISSIONS);

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG, "login facebook manager");
                        Log.i(TAG,
                                " loginResult.getAccessToken().getUserId() = " + loginResult.getAccessToken().getUserId()
                        );

                        // The Facebook user id and token are passed to the app's own backend login
                        // instead of being used here.
                        String facebookId = loginResult.getAccessToken().getUserId();
                        String accessToken = loginResult.getAccessToken().getToken();

                        AuthenticatoinManager.getInstacne().logInFB((ActionBarActivity) mContext, facebookId, accessToken, new AuthenticatoinManager.AuthenticatoinManagerCallback() {
                            @Override
                            public void onSuccess(boolean isMigration) {
                                // Marks the session as a social-media login with a non-empty
                                // value.
                                Helper.saveValueFromSharedPrefrence((ActionBarActivity) mContext, "signup or login social media", "value signup or login social media");
                                // No dialog is shown while logInFB runs, and its onComplete is
                                // empty. A dialog is created only for migration, which the
                                // migration callback's onComplete dismisses.
                                if (isMigration) {
                                    //show dialog
                                    myProgressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
                                    myProgressDialog.setMessage(getResources().getString(R.string.loading));
                                    myProgressDialog.setCanceledOnTouchOutside(false);
                                    myProgressDialog.setCancelable(false);
                                    myProgressDialog.show();
                                }
                                migrationOrNormalLogin(isMigration);
                            }

                            @Override
                            public void onFail(String errorMessage) {
                                Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
                            }

                            // Nothing to dismiss here, since no progress dialog was shown before
                            // logInFB.
                            @Override
                            public void onComplete(boolean isMigration) {
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // A user-cancelled Facebook login is only logged. No message is shown.
                        Log.i(TAG, "cancel login facebook manager");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.i(TAG, "error login facebook manager = " + error.toString());
                        // Any Facebook SDK error is reported to the user as a connection failure.
                        Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.connection_failure), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uses the same shared language value as the home screen. On mismatch it updates that value
     * and reloads all eight visible labels and hints.
     */
    private void checkupdateUILanguage() {
        if (!Constants.currentLanguageApp.equalsIgnoreCase(Locale.getDefault().getDisplayLanguage().toString())) {
            Constants.currentLanguageApp = java.util.Locale.getDefault().getDisplayLanguage().toString();
            mLoginTitle.setText(getResources().getString(R.string.log_in_capt));
            mUserName.setHint(getResources().getString(R.string.user_name));
            mPassword.setHint(getResources().getString(R.string.password));
            mBtnLogin.setText(getResources().getString(R.string.log_in));
            mOrYouCanText.setText(getResources().getString(R.string.or_you_can));
            mTextLoginWithFacebook.setText(getResources().getString(R.string.login_with_facebook));
            mTextLoginWithTwitter.setText(getResources().getString(R.string.login_with_twitter));
            mBtnForgetPassword.setText(getResources().getString(R.string.Forgot_password));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name comes from a string resource and is sent to analytics on every resume.
        String screenName = getResources().getString(R.string.go_category_login);
        GoogleAnalyticsManager.trackScreenName(screenName, (ActionBarActivity) mContext);
        // Runs after onCreateView, so every view field used by the relabelling is set.
        checkupdateUILanguage();
    }

    /**
     * Both overloads store the host, so mContext is set whichever one the framework calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
}
