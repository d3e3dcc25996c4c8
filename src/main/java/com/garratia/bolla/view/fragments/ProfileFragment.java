/*
 * Edits the signed-in user's profile. onCreateView wires the views, shows again any picture
 * already picked, and starts loadProfile, whose cached and server answers both go through
 * showUser. The gallery pick returns in onActivityResult, which stores imageUri. saveProfile
 * validates the fields, then sends the name, imageUri and the optional passwords in one updateUser
 * call behind a non-cancelable progress dialog; on success it pops this fragment off the back
 * stack. The custom toolbar view is added to MainActivity's toolbar in onResume and removed in
 * onPause, so the host must be MainActivity.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.managers.AuthenticatoinManager;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.garratia.bolla.view.activities.MainActivity;
import com.squareup.picasso.Picasso;

/**
 * Settings' "edit profile": full name, picture, and a password change (current password, new
 * password and its confirmation). Everything is saved in one AuthenticatoinManager.updateUser
 * call; a picked picture is uploaded by that call. The password fields are sent only when one of
 * them is filled in, and the server checks the current password.
 */
public class ProfileFragment extends Fragment {

    /**
     * The name given to FabricAnalysisManager for this screen.
     */
    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * The request code matched in onActivityResult; results with any other code are passed to
     * super untouched.
     */
    private static final int RESULT_LOAD_GALLERY_IMG = 1;

    /**
     * Set by onAttach; every cast to ActionBarActivity or MainActivity below relies on it being
     * set before onCreateView runs.
     */
    private Context mContext;
    /**
     * The root view, kept so the save button can pass it to hideKeyboard.
     */
    private View frag;

    /**
     * Custom toolbar view, attached to the activity toolbar in onResume and detached in onPause.
     */
    private View mToolbar;

    private ImageView imageProfile;
    private EditText fullNameET, currentPasswordET, newPasswordET, confirmPasswordET;
    private TextView btnSave, textChangePicture;
    /**
     * Kept as a field so that onDestroyView can dismiss a dialog that is still showing when the
     * view goes away.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The picture picked from the gallery in this screen, or null to keep the current one.
     */
    private Uri imageUri;

    /**
     * The name last written into the field by the profile load. The load only overwrites the
     * field while it still holds this text, so a name the user has typed is kept.
     */
    private String loadedFullName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FabricAnalysisManager.addNewView(TAG);

        // Shows the action bar in case an earlier screen, such as SplashFragment, hid it; a null
        // bar is skipped.
        ActionBar actionBar = ((ActionBarActivity) mContext).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        frag = inflater.inflate(R.layout.fragment_profile, container, false);

