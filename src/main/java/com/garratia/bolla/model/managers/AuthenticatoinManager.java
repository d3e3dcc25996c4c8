/*
 * Picks the authentication backend: getInstacne returns a lazily created instance of the Parse or
 * the server implementation, depending on Constants.isParse at the time of the call. Callers then
 * use AuthenticationManagerInterface, whose methods report back through the nested callback
 * interfaces; most of these have success and failure methods plus onComplete.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.net.Uri;

import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.datastructures.User;

import java.util.List;

public class AuthenticatoinManager {
    /**
     * One cached instance per backend; both can exist if Constants.isParse changes between calls.
     */
    private static AuthenticatoinManagerParse parseAuthenticatoinManager = null;
    private static AuthenticatoinManagerServer serverAuthenticatoinManager = null;

    /**
     * The Parse implementation calls onSuccess or onFail and then onComplete, passing false for
     * needMigration.
     */
    public interface AuthenticatoinManagerCallback {
        public void onComplete(boolean needMigration);
        public void onSuccess(boolean needMigration);
        public void onFail(String error);
    }

    public interface LogoutCallback {
        public void onComplete();
    }

    public interface MigrationCallback {
        public void onComplete();
        public void onSuccess(boolean replaceUser);
        public void onFail(String error);
    }

    public interface  GetUserProfileCallback {
        public void onComplete();
        public void onSuccess(User user);
        public void onCached(User user);
        public void onFail(String error);
    }

    public interface  UpdateUserCallback {
        public void onComplete();
        public void onSuccess();
        public void onFail(String error);
    }

    public interface SearchUsersCallback {
        public void onComplete();
        public void onSuccess(List<User> users);
        public void onFail(String error);
    }

    /**
     * Example: with isParse true, the first call creates AuthenticatoinManagerParse and every
     * later call returns that same object.
     */
    public static AuthenticationManagerInterface getInstacne() {
        if(Constants.isParse) {
            if(parseAuthenticatoinManager == null)
                parseAuthenticatoinManager = new AuthenticatoinManagerParse();
            return parseAuthenticatoinManager;
        }
        else {
            if(serverAuthenticatoinManager == null)
                serverAuthenticatoinManager = new AuthenticatoinManagerServer();
            return serverAuthenticatoinManager;
        }
    }

    public interface AuthenticationManagerInterface {
        public void signUp(Context context, String userName, String password, String email, String fullName, AuthenticatoinManagerCallback callback);

        public void signUpFB(Context context, String facebookId, String accessToken, AuthenticatoinManagerCallback callback);

        public void logInFB(Context context, String facebookId, String accessToken, AuthenticatoinManagerCallback callback);

        public void logIn(Context context, String userName, String password, AuthenticatoinManagerCallback callback);

        public void logInOrSignupTwitter(Context context, String twitterId, AuthenticatoinManagerCallback callback);

        public void logInOrSignupGooglePlus(Context context, String userId, AuthenticatoinManagerCallback callback);

        public void logout(Context context, LogoutCallback callback);

        public boolean isLoggedIn(Context context);

        public User getCurrentUser(Context context);

        public void getUserProfile(Context context, GetUserProfileCallback callback);

        public void cacheCurrentUser(Context context, User user);

        public void migration(Context context, MigrationCallback callback);

        void updateUser(Context context, String fullName, Uri image, String currentPassword,
                        String password, String passwordConfirmation, String privacy, UpdateUserCallback callback);

        void searchUsers(Context context, String fullName, SearchUsersCallback callback);
    }


}
