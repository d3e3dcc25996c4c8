/*
 * Drives account flows end to end through MainActivity with the BollaTest helpers: tap and type by
 * view id, then read the shown fragment, the latest toast and the shared preferences the app
 * writes. loggedOut and forgetUser set up a known starting point by registering a user through the
 * manager, then clearing the preferences and relaunching. Social sign-ins are driven by answering
 * the activity's started intents, or by reaching private fields and nested task classes of the
 * managers through reflection. Each step ends in settle so background server calls finish before
 * anything is asserted, and most sign-in tests end in assertLoggedInOnTournaments.
 */
package com.garratia.bolla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.garratia.bolla.model.managers.AuthenticatoinManager;
import com.garratia.bolla.model.managers.GooglePlusManager;
import com.garratia.bolla.model.managers.SocialNetworkManager;
import com.garratia.bolla.view.fragments.HomeFragment;
import com.garratia.bolla.view.fragments.LogInFragment;
import com.garratia.bolla.view.fragments.PrivacyFragment;
import com.garratia.bolla.view.fragments.SettingFragment;
import com.garratia.bolla.view.fragments.SignUpFragment;
import com.garratia.bolla.view.fragments.TournamentsFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import stubserver.StubServer;

/** The account jobs of issue 6, each started from MainActivity as a user would. */
public class AccountsTest extends BollaTest {

