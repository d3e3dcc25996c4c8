/*
 * Shows notifications fetched from NotificationsManagerServer in a pull-to-refresh list with an
 * optional footer banner. Taps in NotificationsAdapter are routed to a tournament screen, a
 * profile dialog, a toast, or an accept/reject request sent to the server. mContext is stored in
 * onAttach and used, cast to ActionBarActivity, by every later step, so the lifecycle order
 * onAttach, onCreate, onCreateView must hold. onCreate builds the list and the progress dialog
 * that onCreateView and getNotifications then share, and server callbacks refill that list in
 * place and notify the adapter on the UI thread. A local broadcast registered in onCreate and
 * removed in onDestroy can hide the banner or trigger a full-screen ad.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.LinkUserPlayer;
import com.garratia.bolla.model.datastructures.Notification;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.garratia.bolla.model.managers.NotificationsManagerServer;
import com.garratia.bolla.view.adapters.NotificationsAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends ParentTabFragment {
    private static final String TAG = NotificationsFragment.class.getSimpleName();
    private Context mContext;
    private List<Notification> notificationsList;
    private NotificationsAdapter notificationsAdapter;
    private SwipeRefreshLayout mTournamentSwipeRefresh;
    private AdView mAdViewFooter;
    private ProgressDialog progressDialog;

    /**
     * Starts true so the first load shows the blocking progress dialog. It becomes false only
     * after a fetch returns a non-empty list, so an empty or failed result keeps the dialog on the
     * next swipe refresh as well.
     */
    private boolean NOTIFICATIONS_LOADING_FIRST_TIME = true;


    public NotificationsFragment() {
    }

    /**
     * The factory takes no arguments because everything the screen shows comes from the server.
     */
    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once here and handed to the adapter in onCreateView. Later fetches clear and
        // refill this same object instead of replacing it, so the adapter always reads the current
        // data.
        notificationsList = new ArrayList<>();
        // mContext is already set here because onAttach runs before onCreate. The dialog is
        // non-cancelable, so it stays up until a server callback's onComplete dismisses it.
        progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Listens for the "Buy APP" local broadcast for the whole fragment lifetime. onDestroy
        // unregisters this same receiver instance, so the two calls must stay paired.
        LocalBroadcastManager.getInstance((ActionBarActivity)mContext).
                registerReceiver(mMessageReceiver, new IntentFilter("Buy APP"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance((ActionBarActivity)mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    /**
     * Loads an ad into the footer only when both Helper checks return false; if either is true,
     * the footer is hidden instead. Both branches tolerate a layout that lacks the adView_footer
     * view.
     */
    private void displayBanner() {
        final boolean isBuyApp = Helper.isBuyApp((ActionBarActivity) mContext);
        final boolean isTablet = Helper.disableAdsDisplay();
        if (!isBuyApp && !isTablet) {

            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().build();

            // Load the adViews with ads
            if (mAdViewFooter != null) {
                mAdViewFooter.loadAd(adRequest);
            }
        } else {
            Log.i("Bolla", "user bought the app in banner ads");
            if (mAdViewFooter != null) {
                mAdViewFooter.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        FabricAnalysisManager.addNewView(TAG);
        View frag = inflater.inflate(R.layout.fragment_notifications, container, false);
        mAdViewFooter = (AdView) frag.findViewById(R.id.adView_footer);
        // Called right after the footer is looked up, because displayBanner acts on mAdViewFooter
        // only when it is non-null.
        displayBanner();
        ListView notificationsListView = (ListView) frag.findViewById(R.id.notifications_list_view);
        // Each adapter callback forwards to one private method here. Accept and reject share
        // acceptOrRejectLinkUserPlayer and differ only in the boolean they pass.
        notificationsAdapter = new NotificationsAdapter(notificationsList, (ActionBarActivity) mContext, new NotificationsAdapter.OnNotificationEventsCallback() {
            @Override
            public void onTournamentClicked(Tournament tournament) {
                showTournament(tournament);
            }

            @Override
            public void onOwnerClicked(User owner) {
                openOwnerProfile(owner);
            }

            @Override
            public void onPlayerClicked(User user) {
                openPlayerUser(user);
            }

            @Override
            public void onAcceptLinkUserPlayer(LinkUserPlayer linkUserPlayer) {
                acceptOrRejectLinkUserPlayer(linkUserPlayer, true);
            }

            @Override
            public void onRejectLinkUserPlayer(LinkUserPlayer linkUserPlayer) {
                acceptOrRejectLinkUserPlayer(linkUserPlayer, false);
            }
        });
        notificationsListView.setAdapter(notificationsAdapter);
        mTournamentSwipeRefresh = (SwipeRefreshLayout) frag.findViewById(R.id.notifications_swipe_tournament);
        // A swipe repeats the same fetch as the initial load, and the spinner it shows is stopped
        // in the fetch's onComplete.
        mTournamentSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });
        // Runs on every view creation, including a return from the back stack, so the list is
        // fetched again each time the view is rebuilt.
        getNotifications();
        return frag;
    }

    /**
     * Gets notifications from server.
     */
    private void getNotifications() {
        // Only the dialog depends on the flag; the request itself is sent on every call.
        if (NOTIFICATIONS_LOADING_FIRST_TIME) {
            progressDialog.show();
        }
        NotificationsManagerServer.getInstance().getNotifications(((ActionBarActivity)mContext), new NotificationsManagerServer.NotificationManagerCallback() {
            @Override
            public void onComplete() {
                // Ends both the swipe spinner and the dialog, whichever of them is showing;
                // dismissing a dialog that is not shown has no effect.
                mTournamentSwipeRefresh.setRefreshing(false);
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onSuccess(List<Notification> notifications) {
                // A null or empty result leaves the previous rows on screen instead of clearing
                // them.
                if (notifications != null && notifications.size() > 0) {
                    notificationsList.clear();
                    notificationsList.addAll(notifications);
                    NOTIFICATIONS_LOADING_FIRST_TIME = false; // disable progress dialog as all notifications are fetched
                    ((ActionBarActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted through runOnUiThread so the adapter refresh happens on the
                            // main thread, whatever thread delivered the callback.
                            notificationsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // Failure shows only a generic connection message. The errorMessage text is not
                // displayed, and the current list stays as it was.
                Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.connection_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Types 3 and 4 go through showEliminationTournament, and any other type opens
     * RoundRobinFragment. Both paths replace content_frag and add an unnamed back stack entry, so
     * Back returns to this list.
     */
    private void showTournament(final Tournament tournament) {

        // tournament types 3 and 4 are elimination tournaments
        if (tournament.getTournamentType() == 3) {

            showEliminationTournament(tournament);

        } else if (tournament.getTournamentType() == 4) {

            showEliminationTournament(tournament);

        }else {

            ((ActionBarActivity) mContext).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frag, RoundRobinFragment.getInstance(tournament))
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Owner taps open a dialog with the owner's image and name, whereas player taps only show a
     * toast with the name.
     */
    private void openOwnerProfile(User owner) {
        displayDialogPlayerData(owner.getImageUrl(),owner.getFullName());
    }

    private void openPlayerUser(User user) {
        Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.name) + " = " + user.getFullName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the arguments EliminationFragment reads: the id, the player count, the type, the
     * player names in getPlayers order, and the tournament itself. For a tournament with 8
     * players, NUMBER_OF_PLAYERS is 8 and NAMES_OF_PLAYERS holds those 8 names.
     */
    private void showEliminationTournament(Tournament tournament) {
        ArrayList<String> playerNames = new ArrayList<>();
        for (Player player : tournament.getPlayers()) {
            playerNames.add(player.getName());
        }

        EliminationFragment eliminationFragment = new EliminationFragment();

        Bundle args = new Bundle();
        args.putInt("SCHEDULE_TOUR_ID", tournament.id);
        args.putInt("NUMBER_OF_PLAYERS", tournament.getPlayers().size());
        args.putInt("TOURNAMENT_TYPE", tournament.getTournamentType());
        args.putStringArrayList("NAMES_OF_PLAYERS", playerNames);
        args.putParcelable("SCHEDULE_TOUR", tournament);

        eliminationFragment.setArguments(args);

        ((ActionBarActivity) mContext).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frag, eliminationFragment)
                .addToBackStack(null)
                .commit();
    }


    @Override
    public void onPause() {
        // stopAllTasks is called on the shared NotificationsManagerServer instance each time the
        // fragment pauses, before the superclass pause runs.
        NotificationsManagerServer.getInstance().stopAllTasks();
        super.onPause();
    }


    private void displayDialogPlayerData(String imageUrl,String userFullName){

        // Builds a title-less dialog from custom_dialog_user_data, and the Done button is the only
        // close action set up in this code.
        final Dialog customDialog = new Dialog((ActionBarActivity) mContext);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_user_data);

        // Set layout dialog user details
        final ImageView imageUser = (ImageView) customDialog.findViewById(R.id.image_user);
        final TextView tvUserName = (TextView) customDialog.findViewById(R.id.user_name);
        final Button btnDone = (Button) customDialog.findViewById(R.id.btn_done);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        tvUserName.setText(userFullName);
        // Load image with picasso library
        if (imageUrl != null) {
            // With a null URL no image request is made, and the ImageView keeps whatever the
            // layout gives it. Otherwise btn_profile shows while loading and on error, and
            // ImageTransformation is applied to the loaded image.
            Picasso.with((ActionBarActivity) mContext)
                    .load(imageUrl)
                    .error(R.drawable.btn_profile)
                    .placeholder(R.drawable.btn_profile)
                    .transform(new ImageTransformation())
                    .into(imageUser);
        }

        // show the dialog
        customDialog.show();

    }

    /**
     * Accept or reject link user player.
     *
     * @param linkUserPLayer data to send to server.
     * @param accept         if accept or reject.
     */
    private void acceptOrRejectLinkUserPlayer(LinkUserPlayer linkUserPLayer, boolean accept) {
        // notificationsList is not edited here. Success only redraws the adapter, and failure
        // shows the server's error text through getContext() rather than mContext.
        NotificationsManagerServer.getInstance().acceptOrRejectLinkUser(
                ((ActionBarActivity) mContext),
                linkUserPLayer,
                accept,
                new NotificationsManagerServer.AcceptOrRejectLinkPlayerCallback() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess() {
                        ((ActionBarActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notificationsAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @Override
    public void refreshChildFragments() {
        // The parent's refreshChildFragments is empty, so this call only adds a log line.
        super.refreshChildFragments();
        Log.i(TAG, "refreshChildFragments");
    }

    @Override
    public void onResume() {
        Log.i("onResume Notification", "onresume");
        super.onResume();
    }

    /**
     * Reads the "display full screen ads" extra. "is buy app" hides the footer banner, "value full
     * screen ads" shows a full-screen ad, and any other value does nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "update thee view setting ");
            final String displayFullScreenAds = intent.getExtras().getString("display full screen ads");
            if (displayFullScreenAds.equals("is buy app")) {
                if(mAdViewFooter!= null){
                    mAdViewFooter.setVisibility(View.GONE);
                }
            } else if (displayFullScreenAds.equals("value full screen ads")) {
                displayFullScreenAds();

            }
        }
    };

    @Override
    public void displayFullScreenAds() {
        super.displayFullScreenAds();
        // getResources() throws when the fragment is not attached, so the ad is requested only
        // while mContext is set and isAdded() is true. It uses the tournaments-view ad unit id.
        if ((ActionBarActivity) mContext != null && isAdded()) {
            Helper.showFullScreenAds((ActionBarActivity) mContext,getResources().getString(R.string.banner_ad_unit_id_full_screen_tournaments_view));

        }
    }

    /**
     * Both onAttach overloads store the host. It is cast to ActionBarActivity throughout, so the
     * hosting activity must be one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }
}
