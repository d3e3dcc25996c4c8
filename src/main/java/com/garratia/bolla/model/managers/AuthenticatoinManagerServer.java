/*
 * Implements the authentication interface against a remote server. Every public entry point starts
 * its own AsyncTask on the parallel thread pool; the task calls ServerManager in the background
 * and reports back on the main thread through the caller's callback. Successful login and signup
 * responses are decoded with Gson and cached as the current user through ServerManager. They are
 * also copied into shared preferences and the static Constants.isBuyApp flag, and they start a
 * device-token registration. Logout later reads the registered token to unregister it, then clears
 * the whole cache. isLoggedIn, getCurrentUser and cacheCurrentUser work on the cached user
 * synchronously, on the calling thread.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.Responses.BaseResponse;
import com.garratia.bolla.model.Responses.GetUserProfileResponse;
import com.garratia.bolla.model.Responses.LoginSignupResponse;
import com.garratia.bolla.model.Responses.SearchUsersResponse;
import com.garratia.bolla.model.datastructures.User;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Server implementation of the authentication manager
 */
public class AuthenticatoinManagerServer implements AuthenticatoinManager.AuthenticationManagerInterface
{

    /**
     * Used only by the Google Plus task's log call.
     */
    private static final String TAG = AuthenticatoinManagerServer.class.getSimpleName();

    public AuthenticatoinManagerServer()
    {

    }

