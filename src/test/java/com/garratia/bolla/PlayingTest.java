/*
 * Drives the playing screens of tournaments made for a freshly signed-up user: the paged,
 * searchable league schedule, saving results and the status that follows, sharing a match and the
 * ranking table, and the single and two-leg brackets, including a view-only user who can see but
 * not score. Each test signs up, creates a tournament through TournamentManager, then opens it
 * from the tournament list. Scores go in through the result dialog's two number pickers. The
 * helpers rows, cells and bracket turn the on-screen views into strings, so one assertion checks a
 * whole table.
 */
package com.garratia.bolla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.ScheduleManager;
import com.garratia.bolla.model.managers.TournamentManager;
import com.garratia.bolla.view.fragments.TournamentsFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Playing tournaments made through the app: schedule, results, ranks and the bracket (issue 8). */
public class PlayingTest extends BollaTest {

    @Test
    public void scheduleLoadsPageByPageAndSearchesByOneOrTwoNames() {
        // Six players pair up in 6*5/2 = 15 matches, more than the first page of 10, so reaching
        // the end of the list must load a second page.
        signUp("play_pages");
        create("Pages", 1, "Ann", "Bob", "Cid", "Dan", "Eve", "Fay");
        open("Pages");
        ListView list = view(R.id.list_schedule_players);
        // The last position is the loading footer, which rows leaves out; tapping it must open no
        // result dialog.
        list.performItemClick(null, list.getCount() - 1, 0); // the loading footer opens nothing
        idle();
        // The first pass brings rows 11 to 15; the second must add nothing more, so the count
        // stays at 15.
        for (int i = 0; i < 2; i++) { // scrolled to the end, the next page comes
            list.setSelection(list.getCount() - 1);
            settle();
        }
        assertEquals("15 matches in pages of 10", 15, rows(list).size());
        // The lower-case query still matches, and Ann meets each of the other five players once,
        // hence 5 rows.
        search(R.id.action_search).setQuery("ann", true);
        settle();
        assertEquals(5, rows(list).size());
        for (String row : rows(list)) assertTrue(row, row.contains("Ann"));
        assertFalse("save hidden while searching", menu(R.id.action_save).isVisible());
        // Two comma-separated names narrow the list to the one match between them, whatever order
        // they are typed in; Ann stays the home side.
        search(R.id.action_search).setQuery("Bob,Ann", true);
        settle();
        assertEquals("[Ann - - Bob]", rows(list).toString());
        // Clearing the query brings back all 15 rows and shows save again.
        search(R.id.action_search).setQuery("", false);
        settle();
        assertEquals(15, rows(list).size());
        assertTrue(menu(R.id.action_save).isVisible());
    }

    @Test
    public void resultsAreSavedAndTheStatusFollowsThem() {
        signUp("play_results");
        // Three players give three matches, at positions 0, 1 and 2, and all three get a result.
        create("Duel", 1, "Ann", "Bob", "Cid");
        assertEquals("planning", 0, find("Duel").getStatus());
        open("Duel");
        ListView list = view(R.id.list_schedule_players);
        result(list, 0, 3, 1);
        result(list, 1, 2, 2);
        result(list, 2, 0, 0);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        settle();
        assertEquals(string(R.string.updated_successfully), toast());
        assertEquals("completed", 2, find("Duel").getStatus()); // the app went back to the list
        open("Duel");
        list = view(R.id.list_schedule_players);
        // The 0-0 row reads as played, not as "-", so a goalless draw still counts toward the
        // completed status.
        assertEquals("[Bob 3 1 Cid, Cid 2 2 Ann, Ann 0 0 Bob]", rows(list).toString());
        // Reopens the dialog of the last row; reset turns it back to an unplayed "-" row, and
        // saving with two of three played gives status 1.
        list.performItemClick(null, 2, 2);
        idle();
        view(R.id.btn_reset).performClick();
        idle();
        assertEquals("Ann - - Bob", rows(list).get(2));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        settle();
        assertEquals("in progress", 1, find("Duel").getStatus());
    }

