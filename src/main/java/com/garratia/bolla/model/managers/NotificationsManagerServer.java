/*
 * Fetches notifications and accepts or rejects user-player link requests against the server, off
 * the main thread. A single shared instance starts one AsyncTask per call on the thread pool. It
 * keeps a reference to the latest task of each kind, which stopAllTasks uses to cancel them. Each
 * task unpacks its positional Object arguments in doInBackground and calls ServerManager. In
 * onPostExecute it calls onSuccess or onFail, followed by onComplete.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.os.AsyncTask;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Responses.BaseResponse;
import com.garratia.bolla.model.Responses.GetNotificationsResponse;
import com.garratia.bolla.model.datastructures.LinkUserPlayer;
import com.garratia.bolla.model.datastructures.Notification;

import java.util.List;

public class NotificationsManagerServer {

    private static NotificationsManagerServer instance;
    /**
     * Only the most recently started task of each kind is held; starting another overwrites the
     * reference, so an earlier one can no longer be cancelled through stopAllTasks.
     */
    private GetNotificationsTask getNotificationsTask;
    private AcceptOrRejectLinkUserPlayerTask acceptOrRejectTask;

    /**
     * Lazily creates the instance on the first call and returns that same object on later calls.
     */
    public static NotificationsManagerServer getInstance() {
        if (instance != null) return instance;

        instance = new NotificationsManagerServer();
        return instance;
    }

    public void getNotifications(Context context, NotificationManagerCallback callback) {
        getNotificationsTask = new GetNotificationsTask();
        getNotificationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                context,
                callback);
    }
    public void acceptOrRejectLinkUser(Context context, LinkUserPlayer linkUserPlayer,
                                       boolean accept, AcceptOrRejectLinkPlayerCallback callback) {
        acceptOrRejectTask = new AcceptOrRejectLinkUserPlayerTask();
        // Order matters: doInBackground reads the context, link, accept flag and callback from
        // positions 0 to 3.
        acceptOrRejectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                context, linkUserPlayer, accept, callback);
    }

    public void stopAllTasks() {
        // cancel(true) may interrupt the worker thread; once a task is cancelled, AsyncTask calls
        // onCancelled instead of onPostExecute, so the callback receives neither onFail nor
        // onComplete.
        if (getNotificationsTask != null) getNotificationsTask.cancel(true);
        if (acceptOrRejectTask != null) acceptOrRejectTask.cancel(true);
    }

    public interface NotificationManagerCallback {

        void onSuccess(List<Notification> notifications);

        void onFail(String massage);

        void onComplete();
    }

    public interface AcceptOrRejectLinkPlayerCallback {

        void onSuccess();

        void onFail(String message);

        void onComplete();
    }

    private static class AcceptOrRejectLinkUserPlayerTask extends AsyncTask<Object, Void, BaseResponse> {

        private AcceptOrRejectLinkPlayerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseResponse doInBackground(Object... data) {
            mContext = (Context) data[0];
            LinkUserPlayer linkUserPlayer = (LinkUserPlayer) data[1];
            boolean accept = (boolean) data[2];
            callback = (AcceptOrRejectLinkPlayerCallback) data[3];
            return ServerManager.getInstance(mContext).
                    acceptOrRejectLinkUserPlayer(linkUserPlayer,accept);
        }

        @Override
        protected void onPostExecute(BaseResponse res) {
            super.onPostExecute(res);

            // Comparing with "ok".equals means a null status falls into the failure branch instead
            // of throwing.
            if (res != null && "ok".equals(res.getStatus())) {
                callback.onSuccess();
            } else {

                // A missing response gets a fixed English text, while a server reply passes its
                // own message through unchanged.
                String message = res == null? "Connection Error": res.getMessage();

                callback.onFail(message);
            }


            callback.onComplete();
        }
    }
    private static class GetNotificationsTask extends AsyncTask<Object, Void, GetNotificationsResponse> {

        private NotificationManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GetNotificationsResponse doInBackground(Object... data) {
            mContext = (Context) data[0];
            callback = (NotificationManagerCallback) data[1];
            // Builds its own ServerManager through the constructor instead of using getInstance as
            // the other tasks do.
            ServerManager serverManager = new ServerManager(mContext);
            return serverManager.getNotifications();
        }

        @Override
        protected void onPostExecute(GetNotificationsResponse res) {
            super.onPostExecute(res);

            if(res != null && res.getStatus() != null && res.getStatus().equals("ok")) {
                callback.onSuccess(res.getNotifications());
            }
            else {
                // A response that exists but lacks an "ok" status passes on the server's message;
                // only a null response uses the localized connection_failure text.
                callback.onFail(res == null? mContext.getResources().getString(R.string.connection_failure):
                        res.getMessage());
            }

            callback.onComplete();
        }
    }
}