    @Override
    public void logInOrSignupGooglePlus(Context context, String userId, AuthenticatoinManager.AuthenticatoinManagerCallback callback)
    {
        // Arguments are packed by position: context at index 0, callback at 1 and the id at 2.
        // LoginOrSignupGooglePlusTask reads them by those indexes, so the order here and in
        // doInBackground must match. THREAD_POOL_EXECUTOR lets this run in parallel with other
        // tasks instead of queuing serially.
        new LoginOrSignupGooglePlusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, userId);
    }


    @Override
    public void logInOrSignupTwitter(Context context, String twitterId, AuthenticatoinManager.AuthenticatoinManagerCallback callback)
    {
        // Same layout as the Google Plus call: context, callback, then the Twitter id at index 2.
        new LoginOrSignupTwitterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, twitterId);

    }

    @Override
    public void signUp(Context context, String username, String password, String email, String fullName,
                       AuthenticatoinManager.AuthenticatoinManagerCallback callback)
    {
        // The four strings occupy indexes 2 to 5 in the order username, password, email, full
        // name, which is the order SignUpTask forwards to ServerManager.signup.
        new SignUpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, username,
                password, email, fullName);
    }

    @Override
    public void signUpFB(Context context, String facebookId, String accessToken,
                         AuthenticatoinManager.AuthenticatoinManagerCallback callback)
    {
        // The Facebook id sits at index 2 and the access token at 3.
        new SignUpFBTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback,
                facebookId, accessToken);
    }

    @Override
    public void logIn(Context context, String username, String password,
                      AuthenticatoinManager.AuthenticatoinManagerCallback callback)
    {
        // The username sits at index 2 and the password at 3.
        new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, username,
                password);
    }

    @Override
    public void logInFB(Context context, String facebookId, String accessToken,
                        AuthenticatoinManager.AuthenticatoinManagerCallback callback)
    {
        new LoginFBTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback,
                facebookId, accessToken);
    }

    @Override
    public void logout(Context context, AuthenticatoinManager.LogoutCallback callback)
    {
        // Only context and callback are passed; the device token to unregister is read from the
        // cache inside the task.
        new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback);

    }

    @Override
    public void updateUser(Context context, String fullName, Uri image, String currentPassword,
                           String password, String passwordConfirmation, String privacy, AuthenticatoinManager.UpdateUserCallback callback)
    {
        // Unlike the login entry points, the callback goes last (index 7) here and the image
        // travels as a Uri. UpdateUserTask casts every slot to an exact type, so reordering these
        // arguments raises a ClassCastException in the background.
        new UpdateUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, fullName, image,
                currentPassword, password, passwordConfirmation, privacy, callback);
    }

    @Override
    public void searchUsers(Context context, String fullName, AuthenticatoinManager.SearchUsersCallback callback)
    {
        // The callback sits at index 2, after the query, not at index 1 as in the login tasks.
        new SearchUsersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, fullName, callback);
    }

    /**
     * Email and password signup. Each of the four values is turned into a string with toString()
     * before the call, so a null argument throws in the background and never reaches the server.
     */
    public static class SignUpTask extends AsyncTask<Object, Void, JSONObject>
    {
        /**
         * Both fields are set in doInBackground and read in onPostExecute. AsyncTask makes writes
         * from the background step visible to the main-thread step, so no extra synchronisation is
         * needed; the other tasks rely on the same guarantee.
         */
        private AuthenticatoinManager.AuthenticatoinManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(Object... dataSignupUser)
        {
            mContext = (Context) dataSignupUser[0];
            callback = (AuthenticatoinManager.AuthenticatoinManagerCallback) dataSignupUser[1];
            ServerManager serverManager = ServerManager.getInstance(mContext);
            return serverManager.signup(dataSignupUser[2].toString(), dataSignupUser[3].toString(), dataSignupUser[4].toString(), dataSignupUser[5].toString());

        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            // By this point the parser has already called onSuccess or onFail. onComplete is then
            // always sent with false, because the signup parser reports the migration flag only
            // through onSuccess.
            parseObjectFromSignupServer(result, false, mContext, callback);
            callback.onComplete(false);
        }

    }

    /**
     * Facebook signup calls the same ServerManager method as Facebook login,
     * loginOrSignupByFacebook. The only difference from LoginFBTask is that the response goes
     * through the signup parser with the social flag set.
     */
    public static class SignUpFBTask extends AsyncTask<Object, Void, JSONObject>
    {
        private AuthenticatoinManager.AuthenticatoinManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(Object... dataSignupUser)
        {
            mContext = (Context) dataSignupUser[0];
            callback = (AuthenticatoinManager.AuthenticatoinManagerCallback) dataSignupUser[1];
            ServerManager serverManager = ServerManager.getInstance(mContext);
            return serverManager.loginOrSignupByFacebook
                    (dataSignupUser[2].toString(), dataSignupUser[3].toString());
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            parseObjectFromSignupServer(result, true, mContext, callback);
            callback.onComplete(false);
        }
    }

    /**
     * There is no onComplete call in this task because parseLoginFromServer always ends by calling
     * it itself, with the migration flag.
     */
    private static class LoginTask extends AsyncTask<Object, Void, JSONObject>
    {
        private AuthenticatoinManager.AuthenticatoinManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(Object... dataLoginUser)
        {
            mContext = (Context) dataLoginUser[0];
            callback = (AuthenticatoinManager.AuthenticatoinManagerCallback) dataLoginUser[1];
            ServerManager manager = ServerManager.getInstance(mContext);
            return manager.login(dataLoginUser[2].toString(), dataLoginUser[3].toString());
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            parseLoginFromServer(result, false, mContext, callback);
        }
    }


    /**
     * Twitter and Google Plus share one parser. Unlike the email and Facebook parsers, it neither
     * records the social-login marker nor saves the username, email and full name to preferences.
     */
    private static class LoginOrSignupTwitterTask extends AsyncTask<Object, Void, JSONObject>
    {
        private AuthenticatoinManager.AuthenticatoinManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(Object... dataLoginUser)
        {
            mContext = (Context) dataLoginUser[0];
            callback = (AuthenticatoinManager.AuthenticatoinManagerCallback) dataLoginUser[1];
            ServerManager manager = ServerManager.getInstance(mContext);
            return manager.loginOrSignupByTwitter(dataLoginUser[2].toString());
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            parseLoginOrSignupTwitterOrGooglePlusFromServer(result, mContext, callback);
        }
    }

    private static class LoginOrSignupGooglePlusTask extends AsyncTask<Object, Void, JSONObject>
    {
        private AuthenticatoinManager.AuthenticatoinManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(Object... dataLoginUser)
        {
            mContext = (Context) dataLoginUser[0];
            callback = (AuthenticatoinManager.AuthenticatoinManagerCallback) dataLoginUser[1];
            ServerManager manager = ServerManager.getInstance(mContext);
            Log.i(TAG, dataLoginUser[2].toString());
            return manager.loginOrSignupByGooglePlus(dataLoginUser[2].toString());
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            parseLoginOrSignupTwitterOrGooglePlusFromServer(result, mContext, callback);
        }
    }

    /**
     * Uses the same endpoint as SignUpFBTask, but the login parser, which sends onComplete itself.
     */
    private static class LoginFBTask extends AsyncTask<Object, Void, JSONObject>
    {
        private AuthenticatoinManager.AuthenticatoinManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(Object... dataLoginUser)
        {
            mContext = (Context) dataLoginUser[0];
            callback = (AuthenticatoinManager.AuthenticatoinManagerCallback) dataLoginUser[1];
            ServerManager manager = ServerManager.getInstance(mContext);
            return manager.loginOrSignupByFacebook(dataLoginUser[2].toString(), dataLoginUser[3].toString());
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            parseLoginFromServer(result, true, mContext, callback);
        }
    }

    /**
     * Asks the server to run the migration. The MigrationCallback receives onSuccess only from the
     * parser, while onComplete is sent unconditionally in onPostExecute.
     */
    private static class MigrationTask extends AsyncTask<Object, Void, JSONObject>
    {
        private AuthenticatoinManager.MigrationCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(Object... dataLoginUser)
        {
            mContext = (Context) dataLoginUser[0];
            callback = (AuthenticatoinManager.MigrationCallback) dataLoginUser[1];
            ServerManager manager = ServerManager.getInstance(mContext);
            return manager.migration();
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            parseMigrationResponse(result, mContext, callback);
            callback.onComplete();
        }
    }

    /**
     * ServerManager returns an already typed GetUserProfileResponse here, so onPostExecute only
     * checks its status. Note that this task builds a ServerManager with its constructor instead
     * of going through getInstance.
     */
    private static class GetUserProfileTask extends AsyncTask<Object, Void, GetUserProfileResponse>
    {
        private AuthenticatoinManager.GetUserProfileCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected GetUserProfileResponse doInBackground(Object... dataLoginUser)
        {
            mContext = (Context) dataLoginUser[0];
            callback = (AuthenticatoinManager.GetUserProfileCallback) dataLoginUser[1];
            return new ServerManager(mContext).getUserProfile();
        }

        @Override
        protected void onPostExecute(GetUserProfileResponse result)
        {
            // A null response or a null status counts as a connection error. Any status other than
            // "ok" counts as a server error, and its text is the localised prefix followed by the
            // server's message.
            if (result != null && result.getStatus() != null)
            {
                if (!result.getStatus().equals("ok"))
                {
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + result.getMessage());
                } else
                {
                    callback.onSuccess(result.getUser());
                }
            } else
            {
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }

            // Sent after either outcome, so callers can end loading state here.
            callback.onComplete();
        }
    }

    /**
     * "Logged in" means only that the "current user object" cache entry is non-null; the entry is
     * neither parsed nor validated here.
     */
    @Override
    public boolean isLoggedIn(Context mContext)
    {

        if (ServerManager.getInstance(mContext).retreiveCaching(mContext, "current user object") != null)
        {
            return true;
        } else
        {
            return false;
        }

    }

    /**
     * Decodes the same cache entry as a LoginSignupResponse and returns its user. If the entry is
     * missing, or any exception is thrown while decoding, the method returns null.
     */
    @Override
    public User getCurrentUser(Context mContext)
    {
        String userStr = ServerManager.getInstance(mContext)
                .retreiveCaching(mContext, "current user object");

        // Try parsing the string
        if (userStr != null)
        {
            try
            {
                Gson gson = new Gson();
                LoginSignupResponse userResponse = gson.fromJson(userStr,
                        new TypeToken<LoginSignupResponse>()
                        {
                        }.getType());
                return userResponse.getUser();
            } catch (Exception e)
            {
            }
        }

        // Return null in case of error
        return null;
    }

    /**
     * Wraps the user in a LoginSignupResponse so the stored JSON has the shape getCurrentUser
     * decodes, and passes the user's access token along with it. Every failure is swallowed and
     * leaves the cache unchanged, including a null user, which throws on getAccessToken.
     */
    @Override
    public void cacheCurrentUser(Context mContext, User user)
    {
        try
        {
            // Create the object
            LoginSignupResponse loginSignupResponse = new LoginSignupResponse();
            loginSignupResponse.user = user;

            Gson gson = new Gson();
            String jsonObject = gson.toJson(loginSignupResponse);
            // Cache the data
            storeObjectInSharedPref(new JSONObject(jsonObject), user.getAccessToken(), mContext);

        } catch (Exception e)
        {
        }
    }

    @Override
    public void migration(Context mContext, AuthenticatoinManager.MigrationCallback callback)
    {
        // Context goes at index 0 and the MigrationCallback at index 1, matching MigrationTask's
        // casts.
        new MigrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext, callback);
    }

    /**
     * Delivery happens in two phases. If a cached profile exists, onCached fires synchronously on
     * the calling thread before the network task is started; onSuccess or onFail follows later
     * from GetUserProfileTask. A caller can therefore receive both onCached and onSuccess for one
     * request.
     */
    @Override
    public void getUserProfile(Context mContext, AuthenticatoinManager.GetUserProfileCallback callback)
    {
        // Check if cached
        GetUserProfileResponse cachedResponse = getCachedUserProfileResponse(mContext);
        if (cachedResponse != null)
        {
            callback.onCached(cachedResponse.getUser());
        }

        // Get the API result anyway
        new GetUserProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext, callback);
    }

    /**
     * Reads the profile cache key and decodes it; no code in this class writes that key. It
     * returns null when the entry is absent or fails to parse.
     */
    private static GetUserProfileResponse getCachedUserProfileResponse(Context mContext)
    {

        // Retreive the cached value
        String cachedResponseString = ServerManager.getInstance(mContext)
                .retreiveCaching(mContext, "USER_PROFILE_DATA_SHARED_PREFERENCES_KEY");

        // Try parsing the response
        GetUserProfileResponse cachedResponse = cachedResponseString != null ?
                (GetUserProfileResponse) getBaseResponse(cachedResponseString,
                        new TypeToken<GetUserProfileResponse>()
                        {
                        }.getType()) : null;

        // return null in case of failure
        return cachedResponse;

    }

    /**
     * A Gson decode that returns null instead of throwing. Callers cast the result to the subtype
     * named by type, and the cast holds because the same type drives both the decode and the cast.
     */
    private static BaseResponse getBaseResponse(String result, Type type)
    {
        Gson gson = new Gson();
        BaseResponse response = null;
        try
        {
            response = gson.fromJson(result, type);
        } catch (Exception e)
        {
        }
        return response;
    }

    /**
     * Passes the full response JSON as a string, plus the token taken from it, to ServerManager.
     * Every successful login and signup, and cacheCurrentUser, goes through here.
     */
    private static void storeObjectInSharedPref(JSONObject result, String accessToken, Context context)
    {
        ServerManager.getInstance(context).cacheDataUserObjectFromServer(context, result.toString(), accessToken);
    }

    /**
     * Only an "ok" status reaches the callback, as onSuccess(true). A null result or any other
     * status is only logged, so the caller hears nothing until MigrationTask sends onComplete.
     */
    private static void parseMigrationResponse(JSONObject result, Context context, AuthenticatoinManager.MigrationCallback callback)
    {
        Log.i("Bolla", "result in parseMigrationResponse  = " + (result != null));
        if (result == null)
        {
            Log.i("Bolla", context.getResources().getString(R.string.login_failed_try_again));
        } else
        {
            String convertJsonObject = result.toString();
            Gson gson = new Gson();
            Type type = new TypeToken<BaseResponse>()
            {
            }.getType();
            BaseResponse migrationData = gson.fromJson(convertJsonObject, type);
            if (!migrationData.getStatus().equals("ok"))
            {
                Log.i("Bolla", "error login = " + migrationData.getMessage());
            } else
            {
                Log.i("Bolla", "status = " + migrationData.getStatus());
                Log.i("Bolla", "message = " + migrationData.getMessage());
                callback.onSuccess(true);

            }
        }


    }


    /**
     * Shared by email signup and Facebook signup. isSignupFacebook only chooses the log text for a
     * null result and the marker written by checkIfLoginOrSignupWithSocialNetwork; onFail receives
     * the signup failure text in both cases.
     */
    private static void parseObjectFromSignupServer(JSONObject result, boolean isSignupFacebook, Context context, AuthenticatoinManager.AuthenticatoinManagerCallback callback)
    {
        // The response carries the user's access token, so only its presence is logged
        Log.i("Bolla", "result in signuptask class = " + (result != null));
        if (result == null)
        {
            if (isSignupFacebook)
            {
                Log.i("Bolla", context.getResources().getString(R.string.login_failed_try_again));
            } else
            {
                Log.i("Bolla", context.getResources().getString(R.string.signup_failed_try_again));
            }
            callback.onFail(context.getResources().getString(R.string.signup_failed_try_again));

        } else
        {
            String convertJsonObject = result.toString();
            Gson gson = new Gson();
            Type type = new TypeToken<LoginSignupResponse>()
            {
            }.getType();
            Log.i("rrr", "kkk = " + type.toString());
            try
            {
                LoginSignupResponse signUpResponse = gson.fromJson(convertJsonObject, type);
                // A non-"ok" response becomes user-facing text by passing the server's numeric
                // code to Helper.mapCodeNumberToMessage, not by using the server's message.
                if (!signUpResponse.getStatus().equals("ok"))
                {
                    Log.i("Bolla", "error signup facebook = " + signUpResponse.getMessage());
                    callback.
                            onFail(Helper.mapCodeNumberToMessage(context, signUpResponse.getCode()));
                } else
                {
                    // On success the steps run in this order: record the social marker, cache the
                    // whole response with its token, copy the profile fields to preferences, set
                    // the purchase flag, notify the caller, and finally start device-token
                    // registration. So onSuccess runs before registration has begun.
                    checkIfLoginOrSignupWithSocialNetwork(isSignupFacebook, context);
                    storeObjectInSharedPref(result, signUpResponse.getUser().getAccessToken(), context);
                    Log.i("Bolla", "user = " + signUpResponse.getUser());
                    Log.i("Bolla", "status = " + signUpResponse.getStatus());
                    Log.i("Bolla", "message = " + signUpResponse.getMessage());
                    saveDataInSharedPref(context, signUpResponse.getUser().getUsername(), signUpResponse.getUser()
                            .getEmail(), signUpResponse.getUser().getFullName());
                    // isBuyApp is static and global. It is reset and then overwritten, so it holds
                    // the value from the most recent successful response handled by these parsers.
                    Constants.isBuyApp = false;
                    Constants.isBuyApp = signUpResponse.getUser().getEnableAppPurchase();
                    callback.onSuccess(signUpResponse.getUser().isNeedMigration());
                    new RegisterDeviceTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                }
            } catch (Exception error)
            {
                // Any exception thrown while decoding or reading user fields becomes the generic
                // signup failure; an "ok" status without a user is one example. The caller
                // therefore gets onFail instead of an exception.
                Log.i("Bolla", "error parse response =" + error.toString());
                callback.onFail(context.getResources().getString(R.string.signup_failed_try_again));
            }
        }
    }

    /**
     * Mirrors the signup parser for email and Facebook login, but also sends the final onComplete.
     * isMigration starts false and is overwritten only on an "ok" response. For example, an ok
     * response whose user needs migration yields onSuccess(true) followed by onComplete(true),
     * while any failure yields onFail and then onComplete(false).
     */
    private static void parseLoginFromServer(JSONObject result, boolean isLoginFacebook, Context context, AuthenticatoinManager.AuthenticatoinManagerCallback callback)
    {
        // The response carries the user's access token, so only its presence is logged
        Log.i("Bolla", "result in logintask class = " + (result != null));
        boolean isMigration = false;
        if (result == null)
        {
            Log.i("Bolla", context.getResources().getString(R.string.login_failed_try_again));
            callback.onFail(context.getResources().getString(R.string.login_failed_try_again));
        } else
        {
            String convertJsonObject = result.toString();
            Gson gson = new Gson();
            Type type = new TypeToken<LoginSignupResponse>()
            {
            }.getType();
            LoginSignupResponse loginResponse = gson.fromJson(convertJsonObject, type);
            if (!loginResponse.getStatus().equals("ok"))
            {
                Log.i("Bolla", "error login = " + loginResponse.getMessage());
                callback.onFail(Helper.mapCodeNumberToMessage(context, loginResponse.getCode()));
            } else
            {
                checkIfLoginOrSignupWithSocialNetwork(isLoginFacebook, context);
                storeObjectInSharedPref(result, loginResponse.getUser().getAccessToken(), context);
                Log.i("Bolla", "user = " + loginResponse.getUser());
                Log.i("Bolla", "status = " + loginResponse.getStatus());
                Log.i("Bolla", "message = " + loginResponse.getMessage());
                saveDataInSharedPref(context, loginResponse.getUser().getUsername(), loginResponse.getUser()
                        .getEmail(), loginResponse.getUser().getFullName());
                Log.i("Bolla", "before replace fragment = " + context.toString());
                Constants.isBuyApp = false;
                Constants.isBuyApp = loginResponse.getUser().getEnableAppPurchase();
                callback.onSuccess(loginResponse.getUser().isNeedMigration());
                isMigration = loginResponse.getUser().isNeedMigration();
                new RegisterDeviceTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
            }

        }
        callback.onComplete(isMigration);
    }

    /**
     * Writes a marker under one preference key: a non-empty value after a Facebook login or
     * signup, and an empty string after an email one. Each of those four flows therefore
     * overwrites the previous marker, while Twitter and Google Plus leave it untouched.
     */
    private static void checkIfLoginOrSignupWithSocialNetwork(boolean isSocial, Context context)
    {
        if (isSocial)
        {
            Helper.saveValueFromSharedPrefrence(context, "signup or login social media", "value signup or login social media");
        } else
        {
            Helper.saveValueFromSharedPrefrence(context, "signup or login social media", "");
        }
    }

    /**
     * A shorter success path used by Twitter and Google Plus. It caches the response, sets the
     * purchase flag, reports the migration flag and registers the device token. onComplete always
     * follows, carrying false unless the response was ok.
     */
    private static void parseLoginOrSignupTwitterOrGooglePlusFromServer(JSONObject result, Context context, AuthenticatoinManager.AuthenticatoinManagerCallback callback)
    {
        // The response carries the user's access token, so only its presence is logged
        Log.i("Bolla", "result in loginOrSignupTwitter class = " + (result != null));
        boolean isMigration = false;
        if (result == null)
        {
            Log.i("Bolla", context.getResources().getString(R.string.login_failed_try_again));
            callback.onFail(context.getResources().getString(R.string.login_failed_try_again));
        } else
        {
            String convertJsonObject = result.toString();
            Gson gson = new Gson();
            Type type = new TypeToken<LoginSignupResponse>()
            {
            }.getType();
            LoginSignupResponse loginResponse = gson.fromJson(convertJsonObject, type);
            if (!loginResponse.getStatus().equals("ok"))
            {
                Log.i("Bolla", "error login = " + loginResponse.getMessage());
                callback.onFail(Helper.mapCodeNumberToMessage(context, loginResponse.getCode()));
            } else
            {
                storeObjectInSharedPref(result, loginResponse.getUser().getAccessToken(), context);
                Constants.isBuyApp = false;
                Constants.isBuyApp = loginResponse.getUser().getEnableAppPurchase();
                isMigration = loginResponse.getUser().isNeedMigration();
                callback.onSuccess(isMigration);
                new RegisterDeviceTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
            }
        }
        callback.onComplete(isMigration);
    }


    /**
     * Stores the three profile fields under their Constants keys. Note that the parameters come in
     * the order username, email, full name, which differs from the order of the writes.
     */
    private static void saveDataInSharedPref(Context context, String username, String email, String fullName)
    {
        Helper.saveValueFromSharedPrefrence(context, Constants.EMAIL, email);
        Helper.saveValueFromSharedPrefrence(context, Constants.USERNAME, username);
        Helper.saveValueFromSharedPrefrence(context, Constants.FULLNAME, fullName);
    }

    /**
     * Unregisters the cached device token by passing false to ServerManager, then clears the
     * session on the main thread. The server's answer is ignored.
     */
    private static class LogoutTask extends AsyncTask<Object, Void, BaseResponse>
    {
        private Context mContext;
        private AuthenticatoinManager.LogoutCallback callback;
        private String token;

        @Override
        protected BaseResponse doInBackground(Object... params)
        {
            mContext = (Context) params[0];
            callback = (AuthenticatoinManager.LogoutCallback) params[1];
            try
            {
                // The token is the one RegisterDeviceTokenTask caches after an ok registration.
                // When no token is cached, no request is sent and null is returned.
                token = ServerManager.getInstance(mContext).retreiveCaching(mContext, "USER_DEVICE_TOKEN");
                if (token != null)
                {
                    return ServerManager.getInstance(mContext).registerOrUnregisterDeviceToken(token, false);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(BaseResponse result)
        {
            // Delete the session
            ServerManager.getInstance(mContext).clearCaching(mContext);
            if (LoginManager.getInstance() != null)
                LoginManager.getInstance().logOut();
            callback.onComplete();
        }
    }

    /**
     * Fetches a GCM token through InstanceID, using the sender id from resources, and registers it
     * with the server by passing true. It has no callback: failures are printed and dropped, and a
     * successful login is not affected by them.
     */
    private static class RegisterDeviceTokenTask extends AsyncTask<Object, Void, BaseResponse>
    {
        private Context mContext;
        /**
         * Set in the background and read in onPostExecute; it stays null if getToken threw.
         */
        private String token;

        @Override
        protected BaseResponse doInBackground(Object... params)
        {
            mContext = (Context) params[0];
            BaseResponse response;
            try
            {
                InstanceID instanceID = InstanceID.getInstance(mContext);
                token = instanceID.getToken(mContext.getString(R.string.gcm_defaultSenderId),
                        "GCM", null);
                response = ServerManager.getInstance(mContext).registerOrUnregisterDeviceToken(token, true);
            } catch (Exception e)
            {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(BaseResponse result)
        {
            if (result != null && result.getStatus() != null)
            {
                if (result.getStatus().equals("ok"))
                {
                    // The token is cached only on an ok answer, which is the entry LogoutTask
                    // later reads to unregister it.
                    ServerManager.getInstance(mContext).saveCaching(mContext, "USER_DEVICE_TOKEN", token);
                }
            }
        }
    }


    /**
     * Casts each positional argument to its declared type and forwards the context plus the six
     * values to ServerManager.updateUser. Any exception there becomes a null response, which
     * onPostExecute reports as a connection error.
     */
    private static class UpdateUserTask extends AsyncTask<Object, Void, BaseResponse>
    {
        private Context mContext;
        private AuthenticatoinManager.UpdateUserCallback callback;

        @Override
        protected BaseResponse doInBackground(Object... params)
        {
            mContext = (Context) params[0];
            String fullName = (String) params[1];
            Uri image = (Uri) params[2];
            String currentPassword = (String) params[3];
            String password = (String) params[4];
            String confirmPassword = (String) params[5];
            String privacy = (String) params[6];
            callback = (AuthenticatoinManager.UpdateUserCallback) params[7];
            BaseResponse response;
            try
            {
                response = ServerManager.getInstance(mContext).updateUser(mContext,fullName,image,currentPassword,password,confirmPassword,privacy);
            } catch (Exception e)
            {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(BaseResponse result)
        {
            if (result != null && result.getStatus() != null)
            {
                if (!result.getStatus().equals("ok"))
                {
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + result.getMessage());
                } else
                {
                    callback.onSuccess();
                }
            } else
            {
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            callback.onComplete();
        }
    }

    /**
     * Searches users by the full-name query passed to searchUsers. It uses the same status
     * handling as the update and profile tasks, and on ok it delivers the list from the response
     * to onSuccess.
     */
    private static class SearchUsersTask extends AsyncTask<Object, Void, SearchUsersResponse>
    {
        private Context mContext;
        private AuthenticatoinManager.SearchUsersCallback callback;

        @Override
        protected SearchUsersResponse doInBackground(Object... params)
        {
            mContext = (Context) params[0];
            String query = (String) params[1];
            callback = (AuthenticatoinManager.SearchUsersCallback) params[2];
            SearchUsersResponse response;
            try
            {
                // Exceptions are caught and turned into null, so network or parse failures reach
                // the caller as a connection error rather than crashing the background thread.
                response = ServerManager.getInstance(mContext).searchUsers(query);
            } catch (Exception e)
            {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(SearchUsersResponse result)
        {
            if (result != null && result.getStatus() != null)
            {
                if (!result.getStatus().equals("ok"))
                {
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + result.getMessage());
                } else
                {
                    callback.onSuccess(result.getUsers());
                }
            } else
            {
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            callback.onComplete();
        }
    }
}
