/*
 * Implements the tournament manager contract against Parse through ParseManager. Reads chain Parse
 * find callbacks: one query for the user's tournament links, then one player query per tournament,
 * with a shared counter deciding when onComplete fires. Create and update share one background
 * task. It turns pending image URIs into ParseFile objects, saves the players, and then hands the
 * tournament to ParseManager with a save callback that reports success or failure followed by
 * onComplete. Delete maps the Parse delete callback onto the same success, fail, complete
 * sequence.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.datastructures.UserTournament;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class TournamentManagerParse implements TournamentManager.TournamentManagerInterface {

    @Override
    public void getTournaments(Context context, final TournamentManager.GetTrounamentsManagerCallback getTrounamentsManagerCallback) {
        // onSuccess is called with the tournaments before their player lists arrive. Each player
        // query later fills its tournament in place; onComplete fires once, after the last of
        // them, or at once for an empty list.
        FindCallback<UserTournament> findCallBack = new FindCallback<UserTournament>() {
            @Override
            public void done(List<UserTournament> userList, ParseException e) {
                // Parse callbacks signal success with a null exception; the list is only read on
                // that branch.
                if (e == null) {
                    List<Tournament> tournaments = new ArrayList<>();
                    // A one-element array is used so the anonymous player callbacks can decrement
                    // a shared count, since captured locals must be effectively final. With three
                    // tournaments it starts at 3, and whichever player callback finishes third
                    // brings it to 0.
                    final int[] pending = {userList.size()};
                    for (UserTournament userTournament : userList) {
                        tournaments.add(userTournament.getTournament());
                        // Each tournament keeps a reference back to the UserTournament row it was
                        // read from.
                        userTournament.getTournament().parentUserTournament = userTournament;
                        // A fresh final local per iteration lets each player callback fill its own
                        // tournament rather than whichever one the loop reached last.
                        final Tournament currTournament = userTournament.getTournament();
                        FindCallback<Player> findCallBackPlayers = new FindCallback<Player>() {
                            @Override
                            public void done(List<Player> playerList, ParseException e) {
                                if (e == null) {
                                    currTournament.setPlayers(playerList);
                                } else {
                                    // A failed player query still counts towards onComplete.
                                    getTrounamentsManagerCallback.onFail(e.getMessage());
                                }
                                // The pre-decrement reaches zero on exactly the last response,
                                // whether that response succeeded or failed.
                                if (--pending[0] == 0) {
                                    getTrounamentsManagerCallback.onComplete();
                                }
                            }
                        };
                        // Players are fetched through the tournament's players relation, one query
                        // per tournament, all started before onSuccess below.
                        ParseManager.getPlayers(currTournament.getPlayersRelation(), findCallBackPlayers);
                    }
                    // The list holds the same Tournament objects that the player callbacks later
                    // modify, so a caller keeping it sees players appear without a second
                    // onSuccess.
                    getTrounamentsManagerCallback.onSuccess(tournaments);
                    // With no tournaments no player callback exists to bring the counter to zero,
                    // so onComplete has to be sent here.
                    if (tournaments.isEmpty()) {
                        getTrounamentsManagerCallback.onComplete();
                    }
                } else {
                    // When the list query fails no player queries have started, so onFail is
                    // followed directly by onComplete.
                    getTrounamentsManagerCallback.onFail(e.getMessage());
                    getTrounamentsManagerCallback.onComplete();
                }
            }
        };
        ParseManager.getTournamentList(findCallBack);
    }


    @Override
    public void addTournaments(Tournament tournament, final Context context, final TournamentManager.TrounamentsManagerCallback callback) {
        // The task reads its arguments by position: context, callback, tournament, then false for
        // a create. The thread pool executor lets it run alongside other tasks instead of queuing
        // on the serial default.
        new TournamentManagerParse.AddTournamentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, tournament, false);
    }


    @Override
    public void deleteTournament(final Tournament tournament, final Context context, final TournamentManager.TrounamentsManagerCallback callback) {
        DeleteCallback deleteCallback = new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    callback.onSuccess();
                } else {
                    callback.onFail(e.getMessage());
                }
                // onComplete follows either outcome, so it is sent exactly once per delete.
                callback.onComplete();
            }
        };
        ParseManager.deleteTournament(tournament, deleteCallback);
    }


    @Override
    public void updateTournament(Tournament tournament, final Context context, final TournamentManager.TrounamentsManagerCallback callback) {
        // Same task as addTournaments; the trailing true selects ParseManager.updateTournament.
        new TournamentManagerParse.AddTournamentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, tournament, true);
    }

    @Override
    public void shareTournament(String tournamentID, Context context, TournamentManager.TrounamentsManagerCallback callback) {
    }

    @Override
    public void getTournamentViewers(String tournamentId, Context context, TournamentManager.GetTournamentViewersCallback callback) {

    }

    @Override
    public void removeTournamentShare(String viewerUserId, String tournamentId, Context context, TournamentManager.GetTournamentViewersCallback callback) {

    }

    /**
     * Reports everything through the callback from doInBackground and returns nothing, so it has
     * no onPostExecute step.
     */
    private class AddTournamentTask extends AsyncTask<Object, Void, Void> {
        private TournamentManager.TrounamentsManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... dataCreateTournament) {
            mContext = (Context) dataCreateTournament[0];
            callback = (TournamentManager.TrounamentsManagerCallback) dataCreateTournament[1];
            final Tournament tournament = (Tournament) dataCreateTournament[2];
            final boolean isUpdate = (boolean) dataCreateTournament[3];

            try {
                for (Player player : tournament.getPlayers()) {
                    if (player.tempImageUri != null) {
                        try {
                            // Utillity.getBytes loads the image synchronously with Picasso, which
                            // is why this runs inside doInBackground.
                            final byte[] byetes = Utillity.getBytes(player.tempImageUri, mContext);
                            final ParseFile playerImgFile = new ParseFile(byetes);
                            // saveInBackground only starts the upload and returns, so the file is
                            // set on the player before its upload has finished.
                            playerImgFile.saveInBackground();
                            player.setImage(playerImgFile);
                            Log.d("com.test", "uploaded succesfully");
                        } catch (Exception e) {
                            // A failed player image only reports onFail; the loop goes on and the
                            // tournament save still runs, so the callback can later also get
                            // onSuccess.
                            callback.onFail("error in uploading images");
                        }
                    }
                }
                // If players can't be saved, onFail and onComplete are called here.
                if (tournament.savePlayers()) {
                    if (tournament.tempImageUri != null) {
                        // Unlike the player images, this conversion is not wrapped in its own try,
                        // so a failure here skips the save and lands in the outer catch.
                        final byte[] byetes = Utillity.getBytes(tournament.tempImageUri, mContext);
                        final ParseFile tournamentImgFile = new ParseFile(byetes);
                        tournamentImgFile.saveInBackground();
                        tournament.setImage(tournamentImgFile);
                    }
                    // Every path through the save ends in onComplete, whichever of onSuccess or
                    // onFail came first.
                    SaveCallback saveCallback = new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                callback.onSuccess();
                            } else {
                                callback.onFail(e.getMessage());
                            }
                            callback.onComplete();
                        }
                    };
                    if (isUpdate) {
                        ParseManager.updateTournament(tournament, saveCallback);
                    } else {
                        ParseManager.createTournament(tournament, saveCallback);
                    }
                } else {
                    callback.onFail("players can't save");
                    callback.onComplete();
                }
            } catch (Exception e) {
                // Any exception thrown outside the per-player try, including a bad cast of the
                // tournament argument, ends with onFail carrying the exception message and then
                // onComplete.
                e.printStackTrace();
                callback.onFail(e.getMessage());
                callback.onComplete();
            }
            return null;
        }
    }
}
