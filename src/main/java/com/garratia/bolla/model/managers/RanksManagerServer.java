/*
 * Loads a tournament's ranking table from the app's server on the thread pool and reports it
 * through GetRanksManagerCallback. getRanksTournament starts a GetRanksTask with the context,
 * callback and tournament id in that order. The task reads them back by position and calls
 * ServerManager. On the main thread it then maps the response to success or failure.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Responses.GetRanksResponse;

public class RanksManagerServer implements RanksManager.RanksManagerInterface{
    @Override
    public void getRanksTournament(Context mContext, int tournamentId, RanksManager.GetRanksManagerCallback getRanksManagerCallback) {
        // tournamentId is autoboxed to Integer here and unboxed again by the (Integer) cast on
        // data[2].
        new GetRanksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext, getRanksManagerCallback ,tournamentId);

    }
    private static class GetRanksTask extends AsyncTask<Object, Void, GetRanksResponse>{
        private RanksManager.GetRanksManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GetRanksResponse doInBackground(Object... data) {
            mContext = (Context)data[0];
            callback = (RanksManager.GetRanksManagerCallback)data[1];
            int tournamentId = (Integer)data[2];
            ServerManager serverManager = ServerManager.getInstance(mContext);
            return serverManager.getRanksTournament(tournamentId);
        }

        @Override
        protected void onPostExecute(GetRanksResponse res) {
            // A null response or null status counts as a connection error; a present status other
            // than "ok" is a server error, with the server's message appended to the localized
            // prefix.
            if(res!=null && res.getStatus()!=null) {
                if(!res.getStatus().equals("ok"))
                {
                    Log.e("com,test", "error get tournaments = " + res);
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + res.getMessage());
                }
                else
                {
                    callback.onSuccess(res.getListRanks());
                }
            }
            else
            {
                Log.e("com,test", "error get tournaments = " + res);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            // Called after both outcomes, so the caller can clear its loading state in one place.
            callback.onComplete();
        }
    }
}
