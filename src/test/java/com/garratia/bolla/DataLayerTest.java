/*
 * Feeds hand-written JSON through Gson into the app's response and model classes and checks the
 * getters read the server's field names. It also sorts Rank objects to check their natural order.
 * PLAYER_A and PLAYER_B are spliced into larger documents, and rank builds a Rank from a small
 * JSON. BollaTest supplies only the Robolectric runner here; no activity is started.
 */
package com.garratia.bolla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garratia.bolla.model.Responses.GetNotificationsResponse;
import com.garratia.bolla.model.Responses.GetRanksResponse;
import com.garratia.bolla.model.Responses.GetSchedulesResponse;
import com.garratia.bolla.model.Responses.GetTournamentsResponse;
import com.garratia.bolla.model.datastructures.LinkUserPlayer;
import com.garratia.bolla.model.datastructures.Notification;
import com.garratia.bolla.model.datastructures.Rank;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Tournament;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

/** The server's JSON as the app's models read it, and the ranking table's order. */
public class DataLayerTest extends BollaTest {

    /**
     * Player A has an empty team name and no image; player B has a team and an image object with a
     * relative URL.
     */
    private static final String PLAYER_A = "{\"id\":1,\"name\":\"Ann\",\"team_name\":\"\"}";
    private static final String PLAYER_B = "{\"id\":2,\"name\":\"Bob\",\"team_name\":\"Reds\","
            + "\"image\":{\"id\":4,\"image_url\":\"/uploads/4.png\",\"is_parse_url\":false}}";

    @Test
    public void scheduleAndTournamentResponsesParse() {
        GetSchedulesResponse schedules = new Gson().fromJson("{\"status\":\"ok\",\"schedules\":[{\"id\":9,"
                + "\"home_player\":" + PLAYER_A + ",\"away_player\":" + PLAYER_B
                + ",\"home_goals\":-1,\"away_goals\":-1,\"match_index\":0}]}", GetSchedulesResponse.class);
        Schedule match = schedules.getListSchedules().get(0);
        assertEquals("ok", schedules.getStatus());
        assertEquals("Ann", match.getHomePlayer().getName());
        // A goal count of -1 is kept as read.
        assertEquals(-1, (int) match.getHomeGoals());
        // Checked with endsWith, so the getter may put a prefix before the stored relative path.
        assertTrue(match.getAwayPlayer().getImageUrl().endsWith("/uploads/4.png"));

        GetTournamentsResponse tournaments = new Gson().fromJson("{\"status\":\"ok\",\"tournaments\":[{\"id\":3,"
                + "\"name\":\"Cup\",\"status\":1,\"tournament_type\":3,\"role\":{\"role\":\"read\"},"
                + "\"created_at\":\"2026-12-01T10:00:00Z\",\"players\":[" + PLAYER_A + "," + PLAYER_B + "]}]}",
                GetTournamentsResponse.class);
        Tournament cup = tournaments.getListTournaments().get(0);
        // The role "read" makes the tournament view-only.
        assertTrue(cup.isViewOnly());
        assertEquals(2, cup.getPlayers().size());
        // created_at must yield a non-empty date string.
        assertFalse(cup.getDate().isEmpty());
    }

    @Test
    public void errorResponseKeepsCodeAndMessage() {
        // An error body with only code and message still parses into a schedules response.
        GetSchedulesResponse failed = new Gson().fromJson(
                "{\"status\":\"error\",\"code\":16,\"message\":\"Wrong username or password\"}",
                GetSchedulesResponse.class);
        assertEquals(16, failed.getCode());
        assertEquals("Wrong username or password", failed.getMessage());
    }

    @Test
    public void notificationTrackablesFollowTheirType() {
        // Type 1's trackable is a match with goals; type 2's is a link with a status, a user and a
        // tournament.
        GetNotificationsResponse response = new Gson().fromJson("{\"status\":\"ok\",\"notifications\":["
                + "{\"id\":1,\"notification_type\":1,\"created_at\":\"2026-12-01T10:00:00Z\",\"owner\":{\"id\":5},"
                + "\"trackable\":{\"id\":9,\"home_player\":" + PLAYER_A + ",\"away_player\":" + PLAYER_B
                + ",\"home_goals\":2,\"away_goals\":1}},"
                + "{\"id\":2,\"notification_type\":2,\"owner\":{\"id\":5},\"trackable\":{\"id\":7,\"status\":0,"
                + "\"user\":{\"id\":6},\"tournament\":{\"id\":3,\"name\":\"Cup\",\"players\":[]}}}]}",
                GetNotificationsResponse.class);
        Notification result = response.getNotifications().get(0);
        Notification request = response.getNotifications().get(1);
        // parseTrackable must run before getTrackable returns the typed object, chosen by
        // notification_type: a Schedule for type 1, a LinkUserPlayer for type 2.
        result.parseTrackable();
        request.parseTrackable();
        assertEquals(2, (int) ((Schedule) result.getTrackable()).getHomeGoals());
        LinkUserPlayer link = (LinkUserPlayer) request.getTrackable();
        assertEquals(7, link.getId());
        assertEquals("Cup", link.getTournament().getName());
    }

    @Test
    public void ranksOrderByPointsThenGoalDifferenceThenGoalsForThenName() {
        // An empty response's list serves as a mutable list to fill and sort.
        ArrayList<Rank> ranks = new GetRanksResponse().getListRanks();
        ranks.add(rank("Dan", 4, 1, 3));
        ranks.add(rank("Cat", 6, 0, 2));
        ranks.add(rank("Eve", 4, 1, 5));
        ranks.add(rank("Bea", 4, 1, 3));
        ranks.add(rank("Al", 4, 2, 1));
        // Worked: Cat leads on 6 points; among the 4-point rows Al's difference of 2 beats the
        // others' 1; of those, Eve's 5 goals for come first, and Bea and Dan tie on 3 so the name
        // puts Bea first.
        Collections.sort(ranks);
        String order = "";
        for (Rank rank : ranks) {
            order += rank.getPlayer().getName() + " ";
        }
        assertEquals("Cat Al Eve Bea Dan ", order);
    }

    private static Rank rank(String name, int points, int difference, int goalsFor) {
        // Only the player's name and team and the three numbers are set; every other field keeps
        // its default.
        return new Gson().fromJson("{\"player\":{\"name\":\"" + name + "\",\"team_name\":\"\"},\"points\":" + points
                + ",\"goals_difference\":" + difference + ",\"goals_for\":" + goalsFor + "}", Rank.class);
    }
}
