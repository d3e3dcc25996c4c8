/*
 * Implements the authentication interface on the Parse SDK. signUp and logIn run in the background
 * and report through the callback, while logout, isLoggedIn and getCurrentUser use User's static
 * ParseUser methods directly.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.net.Uri;

import com.garratia.bolla.model.datastructures.User;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class AuthenticatoinManagerParse implements AuthenticatoinManager.AuthenticationManagerInterface {

    public AuthenticatoinManagerParse() {
    }

    /**
     * Builds a User with its credentials set on ParseUser and signs up asynchronously. The
     * callback runs on completion: onSuccess(false) or onFail with the exception message, then
     * onComplete(false) in either case.
     */
    public void signUp(Context context, String userName, String password, String email, String fullName,
                       final AuthenticatoinManager.AuthenticatoinManagerCallback callback) {
        User user = new User(userName, password, email, fullName);

        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null)
                    callback.onSuccess(false);
                else
                    callback.onFail(e.getMessage());

                callback.onComplete(false);
            }
        });
    }
    /**
     * Success is judged by a non-null user; when the user is null, the exception supplies the
     * failure message. needMigration is always false.
     */
    public void logIn(Context context, String userName, String password,
                      final AuthenticatoinManager.AuthenticatoinManagerCallback callback) {
        User.logInInBackground(userName, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if(user != null)
                    callback.onSuccess(false);
                else
                    callback.onFail(e.getMessage());

                callback.onComplete(false);
            }
        });
    }
    /**
     * Logs out through ParseUser.logOut, then calls onComplete at once on the caller's thread.
     */
    public void logout(Context context, AuthenticatoinManager.LogoutCallback callback) {
        User.logOut();
        callback.onComplete();
    }

    /**
     * Logged in means Parse holds a current user locally; no network check is made.
     */
    public boolean isLoggedIn(Context context) {
        if(User.getCurrentUser() == null)
            return false;

        return true;
    }
    /**
     * Casts the current ParseUser to User; null when no one is logged in.
     */
    public User getCurrentUser(Context context) {
        return (User) User.getCurrentUser();
    }

    @Override
    public void cacheCurrentUser(Context context, User user) {

    }

    public void migration(Context context, AuthenticatoinManager.MigrationCallback callback) {

    }

    public void getUserProfile(Context context, final AuthenticatoinManager.GetUserProfileCallback callback) {

    }

    public void updateUser(Context context, String fullName, Uri image, String currentPassword, String password,
                           String passwordConfirmation, String privacy, final AuthenticatoinManager.UpdateUserCallback callback) {

    }

    public void searchUsers(Context context, String fullName, final AuthenticatoinManager.SearchUsersCallback callback) {

    }

    public void signUpFB(Context context, String facebookId, String accessToken,
    final AuthenticatoinManager.AuthenticatoinManagerCallback callback) {

    }

    public void logInFB(Context context, String facebookId, String accessToken,
    final AuthenticatoinManager.AuthenticatoinManagerCallback callback) {

    }

    public void logInOrSignupTwitter(Context context, String twitterId,
    final AuthenticatoinManager.AuthenticatoinManagerCallback callback) {

    }

    public void logInOrSignupGooglePlus(Context context, String userId,
    final AuthenticatoinManager.AuthenticatoinManagerCallback callback) {

    }
}