    @Test
    public void playedMatchIsSharedAsText() {
        signUp("play_share");
        create("Shared result", 1, "Ann", "Bob");
        open("Shared result");
        ListView list = view(R.id.list_schedule_players);
        // Ann at home loses 1-3, and the shared text leads with the winner, Bob, and gives his
        // score first, 3-1.
        result(list, 0, 1, 3);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Bob ()  Beat Ann ()  3-1\n"));
    }

    @Test
    public void rankingTableFollowsTheResultsAndIsSharedAsAnImage() {
        signUp("play_ranks");
        create("Ranked", 1, "Ann", "Bob", "Cid", "Dan");
        open("Ranked");
        ListView list = view(R.id.list_schedule_players);
        // Positions are looked up by row text, so the test does not depend on the order of the
        // schedule.
        List<String> rows = rows(list);
        // Worked table: Cid beats Dan 1-0, Ann and Bob draw 2-2, and Dan beats Ann 1-0. Cid and
        // Dan both have 3 points, and Cid's goal difference of +1 puts him above Dan's 0; Bob's 0
        // likewise puts him above Ann's -1.
        result(list, rows.indexOf("Cid - - Dan"), 1, 0);
        result(list, rows.indexOf("Ann - - Bob"), 2, 2);
        result(list, rows.indexOf("Ann - - Dan"), 0, 1);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        settle();
        open("Ranked");
        click(R.id.btn_ranking_table);
        ListView ranks = view(R.id.list_rank);
        // position player team played W D L GF GA GD points
        assertEquals("[1 Cid - 1 1 0 0 1 0 1 3, 2 Dan - 2 1 0 1 1 1 0 3, 3 Bob - 1 0 1 0 2 2 0 1,"
                + " 4 Ann - 2 0 1 1 2 3 -1 1]", cells(ranks, R.id.rank_index_row, R.id.rank_player_name,
                R.id.rank_team_name, R.id.rank_played_matches, R.id.txt_rank_w, R.id.txt_rank_d, R.id.txt_rank_l,
                R.id.txt_rank_gf, R.id.txt_rank_ga, R.id.rank_goal_difference, R.id.rank_points).toString());
        shadowOf(activity).clickMenuItem(R.id.action_save_img);
        // Several settle passes run before the chooser is checked for the image share.
        for (int i = 0; i < 4; i++) settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The image goes out as a content URI in EXTRA_STREAM, not as a file path.
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith("content://"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the search highlight
    public void singleBracketAdvancesWinnersNamesTheCupAndHighlightsSearches() {
        signUp("play_single");
        // Four players make two semi-final rows, 0 and 1, and a final, row 2.
        create("Knockout", 3, "Ann", "Bob", "Cid", "Dan");
        open("Knockout");
        // Scoring the final before the semi-finals are played is refused with a toast, and the
        // final stays empty.
        score(R.id.player_1_goals_home, 2, 1, 0);
        assertEquals(string(R.string.please_update_old_matches), toast());
        // A 1-1 draw sends Ann, the home side, through; Dan wins 2-0 away; the final Ann 0-3 Dan
        // then names Dan as the cup winner.
        score(R.id.player_1_goals_home, 0, 1, 1);
        score(R.id.player_1_goals_home, 1, 0, 2);
        assertEquals("a draw goes to the home side", "Ann 1 Bob 1 | Cid 0 Dan 2 | Ann ? Dan ? | cup ", bracket());
        score(R.id.player_1_goals_home, 2, 0, 3);
        assertEquals("Dan", cup());
        // Ann is the home player of rows 0 and 2, so both of those boxes take the highlight
        // colour.
        search(R.id.action_search_e).setQuery("ann", false);
        settle();
        assertEquals(0xFFFF0000, stroke(0));
        assertEquals(0xFFFF0000, stroke(2));
        shadowOf(activity).clickMenuItem(R.id.action_save_e);
        settle();
        assertEquals(string(R.string.updated_successfully), toast());
        back();
        assertEquals("completed", 2, find("Knockout").getStatus());
        open("Knockout");
        assertEquals("Ann 1 Bob 1 | Cid 0 Dan 2 | Ann 0 Dan 3 | cup Dan", bracket());
        // After a reload, row 0 has the normal colour again.
        assertEquals("no highlight left over from the last search", 0xFFFF9A17, stroke(0));
    }

    @Test
    public void twoLegBracketKeepsTheSecondLegThroughSaveAndReload() {
        signUp("play_legs");
        create("Two legs", 4, "Ann", "Bob", "Cid", "Dan");
        open("Two legs");
        // Row 0 is Ann and Bob, 2-1 then 1-3, which makes 3-4 on aggregate; row 1 is Cid and Dan,
        // 1-2 then 1-0, which makes 2-2.
        score(R.id.player_1_goals_home, 0, 2, 1);
        score(R.id.player_1_goals_home_away, 0, 1, 3);
        score(R.id.player_1_goals_home, 1, 1, 2);
        score(R.id.player_1_goals_home_away, 1, 1, 0);
        // Bob on aggregate (3-4); Cid and Dan level at 2-2, so the first-leg home side goes on.
        String played = "Ann 2,1 Bob 1,3 | Cid 1,1 Dan 2,0 | Bob ?,? Cid ?,? | cup ";
        assertEquals(played, bracket());
        // In the final, Bob and Cid draw 1-1 and 0-0, and Bob goes on as the first-leg home side.
        score(R.id.player_1_goals_home, 2, 1, 1);
        score(R.id.player_1_goals_home_away, 2, 0, 0);
        assertEquals("unbeaten in both legs", "Bob", cup());
        played = played.replace("?,? Cid ?,? | cup ", "1,0 Cid 1,0 | cup Bob");
        shadowOf(activity).clickMenuItem(R.id.action_save_e);
        settle();
        back();
        int id = find("Two legs").id;
        // The stored second leg of row 0 has its sides swapped, with Bob at home winning 3-1;
        // index 3 holds row 1's second leg the same way.
        assertEquals("Bob 3-1 Ann", match(id, 1));
        open("Two legs");
        assertEquals("reopened as played", played, bracket());
        // A save of a reopened bracket must not reset the second legs it loaded.
        shadowOf(activity).clickMenuItem(R.id.action_save_e);
        settle();
        assertEquals("a second save keeps the second leg as played", "Bob 3-1 Ann", match(id, 1));
        assertEquals("Dan 0-1 Cid", match(id, 3));
    }

    @Test
    public void viewOnlyTournamentsShowEverythingButTakeNoResults() {
        // The owner makes a league and a bracket, then a second user gets both through shareWithMe
        // and restarts the app.
        signUp("play_owner");
        create("Shown league", 1, "Ann", "Bob");
        create("Shown cup", 3, "Ann", "Bob");
        int league = find("Shown league").id, cup = find("Shown cup").id;
        signUp("play_viewer");
        shareWithMe(league);
        shareWithMe(cup);
        start();
        open("Shown league");
        assertFalse(menu(R.id.action_save).isVisible());
        ListView list = view(R.id.list_schedule_players);
        assertEquals("[Ann - - Bob]", rows(list).toString());
        list.performItemClick(null, 0, 0);
        idle();
        assertFalse("no result dialog", resultDialog());
        click(R.id.btn_ranking_table);
        // Two players give the ranking table two rows, which the viewer can see.
        assertEquals(2, ((ListView) view(R.id.list_rank)).getAdapter().getCount());
        back();
        open("Shown cup");
        assertFalse(menu(R.id.action_save_e).isVisible());
        assertEquals("Ann ? Bob ? | cup ", bracket());
        // No dialog opens for the viewer, so score enters nothing and the bracket is unchanged.
        score(R.id.player_1_goals_home, 0, 1, 0);
        assertEquals("Ann ? Bob ? | cup ", bracket());
    }

    // ---- helpers ----

    private void create(String name, int type, String... names) {
        // Each name becomes a Player; the type picks the format, with 1 a league, 3 a single
        // bracket and 4 two legs, as the tests use them.
        ArrayList<Player> players = new ArrayList<>();
        for (String n : names) players.add(new Player(n, "", null));
        Tournament tournament = new Tournament(name, 0, type, 0);
        tournament.setPlayers(players);
        TournamentManager.getInstance().addTournaments(tournament, activity, callback());
        settle();
        // done is "ok" only if onSuccess ran during settle; an onFail message fails the assertion
        // with the server's error text.
        assertEquals("ok", done);
    }

    /**
     * Set by the latest callback; callback clears it first, so a result left over from an earlier
     * call cannot pass the next check.
     */
    private String done;

    private TournamentManager.TrounamentsManagerCallback callback() {
        done = null;
        return new TournamentManager.TrounamentsManagerCallback() {
            public void onSuccess() { done = "ok"; }
            public void onFail(String error) { done = error; }
            public void onComplete() { }
        };
    }

    private void shareWithMe(int id) {
        TournamentManager.getInstance().shareTournament("" + id, activity, callback());
        settle();
        assertEquals("ok", done);
    }

    /** The tournament as the list shows it (starting the app unless the list shows). */
    private Tournament find(String name) {
        // Any other screen, such as a schedule or a bracket, is replaced by a fresh start on the
        // tournament list.
        if (!(screen() instanceof TournamentsFragment)) start();
        ListView list = view(R.id.list_tournamnet);
        for (int i = 0; i < list.getCount(); i++) {
            Tournament t = (Tournament) list.getItemAtPosition(i);
            if (name.equals(t.getName())) return t;
        }
        throw new AssertionError("no " + name + " in the list");
    }

    private void open(String name) {
        Tournament t = find(name);
        ListView list = view(R.id.list_tournamnet);
        for (int i = 0; i < list.getCount(); i++) {
            // Matched by identity, so this clicks the very item that find returned from the same
            // adapter.
            if (list.getItemAtPosition(i) == t) list.performItemClick(null, i, i);
        }
        settle();
    }

    private void back() {
        activity.onBackPressed();
        settle();
    }

    private MenuItem menu(int id) {
        // Looks items up in the toolbar menu of the current screen; the ids differ between the
        // schedule (action_save) and the bracket (action_save_e).
        return activity.getToolbar().getMenu().findItem(id);
    }

    private SearchView search(int id) {
        return (SearchView) MenuItemCompat.getActionView(menu(id));
    }

    /** Enough for the result dialogs, which call no server. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The pickers sit in the dialog opened by the tap before this call; done stores the result and
     * closes the dialog.
     */
    private void pick(int home, int away) {
        ((NumberPicker) view(R.id.numberPicker1_home)).setValue(home);
        ((NumberPicker) view(R.id.numberPicker2_away)).setValue(away);
        view(R.id.btn_done).performClick();
        idle();
    }

    private void result(ListView list, int position, int home, int away) {
        list.performItemClick(null, position, position);
        idle();
        pick(home, away);
    }

    /** Each row of a list as its cells' texts; a schedule list ends with its footer. */
    private static List<String> cells(ListView list, int... ids) {
        // Passing a null convertView makes every row a freshly bound view, so the list need not be
        // laid out or scrolled.
        List<String> rows = new ArrayList<>();
        int footer = list.getFooterViewsCount();
        // Footer views are counted by the adapter, so they are dropped from the end; a list with
        // no footer gives all its rows.
        for (int i = 0; i < list.getAdapter().getCount() - footer; i++) {
            View v = list.getAdapter().getView(i, null, list);
            StringBuilder b = new StringBuilder();
            // Cells are joined by single spaces, so an unplayed match reads "Ann - - Bob".
            for (int id : ids) b.append(b.length() > 0 ? " " : "").append(text(v, id));
            rows.add(b.toString());
        }
        return rows;
    }

    private static List<String> rows(ListView list) {
        return cells(list, R.id.cell_schedule_name1, R.id.cell_schedule_goals1, R.id.cell_schedule_goals2,
                R.id.cell_schedule_name2);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The bracket's views with this id, in row order (the cup last for the name ids). */
    private List<TextView> all(int id) {
        List<TextView> out = new ArrayList<>();
        // A depth-first walk from the screen's root view gives tree order, which puts the bracket
        // rows top to bottom.
        collect(screen().getView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<TextView> out) {
        // A matching view is kept even if it is also a group, and the walk still goes on into its
        // children.
        if (v.getId() == id && v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** Taps a goal box of a bracket row (first leg or second leg id) and enters the score. */
    private void score(int boxId, int row, int home, int away) {
        ((View) all(boxId).get(row).getParent()).performClick();
        idle();
        // With no dialog showing (the match was refused, or the user can only view), no score is
        // entered.
        if (resultDialog()) pick(home, away);
    }

    private static boolean resultDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can stay the latest one, so it must also be showing and hold the home
        // picker to count as the result dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.numberPicker1_home) != null;
    }

    /** Each row as "home goals[,second leg] away goals[,second leg]", then the cup winner. */
    private String bracket() {
        List<TextView> home = all(R.id.player_name1), away = all(R.id.player_name2),
                h1 = all(R.id.player_1_goals_home), a1 = all(R.id.player_2_goals_away),
                h2 = all(R.id.player_1_goals_home_away), a2 = all(R.id.player_2_goals_away_home);
        // Row 0's second-leg box is shown only in two-leg brackets; each goal then reads as
        // "first,second".
        boolean legs = ((View) h2.get(0).getParent()).getVisibility() == View.VISIBLE;
        StringBuilder b = new StringBuilder();
        // Loops over the goal boxes, not over the names, because player_name1 has one more view,
        // the cup, at the end.
        for (int i = 0; i < h1.size(); i++) {
            b.append(home.get(i).getText()).append(" ").append(h1.get(i).getText())
                    .append(legs ? "," + h2.get(i).getText() : "").append(" ")
                    .append(away.get(i).getText()).append(" ").append(a1.get(i).getText())
                    .append(legs ? "," + a2.get(i).getText() : "").append(" | ");
        }
        return b.append("cup ").append(cup()).toString();
    }

    private String cup() {
        List<TextView> names = all(R.id.player_name1);
        return names.get(names.size() - 1).getText().toString();
    }

    /** The colour drawn at the edge of a bracket row's home player box. */
    private int stroke(int row) {
        List<TextView> names = all(R.id.player_name1);
        View box = (View) names.get(row).getParent();
        // The box must already be laid out, since createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(bitmap));
        // Reads the pixel at x = 1, half-way down, on the left edge where the border is drawn.
        return bitmap.getPixel(1, box.getHeight() / 2);
    }

    /** A stored match as the server gives it back to the app: "home goals-goals away". */
    private String match(int tournamentId, final int index) {
        // The one-cell array lets the anonymous callback hand back its text; it stays null if
        // onSuccess never runs.
        final String[] out = new String[1];
        ScheduleManager.getInstance().getSchedulesTournament(activity, tournamentId, 0, null, false, true,
                new ScheduleManager.GetScheduleManagerCallback() {
                    public void onSuccess(List<Schedule> list) {
                        // index counts the stored schedules in the order the server lists them.
                        Schedule s = list.get(index);
                        out[0] = s.getHomePlayer().getName() + " " + s.getHomeGoals() + "-" + s.getAwayGoals()
                                + " " + s.getAwayPlayer().getName();
                    }
                    public void onFail(String error) { fail(error); }
                    public void onComplete() { }
                });
        settle();
        return out[0];
    }
}