    /**
     * Static, so it reads the app's preferences file through the application rather than the
     * current activity; it returns null when the key is absent, which tests use to show a
     * logged-out state.
     */
    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("File name", Context.MODE_PRIVATE).getString(key, null);
    }

    /** A registered user with the app started logged out, on Home. */
    void loggedOut(String username) {
        // signUp leaves the app logged in, so forgetUser must wipe that state before the test
        // starts.
        signUp(username);
        forgetUser();
    }

    void forgetUser() {
        // Clearing the whole file drops the stored user, access token and device token at once;
        // commit writes synchronously, so the relaunch below already sees an empty file.
        activity.getSharedPreferences("File name", Context.MODE_PRIVATE).edit().clear().commit();
        // Relaunching replaces activity with a new MainActivity, which now opens logged out.
        start();
    }

    /**
     * Checks four signs of a finished sign-in together: screen, toast, stored user and stored
     * device token.
     */
    void assertLoggedInOnTournaments(String toast) throws Exception {
        assertTrue(screen() instanceof TournamentsFragment);
        assertEquals(toast, toast());
        assertNotNull(pref("current user object"));
        // Compares against whatever token InstanceID gives this activity, so the check holds for
        // any value the test environment returns.
        assertEquals(InstanceID.getInstance(activity).getToken(null, null, null), pref("USER_DEVICE_TOKEN"));
    }

    @Test
    public void signUpFormLandsOnTournaments() throws Exception {
        start();
        click(R.id.btn_sign_up);
        // signUpForm returns the latest toast, so the success message is checked here and again in
        // the helper below.
        assertEquals(string(R.string.signup_successed), signUpForm("Ann Lee", "acc_ann", "secret1", "acc_ann@example.com"));
        assertLoggedInOnTournaments(string(R.string.signup_successed));
    }

    String signUpForm(String fullName, String username, String password, String email) {
        type(R.id.edit_sign_full_name, fullName);
        type(R.id.edit_sign_user_name, username);
        type(R.id.edit_sign_pass, password);
        type(R.id.edit_sign_email, email);
        // Resetting before the click makes the returned toast, and the counts in signUpChecks,
        // belong to this submission only.
        ShadowToast.reset();
        click(R.id.btn_frag_sign_up);
        return toast();
    }

    /** Each form check shows its own message, then invalid_fields; the server's refusals show theirs. */
    @Test
    public void signUpChecks() {
        loggedOut("acc_taken");
        click(R.id.btn_sign_up);
        // Row i spoils one field, in the order full name, username, password, email, and the last
        // row gives an email with no domain suffix; row i pairs with messages[i].
        String[][] checks = {{"", "u1", "p", "u1@example.com"}, {"N", "", "p", "u1@example.com"},
            {"N", "u1", "", "u1@example.com"}, {"N", "u1", "p", ""}, {"N", "u1", "p", "u1@example"}};
        int[] messages = {R.string.please_insert_full_name, R.string.please_insert_username,
            R.string.please_insert_password, R.string.please_insert_email_address, R.string.please_insert_valid_email};
        for (int i = 0; i < checks.length; i++) {
            // The last toast is always invalid_fields, so the specific message is looked up among
            // all toasts shown; a count of 2 means exactly one specific message plus
            // invalid_fields per submission. The email is the assertion message, to tell rows
            // apart.
            assertEquals(string(R.string.invalid_fields), signUpForm(checks[i][0], checks[i][1], checks[i][2], checks[i][3]));
            assertTrue(checks[i][3], ShadowToast.showedToast(string(messages[i])));
            assertEquals(2, ShadowToast.shownToastCount());
        }
        // "ACC_taken" differs from the registered name only in letter case, so the server is
        // expected to compare usernames without case.
        assertEquals(string(R.string.USERNAME_TAKEN), signUpForm("N", "ACC_taken", "p", "u1@example.com"));
        assertEquals(string(R.string.EMAIL_TAKEN), signUpForm("N", "u1", "p", "acc_taken@example.com"));
        // None of the refusals leaves the sign-up form.
        assertTrue(screen() instanceof SignUpFragment);
    }

    @Test
    public void logInChecks() {
        // loggedOut leaves the app on Home, where the member-login link opens the login form.
        loggedOut("acc_lc");
        click(R.id.txt_member_login);
        // Rows are: empty username, empty password, wrong password for the existing user, then an
        // unknown username; row i pairs with messages[i].
        String[][] checks = {{"", "p"}, {"acc_lc", ""}, {"acc_lc", "wrong"}, {"acc_nobody", "secret1"}};
        int[] messages = {R.string.please_insert_username, R.string.please_insert_password,
            R.string.WRONG_USERNAME_OR_PASSWORD, R.string.USERNAME_DOESNOT_EXIST};
        for (int i = 0; i < checks.length; i++) {
            type(R.id.edit_login_email, checks[i][0]);
            type(R.id.edit_login_pass, checks[i][1]);
            click(R.id.btn_frag_log_in);
            assertEquals(string(messages[i]), toast());
        }
        assertTrue(screen() instanceof LogInFragment);
        // No failed attempt may store a user.
        assertNull(pref("current user object"));
    }

    @Test
    public void logInWithPasswordLandsOnTournaments() throws Exception {
        loggedOut("acc_bob");
        click(R.id.txt_member_login);
        type(R.id.edit_login_email, "acc_bob");
        type(R.id.edit_login_pass, "secret1");
        click(R.id.btn_frag_log_in);
        assertLoggedInOnTournaments(string(R.string.login_succeeded));
        // The server's access token is stored after login, and no captured log line may contain
        // it.
        String token = pref("current access token server");
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains(token));
        }
    }

    @Test
    public void forgottenPasswordDialog() {
        loggedOut("acc_fp");
        click(R.id.txt_member_login);
        click(R.id.txt_forget);
        // The same dialog instance is used for all three attempts.
        Dialog forget = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.insert_the_email_address), forgetPassword(forget, ""));
        assertEquals(string(R.string.EMAIL_DOESNOT_EXIST), forgetPassword(forget, "nobody@example.com"));
        // Errors keep the dialog open; only the accepted address closes it.
        assertTrue(forget.isShowing());
        assertEquals(string(R.string.check_your_email), forgetPassword(forget, "acc_fp@example.com"));
        assertFalse(forget.isShowing());
    }

    /**
     * Fills the dialog's own field directly rather than through view(), then presses accept and
     * waits for the server's answer.
     */
    String forgetPassword(Dialog forget, String email) {
        ((TextView) forget.findViewById(R.id.edit_email_address)).setText(email);
        forget.findViewById(R.id.btn_accept_confirmation).performClick();
        settle();
        return toast();
    }

    /** Answers the Facebook login activity the fragment started with a token for this user id. */
    void facebookAnswers(String userId) throws Exception {
        // The fragment started the Facebook login activity for a result; that intent carries the
        // SDK's request, which the answer must be built from.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Object request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // createTokenResult is not public, so it is reached through reflection to build the result
        // the SDK reads back under its result key.
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        // The token is valid for one hour (3600000 ms) from now, carries the email and
        // user_friends permissions and the app id from resources, and embeds the user id so each
        // user's token differs.
        AccessToken token = new AccessToken("fbtoken" + userId, string(R.string.facebook_app_id), userId,
                Arrays.asList("email", "user_friends"), null, null, new Date(System.currentTimeMillis() + 3600000), null);
        // Delivering RESULT_OK with that extra runs the SDK's own handling, as when its login
        // activity returns.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(
                "com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, token)));
        settle();
    }

    @Test
    public void facebookSignUpThenLogInLandOnTournaments() throws Exception {
        start();
        click(R.id.btn_sign_up);
        click(R.id.btn_facebook_sign_up);
        // The same id "1002" is used in both halves, so the login must find the account the
        // sign-up created.
        facebookAnswers("1002");
        assertLoggedInOnTournaments(string(R.string.signup_successed));
        forgetUser();
        click(R.id.txt_member_login);
        click(R.id.btn_facebook_login);
        facebookAnswers("1002");
        assertLoggedInOnTournaments(string(R.string.login_succeeded));
        // The stored username is facebook_ followed by the Facebook user id.
        assertTrue(pref("current user object").contains("\"username\":\"facebook_1002\""));
    }

    @Test
    public void twitterErrorThenAccessTokenSignsIn() throws Exception {
        start();
        click(R.id.txt_member_login);
        click(R.id.btn_twitter_login);
        // The button's own attempt ends in the network-error toast; the rest of the test carries
        // the flow on from the point where an access token exists.
        assertEquals(string(R.string.sorry_network_error_or_invalid_credentials), toast());

        // Twitter's OAuth answered with this access token; the app's code goes on from it
        SocialNetworkManager manager = SocialNetworkManager.getInstance(activity);
        // Sets the private field on the manager singleton, so the task below finds the token as if
        // OAuth had just stored it.
        Field token = SocialNetworkManager.class.getDeclaredField("accessToken");
        token.setAccessible(true);
        token.set(manager, new twitter4j.auth.AccessToken("4242-abc", "secret"));
        // AccessTokenGet is an inner class, so its constructor takes the outer manager;
        // onPostExecute(true) is then called directly on the main thread, skipping the task's
        // background step.
        Class<?> task = Class.forName(SocialNetworkManager.class.getName() + "$AccessTokenGet");
        Constructor<?> make = task.getDeclaredConstructor(SocialNetworkManager.class);
        make.setAccessible(true);
        Method post = task.getDeclaredMethod("onPostExecute", Boolean.class);
        post.setAccessible(true);
        post.invoke(make.newInstance(manager), true);
        settle();
        assertLoggedInOnTournaments(string(R.string.login_succeeded));
        assertTrue(pref("current user object").contains("\"username\":\"twitter_4242\""));
        // With the token "4242-abc", the part before the dash, 4242, is what gets stored as the
        // Twitter id and used in the username twitter_4242.
        assertEquals("4242", pref("twitter id user object"));
    }

    @Test
    public void googleAccountSignsInThroughServer() throws Exception {
        start();
        // a result that comes back after the process was re-created finds no callback to answer
        Field registered = GooglePlusManager.class.getDeclaredField("mGooglePlusCallback");
        registered.setAccessible(true);
        registered.set(null, null);
        GooglePlusManager.getInstace().callbackSignIn(new Intent());
        // got[0] receives the id on success and got[1] the error on failure; an array is used
        // because the anonymous class can only capture effectively final locals.
        final String[] got = new String[2];
        GooglePlusManager.getInstace().signup(activity, new GooglePlusManager.GooglePlusCallback() {
            public void onSuccess(String email, String id) {
                got[0] = id;
                // Hands the Google id to the authentication manager, which signs in or up through
                // the server; the stored username becomes google_ followed by the id.
                AuthenticatoinManager.getInstacne().logInOrSignupGooglePlus(activity, id, new Callback());
            }

            public void onFail(String error) {
                got[1] = error;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The manager starts its sign-in intent under request code 10.
        assertEquals(10, started.requestCode);
        // A cancelled result must reach onFail with "Google plus failed"; the same started intent
        // is then answered again with an id and email.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Google plus failed", got[1]);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, "g77").putExtra(GoogleSignInApi.EXTRA_EMAIL, "g@example.com"));
        settle();
        assertEquals("g77", got[0]);
        assertTrue(pref("current user object").contains("\"username\":\"google_g77\""));
        assertEquals(InstanceID.getInstance(activity).getToken(null, null, null), pref("USER_DEVICE_TOKEN"));
    }

    /**
     * No-op callback for calls whose outcome the tests read from preferences after settle instead.
     */
    static class Callback implements AuthenticatoinManager.AuthenticatoinManagerCallback {
        public void onSuccess(boolean migration) {
        }

        public void onFail(String error) {
        }

        public void onComplete(boolean migration) {
        }
    }

    @Test
    public void parseAccountMigratesOnLogIn() throws Exception {
        start();
        // Puts a user on the stub server as imported from Parse, so the first login must go
        // through migration.
        StubServer.latest().importParseUser("acc_parse", "old1", "acc_parse@example.com");
        click(R.id.txt_member_login);
        type(R.id.edit_login_email, "acc_parse");
        type(R.id.edit_login_pass, "old1");
        click(R.id.btn_frag_log_in);
        assertLoggedInOnTournaments(string(R.string.login_succeeded));
        // The stored user from this first login carries need_migration true.
        assertTrue(pref("current user object").contains("\"need_migration\":true"));
        // migrated: the next sign-in no longer asks for it
        AuthenticatoinManager.getInstacne().logIn(activity, "acc_parse", "old1", new Callback());
        settle();
        assertTrue(pref("current user object").contains("\"need_migration\":false"));
    }

    @Test
    public void logOutUnregistersAndShowsHome() {
        // signUp then start relaunches with the stored user, so the app opens logged in.
        signUp("acc_out");
        start();
        assertNotNull(pref("USER_DEVICE_TOKEN"));
        // rel_3 opens the Settings tab.
        click(R.id.rel_3);
        click(R.id.btn_log_out);
        assertTrue(screen() instanceof HomeFragment);
        assertNull(pref("current user object"));
        // Logging out must remove both the stored user and the device token.
        assertNull(pref("USER_DEVICE_TOKEN"));
    }

    @Test
    public void settingsHeaderAndPrivacySwitchSaved() {
        signUp("acc_set");
        start();
        click(R.id.rel_3);
        assertEquals("Name acc_set", text(R.id.text_full_name));
        // A new user's switch starts checked; after a tap and a relaunch it must read unchecked,
        // showing the choice was saved, and getPrivacy then returns 1.
        assertTrue(((Switch) view(R.id.switch_public_private)).isChecked());
        click(R.id.switch_public_private);
        start();
        click(R.id.rel_3);
        assertFalse(((Switch) view(R.id.switch_public_private)).isChecked());
        assertEquals(1, settings().user.getPrivacy());
    }

    /**
     * Searches the shown fragment's child fragments for the Settings tab and fails the test if it
     * has not been created.
     */
    SettingFragment settings() {
        for (Fragment tab : screen().getChildFragmentManager().getFragments()) {
            if (tab instanceof SettingFragment) {
                return (SettingFragment) tab;
            }
        }
        throw new AssertionError("no Settings tab");
    }

    @Test
    public void editProfileSavesNamePictureAndPassword() throws Exception {
        signUp("acc_edit");
        start();
        click(R.id.rel_3);
        click(R.id.rel_edit_profile);
        assertEquals("Name acc_edit", text(R.id.profile_full_name));
        // Writes a real 8 by 8 PNG to a temp file so the picked picture can be decoded and
        // uploaded.
        File png = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(R.id.profile_change_picture);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the picker intent with the file's uri, as a gallery app would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A name of a single space must count as missing.
        type(R.id.profile_full_name, " ");
        click(R.id.btn_save_profile);
        assertEquals(string(R.string.please_insert_full_name), toast());
        type(R.id.profile_full_name, "Edna Edit");
        // Each later save fills one more field, so the toasts show the checks in order: full name,
        // current password present, confirmation matching, then the server's check of the current
        // password.
        type(R.id.profile_new_password, "secret2");
        click(R.id.btn_save_profile);
        assertEquals(string(R.string.please_insert_current_password), toast());
        type(R.id.profile_current_password, "wrong");
        click(R.id.btn_save_profile);
        assertEquals(string(R.string.passwords_do_not_match), toast());
        type(R.id.profile_confirm_password, "secret2");
        click(R.id.btn_save_profile);
        // A server refusal appears as the server_error text followed by the server's message.
        assertEquals(string(R.string.server_error) + "Wrong password", toast());
        type(R.id.profile_current_password, "secret1");
        click(R.id.btn_save_profile);
        assertEquals(string(R.string.updated_successfully), toast());
        assertEquals("Edna Edit", text(R.id.text_full_name));
        // the header's picture is the uploaded one, served by the server; the new password logs in
        assertEquals(200, ((HttpURLConnection) new URL(settings().user.getImageUrl()).openConnection()).getResponseCode());
        AuthenticatoinManager.getInstacne().logIn(activity, "acc_edit", "secret2", new Callback());
        settle();
        assertTrue(pref("current user object").contains("Edna Edit"));
    }

    @Test
    public void privacyTextFromSignUp() {
        start();
        click(R.id.btn_sign_up);
        click(R.id.privacy_policy_textview);
        assertTrue(screen() instanceof PrivacyFragment);
        assertEquals(string(R.string.privacy_policy_text), text(R.id.txt_privacy_text));
    }

    @Test
    public void homeShowsFourTutorialPages() {
        start();
        // view() is generic, so the pager comes back already typed.
        ViewPager pager = view(R.id.pager_tutorial);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(string(R.string.text_tutorial1), text(R.id.text_tutorial));
        int[] texts = {R.string.text_tutorial2, R.string.text_tutorial3, R.string.text_tutorial4};
        View page = null;
        // Page 0 was read from the screen above; later pages are reached by moving the pager and
        // asking the adapter for that position's fragment, whose view holds its own text.
        for (int i = 1; i < 4; i++) { // each page tells its own step
            pager.setCurrentItem(i);
            settle();
            page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            assertEquals(string(texts[i - 1]), ((TextView) page.findViewById(R.id.text_tutorial)).getText().toString());
        }
        // After the loop, page is the fourth page; its active dot must be drawn from
        // image_active_tuto.
        ImageView dot = page.findViewById(R.id.image_active_tuto4);
        assertEquals(R.drawable.image_active_tuto, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }
}
