/*
 * Performs team operations on background threads. Fetching merges teams from the local
 * TeamContract with system teams from a cached response or from ServerManager, while add, edit and
 * delete write only to TeamContract. Each public method starts an AsyncTask whose varargs carry
 * the team, callback and context as plain Objects; the task casts them back by position in
 * doInBackground and reports on the UI thread through onSuccess or onFail, followed by onComplete.
 * getCachedSystemTeams and getBaseResponse parse the cached JSON with Gson and yield null when
 * nothing is cached or parsing fails.
 */
package com.garratia.bolla.model.managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Responses.BaseResponse;
import com.garratia.bolla.model.Responses.GetTeamsResponse;
import com.garratia.bolla.model.database.TeamContract;
import com.garratia.bolla.model.datastructures.Team;

import java.lang.reflect.Type;
import java.util.List;

public class TeamManagerServer implements TeamManager.TeamManagerInterface
{
    @Override
    public void getTeams(Context context, TeamManager.GetTeamManagerCallback getTeamManagerCallback)
    {
        // Varargs order is context then callback, matching the index casts in GetTeamsTask.
        new GetTeamsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context , getTeamManagerCallback);
    }

    @Override
    public void addTeam(Context context, Team team, TeamManager.AddTeamManagerCallback addTeamManagerCallback) {
        // Argument order team, callback, context must match the index casts in AddTeamsTask.
        new AddTeamsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  team , addTeamManagerCallback , context);
    }

    @Override
    public void editTeam(Context context, Team team, TeamManager.EditTeamManagerCallback editTeamManagerCallback) {
        new EditTeamTask(context).execute(AsyncTask.THREAD_POOL_EXECUTOR,team , editTeamManagerCallback , context);
    }

    @Override
    public void deleteTeam(Context context, Team team, TeamManager.DeleteTeamManagerCallback deleteTeamManagerCallback) {
        new DeleteTeamTask().execute(AsyncTask.THREAD_POOL_EXECUTOR,  team , deleteTeamManagerCallback , context);
    }

    //region get teams
    private static class GetTeamsTask extends AsyncTask<Object, Void, GetTeamsResponse>{
        /**
         * Filled in doInBackground from the varargs and read later in onPostExecute, so one task
         * instance serves exactly one call.
         */
        private Context mContext;
        private TeamManager.GetTeamManagerCallback callback;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GetTeamsResponse doInBackground(Object... params) {
            mContext = (Context) params[0];
            callback = (TeamManager.GetTeamManagerCallback) params[1];

            TeamContract teamContract = new TeamContract();
            final List<Team> localTeams = teamContract.getTeams();

            // Local teams are marked as non-system and posted to the main thread, before the
            // system teams arrive in onPostExecute.
            if(localTeams != null && localTeams.size() != 0) {
                for (Team team: localTeams) {
                    team.setIsSystemTeam(false);
                }

                // callback.onSuccess can therefore run twice for one getTeams call: once here with
                // local teams and once in onPostExecute with system teams.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(localTeams);
                    }
                });
            }

            // The cache is tried first; the server is queried only when no cached response exists
            // or it fails to parse.
            GetTeamsResponse cashedTeams = TeamManagerServer.getCachedSystemTeams(mContext);
            if(cashedTeams == null) {
                cashedTeams = ServerManager.getInstance(mContext).getTeams();
            }
            return cashedTeams;
        }

        @Override
        protected void onPostExecute(GetTeamsResponse result) {
            // Success needs a non-null response whose status is exactly "ok"; a null result from a
            // failed fetch falls to the error branch.
            if(result != null && result.getStatus() != null && result.getStatus().equals("ok")){
                callback.onSuccess(result.getListTeams());
            }
            else {
                Log.e("com,test", "error get teams = " + result);
                // The caller may already have received local teams before this connection error
                // arrives.
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }

            // Runs after whichever branch ran, so onComplete follows the outcome callback.
            callback.onComplete();
        }
    }
    //endregion

    //region add team
    private static class AddTeamsTask extends AsyncTask<Object, Void, Long> {
        private Context mContext;
        private TeamManager.AddTeamManagerCallback callback;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Long doInBackground(Object... params) {
            Team team = (Team)params[0];
            callback = (TeamManager.AddTeamManagerCallback)params[1];
            mContext = (Context) params[2];

            TeamContract teamContract = new TeamContract();
            return teamContract.inserTeam(team);
        }

        @Override
        protected void onPostExecute(Long result) {
            // A positive return counts as success; null, zero or a negative value reports failure.
            if(result != null && result > 0){
                callback.onSuccess();
            }
            else {
                Log.e("com,test", "error get teams = " + result);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }

            callback.onComplete();
        }
    }
    //endregion

    //region edit team
    private static class EditTeamTask extends AsyncTask<Object, Void, Long> {
        final ProgressDialog progressDialog ;
        private Context mContext;
        private TeamManager.EditTeamManagerCallback callback;

        /**
         * The constructor runs on the calling thread, so the saving dialog appears as soon as
         * editTeam is called, before any background work.
         */
        public EditTeamTask(Context context) {
            super();
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setMessage(context.getResources().getString(R.string.saving_loading));
            progressDialog.setCanceledOnTouchOutside(false);
            // Not cancelable by touch or back, so it stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(Object... params) {
            // params[0] is the executor passed to execute()
            Team team = (Team)params[1];
            callback = (TeamManager.EditTeamManagerCallback)params[2];
            mContext = (Context) params[3];

            TeamContract teamContract = new TeamContract();
            return teamContract.updateTeam(team);
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // Example: updateTeam returning 1 gives onSuccess; returning 0 gives the
            // Edit_Team_Failed message.
            if(result != null && result > 0){
                callback.onSuccess();
            }
            else {
                callback.onFail(mContext.getResources().getString(R.string.Edit_Team_Failed));
            }

            // Dismissed before onComplete, so the callback runs with the dialog already gone.
            progressDialog.dismiss();
            callback.onComplete();
        }
    }
    //endregion

    //region delete team
    private static class DeleteTeamTask extends AsyncTask<Object, Void, Long> {
        private Context mContext;
        private TeamManager.DeleteTeamManagerCallback callback;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(Object... params) {
            // params[0] is the executor passed to execute()
            Team team = (Team)params[1];
            callback = (TeamManager.DeleteTeamManagerCallback)params[2];
            mContext = (Context) params[3];

            TeamContract teamContract = new TeamContract();
            return teamContract.deleteTeam(team);
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // As with edit, only a positive count succeeds; 0 leads to the Delete_Team_Failed
            // message.
            if(result != null && result > 0){
                callback.onSuccess();
            }
            else {
                callback.onFail(mContext.getResources().getString(R.string.Delete_Team_Failed));
            }

            callback.onComplete();
        }
    }
    //endregion

    private static GetTeamsResponse getCachedSystemTeams(Context mContext){
        GetTeamsResponse result = null;
        // Reads the cached system-teams JSON by a fixed key; null means nothing is cached and the
        // method returns null.
        String response = ServerManager.getInstance(mContext).retreiveCaching(mContext, "SYSTEM_TEAMS_RESPONSE_SHARED_PREFERENCES_KEY");
        if (response != null) {
            // TypeToken captures the full GetTeamsResponse type so Gson builds that class rather
            // than the base type.
            Type responseType = new TypeToken<GetTeamsResponse>() {}.getType();
            result = (GetTeamsResponse) getBaseResponse(response, responseType);
        }
        return result;
    }

    /**
     * Any parse exception is caught and null returned, so a malformed cache is treated like a
     * missing one and GetTeamsTask falls back to the server.
     */
    private static BaseResponse getBaseResponse(String result, Type responseType)
    {
        BaseResponse response = null;
        Gson gson = new Gson();

        try
        {
            response = gson.fromJson(result, responseType);
        }
        catch (Exception e)
        {
        }
        return response;
    }
}
