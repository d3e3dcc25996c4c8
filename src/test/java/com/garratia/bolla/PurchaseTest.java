/*
 * Checks the unpaid and paid states of the app, the ads and the tournament limit, the unlock flow
 * through in-app billing, app invites that earn an extra tournament, the links of the Settings
 * rows and relabelling on a language change. The purchase flag, the error-shown flag and
 * IAPManager's helper are static, so they are reset before every test, and the Facebook SDK's
 * fetched app settings are put back after it. call talks to the server directly with the token the
 * app stored, to set the purchase flag or read it back. billingHelper and inviteSettings give the
 * billing service and the invite dialog that a test device lacks.
 */
package com.garratia.bolla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookRequestErrorClassification;
import com.facebook.internal.FetchedAppSettings;
import com.facebook.internal.FetchedAppSettingsManager;
import com.facebook.internal.NativeProtocol;
import com.facebook.internal.SmartLoginOption;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.managers.ServerConstants;
import com.garratia.bolla.purchase.util.IAPManager;
import com.garratia.bolla.purchase.util.IabHelper;
import com.garratia.bolla.view.activities.MainActivity;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Issue 10: purchase state and limit, banners, Facebook invites, Settings links, language. */
public class PurchaseTest extends BollaTest {

    /**
     * Both the key of the dialog map and the first half of the feature name in inviteSettings.
     */
    private static final String INVITE_ACTION = "com.facebook.platform.action.request.APPINVITES_DIALOG";

    @Before
    public void clearPurchaseState() {
        Constants.isBuyApp = false;
        Constants.GOOGLE_SERVICES_ERROR_SHOWED = false;
        IAPManager.mHelper = null;
    }

    @After
    public void forgetFacebookSettings() throws Exception {
        // inviteSettings puts an entry under this app id; left in place, a later test would find
        // the invite dialog already available.
        facebookSettings().remove(FacebookSdk.getApplicationId());
        Constants.isBuyApp = false;
    }

