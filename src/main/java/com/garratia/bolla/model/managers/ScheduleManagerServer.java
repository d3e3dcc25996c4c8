/*
 * Runs tournament schedule fetches and saves on a background thread and reports the outcome
 * through callbacks on the main thread. Each public method packs its arguments into an Object
 * varargs array for an AsyncTask, and doInBackground unpacks them by position, so argument order
 * in the execute call must match the index casts. The actual request goes to the ServerManager
 * singleton. Every task reports either onFail or onSuccess, then onComplete.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Responses.BaseResponse;
import com.garratia.bolla.model.Responses.GetSchedulesResponse;
import com.garratia.bolla.model.datastructures.Schedule;

import java.util.ArrayList;

public class ScheduleManagerServer implements ScheduleManager.ScheduleManagerInterface {

    @Override
    public void getSchedulesTournament(Context context, int tournament_id,int page_number,String search_key,boolean is_search,boolean eleminmation,ScheduleManager.GetScheduleManagerCallback callback) {
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queueing behind them on the default serial executor. Arguments land at indexes 0 to 6 in
        // exactly this order, and the ints and booleans are autoboxed here and unboxed by the
        // casts in doInBackground.
        new GetSchedulesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context, callback, tournament_id,page_number,search_key, is_search,eleminmation);
    }

    @Override
    public void saveSchedulesTournament(Context context, int tournamentId,boolean is_elimination, ArrayList<Schedule> newSchedules, ScheduleManager.ScheduleManagerCallback callback) {
        // Order here is context, callback, list, id, flag, which matches indexes 0 to 4 in
        // SaveAllSchedulesTask.doInBackground.
        new SaveAllSchedulesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback,newSchedules,tournamentId,is_elimination);
    }

    /**
     * Both fields are assigned on the worker thread in doInBackground and read in onPostExecute on
     * the main thread, so they are only valid once doInBackground has run.
     */
    private static class GetSchedulesTask extends AsyncTask<Object, Void, GetSchedulesResponse> {

        private Context mContext;
        private ScheduleManager.GetScheduleManagerCallback callback;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GetSchedulesResponse doInBackground(Object... params) {
            mContext = (Context) params[0];
            callback = (ScheduleManager.GetScheduleManagerCallback) params[1];
            // The (int) cast unboxes an Integer, so any other boxed type at this index, such as a
            // Long, throws ClassCastException.
            int tournamentId=(int)params[2];
            int page_number=(int)params[3];
            String sarch_key=(String)params[4];
            boolean is_search=(boolean)params[5];
            boolean eleminmation=(boolean)params[6];

            ServerManager serverManager = ServerManager.getInstance(mContext);

            //We are here to fetch elimination schedule or search a normal schedule
            if(eleminmation){
                // The elimination branch ignores page_number, the search key and is_search, and
                // always requests the whole list for the tournament.
                return serverManager.getAllSchedulesTournament(tournamentId);
            }else {
                return serverManager.getPageSchedulesTournament(tournamentId,page_number,sarch_key,is_search);
            }

        }

        @Override
        protected void onPostExecute(GetSchedulesResponse response) {
            // A null response or null status counts as a connection failure, while any status
            // other than "ok" counts as a server error. For example, status "error" with message
            // "bad id" produces the server_error string followed by "bad id". The equals check is
            // case-sensitive, so "OK" is also a failure.
            if (response != null && response.getStatus() != null) {
                if (!response.getStatus().equals("ok")) {
                    Log.e("com,test", "error get tournaments = " + response);
                    callback.onFail(mContext.getResources().getString(R.string.server_error)+response.getMessage());
                } else {
                    Log.d("com.test", "status = "+response.getListSchedules().size()+" << ");
                    Log.d("com.test", "status = "+response.getStatus());
                    Log.d("com.test", "message = "+response.getMessage());
                    callback.onSuccess(response.getListSchedules());
                }
            } else {
                Log.e("com,test", "error get tournaments = " + response);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            // onComplete runs after both success and failure, so callers can put shared cleanup
            // there.
            callback.onComplete();
        }
    }



    /**
     * Sends the whole list and the elimination flag in one server call, and reports the result
     * with the same status rules as GetSchedulesTask.
     */
    private static class SaveAllSchedulesTask extends AsyncTask<Object, Void, BaseResponse> {

        private Context mContext;
        private ScheduleManager.ScheduleManagerCallback callback;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            mContext = (Context) params[0];
            callback = (ScheduleManager.ScheduleManagerCallback) params[1];

            // This is an unchecked cast, so a list of another element type would only fail later,
            // when its elements are read as Schedule.
            ArrayList<Schedule>  schedulesList = (ArrayList<Schedule>)params[2];
            int tournament_id=(int)params[3];
            boolean is_elimination=(boolean)params[4];
            ServerManager serverManager = ServerManager.getInstance(mContext);
            return serverManager.saveAllSchedulesTournament(schedulesList,tournament_id,is_elimination);
        }

        @Override
        protected void onPostExecute(BaseResponse response) {
            if (response != null && response.getStatus() != null) {
                if (!response.getStatus().equals("ok")) {
                    Log.e("com,test", "error get tournaments = " + response);
                    callback.onFail(mContext.getResources().getString(R.string.server_error)+response.getMessage());
                } else {
                    Log.d("com.test", "status = "+response.getStatus());
                    Log.d("com.test", "message = "+response.getMessage());
                    callback.onSuccess();
                }
            } else {
                Log.e("com,test", "error get tournaments = " + response);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            callback.onComplete();
        }
    }


    //Not used; SaveAllSchedulesTask saves all the schedules at once
    private static class SaveSchedulesTask extends AsyncTask<Object, Void, Boolean> {

        private Context mContext;
        private ScheduleManager.ScheduleManagerCallback callback;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Sends one request per schedule and returns true when an error happened, which is the
         * opposite of a success flag. Schedules whose home or away goals equal -1 are skipped. The
         * loop stops at the first null or non-"ok" response, so later schedules are not sent. For
         * example, with schedules A, B and C, if B has away goals -1 and A's save fails, nothing
         * is sent for B or C.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            mContext = (Context) params[0];
            callback = (ScheduleManager.ScheduleManagerCallback) params[1];

            ArrayList<Schedule>  schedulesList = (ArrayList<Schedule>)params[2];
            ServerManager serverManager = ServerManager.getInstance(mContext);
            boolean errorHappend = false;
            for(Schedule schedule : schedulesList){
                if(schedule.getHomeGoals().intValue() != -1 && schedule.getAwayGoals().intValue() != -1){
                    BaseResponse response = serverManager.saveSchedulesTournament(schedule);
                    if(response == null || !response.getStatus().equals("ok")){
                        errorHappend = true;
                        break;
                    }
                }
            }
            return errorHappend;
        }

        @Override
        protected void onPostExecute(Boolean errorHappend) {
            // When callback is null, no outcome is reported, including onComplete.
            if(callback != null) {
                if (errorHappend) {
                    callback.onFail(mContext.getResources().getString(R.string.error_happend_while_saving_results));
                } else {
                    callback.onSuccess();
                }
                callback.onComplete();
            }
        }
    }

}
