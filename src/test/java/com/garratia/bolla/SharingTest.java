/*
 * Drives tournament sharing and player-link notifications from start to finish. Users are signed
 * up and logged in against the server through the app's own managers, and tournaments are made
 * with create(). Then either MainActivity is rebuilt from a share-link intent, or the screens are
 * clicked, and the resulting toasts, list rows and notifications are checked. Each manager call
 * records its outcome from an anonymous callback into an atomic holder, and that holder is only
 * read after settle(). Whenever a new MainActivity is built, the activity field is replaced, so
 * later view lookups act on the new one.
 */
package com.garratia.bolla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.app.AlertDialog;

import com.garratia.bolla.model.GCM.MyGcmListenerService;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.LinkUserPlayer;
import com.garratia.bolla.model.datastructures.Notification;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.managers.AuthenticatoinManager;
import com.garratia.bolla.model.managers.NotificationsManagerServer;
import com.garratia.bolla.model.managers.ScheduleManager;
import com.garratia.bolla.model.managers.TournamentManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.ShareTournamentViewersAdapter;
import com.garratia.bolla.view.fragments.HomeFragment;
import com.garratia.bolla.view.fragments.RoundRobinFragment;
import com.garratia.bolla.view.fragments.ShareTournamentFragment;
import com.garratia.bolla.view.fragments.TournamentsFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SharingTest extends BollaTest {

    @Test
    public void sharedLinkOpensTournamentViewOnly() {
        signUp("own28");
        // create() runs while the owner is the current user, so the owner owns Cup28; the next
        // signUp then makes the viewer current, and the viewer is the one who opens the link.
        int id = create("Cup28", null);
        signUp("view28");
        // The id is turned into text and run through Helper.encode, the same encoding the app's
        // own share texts carry, as the next test checks.
        Intent link = link("http://www.share.example/tournament-sharing/?t=", id);
        // The browsable VIEW intent must resolve to exactly one activity, MainActivity, so a
        // tapped link of this form lands in the app.
        List<ResolveInfo> found = activity.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, found.size());
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        // The link is the launch intent of a freshly built activity, which is how MainActivity
        // receives the shared id while the viewer is logged in.
        activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        settle();
        assertEquals(string(R.string.shared_tournament_succefully), toast());
        View row = ((ListView) view(R.id.list_tournamnet)).getChildAt(0);
        assertEquals("Cup28", rowText(row, R.id.cell_tour_name));
        // The share icon must be visible on the row of a tournament that reached this user through
        // a link.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ic_share_tournament).getVisibility());
    }

    @Test
    public void shareScreenListsAndRemovesViewers() {
        signUp("own27");
        int id = create("Cup27", null);
        signUp("view27");
        // The tournament is shared with the viewer through the manager, without a link, so that
        // the owner has one viewer to list.
        shareWithMe(id);
        logIn("own27");
        start();
        ListView list = view(R.id.list_tournamnet);
        // A long press on the first row opens its options dialog; item 2 there is the share entry,
        // which starts a chooser that sharedText() reads.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settle();
        // This share text and the one from the share screen's button below use different site
        // prefixes, but both carry the id through Helper.encode.
        assertEquals("http://www.sharing.example/tournament-sharing/?t=" + Helper.encode("" + id), sharedText());
        // A plain click opens the tournament itself, whose menu holds the share item.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        shadowOf(activity).clickMenuItem(R.id.share_item);
        settle();
        assertTrue(screen() instanceof ShareTournamentFragment);
        ListView viewers = view(R.id.share_tournament_viewers_list);
        assertEquals(1, viewers.getCount());
        // Users made by signUp show as "Name " followed by the username, as every name assertion
        // here expects.
        assertEquals("Name view27", rowText(viewers.getChildAt(0), R.id.share_tournament_userName));
        click(R.id.share_tournament_btn);
        assertEquals("http://www.share.example/tournament-sharing/?t=" + Helper.encode("" + id), sharedText());
        // Deleting a viewer asks first; only the positive button of that dialog removes the
        // viewer.
        viewers.getChildAt(0).findViewById(R.id.share_tournament_delete_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Once there are no viewers, the empty message is shown and the list is hidden.
        assertEquals(View.VISIBLE, view(R.id.share_tournament_no_viewers).getVisibility());
        assertEquals(View.GONE, viewers.getVisibility());
    }

    @Test
    public void linkRequestIsAcceptedFromNotificationsAndOwnerIsAnswered() throws Exception {
        signUp("player29");
        // The player's User is read while it is still the current user, so that create() can
        // address a link request to it.
        User player = AuthenticatoinManager.getInstacne().getCurrentUser(activity);
        signUp("own29");
        // The owner's new tournament has its first player linked to the player user, which gives
        // that user a link request notification.
        create("Cup29", player);
        logIn("player29");
        openNotifications();
        ListView notes = view(R.id.notifications_list_view);
        assertEquals(1, notes.getCount());
        View row = notes.getChildAt(0);
        assertEquals("Name own29", rowText(row, R.id.cell_notification_from_name));
        assertEquals(string(R.string.notification_message_link_user_player_request), rowText(row, R.id.cell_notification_message));
        assertEquals("Cup29", rowText(row, R.id.cell_notification_container_tournament_name));
        // Accepting keeps the notification row, but its accept button is hidden afterwards.
        row.findViewById(R.id.cell_notification_container_tournament_accept).performClick();
        settle();
        row = notes.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.cell_notification_container_tournament_accept).getVisibility());
        logIn("own29");
        // A second request lets the test show that a pull to refresh loads new notifications into
        // the screen already open.
        create("Cup29c", player);
        logIn("player29");
        // The notifications screen is still showing after logIn, and notes is the same ListView as
        // before, so the count of 2 comes from refreshing it in place.
        pull((SwipeRefreshLayout) view(R.id.notifications_swipe_tournament));
        assertEquals(2, notes.getCount());
        // Notifications are listed newest first, so the new request sits above the one already
        // accepted.
        assertEquals("Cup29c", rowText(notes.getChildAt(0), R.id.cell_notification_container_tournament_name));
        logIn("own29");
        openNotifications();
        notes = view(R.id.notifications_list_view);
        row = notes.getChildAt(0);
        // The owner's first notification is the player's acceptance.
        assertEquals("Name player29", rowText(row, R.id.cell_notification_from_name));
        assertEquals(string(R.string.notification_message_link_user_player_accept), rowText(row, R.id.cell_notification_message));
        // Tapping the tournament part of a notification opens that tournament's round robin
        // screen.
        row.findViewById(R.id.cell_notification_tournament_layout).performClick();
        settle();
        assertTrue(screen() instanceof RoundRobinFragment);
    }

    /** A pull to refresh: SwipeRefreshLayout calls the screen's listener when its spinner animation
     *  ends, which Robolectric does not draw, so that listener is called here. */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // Reflection ties this helper to the support library's private field name for the listener
        // that the screen registered.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
    }

    /** Starts the app logged in and opens the notifications tab once the tournaments screen shows. */
    private void openNotifications() {
        start();
        // A logged-in start reaches the tournaments screen only after several rounds of work, so
        // up to ten settle() rounds are allowed before the tab is clicked anyway.
        for (int i = 0; i < 10 && !(screen() instanceof TournamentsFragment); i++) {
            settle();
        }
        click(R.id.rel_2);
    }

    private static String rowText(View row, int id) {
        // A ClassCastException means the id is not a TextView, and a NullPointerException means
        // the row lacks that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A recycled viewer row shows the placeholder for a user without a picture. */
    @Test
    public void recycledViewerRowDropsTheLastUsersPicture() throws Exception {
        start();
        // A real PNG file gives the adapter a file URI that it can load and decode.
        File png = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // User 1 has an image at that file and user 2 has none, so any row bound to user 2 must
        // show the placeholder.
        List<User> users = new Gson().fromJson("[{\"id\":1,\"image\":{\"id\":4,\"image_url\":\"" + png.toURI()
                + "\",\"is_parse_url\":true}},{\"id\":2}]", new TypeToken<List<User>>() {}.getType());
        // Only getView is used here, so the third constructor argument is passed as null.
        ShareTournamentViewersAdapter adapter = new ShareTournamentViewersAdapter(activity, users, null);
        // A bare FrameLayout is the parent that rows are inflated against.
        FrameLayout list = new FrameLayout(activity);
        // rebound while the first user's picture is still loading, then after it has loaded
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        ImageView picture = row.findViewById(R.id.cell_share_tournament_profile_image);
        // After settle(), any load started for user 0 has had time to finish, yet the recycled row
        // bound to user 2 must still show the placeholder and not that late picture.
        settle();
        assertEquals(R.drawable.btn_profile, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Binding user 0 again starts a fresh load into the same row.
        adapter.getView(0, row, list);
        // The wait ends once a bitmap that came from no resource is on the view, so user 0's
        // picture is really shown.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable && shadowOf(picture.getDrawable()).getCreatedFromResId() <= 0);
        adapter.getView(1, row, list);
        // Rebinding user 2 must replace that bitmap with the placeholder right away.
        assertEquals(R.drawable.btn_profile, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pushMessageShowsNotificationOpeningMainActivity() {
        // Robolectric creates the service, so onMessageReceived can be called directly with any
        // bundle.
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        Bundle data = new Bundle();
        // a push without an id shows nothing
        service.onMessageReceived("sender", data);
        // The notification count read after the empty bundle shows that a push without
        // push_notification_id posts nothing.
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        // With id 2, the title reads as a link request, and the text is built from owner_name and
        // trackable_name.
        data.putString("push_notification_id", "2");
        data.putString("owner_name", "Ann");
        data.putString("trackable_name", "Cup30");
        service.onMessageReceived("sender", data);
        android.app.Notification shown = shadowOf(manager).getNotification(0);
        assertNotNull(shown);
        assertEquals("Link request", shadowOf(shown).getContentTitle().toString());
        // The built text keeps a trailing space after the tournament name.
        assertEquals("Ann wants to link you to a player in Cup30 ", shadowOf(shown).getContentText().toString());
        // The notification's PendingIntent names MainActivity, so tapping it opens the app's main
        // activity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void loggedOutLinkAsksToLogInThenSharesAfterLogIn() {
        signUp("own28b");
        int id = create("Cup28b", null);
        signUp("view28b");
        // The logout callback ignores its result; what matters is that no user is logged in when
        // the link arrives.
        AuthenticatoinManager.getInstacne().logout(activity, new AuthenticatoinManager.LogoutCallback() {
            public void onComplete() { }
        });
        settle();
        // This link uses https and the other site prefix, and the login prompt below shows that it
        // is still recognised.
        activity = Robolectric.buildActivity(MainActivity.class, link("https://www.sharing.example/tournament-sharing/?t=", id)).setup().get();
        settle();
        // The shared id is kept while the user logs in from the home screen, so logging in as the
        // viewer completes the share with no second link.
        assertEquals(string(R.string.you_must_log_in_first_for_sharing), toast());
        assertTrue(screen() instanceof HomeFragment);
        click(R.id.txt_member_login);
        type(R.id.edit_login_email, "view28b");
        type(R.id.edit_login_pass, "secret1");
        click(R.id.btn_frag_log_in);
        assertEquals(string(R.string.shared_tournament_succefully), toast());
        ListView list = view(R.id.list_tournamnet);
        assertEquals("Cup28b", rowText(list.getChildAt(0), R.id.cell_tour_name));
    }

    @Test
    public void rejectedRequestAndMatchResultReachTheirUsers() {
        signUp("rej29");
        User rejecting = AuthenticatoinManager.getInstacne().getCurrentUser(activity);
        signUp("acc29");
        User accepting = AuthenticatoinManager.getInstacne().getCurrentUser(activity);
        signUp("own29b");
        // Each tournament sends a request to a different user; only CupA29's id is kept, so that a
        // result can be saved for it.
        create("CupR29", rejecting);
        int id = create("CupA29", accepting);
        logIn("rej29");
        openNotifications();
        ListView notes = view(R.id.notifications_list_view);
        // rej29 rejects its only request through the row's reject button.
        notes.getChildAt(0).findViewById(R.id.cell_notification_container_tournament_reject).performClick();
        settle();
        logIn("acc29");
        // acc29 accepts through the notifications manager rather than the screen.
        acceptFirstRequest();
        logIn("own29b");
        // Saving 3-1 in CupA29, whose first player is linked to acc29, gives acc29 a match update
        // notification.
        saveResult(id);
        openNotifications();
        notes = view(R.id.notifications_list_view);
        // The owner now has two answers; the rejection is second because acc29's acceptance came
        // later and the list is newest first.
        assertEquals(2, notes.getCount());
        View rejected = notes.getChildAt(1);
        assertEquals("Name rej29", rowText(rejected, R.id.cell_notification_from_name));
        assertEquals(string(R.string.notification_message_link_user_player_reject), rowText(rejected, R.id.cell_notification_message));
        assertEquals("CupR29", rowText(rejected, R.id.cell_notification_container_tournament_name));
        logIn("acc29");
        openNotifications();
        notes = view(R.id.notifications_list_view);
        View match = notes.getChildAt(0);
        assertEquals(string(R.string.notification_message_update_match), rowText(match, R.id.cell_notification_message));
        // The first match pairs the two players that create() named after the tournament, with 3
        // home goals and 1 away goal.
        assertEquals("Ann CupA29", rowText(match, R.id.cell_notification_match_p1_name));
        assertEquals("3", rowText(match, R.id.cell_notification_match_p1_goals));
        assertEquals("Bob CupA29", rowText(match, R.id.cell_notification_match_p2_name));
        assertEquals("1", rowText(match, R.id.cell_notification_match_p2_goals));
    }

    @Test
    public void failedShareShowsServerErrorAndKeepsTheLinkForNextTime() {
        signUp("bad28");
        // The server's "Tournament does not exist" message shows that no tournament has this id,
        // so the share call fails.
        activity = Robolectric.buildActivity(MainActivity.class, link("http://www.share.example/tournament-sharing/?t=", 999999)).setup().get();
        settle();
        // The toast is the server_error string followed directly by the server's message.
        assertEquals(string(R.string.server_error) + "Tournament does not exist", toast());
        // view() checks that the tournaments list is still reachable after the failure.
        view(R.id.list_tournamnet);
        // The activity still holds the decoded id as text, so the share can be tried again later.
        assertEquals("999999", activity.sharedTournamentId);
    }

    /** Accepts the first notification's link request through the app's notifications manager. */
    private void acceptFirstRequest() {
        // The holder stays null if onFail runs, so a failed fetch shows up as a
        // NullPointerException at notes.get().
        AtomicReference<List<Notification>> notes = new AtomicReference<>();
        NotificationsManagerServer.getInstance().getNotifications(activity, new NotificationsManagerServer.NotificationManagerCallback() {
            public void onSuccess(List<Notification> notifications) { notes.set(notifications); }
            public void onFail(String massage) { }
            public void onComplete() { }
        });
        settle();
        AtomicBoolean accepted = new AtomicBoolean();
        // The first notification's trackable is cast to LinkUserPlayer, and true accepts the
        // request rather than rejecting it.
        NotificationsManagerServer.getInstance().acceptOrRejectLinkUser(activity, (LinkUserPlayer) notes.get().get(0).getTrackable(), true,
                new NotificationsManagerServer.AcceptOrRejectLinkPlayerCallback() {
                    public void onSuccess() { accepted.set(true); }
                    public void onFail(String message) { }
                    public void onComplete() { }
                });
        settle();
        assertTrue(accepted.get());
    }

    /** Saves 3-1 as the first match's result through the app's schedule manager. */
    private void saveResult(int id) {
        AtomicReference<List<Schedule>> matches = new AtomicReference<>();
        // The literal arguments are passed as they stand; only the first match of the fetched
        // schedule is used.
        ScheduleManager.getInstance().getSchedulesTournament(activity, id, 0, "", false, false, new ScheduleManager.GetScheduleManagerCallback() {
            public void onSuccess(List<Schedule> listSchedules) { matches.set(listSchedules); }
            public void onFail(String errorMessage) { }
            public void onComplete() { }
        });
        settle();
        Schedule match = matches.get().get(0);
        match.setHomeGoals(3);
        match.setAwayGoals(1);
        // The match is changed inside the fetched list, and a copy of the whole list is saved, so
        // the save receives every match with this one marked as updated.
        match.isUpdated = true;
        AtomicBoolean saved = new AtomicBoolean();
        ScheduleManager.getInstance().saveSchedulesTournament(activity, id, false, new ArrayList<>(matches.get()), new ScheduleManager.ScheduleManagerCallback() {
            public void onSuccess() { saved.set(true); }
            public void onFail(String errorMessage) { }
            public void onComplete() { }
        });
        settle();
        assertTrue(saved.get());
    }

    private static Intent link(String site, int id) {
        // The id is made into a string before encoding, just as the app's share texts do.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(site + Helper.encode("" + id)));
        // An intent's categories must all appear in an activity's filter, so adding
        // CATEGORY_BROWSABLE matches only filters meant for links tapped in a browser.
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        return link;
    }

    /** The text of the share chooser the app started last. */
    private String sharedText() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next share
        // in order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the intent that the chooser wraps, not in the chooser itself.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private void shareWithMe(int id) {
        // The current user receives the share; any onFail message fails the assertion below and is
        // shown in it.
        AtomicReference<String> fail = new AtomicReference<>();
        TournamentManager.getInstance().shareTournament("" + id, activity, new TournamentManager.TrounamentsManagerCallback() {
            public void onSuccess() { }
            public void onFail(String errorMessage) { fail.set(errorMessage); }
            public void onComplete() { }
        });
        settle();
        assertEquals(null, fail.get());
    }

    private void logIn(String username) {
        // Every test user has the password secret1; done is set only from onSuccess, so a failed
        // log-in fails with the username in its message.
        AtomicBoolean done = new AtomicBoolean();
        AuthenticatoinManager.getInstacne().logIn(activity, username, "secret1", new AuthenticatoinManager.AuthenticatoinManagerCallback() {
            public void onComplete(boolean success) { }
            public void onSuccess(boolean needMigration) { done.set(true); }
            public void onFail(String error) { }
        });
        settle();
        assertTrue("log-in of " + username, done.get());
    }

    /** Creates a round robin of two players through the app's manager; returns its id. */
    private int create(String name, User linked) {
        Tournament t = new Tournament(name, 0, 1, 2);
        Player a = new Player("Ann " + name, "", null);
        if (linked != null) {
            // Only the first player carries a link request, addressed to the given user.
            a.setUserAsPlayerLinkRequestReceiver(linked);
        }
        t.setPlayers(new ArrayList<>(Arrays.asList(a, new Player("Bob " + name, "", null))));
        AtomicReference<String> fail = new AtomicReference<>();
        TournamentManager.getInstance().addTournaments(t, activity, new TournamentManager.TrounamentsManagerCallback() {
            public void onSuccess() { }
            public void onFail(String errorMessage) { fail.set(errorMessage); }
            public void onComplete() { }
        });
        settle();
        assertEquals(null, fail.get());
        // addTournaments does not hand back an id, so the owner's tournaments are fetched and
        // searched by name; a repeated name would return the first match.
        AtomicReference<List<Tournament>> all = new AtomicReference<>();
        TournamentManager.getInstance().getTournaments(activity, new TournamentManager.GetTrounamentsManagerCallback() {
            public void onSuccess(List<Tournament> tournaments) { all.set(tournaments); }
            public void onFail(String errorMessage) { }
            public void onComplete() { }
        });
        settle();
        for (Tournament each : all.get()) {
            if (each.getName().equals(name)) {
                return each.id;
            }
        }
        throw new AssertionError("no tournament " + name);
    }
}