        // Inflated with attach set to false, so the container supplies only layout parameters; the
        // view is attached to the activity toolbar later, in onResume.
        mToolbar = inflater.inflate(R.layout.toolbar, container, false);
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.edit_profile));
        // Tapping the title acts like the back button, the same as btnBack.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });
        View btnBack = mToolbar.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });

        imageProfile = (ImageView) frag.findViewById(R.id.profile_image);
        textChangePicture = (TextView) frag.findViewById(R.id.profile_change_picture);
        fullNameET = (EditText) frag.findViewById(R.id.profile_full_name);
        currentPasswordET = (EditText) frag.findViewById(R.id.profile_current_password);
        newPasswordET = (EditText) frag.findViewById(R.id.profile_new_password);
        confirmPasswordET = (EditText) frag.findViewById(R.id.profile_confirm_password);
        btnSave = (TextView) frag.findViewById(R.id.btn_save_profile);

        // The picture and its caption share one listener, so either one opens the gallery.
        View.OnClickListener pickPicture = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        };
        imageProfile.setOnClickListener(pickPicture);
        textChangePicture.setOnClickListener(pickPicture);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before validation and sending begin.
                MainActivity.hideKeyboard((ActionBarActivity) mContext, frag);
                saveProfile();
            }
        });

        // A picture picked before the view was rebuilt is shown again.
        if (imageUri != null) {
            showPicture(imageUri);
        }

        setFontType();
        // Runs every time the view is created, so coming back to this screen reloads the profile;
        // showUser keeps any name the user has already typed.
        loadProfile();
        return frag;
    }

    private void setFontType() {
        String fontName = getResources().getString(R.string.font_roboto_regular);
        String fontNameBold = getResources().getString(R.string.font_roboto_bold);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, textChangePicture, fontName);
        Helper.setFontTypeEditText((ActionBarActivity) mContext, fullNameET, fontName);
        Helper.setFontTypeEditText((ActionBarActivity) mContext, currentPasswordET, fontName);
        Helper.setFontTypeEditText((ActionBarActivity) mContext, newPasswordET, fontName);
        Helper.setFontTypeEditText((ActionBarActivity) mContext, confirmPasswordET, fontName);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, btnSave, fontNameBold);
    }

    /**
     * Fills in the name and picture from the cached profile, then from the server's answer. A
     * failed load is not shown: the fields stay editable and the save reports its own errors.
     */
    private void loadProfile() {
        // Both onCached and onSuccess may arrive, so showUser can run twice per load; onComplete
        // does nothing here.
        AuthenticatoinManager.getInstacne().getUserProfile((ActionBarActivity) mContext,
                new AuthenticatoinManager.GetUserProfileCallback() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSuccess(User user) {
                        showUser(user);
                    }

                    @Override
                    public void onCached(User user) {
                        showUser(user);
                    }

                    @Override
                    public void onFail(String error) {
                        Log.i(TAG, "profile not loaded: " + error);
                    }
                });
    }

    private void showUser(User user) {
        // A callback can arrive after the fragment is detached or before the views exist; in that
        // case nothing is touched.
        if (user == null || !isAdded() || fullNameET == null) {
            return;
        }
        String fullName = user.getFullName() == null ? "" : user.getFullName();
        // For example, with loadedFullName "" and an empty field, a cached "Ann" fills the field
        // and becomes loadedFullName. If the user then types "Anna" before the server's "Ann B"
        // arrives, the field no longer equals "Ann", so "Anna" is kept.
        if (fullNameET.getText().toString().equals(loadedFullName)) {
            loadedFullName = fullName;
            fullNameET.setText(fullName);
        }
        // A picture picked in this screen takes priority over the server's URL, so a late load
        // cannot replace the preview.
        if (imageUri == null && user.getImageUrl() != null) {
            // Uses the same placeholder, error drawable and ImageTransformation as showPicture.
            Picasso.with((ActionBarActivity) mContext)
                    .load(user.getImageUrl())
                    .error(R.drawable.btn_profile)
                    .placeholder(R.drawable.btn_profile)
                    .transform(new ImageTransformation())
                    .into(imageProfile);
        }
    }

    private void showPicture(Uri uri) {
        Picasso.with((ActionBarActivity) mContext)
                .load(uri)
                .error(R.drawable.btn_profile)
                .placeholder(R.drawable.btn_profile)
                .transform(new ImageTransformation())
                .into(imageProfile);
    }

    /**
     * Open gallery application to choose image from it
     */
    private void openGallery() {
        // ACTION_PICK on the external images collection; the chosen image's URI comes back in
        // onActivityResult.
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // Calling the fragment's own startActivityForResult routes the result to this
            // fragment's onActivityResult.
            startActivityForResult(gallery, RESULT_LOAD_GALLERY_IMG);
        } catch (ActivityNotFoundException e) {
            // If no app can handle the pick, the tap only logs.
            Log.i(TAG, "no gallery application");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled pick, or one without a URI, leaves imageUri and the shown picture unchanged.
        if (requestCode == RESULT_LOAD_GALLERY_IMG && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            imageUri = data.getData();
            showPicture(imageUri);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the fields, then sends them. The first failing check shows its message and nothing
     * is sent: an empty name, a password change without the current password or the new one, or
     * a new password that differs from its confirmation.
     */
    private void saveProfile() {
        // Only the name is trimmed, so a name of only spaces becomes "" and is refused. Passwords
        // are taken exactly as typed, spaces included.
        String fullName = fullNameET.getText().toString().trim();
        String currentPassword = currentPasswordET.getText().toString();
        String newPassword = newPasswordET.getText().toString();
        String confirmPassword = confirmPasswordET.getText().toString();

        if (fullName.length() == 0) {
            showToast(getResources().getString(R.string.please_insert_full_name));
            return;
        }

        // Filling any one of the three fields turns the password change on. For example, typing
        // only the confirmation fails with the current-password message.
        boolean changePassword = currentPassword.length() > 0 || newPassword.length() > 0
                || confirmPassword.length() > 0;
        if (changePassword) {
            if (currentPassword.length() == 0) {
                showToast(getResources().getString(R.string.please_insert_current_password));
                return;
            } else if (newPassword.length() == 0) {
                showToast(getResources().getString(R.string.please_insert_password));
                return;
            } else if (!newPassword.equals(confirmPassword)) {
                showToast(getResources().getString(R.string.passwords_do_not_match));
                return;
            }
        } else {
            // null leaves the password out of the request
            currentPassword = null;
            newPassword = null;
            confirmPassword = null;
        }

        // Non-cancelable, so the user cannot dismiss it while the request runs; it is closed in
        // onComplete or in onDestroyView.
        mProgressDialog = new ProgressDialog((ActionBarActivity) mContext);
        mProgressDialog.setMessage(getResources().getString(R.string.saving_loading));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The final local copy lets the anonymous callback dismiss the dialog that this save
        // opened.
        final ProgressDialog progressDialog = mProgressDialog;
        AuthenticatoinManager.getInstacne().updateUser((ActionBarActivity) mContext, fullName, imageUri,
                currentPassword, newPassword, confirmPassword, null,
                new AuthenticatoinManager.UpdateUserCallback() {
                    @Override
                    public void onComplete() {
                        // The isShowing check skips the dismiss when onDestroyView has already
                        // closed the dialog.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // If the fragment is gone when the save succeeds, no toast is shown and
                        // the back stack is not popped.
                        if (!isAdded()) {
                            return;
                        }
                        // Popping the back stack returns to the screen that opened this one.
                        showToast(getResources().getString(R.string.updated_successfully));
                        ((ActionBarActivity) mContext).getSupportFragmentManager().popBackStack();
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        // e.g. the server's message for a wrong current password
                        showToast(errorMessage);
                    }
                });
    }

    private void showToast(String message) {
        // Skips the toast if the fragment was never attached.
        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The custom toolbar is added here and removed in onPause, so the activity toolbar holds at
     * most one copy of it.
     */
    @Override
    public void onResume() {
        // mToolbar is null only before onCreateView has run.
        if (mToolbar != null) {
            ((MainActivity) mContext).getToolbar().addView(mToolbar);
        }
        // Records this screen with GoogleAnalyticsManager on every resume.
        GoogleAnalyticsManager.trackScreenName(getResources().getString(R.string.go_category_profile_view),
                (ActionBarActivity) mContext);
        super.onResume();
    }

    @Override
    public void onPause() {
        // This pairs with the addView in onResume, because addView throws IllegalStateException
        // for a view that still has a parent.
        if (mToolbar != null) {
            ((MainActivity) mContext).getToolbar().removeView(mToolbar);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view; the save callback then finds
        // it not showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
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
