/*
 * Declares the tournament data contract and selects its implementation. The interface covers
 * listing, adding, updating, deleting and sharing tournaments, plus listing or removing viewers,
 * with results delivered only through callbacks. getInstance reads Constants.isParse on each call
 * and returns a lazily created Parse-backed or server-backed instance, each held in its own static
 * field and reused afterwards.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.datastructures.User;

import java.util.ArrayList;
import java.util.List;

public class TournamentManager
{
    public interface TournamentManagerInterface
    {
        public void getTournaments(final Context context, final GetTrounamentsManagerCallback getTrounamentsManagerCallback);

        /**
         * Only getTournaments uses a list-returning callback; add, update, delete and share report
         * plain success or failure through TrounamentsManagerCallback.
         */
        public void addTournaments(Tournament tournament, final Context context, final TrounamentsManagerCallback trounamentsManagerCallback);

        public void updateTournament(Tournament tournament, final Context context, final TrounamentsManagerCallback trounamentsManagerCallback);

        public void deleteTournament(Tournament tournament, final Context context, final TrounamentsManagerCallback trounamentsManagerCallback);

        public void shareTournament(String tournamentId, final Context context, final TrounamentsManagerCallback trounamentsManagerCallback);

        //return array of users objects
        public void getTournamentViewers(String tournamentId, final Context context, final GetTournamentViewersCallback getTournamentViewersCallback);

        // this method use when I remove viewer from the viewers list!
        public void removeTournamentShare(String tournamentId, String viewerId, final Context context, final GetTournamentViewersCallback getTournamentViewersCallback);
    }

    public interface GetTrounamentsManagerCallback
    {
        void onSuccess(List<Tournament> tournaments);

        void onFail(String errorMessage);

        void onComplete();
    }

    public interface TrounamentsManagerCallback
    {
        void onSuccess();

        void onFail(String errorMessage);

        void onComplete();
    }

    /**
     * Shared by getTournamentViewers and removeTournamentShare, so removing a share also answers
     * with a list of User viewers.
     */
    public interface GetTournamentViewersCallback
    {
        void onSuccess(ArrayList<User> viewers);

        void onFail(String errorMessage);

        void onComplete();
    }

    static TournamentManagerParse parseTournamentManager = null;
    static TournamentManagerServer serverTournamentManager = null;
    /**
     * Changing the flag between calls hands later callers the other backend, while the earlier
     * instance stays in its field.
     */
    public static TournamentManagerInterface getInstance(){
        if(Constants.isParse){
            if(parseTournamentManager == null) {
                parseTournamentManager = new TournamentManagerParse();
            }
            return parseTournamentManager;
        }
        else {
            if(serverTournamentManager == null) {
                serverTournamentManager = new TournamentManagerServer();
            }
            return serverTournamentManager;
        }
    }
}
