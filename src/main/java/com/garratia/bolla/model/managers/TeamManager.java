/*
 * Declares the team data contract, with fetch, add, edit and delete operations that report through
 * their own callback types, and a factory for the implementation. getInstance reads
 * Constants.isParse on each call to choose the Parse-backed or server-backed implementation,
 * creating it lazily and keeping each in its own static field so later calls reuse it.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.datastructures.Team;

import java.util.List;

public class TeamManager
{
    /**
     * All methods return void; outcomes come back only through the callback passed in.
     */
    public interface TeamManagerInterface
    {
        public void getTeams(final Context context , final GetTeamManagerCallback getTeamManagerCallback);

        public void addTeam(final Context context , final Team team, final AddTeamManagerCallback addTeamManagerCallback);

        public void editTeam(final Context context , final Team team, final EditTeamManagerCallback editTeamManagerCallback);

        public void deleteTeam(final Context context , final Team team, final DeleteTeamManagerCallback deleteTeamManagerCallback);
    }

    /**
     * Edit, delete and add callbacks share one shape: onSuccess or onFail for the outcome, and
     * onComplete.
     */
    public interface EditTeamManagerCallback
    {
        void onSuccess();
        void onFail(String errorMessage);
        void onComplete();
    }

    public interface DeleteTeamManagerCallback
    {
        void onSuccess();
        void onFail(String errorMessage);
        void onComplete();
    }

    public interface AddTeamManagerCallback
    {
        void onSuccess();
        void onFail(String errorMessage);
        void onComplete();
    }

    public interface GetTeamManagerCallback
    {
        void onSuccess(List<Team> teams);

        void onFail(String errorMessage);

        void onComplete();
    }

    static TeamManagerParse teamManagerParse = null;
    static TeamManagerServer teamManagerServer = null;
    /**
     * Because the flag is read on every call, changing it later hands later callers the other
     * backend while the first instance stays in its field.
     */
    public static TeamManagerInterface getInstance(){
        if(Constants.isParse){
            if(teamManagerParse == null) {
                teamManagerParse = new TeamManagerParse();
            }
            return teamManagerParse;
        }
        else {
            if(teamManagerServer == null) {
                teamManagerServer = new TeamManagerServer();
            }
            return teamManagerServer;
        }
    }
}
