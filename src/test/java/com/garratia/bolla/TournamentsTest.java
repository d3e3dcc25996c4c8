/*
 * Creates, edits, filters and deletes tournaments through the screens, adding players from every
 * source the create screen offers and picking teams from the team list. Setup and checks often go
 * straight to the server through ServerManager: fixture() adds tournaments and mine() reads the
 * user's list back. tap() only idles the main looper for actions that make no server call, while
 * settle() follows those that do. Pickers started for a result are answered by answer(), which
 * hands the last started intent the result the picker would send.
 */
package com.garratia.bolla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.AccessToken;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Team;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.ServerManager;
import com.garratia.bolla.model.managers.TeamManager;
import com.garratia.bolla.view.fragments.CreateTournamentFragment;
import com.garratia.bolla.view.fragments.RoundRobinFragment;
import com.garratia.bolla.view.fragments.SearchUsersFragment;
import com.garratia.bolla.view.fragments.TeamSelectFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Tournaments (issue 7): the list, create, players and teams, edit and delete, through the screens. */
public class TournamentsTest extends BollaTest {

    /**
     * This extra key carries the chosen players back as a parcelable list; answer() and the direct
     * onActivityResult call both put players under it.
     */
    private static final String FRIENDS_KEY = "om.inova.bolla.view.activities.FacebookFriendPickerActivity.SELECTED_FRIENDS";

