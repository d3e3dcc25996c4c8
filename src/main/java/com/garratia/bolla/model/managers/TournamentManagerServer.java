/*
 * Implements the same tournament manager contract against the app's server through the
 * ServerManager singleton. Every public method starts an AsyncTask on the thread pool executor and
 * passes its inputs as a positional Object array. The task casts them in doInBackground, stores
 * the callback and Context in fields, and returns the server response. onPostExecute runs on the
 * main thread and turns that response into callbacks with one shared rule. A null response or null
 * status counts as a connection problem, a status other than "ok" as a server error carrying the
 * response message, and "ok" as success, with onComplete sent after each. Create and update share
 * one task that first uploads pending player and tournament images.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Responses.BaseResponse;
import com.garratia.bolla.model.Responses.GetTournamentViewersResponse;
import com.garratia.bolla.model.Responses.GetTournamentsResponse;
import com.garratia.bolla.model.Responses.ImageBollaResponse;
import com.garratia.bolla.model.Responses.RemoveTournamentShareResponse;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Tournament;

public class TournamentManagerServer implements TournamentManager.TournamentManagerInterface {

    @Override
    public void getTournaments(Context context, TournamentManager.GetTrounamentsManagerCallback getTrounamentsManagerCallback) {
        // Argument order the task expects: context, then callback.
        new TournamentManagerServer.GetTournamentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, getTrounamentsManagerCallback);
    }


    @Override
    public void addTournaments(Tournament tournament, final Context context, final TournamentManager.TrounamentsManagerCallback callback) {
        // New tournaments also go through UpdateTournamentTask, with false as the fourth argument,
        // so their images are uploaded before the server call.
        new TournamentManagerServer.UpdateTournamentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, tournament, false);
    }


    @Override
    public void deleteTournament(final Tournament tournament, final Context context, final TournamentManager.TrounamentsManagerCallback callback) {
        // Argument order: context, callback, tournament.
        new TournamentManagerServer.DeleteTournamentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, tournament);
    }


    @Override
    public void updateTournament(Tournament tournament, final Context context, final TournamentManager.TrounamentsManagerCallback callback) {
        // The true flag makes UpdateTournamentTask call updateTournament instead of
        // addNewTournament.
        new TournamentManagerServer.UpdateTournamentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, tournament, true);
    }


    @Override
    public void shareTournament(String tournamentID, Context context, final TournamentManager.TrounamentsManagerCallback callback) {
        // Only the tournament id is passed; the task sends nothing else to the server.
        new TournamentManagerServer.ShareTournamentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, tournamentID);
    }

    @Override
    public void getTournamentViewers(String tournamentId, Context context, TournamentManager.GetTournamentViewersCallback callback) {
        // Uses the same GetTournamentViewersCallback shape as removeTournamentShare, so both
        // report a list of users.
        new TournamentManagerServer.GetTournamentViewersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, tournamentId);
    }

    @Override
    public void removeTournamentShare(String viewerUserId, String tournamentId, Context context, TournamentManager.GetTournamentViewersCallback callback) {
        // The viewer id goes at index 2 and the tournament id at index 3; the task passes them to
        // the server in the opposite order.
        new TournamentManagerServer.RemoveTournamentShareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, callback, viewerUserId, tournamentId);
    }

    /**
     * Static nested tasks hold no reference to the manager instance; all their state arrives
     * through the parameter array.
     */
    private static class RemoveTournamentShareTask extends AsyncTask<Object, Void, RemoveTournamentShareResponse> {
        /**
         * Set on the worker thread in doInBackground and read in onPostExecute on the main thread;
         * AsyncTask makes those writes visible across the two.
         */
        private TournamentManager.GetTournamentViewersCallback callback;
        private Context mContext;

        @Override
        protected RemoveTournamentShareResponse doInBackground(Object... input) {
            mContext = (Context) input[0];
            callback = (TournamentManager.GetTournamentViewersCallback) input[1];
            String viewUserId = (String) input[2];
            String tournamentId = (String) input[3];

            // ServerManager takes the tournament id first and the viewer id second, the reverse of
            // the input array.
            return ServerManager.getInstance(mContext).removeTournamentShare(tournamentId, viewUserId);

        }

        @Override
        protected void onPostExecute(RemoveTournamentShareResponse result) {
            // A missing response or missing status is reported as a connection error rather than a
            // server error.
            if (result != null && result.getStatus() != null) {
                if (!result.getStatus().equals("ok")) {
                    // The server message is appended straight after the localized prefix, with no
                    // separator.
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + result.getMessage());
                } else {
                    // Removing a share answers with the remaining users, handed over just as
                    // getTournamentViewers hands over its list.
                    callback.onSuccess(result.getUsers());
                }
            } else {
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            // Sent after either branch, so every request produces one onComplete.
            callback.onComplete();
        }
    }

    private static class GetTournamentViewersTask extends AsyncTask<Object, Void, GetTournamentViewersResponse> {
        private TournamentManager.GetTournamentViewersCallback callback;
        private Context mContext;

        @Override
        protected GetTournamentViewersResponse doInBackground(Object... input) {
            mContext = (Context) input[0];
            callback = (TournamentManager.GetTournamentViewersCallback) input[1];
            String tournamentId = (String) input[2];

            // The server call returns a GetTournamentViewersResponse whose status and user list
            // drive onPostExecute.
            return ServerManager.getInstance(mContext).getTournamentViewers(tournamentId);

        }

        @Override
        protected void onPostExecute(GetTournamentViewersResponse result) {
            if (result != null && result.getStatus() != null) {
                if (!result.getStatus().equals("ok")) {
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + result.getMessage());
                } else {
                    callback.onSuccess(result.getUsers());
                }
            } else {
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            callback.onComplete();
        }
    }

    private static class ShareTournamentTask extends AsyncTask<Object, Void, BaseResponse> {
        private TournamentManager.TrounamentsManagerCallback callback;
        private Context mContext;

        @Override
        protected BaseResponse doInBackground(Object... dataCreateTournament) {
            mContext = (Context) dataCreateTournament[0];
            callback = (TournamentManager.TrounamentsManagerCallback) dataCreateTournament[1];
            String tournamentId = (String) dataCreateTournament[2];

            // Returns a plain BaseResponse, so success carries no data beyond the status.
            return ServerManager.getInstance(mContext).shareTournament(tournamentId);

        }

        @Override
        protected void onPostExecute(BaseResponse result) {
            if (result != null && result.getStatus() != null) {
                if (!result.getStatus().equals("ok")) {
                    Log.e("com,test", "error get tournaments = " + result);
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + result.getMessage());
                } else {
                    Log.d("com.test", "status = " + result.getStatus());
                    Log.d("com.test", "message = " + result.getMessage());
                    callback.onSuccess();
                }
            } else {
                Log.e("com,test", "error sharing tournamnet = " + result);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            callback.onComplete();
        }
    }

    /**
     * Used for both create and update; the boolean in slot 3 picks the server call after the image
     * uploads.
     */
    private static class UpdateTournamentTask extends AsyncTask<Object, Void, BaseResponse> {
        private TournamentManager.TrounamentsManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseResponse doInBackground(Object... dataCreateTournament) {
            mContext = (Context) dataCreateTournament[0];
            callback = (TournamentManager.TrounamentsManagerCallback) dataCreateTournament[1];
            final Tournament tournament = (Tournament) dataCreateTournament[2];
            // The fourth argument is unboxed from the Boolean that the public methods passed.
            final boolean isUpdate = (boolean) dataCreateTournament[3];
            // One manager instance serves the image uploads and the final save.
            ServerManager manager = ServerManager.getInstance(mContext);
            try {
                for (Player player : tournament.getPlayers()) {
                    if (player.tempImageUri != null) {
                        try {
                            // uploadImage runs synchronously on this worker thread and returns the
                            // stored image data in its response.
                            ImageBollaResponse imgRes = manager.uploadImage(player.tempImageUri, mContext);
                            // If the upload gives no response or no image data, the player keeps
                            // its existing image and the loop moves on.
                            if (imgRes != null && imgRes.imageData != null) {
                                player.setImage(imgRes.imageData);
                            }
                            Log.d("com.test", "uploaded succesfully");
                        } catch (Exception e) {
                            // This onFail is posted to the main thread and the loop continues. The
                            // callback can therefore get onFail here and still get onSuccess from
                            // onPostExecute.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(mContext.getResources().getString(R.string.error_in_uploading_images));
                                }
                            });
                        }
                    }
                }

                // The tournament image upload sits outside the per-player try, so a failure here
                // leaves the tournament unsaved and falls through to the outer catch.
                if (tournament.tempImageUri != null) {
                    ImageBollaResponse imgRes = manager.uploadImage(tournament.tempImageUri, mContext);
                    if (imgRes != null && imgRes.imageData != null) {
                        tournament.setImage(imgRes.imageData);
                    }
                }

                // The boolean picks between two server calls that take the same tournament object
                // with its freshly set images.
                BaseResponse response;
                if (isUpdate) {
                    response = manager.updateTournament(tournament);
                } else {
                    response = manager.addNewTournament(tournament);
                }
                return response;
            } catch (Exception e) {
                // Any exception leads to the null return below, which onPostExecute reports as a
                // connection failure.
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(BaseResponse result) {
            if (result != null && result.getStatus() != null) {
                if (!result.getStatus().equals("ok")) {
                    Log.e("com,test", "error get tournaments = " + result);
                    // Unlike the other tasks, this one puts ": " between the localized prefix and
                    // the server message.
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + ": " + result.getMessage());
                } else {
                    Log.d("com.test", "status = " + result.getStatus());
                    Log.d("com.test", "message = " + result.getMessage());
                    callback.onSuccess();
                }
            } else {
                Log.e("com,test", "error get tournaments = " + result);
                // This task uses the connection_failure string where the other tasks use
                // connection_errro.
                callback.onFail(mContext.getResources().getString(R.string.connection_failure));
            }
            callback.onComplete();
        }
    }

    /**
     * Runs a single delete call with no upload step; the tournament sits at index 2 of the
     * parameters.
     */
    private static class DeleteTournamentTask extends AsyncTask<Object, Void, BaseResponse> {
        private TournamentManager.TrounamentsManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseResponse doInBackground(Object... dataCreateTournament) {
            mContext = (Context) dataCreateTournament[0];
            callback = (TournamentManager.TrounamentsManagerCallback) dataCreateTournament[1];
            ServerManager manager = ServerManager.getInstance(mContext);

            try {
                // The cast sits inside the try, so a wrong argument type also ends in a null
                // result and a connection error message.
                return manager.deleteTournament((Tournament) dataCreateTournament[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaseResponse result) {
            if (result != null && result.getStatus() != null) {
                if (!result.getStatus().equals("ok")) {
                    Log.e("com,test", "error get tournaments = " + result);
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + result.getMessage());
                } else {
                    Log.d("com.test", "status = " + result.getStatus());
                    Log.d("com.test", "message = " + result.getMessage());
                    callback.onSuccess();
                }
            } else {
                Log.e("com,test", "error get tournaments = " + result);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            callback.onComplete();
        }
    }

    private static class GetTournamentsTask extends AsyncTask<Object, Void, GetTournamentsResponse> {
        /**
         * Typed as the list callback, whose onSuccess takes the tournament list.
         */
        private TournamentManager.GetTrounamentsManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GetTournamentsResponse doInBackground(Object... params) {
            mContext = (Context) params[0];
            callback = (TournamentManager.GetTrounamentsManagerCallback) params[1];

            ServerManager manager = ServerManager.getInstance(mContext);

            // The whole list arrives in one blocking call, so onSuccess and onComplete are sent
            // back to back with no partial updates.
            return manager.getAllTournaments();
        }


        @Override
        protected void onPostExecute(GetTournamentsResponse result) {
            if (result != null && result.getStatus() != null) {
                if (!result.getStatus().equals("ok")) {
                    Log.e("com,test", "error get tournaments = " + result);
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + result.getMessage());
                } else {
                    Log.d("com.test", "status = " + result.getListTournaments().size() + " << ");
                    Log.d("com.test", "status = " + result.getStatus());
                    Log.d("com.test", "message = " + result.getMessage());
                    // Tournaments are passed as parsed from the response; no separate player
                    // queries follow as they do in the Parse manager.
                    callback.onSuccess(result.getListTournaments());
                }
            } else {
                Log.e("com,test", "error get tournaments = " + result);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            callback.onComplete();
        }

    }

    /**
     * Sends the tournament to addNewTournament as it stands, without the image uploads done by
     * UpdateTournamentTask.
     */
    private static class AddNewTournamentTask extends AsyncTask<Object, Void, BaseResponse> {
        private TournamentManager.TrounamentsManagerCallback callback;
        private Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseResponse doInBackground(Object... dataCreateTournament) {
            mContext = (Context) dataCreateTournament[0];
            callback = (TournamentManager.TrounamentsManagerCallback) dataCreateTournament[1];
            ServerManager manager = ServerManager.getInstance(mContext);

            try {
                // The cast is inside the try, so a bad argument returns null and is reported as a
                // connection error.
                return manager.addNewTournament((Tournament) dataCreateTournament[2]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(BaseResponse result) {
            if (result != null && result.getStatus() != null) {
                if (!result.getStatus().equals("ok")) {
                    Log.e("com,test", "error get tournaments = " + result);
                    callback.onFail(mContext.getResources().getString(R.string.server_error) + result.getMessage());
                } else {
                    Log.d("com.test", "status = " + result.getStatus());
                    Log.d("com.test", "message = " + result.getMessage());
                    callback.onSuccess();
                }
            } else {
                Log.e("com,test", "error get tournaments = " + result);
                callback.onFail(mContext.getResources().getString(R.string.connection_errro));
            }
            callback.onComplete();
        }
    }
}