    @Test
    public void unpaidStartShowsBannersAndKeepsTheLimit() throws Exception {
        signUp("pt_unpaid");
        // With one tournament already made, adding another hits the free limit.
        createTournament();
        start();
        for (AdView ad : adViews()) {
            assertEquals(View.VISIBLE, ad.getVisibility());
            assertNotNull(ad.getLastRequest());
        }
        // Two banners are on the main screen, and each must have been sent an ad request.
        assertEquals(2, adViews().size());
        click(R.id.btn_tournamnet_add);
        assertEquals(string(R.string.limit_reached_title), text(R.id.title_dialog));
        assertEquals(View.VISIBLE, view(R.id.rel_invite_friends).getVisibility());
        // Without Play services the purchase row opens the platform's error dialog, found through
        // the framework's alertTitle id.
        click(R.id.rel_purchase);
        assertEquals("Google Play services", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(activity.getResources().getIdentifier("alertTitle", "id", "android"))).getText().toString());
    }

    @Test
    public void flagSetOnServerStartsPaid() throws Exception {
        signUp("pt_paid");
        createTournament();
        // The form field is user[enable_app_purchase]=true, URL-encoded; the app reads the flag at
        // start.
        assertEquals("ok", call("POST", "users/set_app_purchase", "user%5Benable_app_purchase%5D=true").getString("status"));
        start();
        assertTrue(Constants.isBuyApp);
        for (AdView ad : adViews()) {
            assertEquals(View.GONE, ad.getVisibility());
            assertNull(ad.getLastRequest());
        }
        assertEquals(View.GONE, view(R.id.btn_unlock_bolla).getVisibility());
        click(R.id.btn_tournamnet_add);
        // The create form opens instead of the limit dialog, since its picker is found.
        view(R.id.numberPicker1);
    }

    @Test
    public void unlockWithoutGooglePlayShowsTheFailureAndStaysUnpaid() throws Exception {
        signUp("pt_unlock");
        start();
        click(R.id.rel_3);
        click(R.id.btn_unlock_bolla);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("Google Play services are missing on this device.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Both the local flag and the server flag stay false after the failed unlock.
        assertFalse(Constants.isBuyApp);
        assertFalse(call("GET", "users/get_app_purchase", null).getBoolean("enable_app_purchase"));
        assertEquals(View.VISIBLE, view(R.id.btn_unlock_bolla).getVisibility());
    }

    @Test
    public void purchaseResultReachesTheListenerAndAnUnsignedPurchaseIsRefused() throws Exception {
        signUp("pt_billing");
        start();
        IAPManager.getInstance().setupIAP(activity, null); // as the unlock button: sets the activity
        // Without Play services the setup shows an error dialog, which is closed before the stub
        // helper replaces the failed one.
        ShadowDialog.getLatestDialog().dismiss();
        IAPManager.mHelper = billingHelper();
        // Purchase data and a signature that does not verify against the freshly generated key, so
        // the helper refuses the purchase.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com_garratia_bolla_unlock\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(new byte[256]));
        // Two rounds use the same path: a refused purchase, and a cancelled result with no data.
        // Each must end in the error_purchasing dialog.
        Intent[] results = {paid, null};
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED};
        for (int i = 0; i < 2; i++) {
            IAPManager.getInstance().purchaseItem("com_garratia_bolla_unlock", activity);
            // onActivityResult is protected, so it is called through reflection, with the same
            // request code in both rounds.
            Method result = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            result.setAccessible(true);
            result.invoke(activity, 1001, codes[i], results[i]);
            settle();
            String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
            assertTrue(message, message.startsWith(string(R.string.error_purchasing) + ": "));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Neither round unlocks the app, locally or on the server.
        assertFalse(Constants.isBuyApp);
        assertFalse(call("GET", "users/get_app_purchase", null).getBoolean("enable_app_purchase"));
    }

    @Test
    public void buyAppBroadcastHidesBannersAndUnlock() {
        signUp("pt_broadcast");
        start();
        click(R.id.rel_3);
        click(R.id.rel_edit_profile); // and back: the settings still hear the broadcast
        activity.onBackPressed();
        settle();
        // Only the broadcast changes the state here; no purchase or server call is made.
        Helper.sendMessageAppPurchase(activity);
        settle();
        for (AdView ad : adViews()) {
            assertEquals(View.GONE, ad.getVisibility());
        }
        assertEquals(View.GONE, view(R.id.btn_unlock_bolla).getVisibility());
    }

    @Test
    public void onlyACompletedInviteCountsAndGivesAFreeTournament() throws Exception {
        signUp("pt_invite");
        createTournament();
        start();
        // The Facebook SDK checks for the internet permission before it shows a dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        click(R.id.rel_3);
        click(R.id.btn_invite_friends); // Facebook's app settings not fetched: the dialog can't show
        assertNull(shadowOf(activity).getNextStartedActivity());
        facebookSettings().put(FacebookSdk.getApplicationId(), inviteSettings());
        Bundle cancelled = new Bundle();
        cancelled.putString("completionGesture", "cancel");
        // The first answer carries a cancel gesture and the second has none; the counter is
        // checked before each round, so the cancel must leave it at 0.
        for (Bundle answer : new Bundle[]{cancelled, new Bundle()}) {
            assertEquals(0, Helper.getIntValueSharedPrefrence(activity, Constants.NUMBER_INVITED_FRIENDS));
            click(R.id.btn_invite_friends);
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
            // Delivers the dialog's answer as the SDK's own protocol result, the way
            // FacebookActivity would.
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                    NativeProtocol.createProtocolResultIntent(started, answer, null));
            settle();
        }
        assertEquals(1, Helper.getIntValueSharedPrefrence(activity, Constants.NUMBER_INVITED_FRIENDS));
        // Back on the tournament list, the earned invite lets the user add a second tournament.
        click(R.id.rel_1);
        click(R.id.btn_tournamnet_add);
        view(R.id.numberPicker1);
    }

    @Test
    public void settingsRowsSendTheirIntents() {
        signUp("pt_rows");
        start();
        click(R.id.rel_3);
        // Each pair holds a row's view id name and the exact address its ACTION_VIEW intent must
        // carry.
        String[][] rows = {
                {"rel_rate_app", "https://play.google.com/store/apps/details?id=com.garratia.bolla"},
                {"rel_like_facebook", "https://www.facebook.com/makerexample/?fref=ts"},
                {"rel_follow_twitter", "https://twitter.com/makerexample"},
                {"rel_follow_linkedin", "https://www.linkedin.com/company/maker-example"},
                {"rel_check_bolla_website", "http://www.maker.example"}};
        for (String[] row : rows) {
            // getIdentifier turns each id name into the resource id of the Settings row.
            view(activity.getResources().getIdentifier(row[0], "id", activity.getPackageName())).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(row[1], sent.getDataString());
        }
        click(R.id.rel_share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constants.APP_LINK_URL, share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.rel_write_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@maker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // From here a startActivity with nothing to handle it fails, so the feedback row falls
        // back to its toast.
        shadowOf(activity.getApplication()).checkActivities(true); // no email app on the device
        click(R.id.rel_write_feedback);
        assertEquals(string(R.string.there_are_no_email_clients_installed) + ".", toast());
    }

    @Test
    public void screensRelabelWhenTheDeviceLanguageChanges() {
        Locale before = Locale.getDefault();
        // A fresh activity whose sign-up screen is relabelled, with no user signed in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        ((TextView) view(R.id.btn_sign_up)).setText("Registrieren");
        try {
            Locale.setDefault(Locale.GERMAN);
            // Pause and resume with a new default locale stand in for the device's language
            // change.
            controller.pause().resume();
            assertEquals("Deutsch", Constants.currentLanguageApp);
            assertEquals(string(R.string.sign_up), text(R.id.btn_sign_up));
        } finally {
            // The default locale and the app's language are static, so both are restored even when
            // an assertion fails.
            Locale.setDefault(before);
            Constants.currentLanguageApp = before.getDisplayLanguage();
        }
    }

    private List<AdView> adViews() {
        List<AdView> found = new ArrayList<>();
        // Starts at the decor view, so banners anywhere in the window are found.
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View v, List<AdView> found) {
        // The walk does not go into an AdView's own children.
        if (v instanceof AdView) {
            found.add((AdView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /** One round robin of two players owned by the signed-up user, made on the server. */
    private void createTournament() throws Exception {
        // Form fields tournament and players[], each value a URL-encoded JSON object.
        String body = "tournament=" + enc("{\"name\":\"Cup\",\"tournament_type\":1}")
                + "&players%5B%5D=" + enc("{\"name\":\"A\"}") + "&players%5B%5D=" + enc("{\"name\":\"B\"}");
        assertEquals("ok", call("POST", "tournaments", body).getString("status"));
    }

    private static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /** The test's own call to the server, as the signed-up user (the app's stored token). */
    private JSONObject call(String method, String path, String form) throws Exception {
        // The token the app saved in its preferences after sign-up.
        String token = activity.getSharedPreferences("File name", Context.MODE_PRIVATE)
                .getString("current access token server", "");
        HttpURLConnection c = (HttpURLConnection) new URL(ServerConstants.API_BASE_URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Token token=" + token);
        // Only a form sends a body, so GET calls send none.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A response with an error status makes getInputStream throw, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * A helper bound to a billing service that answers as Google Play does up to the buy screen,
     * checking purchases against a key whose private half nobody has.
     */
    private IabHelper billingHelper() throws Exception {
        // Answers 0 (OK) for billing support and for the buy intent; getPurchases returns an empty
        // bundle, so nothing is owned.
        IInAppBillingService.Stub play = new IInAppBillingService.Stub() {
            public int isBillingSupported(int v, String pkg, String type) {
                return 0;
            }

            public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                // A pending intent to an empty intent is enough for purchaseItem to start the buy
                // flow.
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return b;
            }

            public Bundle getPurchases(int v, String pkg, String type, String token) {
                return new Bundle();
            }

            public int consumePurchase(int v, String pkg, String token) {
                return 0;
            }
        };
        // Routes the app's bind to the Play billing service to the stub above.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), play);
        // Only the public half is kept, so no purchase signature can be made that verifies.
        String key = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        IabHelper helper = new IabHelper(activity, key);
        boolean[] ready = new boolean[1];
        // Setup finishes only after the bind, so settle runs first and ready is then checked.
        helper.startSetup(r -> ready[0] = r.isSuccess());
        settle();
        assertTrue(ready[0]);
        return helper;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, FetchedAppSettings> facebookSettings() throws Exception {
        // The SDK keeps its fetched settings in a private static map, reached through reflection.
        Field f = FetchedAppSettingsManager.class.getDeclaredField("fetchedAppSettings");
        f.setAccessible(true);
        return (Map<String, FetchedAppSettings>) f.get(null);
    }

    /** Facebook's app settings as a device with network fetches them: app invites have a web dialog. */
    private static FetchedAppSettings inviteSettings() throws Exception {
        Map<String, FetchedAppSettings.DialogFeatureConfig> invite = new HashMap<>();
        // The feature name is the action and the feature joined by "|", plus the web dialog's URL
        // and versions.
        invite.put("APP_INVITES_DIALOG", FetchedAppSettings.DialogFeatureConfig.parseDialogConfig(new JSONObject(
                "{\"name\":\"" + INVITE_ACTION + "|APP_INVITES_DIALOG\",\"url\":\"https://m.facebook.com/dialog/app_invite\","
                        + "\"versions\":[20140701]}")));
        Map<String, Map<String, FetchedAppSettings.DialogFeatureConfig>> dialogs = new HashMap<>();
        dialogs.put(INVITE_ACTION, invite);
        return new FetchedAppSettings(false, "", false, false, 0, EnumSet.noneOf(SmartLoginOption.class), dialogs,
                false, FacebookRequestErrorClassification.getDefaultErrorClassification(), null, null);
    }
}