    /** The phone's contacts, as the app reads the contact picker's answer. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query returns a single row whatever the URI, filling the requested columns in
         * order with a name and then null.
         */
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"Carla Contact", null});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void roundRobinIsCreatedWithPicturesAndEveryKindOfPlayer() {
        // i7_friend signs up first so that the user search can find it; the owner signs up last
        // and stays the current user.
        signUp("i7_friend");
        signUp("i7_owner");
        start();
        openCreate(4);
        type(R.id.tournament_name, "Club Cup");
        ((Spinner) view(R.id.tournament_role)).setSelection(1);
        settle();
        tap(R.id.img_cup);
        tap(R.id.text_photo_lib);
        // The picked content URI is given a PNG stream before the result arrives, so the app can
        // read the cup picture from it.
        Uri picked = Uri.parse("content://com.example.gallery/photos/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png()));
        answer(new Intent().setData(picked));
        rename(0, "Anna");
        // The camera option needs the camera feature reported as present; its result carries a
        // bitmap in the data extra.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        tap(row(1, R.id.img_player));
        tap(R.id.text_camera);
        answer(new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // Deleting row 2 leaves Anna, Player 2 and Player 4; the new-one button then names its
        // player after the row count, so a second "Player 4" appears.
        tap(row(2, R.id.img_delete_player));
        confirm();
        tap(R.id.btn_add_player);
        tap(R.id.btn_new_one);
        // The provider must be registered before the contact result is delivered, because the app
        // queries the returned contact URI for the name.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        tap(R.id.btn_add_player);
        tap(R.id.btn_from_contact);
        answer(new Intent().setData(Uri.parse("content://com.android.contacts/contacts/lookup/c/1")));
        tap(R.id.btn_add_player);
        click(R.id.btn_exists_user);
        pickUser("i7_friend");
        // A current token with user_friends makes the Facebook option start the friend picker;
        // without a token, the Facebook log-in starts instead, as the last test shows.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "fb1", Arrays.asList("user_friends"),
                null, null, null, null));
        tap(R.id.btn_add_player);
        tap(R.id.btn_from_facebook);
        Player fred = new Player("Fred Friend", string(R.string.select_team), null);
        // Fred's picture points at a file the server does not have, so its upload fails while the
        // tournament is still created.
        fred.tempImageUri = Uri.parse(System.getProperty(TestMainApp.SERVER_PROPERTY) + "uploads/missing.png");
        answer(new Intent().putParcelableArrayListExtra(FRIENDS_KEY, new ArrayList<>(Arrays.asList(fred))));
        save();

        // showedToast searches every toast shown, since the last toast is the success message.
        assertTrue(ShadowToast.showedToast(string(R.string.error_in_uploading_images)));
        assertEquals(string(R.string.created_successfully), toast());
        assertEquals("Club Cup", ((TextView) rowOf(R.id.list_tournamnet, 0, R.id.cell_tour_name)).getText().toString());
        // the owner's row swipes open to its edit and delete buttons
        assertTrue(((SwipeLayout) rowOf(R.id.list_tournamnet, 0, R.id.swipe)).isSwipeEnabled());
        // mine() lists the newest tournament first, so index 0 is the one just made.
        Tournament cup = mine().get(0);
        assertEquals(2, cup.getTournamentType());
        assertNotNull(cup.getImage());
        assertEquals("[Anna, Player 2, Player 4, Player 4, Carla Contact, Name i7_friend, Fred Friend]", names(cup));
        assertNotNull(cup.getPlayers().get(1).getImage());
        // The existing user picked in the search is stored as the requested user of the sixth
        // player.
        assertEquals("i7_friend", cup.getPlayers().get(5).getPlayerRequestedUser().getUsername());
    }

    @Test
    public void eliminationIsCreatedWithItsType() {
        signUp("i7_knock");
        start();
        openCreate(4);
        // a long answer of three-byte characters is read in several pieces
        String name = "Knockout " + "\u20ac".repeat(4900);
        type(R.id.tournament_name, name);
        ((Spinner) view(R.id.tournament_role)).setSelection(3);
        settle();
        save();
        assertEquals(string(R.string.created_successfully), toast());
        Tournament knockout = mine().get(0);
        assertEquals(name, knockout.getName());
        assertEquals(4, knockout.getTournamentType());
        assertEquals(4, knockout.getPlayers().size());
    }

    @Test
    public void teamsAreAddedPickedEditedSearchedAndDeleted() {
        signUp("i7_teams");
        start();
        openCreate(2);
        type(R.id.tournament_name, "Teams Cup");
        // Tapping a player's team name opens the team list for that player's row.
        row(0, R.id.team_name).performClick();
        settle();
        assertTrue(screen() instanceof TeamSelectFragment);
        ListView teams = view(R.id.list_teams);
        // standard counts the system teams before any of the user's own teams exist.
        int standard = teams.getAdapter().getCount();
        assertTrue(standard > 0);
        tap(R.id.btn_team_add);
        // Accepting with an empty name only shows a toast and leaves the dialog open, so the name
        // can still be typed.
        click(R.id.btn_accept_confirmation);
        assertEquals(string(R.string.team_name_cant_be_empty), toast());
        type(R.id.edit_team_name, "My Lions");
        click(R.id.btn_accept_confirmation);
        // Adding a team returns to the create screen and gives the team to row 0.
        assertTrue(screen() instanceof CreateTournamentFragment);
        row(1, R.id.team_name).performClick();
        settle();
        teams = view(R.id.list_teams);
        // The user's own team is listed ahead of the system teams.
        assertEquals(standard + 1, teams.getAdapter().getCount());
        assertEquals("My Lions", ((Team) teams.getAdapter().getItem(0)).getTeamName());
        // the phone's own teams reach the screen on the main thread, as the system teams do
        final List<Boolean> onMain = new ArrayList<>();
        // onSuccess runs twice, once for the phone's teams and once for the system teams, and both
        // calls must come on the main looper.
        TeamManager.getInstance().getTeams(activity, new TeamManager.GetTeamManagerCallback() {
            public void onSuccess(List<Team> list) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }

            public void onFail(String error) {
            }

            public void onComplete() {
            }
        });
        settle();
        assertEquals("[true, true]", onMain.toString());
        // Row 0's edit icon renames My Lions to Blue Wasps among the phone's teams.
        teams.getChildAt(0).findViewById(R.id.img_edit_team).performClick();
        settle();
        type(R.id.edit_player_name, "Blue Wasps");
        click(R.id.btn_accept_confirmation);
        SearchView search = (SearchView) activity.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // The search matches part of a name regardless of case, so "wasp" leaves only Blue Wasps.
        search.setQuery("wasp", false);
        settle();
        assertEquals(1, teams.getAdapter().getCount());
        search.setQuery("", false);
        settle();
        // With the query cleared, index 1 is the first system team, and picking it gives that team
        // to row 1.
        String system = ((Team) teams.getAdapter().getItem(1)).getTeamName();
        teams.performItemClick(teams.getChildAt(1), 1, 1);
        settle();
        save();
        // Players keep the team name they had when it was picked, so row 0 still reads My Lions
        // after the rename.
        assertEquals("[My Lions, " + system + "]", teams(mine().get(0)));

        // Entry 0 of the row menu opens the saved tournament for editing.
        menu(0);
        row(0, R.id.team_name).performClick();
        settle();
        teams = view(R.id.list_teams);
        assertEquals("Blue Wasps", ((Team) teams.getAdapter().getItem(0)).getTeamName());
        teams.getChildAt(0).findViewById(R.id.img_delete_team).performClick();
        settle();
        confirm();
        // Deleting the own team returns the list to the system teams alone, and reopening the list
        // shows the deletion was stored.
        assertEquals(standard, teams.getAdapter().getCount());
        activity.onBackPressed();
        settle();
        row(0, R.id.team_name).performClick();
        settle();
        assertEquals(standard, ((ListView) view(R.id.list_teams)).getAdapter().getCount());
        activity.onBackPressed();
        settle();
    }

    @Test
    public void editFromListKeepsAddedPlayersWhenTheSaveFails() throws Exception {
        signUp("i7_linked");
        signUp("i7_editor");
        // Type 1 with three players; the edit below keeps that type until the spinner is changed
        // at the end.
        fixture("Gamma", 1, "G1", "G2", "G3");
        start();
        menu(0);
        type(R.id.tournament_name, "Gamma 2");
        rename(0, "Zed");
        // Row 2 (G3) is removed and a Player 3 is added; linking row 1 to i7_linked replaces the
        // name G2 with that user's display name.
        tap(row(2, R.id.img_delete_player));
        confirm();
        tap(R.id.btn_add_player);
        tap(R.id.btn_new_one);
        tap(row(1, R.id.cell_player_link_user_icon));
        pickUser("i7_linked");
        save();
        assertEquals(string(R.string.updated_successfully), toast());
        Tournament gamma = mine().get(0);
        assertEquals("Gamma 2", gamma.getName());
        assertEquals("[Zed, Name i7_linked, Player 3]", names(gamma));

        // Adding the same linked user a second time makes the server refuse the save.
        menu(0);
        tap(R.id.btn_add_player);
        click(R.id.btn_exists_user);
        pickUser("i7_linked");
        save();
        assertTrue(toast().startsWith(string(R.string.server_error)));
        // The adapter has one item more than there are players, so 4 players remain on screen
        // after the failed save.
        assertEquals(4, ((ListView) view(R.id.list_player)).getAdapter().getCount() - 1);
        ((Spinner) view(R.id.tournament_role)).setSelection(1);
        settle();
        save();
        // Changing the type of a saved tournament is refused with its own toast.
        assertEquals(string(R.string.You_cant_change_the_type_of_tournament), toast());
    }

    @Test
    public void editTwiceAndDeleteFromTheTournamentMenu() throws Exception {
        signUp("i7_menu");
        fixture("Delta", 1, "D1", "D2", "D3");
        start();
        ListView list = view(R.id.list_tournamnet);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertTrue(screen() instanceof RoundRobinFragment);
        // The edit item is handed straight to the round robin fragment's menu handler.
        screen().onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        settle();
        tap(R.id.btn_add_player);
        tap(R.id.btn_new_one);
        save();
        // The second edit starts from the saved state, so the player added in the first edit is
        // still there when the name changes.
        screen().onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        settle();
        type(R.id.tournament_name, "Delta 2");
        save();
        assertEquals(string(R.string.updated_successfully), toast());
        assertEquals("[D1, D2, D3, Player 4]", names(mine().get(0)));

        screen().onOptionsItemSelected(new RoboMenuItem(R.id.delete_item));
        settle();
        confirm();
        assertEquals(string(R.string.delete_successfully), toast());
        assertTrue(mine().isEmpty());
        // Even an empty list keeps its one extra adapter item.
        assertEquals(0, ((ListView) view(R.id.list_tournamnet)).getAdapter().getCount() - 1);
    }

    @Test
    public void listFiltersRefreshesPromptsRatingAndDeletes() throws Exception {
        signUp("i7_lister");
        fixture("Alpha", 1, "A1", "A2");
        fixture("Beta", 3, "B1", "B2");
        Tournament beta = mine().get(0);
        // Beta's first match gets a 2-1 result straight through ServerManager before the screens
        // start.
        Schedule match = ServerManager.getInstance(activity).getAllSchedulesTournament(beta.id).getListSchedules().get(0);
        match.setHomeGoals(2);
        match.setAwayGoals(1);
        ServerManager.getInstance(activity).saveAllSchedulesTournament(Arrays.asList(match), beta.id, true);
        // Six launches, the first 4 × 86400000 ms (four days) ago, make start() show the rating
        // prompt.
        activity.getSharedPreferences("app rater", 0).edit().putLong("launch count", 6)
                .putLong("date first launch", System.currentTimeMillis() - 4 * 86400000L).commit();
        start();
        AlertDialog rate = null;
        // The last showing dialog that is not a progress dialog is taken as the rating prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                rate = (AlertDialog) dialog;
            }
        }
        assertEquals(string(R.string.rate_app_message), shadowOf(rate).getMessage().toString());
        rate.dismiss();
        ListView list = view(R.id.list_tournamnet);
        assertEquals(2, list.getAdapter().getCount() - 1);
        assertFalse(((TextView) rowOf(R.id.list_tournamnet, 0, R.id.cell_tour_date)).getText().toString().isEmpty());
        Spinner filter = view(R.id.custom_spinner);
        filter.setSelection(3);
        settle();
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals("Beta", ((Tournament) list.getAdapter().getItem(0)).getName());

        filter.setSelection(0);
        settle();
        // Gamma is added only on the server, so it reaches the list through the pull to refresh
        // that follows.
        fixture("Gamma", 1, "C1", "C2");
        SwipeRefreshLayout swipe = view(R.id.swipe_tournament);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        assertEquals(3, list.getAdapter().getCount() - 1);

        // Entry 1 deletes the first row, which is Gamma as the newest tournament.
        menu(1);
        confirm();
        assertEquals(string(R.string.delete_successfully), toast());
        assertEquals("[Beta, Alpha]", mine().stream().map(Tournament::getName).collect(Collectors.toList()).toString());
        assertEquals(2, list.getAdapter().getCount() - 1);

        // under "Planning" Alpha is row 0 but second in the full list; the reload after the
        // delete fails, so the full list is what the delete itself left
        filter.setSelection(1);
        settle();
        menu(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The sleep runs as the loop's update step; busy() is polled every 25 ms until it reports
        // idle twelve times in a row, about 300 ms of quiet.
        for (int quiet = 0; quiet < 12; Thread.sleep(25)) {
            quiet = busy() ? 0 : quiet + 1;
        }
        // A changed stored token makes the next server call, the reload after the delete, fail
        // with an invalid token.
        activity.getSharedPreferences("File name", 0).edit().putString("current access token server", "expired").commit();
        settle();
        assertEquals(string(R.string.error) + ": " + string(R.string.server_error) + "Invalid access token", toast());
        // Only Beta remains in the full filter: Alpha was deleted, and the failed reload did not
        // bring it back.
        filter.setSelection(0);
        settle();
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals("Beta", ((Tournament) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void playersAreImportedFromAPreviousTournament() throws Exception {
        signUp("i15_importer");
        fixture("Old Cup", 1, "Ann", "Bob", "Cid");
        // Marking the user as paid lets a second tournament be added through the player count
        // picker instead of the purchase dialog.
        ServerManager.getInstance(activity).updateIAPBuyApp(true);
        start();
        openCreate(2);
        type(R.id.tournament_name, "New Cup");
        tap(R.id.btn_add_player);
        click(R.id.btn_from_previous_tournament);
        // The previous-tournament picker reuses the tournament list id, and its first row is Old
        // Cup.
        ListView previous = view(R.id.list_tournamnet);
        previous.performItemClick(previous.getChildAt(0), 0, 0);
        settle();
        // Rows 0 and 2 import Ann and Cid, which are appended after the two default players.
        rowOf(R.id.list_players, 0, R.id.choose_player).performClick();
        rowOf(R.id.list_players, 2, R.id.choose_player).performClick();
        shadowOf(activity).clickMenuItem(R.id.save_players);
        settle();
        assertTrue(screen() instanceof CreateTournamentFragment);
        assertEquals("Cid", ((TextView) row(3, R.id.player_name)).getText().toString());
        save();
        assertEquals(string(R.string.created_successfully), toast());
        List<Tournament> saved = mine();
        assertEquals("[Player 1, Player 2, Ann, Cid]", names(saved.get(0)));
        assertEquals("New Cup", saved.get(0).getName());
        // Importing copies players without removing them from Old Cup.
        assertEquals("[Ann, Bob, Cid]", names(saved.get(1)));
    }

    @Test
    public void unpaidUserPastTheFreeTournamentGetsThePurchaseDialog() throws Exception {
        signUp("i7_unpaid");
        fixture("Only", 1, "O1", "O2");
        start();
        // With one tournament saved and no purchase, the add button opens the limit dialog, which
        // has no number picker.
        click(R.id.btn_tournamnet_add);
        assertEquals(string(R.string.limit_reached_title), text(R.id.title_dialog));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker1));
    }

    @Test
    public void createScreenChecksShowTheirMessages() {
        signUp("i7_checks");
        start();
        // With 65 players, the missing name is reported first; once a name is typed, a round robin
        // of that size is refused.
        openCreate(65);
        save();
        assertEquals(string(R.string.please_insert_tournament_name), toast());
        type(R.id.tournament_name, "Big");
        save();
        assertEquals(string(R.string.You_cant_create_round_robin_with_these_players), toast());
        // A name of spaces only is refused with a toast while the rename dialog stays open, so it
        // is closed with the deny button.
        rename(0, "   ");
        assertEquals(string(R.string.insert_the_player_name), toast());
        tap(R.id.btn_deny_confirmation);
        activity.onBackPressed();
        settle();

        // At 128 players, adding one more is refused with the maximum in the message.
        openCreate(128);
        tap(R.id.btn_add_player);
        String max = string(R.string.You_reached_the_max_number_of_players) + " 128";
        assertEquals(max, toast());
        // Players handed straight to onActivityResult skip the add button's check, so the save
        // itself must refuse more than 128.
        AccessToken.setCurrentAccessToken(null);
        ((CreateTournamentFragment) screen()).onActivityResult(123, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(FRIENDS_KEY, new ArrayList<>(Arrays.asList(new Player("Extra", "", null)))));
        type(R.id.tournament_name, "Too big");
        ((Spinner) view(R.id.tournament_role)).setSelection(2);
        save();
        assertEquals(max, toast());
        activity.onBackPressed();
        settle();

        // One player is refused at save; with no token, the Facebook option starts the Facebook
        // log-in activity.
        openCreate(1);
        type(R.id.tournament_name, "Solo");
        save();
        assertEquals(string(R.string.please_insert_more_than_one_player), toast());
        tap(R.id.btn_add_player);
        tap(R.id.btn_from_facebook);
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // None of these attempts saved a tournament.
        assertTrue(mine().isEmpty());
    }

    /**
     * Opens the create screen with the given number of default player rows, chosen through the
     * count dialog.
     */
    private void openCreate(int players) {
        click(R.id.btn_tournamnet_add);
        ((NumberPicker) view(R.id.numberPicker1)).setValue(players);
        click(R.id.btn_done);
        assertTrue(screen() instanceof CreateTournamentFragment);
    }

    /** Hands the activity started last the result its picker would return. */
    private void answer(Intent result) {
        // getNextStartedActivityForResult also removes that intent, so each answer goes to the
        // next picker that was started.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        settle();
    }

    private void rename(int index, String name) {
        // A player's name opens the rename dialog; accepting it applies the typed name to that
        // row.
        tap(row(index, R.id.player_name));
        type(R.id.edit_player_name, name);
        tap(R.id.btn_accept_confirmation);
    }

    /** A tap that starts no server call: the main looper only has to run what it posted. */
    private void tap(int id) {
        tap(view(id));
    }

    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickUser(String query) {
        // Searches users by the query and picks the first result, which must be the user asked
        // for.
        assertTrue(screen() instanceof SearchUsersFragment);
        type(R.id.search_fragment_search_edit_text, query);
        click(R.id.search_users_btn);
        ListView users = view(R.id.search_users_list);
        users.performItemClick(users.getChildAt(0), 0, 0);
        settle();
    }

    /**
     * Long-presses the first tournament row and picks the given entry of its options dialog; in
     * these tests 0 edits and 1 deletes.
     */
    private void menu(int item) {
        ListView list = view(R.id.list_tournamnet);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        settle();
    }

    private void confirm() {
        // Presses the positive button of the latest dialog, then settles for any server call it
        // starts.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
    }

    private void save() {
        // The save item is handed straight to the current fragment's menu handler.
        screen().onOptionsItemSelected(new RoboMenuItem(R.id.save_new_tournament));
        settle();
    }

    private View row(int index, int id) {
        return rowOf(R.id.list_player, index, id);
    }

    private View rowOf(int listId, int index, int id) {
        ListView list = view(listId);
        // Only visible rows are children, so the adapter index is shifted by the first visible
        // position; a row scrolled out of view gives a null child.
        return list.getChildAt(index - list.getFirstVisiblePosition()).findViewById(id);
    }

    private void fixture(String name, int type, String... players) throws Exception {
        // Adds a tournament straight through ServerManager, without the screens; the call returns
        // its status directly, and it must be ok.
        Tournament tournament = new Tournament(name, 0, type, 0);
        ArrayList<Player> list = new ArrayList<>();
        for (String player : players) {
            list.add(new Player(player, "", null));
        }
        tournament.setPlayers(list);
        assertEquals("ok", ServerManager.getInstance(activity).addNewTournament(tournament).getStatus());
    }

    private List<Tournament> mine() {
        // The current user's tournaments as the server returns them, newest first.
        return ServerManager.getInstance(activity).getAllTournaments().getListTournaments();
    }

    private static String names(Tournament tournament) {
        return tournament.getPlayers().stream().map(Player::getName).collect(Collectors.toList()).toString();
    }

    private static String teams(Tournament tournament) {
        return tournament.getPlayers().stream().map(Player::getTeamName).collect(Collectors.toList()).toString();
    }

    private static byte[] png() {
        // A 4 by 4 bitmap compressed to PNG, small but decodable as a picture.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
