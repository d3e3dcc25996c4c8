/*
 * Wraps the Parse and Facebook SDK calls the app needs: setup, Facebook login and sign-up, and
 * background queries and writes for tournaments, schedules, players and ranks. initialize must run
 * before the other methods, since it registers the model subclasses and configures Parse. Queries
 * and saves run in the background and report through the Parse or Facebook callbacks passed in or
 * created here, so no method returns data. Tournament-scoped queries pick the tournament with an
 * inner query on objectId, matched against each row's tournament pointer.
 */
package com.garratia.bolla.model.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Rank;
import com.garratia.bolla.model.datastructures.Role;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.datastructures.UserTournament;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseManager {

    public static void initialize(Context context) {


        // registerSubclass is ParseObject's static method reached through ParseUser, so it
        // registers each listed model class, not just user types; this must happen before
        // Parse.initialize so that queries produce these subclasses.
        ParseUser.registerSubclass(User.class);
        ParseUser.registerSubclass(Role.class);
        ParseUser.registerSubclass(Tournament.class);
        ParseUser.registerSubclass(UserTournament.class);
        ParseUser.registerSubclass(Schedule.class);
        ParseUser.registerSubclass(Player.class);
        ParseUser.registerSubclass(Rank.class);

        // The local datastore has to be enabled before Parse.initialize for it to take effect.
        Parse.enableLocalDatastore(context);

        Parse.initialize(context, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    }

    public static void logingByFacebook(Activity acitvity, LogInCallback loginCallBack) {
        // Opens the Facebook login flow with the permissions in Constants and reports the
        // resulting ParseUser, or the error, through loginCallBack.
        ParseFacebookUtils.logInWithReadPermissionsInBackground(acitvity, Constants.FACEBOOK_PERMISSIONS, loginCallBack);
    }

    /**
     * Fills a newly signed-up ParseUser with the name and email from the Facebook profile of the
     * current access token, then saves it in the background.
     */
    public static void signUpByFacebook(final ParseUser user) {

        AccessToken accessToken;
        accessToken = AccessToken.getCurrentAccessToken();

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // getString throws JSONException when a key is absent, so a profile
                            // without an email skips the setters and the save and only prints the
                            // stack trace.
                            Log.d("com.test", object.getString("name") + "-" + object.getString("email") + object.toString());
                            user.setUsername(object.getString("name"));
                            user.setEmail(object.getString("email"));
                            user.saveInBackground();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only id, email and name are requested; the callback above reads name and email from
        // these fields.
        parameters.putString("fields", "id,email,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void getTournamentList(FindCallback<UserTournament> findCallBack) {
        ParseQuery<UserTournament> query = ParseQuery.getQuery(UserTournament.class);
        // include fetches the tournament pointer together with each row, so callers can read
        // tournament fields without another query.
        query.include("tournament");
        // Limits rows to the signed-in user's links, newest updatedAt first.
        query.whereEqualTo("user", User.getCurrentUser());
        query.orderByDescending("updatedAt");
        query.findInBackground(findCallBack);
    }

    public static void getPlayers(ParseRelation<Player> playersRel, FindCallback<Player> findCallBack) {
        // The query is built from the relation, so only players already in that relation are
        // returned.
        ParseQuery<Player> query = playersRel.getQuery();
        query.orderByDescending("updatedAt");
        query.findInBackground(findCallBack);
    }

    public static void getSceduleList(FindCallback<Schedule> findCallBack, String tournamentObjectId) {

        ParseQuery<Tournament> innerQuery = ParseQuery.getQuery(Tournament.class);
        // The inner query matches one tournament by objectId; whereMatchesQuery below keeps the
        // schedules whose tournament pointer refers to it.
        innerQuery.whereEqualTo("objectId", tournamentObjectId);

        ParseQuery<Schedule> query = ParseQuery.getQuery(Schedule.class);
        // Both player pointers are fetched with each schedule, so home and away player fields are
        // usable straight away.
        query.include("homePlayer");
        query.include("awayPlayer");
        query.whereMatchesQuery("tournament", innerQuery);
        query.findInBackground(findCallBack);
    }

    public static void getSceduleObject(FindCallback<Schedule> findCallBack, String objectId) {
        ParseQuery<Schedule> query = ParseQuery.getQuery(Schedule.class);
        // A lookup by objectId yields at most one schedule, still delivered as a list to the
        // FindCallback.
        query.whereEqualTo("objectId",objectId);
        query.findInBackground(findCallBack);
    }

    public static void getAllSceduleOfPlayer(String tourParseId, Player player,
                                             FindCallback<Schedule> findCallBack) {
        ParseQuery<Tournament> innerQuery = ParseQuery.getQuery(Tournament.class);
        innerQuery.whereEqualTo("objectId", tourParseId);

        // the player's matches away or at home
        ParseQuery<Schedule> awayQuery = ParseQuery.getQuery(Schedule.class);
        awayQuery.whereEqualTo("awayPlayer",player);
        ParseQuery<Schedule> homeQuery = ParseQuery.getQuery(Schedule.class);
        homeQuery.whereEqualTo("homePlayer",player);
        // Constraints added after ParseQuery.or apply to the combined query, so the tournament
        // filter holds for home and away matches alike.
        ParseQuery<Schedule> query = ParseQuery.or(Arrays.asList(awayQuery, homeQuery));
        query.whereMatchesQuery("tournament", innerQuery);
        query.findInBackground(findCallBack);
    }

    public static void getRankList(FindCallback<Rank> findCallBack, String tournamentObjectId) {

        ParseQuery<Tournament> innerQuery = ParseQuery.getQuery(Tournament.class);
        innerQuery.whereEqualTo("objectId", tournamentObjectId);

        ParseQuery<Rank> query = ParseQuery.getQuery(Rank.class);
        query.whereMatchesQuery("tournament", innerQuery);
        query.findInBackground(findCallBack);
    }

    public static void getRankObject(FindCallback<Rank> findCallBack, String tournamentObjectId, Player[] players) {

        ParseQuery<Tournament> innerQuery = ParseQuery.getQuery(Tournament.class);
        innerQuery.whereEqualTo("objectId", tournamentObjectId);

        ParseQuery<Rank> query = ParseQuery.getQuery(Rank.class);
        // Arrays.asList throws NullPointerException if players is null; an empty array gives an
        // empty contained-in list and so no ranks.
        query.whereContainedIn("player", Arrays.asList(players));
        query.whereMatchesQuery("tournament", innerQuery);
        query.findInBackground(findCallBack);
    }

    /**
     * Fetches the Schedule with mObjectId, sets both goal counts and isPlayed to true, then saves
     * it; outcomes are only logged, and the caller gets no callback.
     */
    public static void updateValueOfRowInRank(final int homeGoals, final int awayGoals, String mObjectId) {
        final String tag = "Bolla";
        ParseQuery<Schedule> query = ParseQuery.getQuery(Schedule.class);
        query.whereEqualTo("objectId", mObjectId);
        query.getFirstInBackground(new GetCallback<Schedule>() {

            @Override
            public void done(Schedule schedule, ParseException error) {
                // With getFirstInBackground, a missing row arrives as a non-null error, so
                // schedule is dereferenced only when error is null.
                if (error == null) {
                    // The query was successful.
                    schedule.put("homeGoals", homeGoals);
                    schedule.put("awayGoals", awayGoals);
                    schedule.put("isPlayed", true);

                    // These read back the values just put on the local object, so they show what
                    // will be sent, not what the server stored.
                    Log.i(tag, schedule.get("homeGoals") + " = home");
                    Log.i(tag, schedule.get("awayGoals") + " = away");
                    schedule.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Log.i(tag, "save sch object = ");
                            } else {
                                Log.i(tag, "failed to save sch object = " + e.toString());
                            }
                        }
                    });
                } else {
                    // The query returned no results or encountered an error
                    Log.i(tag, "failed to get sch object = " + error.toString());
                }
            }
        });
    }

    /**
     * Performs the same score update as updateValueOfRowInRank and also hands the lookup query to
     * findCallBack.
     */
    public static void updateValueOfRowInSchedule(final int homeGoals, final int awayGoals, String mObjectId, FindCallback<Schedule> findCallBack) {

        final String tag = "Bolla";
        ParseQuery<Schedule> query = ParseQuery.getQuery(Schedule.class);
        query.whereEqualTo("objectId", mObjectId);
        // This find and the getFirstInBackground below are started separately and neither waits
        // for the other, so findCallBack's rows are not guaranteed to include the new score.
        query.findInBackground(findCallBack);
        query.getFirstInBackground(new GetCallback<Schedule>() {

            @Override
            public void done(Schedule schedule, ParseException error) {
                if (error == null) {
                    // The query was successful.
                    schedule.put("homeGoals", homeGoals);
                    schedule.put("awayGoals", awayGoals);
                    schedule.put("isPlayed", true);

                    Log.i(tag, schedule.get("homeGoals") + " = home");
                    Log.i(tag, schedule.get("awayGoals") + " = away");
                    schedule.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Log.i(tag, "save sch object = ");
                            } else {
                                Log.i(tag, "failed to save sch object = " + e.toString());
                            }
                        }
                    });
                } else {
                    // The query returned no results or encountered an error
                    Log.i(tag, "failed to get sch object = " + error.toString());
                }
            }
        });
    }

    public static void createTournament(Tournament tournament, SaveCallback saveCallback) {
        // Saves a new UserTournament built from the tournament; saveCallback reports on the save
        // of that row.
        UserTournament userTournament = new UserTournament(tournament);
        userTournament.saveInBackground(saveCallback);

    }

    public static void updateTournament(Tournament tournament, SaveCallback saveCallback) {
        tournament.saveInBackground(saveCallback);

    }

    public static void deleteTournament(Tournament tournament, DeleteCallback deleteCllback) {
        // Deletes the tournament's parentUserTournament row rather than the Tournament object
        // itself; a null parentUserTournament throws NullPointerException here.
        tournament.parentUserTournament.deleteInBackground(deleteCllback);
    }
}
