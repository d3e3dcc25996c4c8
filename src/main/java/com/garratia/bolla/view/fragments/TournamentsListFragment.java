/*
 * Shows the user's tournaments in a list that a spinner filters by status, and lets the user
 * create, open, share, edit or delete them. The full list comes in through the fragment arguments
 * and is refreshed from TournamentManager; setTourList copies the entries matching the selected
 * spinner index into the list the adapter displays. Both lists are mutated in place because the
 * adapter holds references to them. A count of the tournaments that are not view-only gates
 * creation for users who have not bought the app: past the free limit they get the purchase dialog
 * instead. Banner and full-screen ads are requested unless the app is bought, and a local
 * broadcast can hide the banner or trigger a full-screen ad.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.SpinnerItem;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.TournamentManager;
import com.garratia.bolla.view.Helpers.AppRater;
import com.garratia.bolla.view.adapters.CustomSpinnerListTournamentAdapter;
import com.garratia.bolla.view.adapters.TournamentsListAdapter;
import com.garratia.bolla.view.libs.CustomSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TournamentsListFragment extends ParentTabFragment implements TournamentsListAdapter.SendRequestFlurryAds, TournamentsListAdapter.SendRequestDeleteTournament {
    private static final String TAG = TournamentsListFragment.class.getSimpleName();
    /**
     * The filtered list the adapter displays, rebuilt by setTourList from allTournamentsList; list
     * positions index into it.
     */
    private ArrayList<Tournament> tournamentsList;
    private TournamentsListAdapter tournamentsListAdapter;
    private ListView list;
    private ProgressDialog mProgressDialog;
    /**
     * Static, so it outlives this instance; it turns true only after a successful fetch, and until
     * then non-buyers cannot open the create dialog.
     */
    private static boolean getListSuccess = false;
    /**
     * Number of tournaments that are not view-only, recomputed on each successful fetch when the
     * app is not bought; the add button compares it against the free limit.
     */
    public static int numberOfTournamentUserOnly = 0;
    private TextView cancel;
    private Dialog customDialog;
    private TextView btnCancelDialog, btnDoneDialog;
    TournamentsListFragment tournamentsListFragmentInstance;
    private Context mContext;
    /**
     * Row index of the last long-pressed item, saved before the menu opens so onActivityResult
     * knows which tournament to edit, delete or share.
     */
    private int tourPosition;
    private static int countNumebrOfLoadedTabs = 0;
    private TextView mTitle;
    private CustomSpinnerListTournamentAdapter spinnerArrayAdapter;
    private ArrayList<SpinnerItem> itemTypes;
    private String roles[];
    private CustomSpinner spinnerTournamentTypes;
    private static String rolesOrder[];
    /**
     * Selected spinner index and therefore the active filter: 0 shows everything, any other value
     * n shows tournaments whose status is n - 1.
     */
    private int mPosition = 0;
    private CallbackManager fbCallbackManager;
    private Dialog iapDialog;
    private TextView messageWaysBuyApp;
    private TextView textParchase;
    private TextView titleDialog;
    private TextView textInviteFriends;
    private RelativeLayout relPurchase, relInviteFriends;

    /**
     * Set in onResume so the next spinner selection event restores mPosition instead of adopting
     * the reported position.
     */
    private boolean isComeFromResume = false;
    private SwipeRefreshLayout mTournamentSwipeRefresh;
    private boolean initializedView;

    private AdView mAdViewFooter;

    private View frag;
    /**
     * Full tournament list taken from the arguments; getAllTournaments clears and refills this
     * same object, so the adapter keeps seeing it.
     */
    private ArrayList<Tournament> allTournamentsList;

    private static final int NO_OF_EVENTS = 1;

    @Override
    public void refreshChildFragments() {
        super.refreshChildFragments();
        Log.i(TAG, "refreshChildFragments");
    }

    /**
     * Registered in onCreate for the "Buy APP" action and unregistered in onDestroy, so it only
     * acts while the fragment exists.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "update thee view setting ");
            // The message sits in a string extra; one value hides the footer banner after a
            // purchase, another shows a full-screen ad, and anything else is ignored.
            String message = intent.getExtras().getString("display full screen ads");
            if (message.equals("is buy app")) {
                if (mAdViewFooter != null) {
                    mAdViewFooter.setVisibility(View.GONE);
                }
            } else if (message.equals("value full screen ads")) { //show full screen ads
                displayFullScreenAds();
            }
        }
    };

    public static final String TOUR_LIST = "TOUR_LIST";
    public static final String TOUR_POSITION = "TOUR_POSITION";

    /**
     * Packs the tournament list and a position into the arguments; onCreateView later reads the
     * list back under TOUR_LIST.
     */
    public static TournamentsListFragment getInstance(ArrayList<Tournament> tournamentList, int position) {
        TournamentsListFragment frag = new TournamentsListFragment();
        Bundle args;
        args = new Bundle();
        args.putParcelableArrayList(TOUR_LIST, tournamentList);
        args.putInt(TOUR_POSITION, position);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Runs after onAttach, which stores mContext, so the context casts here already have an
     * activity to work with.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);

        tournamentsList = new ArrayList<>();
        LocalBroadcastManager.getInstance((ActionBarActivity) mContext).registerReceiver(mMessageReceiver, new IntentFilter("Buy APP"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance((ActionBarActivity) mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Counts tournaments that are not view-only into numberOfTournamentUserOnly, but only for
     * users who have not bought the app; for buyers the count stays at the 0 it is reset to first.
     */
    private void getTournamentAfterFilteringIAP() {
        numberOfTournamentUserOnly = 0;
        if (!Helper.isBuyApp((ActionBarActivity)mContext)) {
            ArrayList<Tournament> temp = new ArrayList<>();
            int numberFreeTournaments = Helper.numberOfFreeTournament((ActionBarActivity) mContext);
            Log.i(TAG, "numberFreeTournaments = " + numberFreeTournaments);

            for (int i = 0; i < allTournamentsList.size(); i++) {
                if (!allTournamentsList.get(i).isViewOnly()) {
                    numberOfTournamentUserOnly += 1;
                }
                temp.add(allTournamentsList.get(i));
            }
            allTournamentsList.clear();
            allTournamentsList.addAll(temp);

        }
    }

    /**
     * Loads a banner into the given view unless the app is bought or ads are disabled, in which
     * case the view is hidden; a null view is skipped in both branches. Called for the footer and
     * for banners inside list rows.
     */
    private synchronized void displayBanner(AdView layoutAds) {

        if (!Helper.isBuyApp((ActionBarActivity) mContext) && !Helper.disableAdsDisplay()) {
            AdRequest adRequest;
            adRequest = new AdRequest.Builder().build();

            if(layoutAds != null) {
                layoutAds.loadAd(adRequest);
            }
            Log.i(TAG, "request banner ads");
        } else {
            if(layoutAds != null) {
                layoutAds.setVisibility(View.GONE);
            }
            Log.i(TAG, "user buy the app so didn't display ads");
        }
    }

    private void showIAPDialog(Context context) {
        Helper.showIAPDialog(context);
    }

    /**
     * Builds the dialog that asks for the player count before creating a tournament; the number
     * picker runs from the min_value resource up to Constants.MAX_NUMBER_OF_PLAYERS and wraps
     * around.
     */
    private void showCreateDialog() {
        Log.i("Bolla", "create new tournament");
        customDialog = new Dialog((ActionBarActivity) mContext);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog);
        customDialog.setTitle(((ActionBarActivity) mContext).getResources().getString(R.string.create_tournament));
        final NumberPicker count = (NumberPicker) customDialog.findViewById(R.id.numberPicker1);
        count.setMinValue(getResources().getInteger(R.integer.min_value));
        count.setMaxValue(Constants.MAX_NUMBER_OF_PLAYERS);
        count.setWrapSelectorWheel(true);
        btnCancelDialog = (TextView) customDialog.findViewById(R.id.btn_cancel);
        btnCancelDialog.setText(((ActionBarActivity) mContext).getResources().getString(R.string.cancel).toUpperCase());
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Bolla", "click cancel");
                customDialog.dismiss();
            }
        });

        btnDoneDialog = (TextView) customDialog.findViewById(R.id.btn_done);
        btnDoneDialog.setText(((ActionBarActivity) mContext).getResources().getString(R.string.done).toUpperCase());
        // Done replaces the content area with a CreateTournamentFragment for a new, empty
        // tournament sized to the picked count, and puts it on the back stack so Back returns
        // here.
        btnDoneDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count.getValue();
                ((ActionBarActivity) mContext).getSupportFragmentManager().
                        beginTransaction().
                        replace(R.id.content_frag, CreateTournamentFragment.getInstance(count.getValue(), new Tournament(), CreateTournamentFragment.NEW_TOURNAMENT)).
                        addToBackStack(null).
                        commit();
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Shares only tournaments that are not view-only: the id is passed through Helper.encode and
     * sent as plain text through a system chooser.
     */
    public void share(int position) {
        Tournament tournament = (Tournament) list.getItemAtPosition(position);
        if (!tournament.isViewOnly()) {
            int tourId = tournament.id;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String encodedTournamentId = Helper.encode(tourId + "");
            Log.i("Bolla", encodedTournamentId+" = encodedTournamentId");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.sharing.example/tournament-sharing/?t=" + encodedTournamentId);
            ((ActionBarActivity) mContext).startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_tournament_with)));
        }
    }

    /**
     * Wires the header, spinner, list and swipe refresh, then applies the current filter with
     * setTourList. The fetch runs only when TournamentsFragment.refreshTournaments is set, for
     * example after returning from a tournament opened from this list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FabricAnalysisManager.addNewView(TAG);
        frag = inflater.inflate(R.layout.fragment_tournaments_list, container, false);

        Log.i(TAG, "tournaments frag");
        mAdViewFooter = (AdView) frag.findViewById(R.id.adView_footer);
        // The footer banner gets the same purchase and ads-disabled check as the row banners.
        displayBanner(mAdViewFooter);

        ImageView addBtn = (ImageView) frag.findViewById(R.id.btn_tournamnet_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String googleCategoty = getResources().getString(R.string.go_category_tournaments_view);
                String googleAction = getResources().getString(R.string.go_action_tournament_create_new_tournament);
                String googleLabel = getResources().getString(R.string.go_label_tournament_create_new_tournaemnt);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0, (ActionBarActivity) mContext);
                Log.i("Bolla", "tournamentsList size = " + tournamentsList.size());
                // Buyers skip every limit check. For non-buyers creation needs a successful fetch
                // first, so the count reflects real data.
                if (!Helper.isBuyApp((ActionBarActivity) mContext)) {
                    if (getListSuccess) {
                        Log.i("Bolla", "numberOfTournamentUserOnly = " + numberOfTournamentUserOnly);
                        // Creation is allowed while the count is below the free limit: with a
                        // limit of 3, counts 0, 1 and 2 open the dialog and 3 opens the purchase
                        // dialog.
                        if (numberOfTournamentUserOnly <= (Helper.numberOfFreeTournament((ActionBarActivity) mContext) - 1)) {
                            showCreateDialog();
                        } else {
                            showIAPDialog(mContext);
                        }

                    } else {
                        Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.please_try_to_refresh_the_view), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showCreateDialog();
                }
            }
        });
        // The spinner adapter is built from itemTypes, which initializeItemTypes fills from the
        // tournament type string array.
        spinnerTournamentTypes = (CustomSpinner) frag.findViewById(R.id.custom_spinner);
        initializeItemTypes();
        spinnerArrayAdapter = new CustomSpinnerListTournamentAdapter((ActionBarActivity) mContext, R.id.text_title_tournament, itemTypes);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.cell_spinner_tournament);
        spinnerTournamentTypes.setAdapter(spinnerArrayAdapter);
        spinnerTournamentTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.e("Position", "position selected = "+position);
                if (view != null) {
                    // Right after onResume the event does not change the filter: the header shows
                    // roles[mPosition] and mPosition is selected again, so the adapter that
                    // checkUpdateUILanguage swaps in cannot reset the chosen filter.
                    if (isComeFromResume) {
                        isComeFromResume = false;
                        Log.i(TAG, "roles[mPosition] = " + roles[mPosition]);
                        ImageView imageGropDown = (ImageView) view.findViewById(R.id.image_dropdown);
                        imageGropDown.setVisibility(View.VISIBLE);
                        view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        TextView typeTextView = (TextView) view.findViewById(R.id.text_title_tournament);
                        typeTextView.setText(roles[mPosition]);
                        spinnerTournamentTypes.setSelection(mPosition);
                    } else {
                        // A normal selection styles the header cell, records the new index and
                        // refilters the list straight away.
                        ImageView imageGropDown = (ImageView) view.findViewById(R.id.image_dropdown);
                        imageGropDown.setVisibility(View.VISIBLE);
                        view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        TextView typeTextView = (TextView) view.findViewById(R.id.text_title_tournament);
                        typeTextView.setText(roles[position]);
                        Log.e("Position",mPosition+" setting position to "+position);
                        mPosition = position;
                        setTourList();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        list = (ListView) frag.findViewById(R.id.list_tournamnet);
        // Reads the list from the arguments here, so a fragment built without getInstance has no
        // TOUR_LIST and the adapter gets null.
        allTournamentsList=getArguments().getParcelableArrayList(TOUR_LIST);
        tournamentsListAdapter = new TournamentsListAdapter(tournamentsList,allTournamentsList, (ActionBarActivity) mContext,false, this, this);
        list.setAdapter(tournamentsListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Flags a refresh so the list is fetched again when this fragment's view is
                // rebuilt after the user comes back.
                TournamentsFragment.refreshTournaments = true;
                int tourId = ((Tournament) list.getItemAtPosition(position)).id;
                int numberOfPlayers = ((Tournament) list.getItemAtPosition(position)).getSizeOfPlayers();
                int tournamentType = ((Tournament) list.getItemAtPosition(position)).getTournamentType();
                List<Player> playerList = ((Tournament) list.getItemAtPosition(position)).getPlayers();
                List<String> playerNames = new ArrayList<>();
                for (int i = 0; i < playerList.size(); i++) {
                    playerNames.add(playerList.get(i).getName());
                }

                Tournament tournament = (Tournament) list.getItemAtPosition(position);

                // types 3 and 4 open the elimination view, all others the round robin view
                if (tournament.getTournamentType() != 3 && tournament.getTournamentType() != 4) {
                    ((ActionBarActivity) mContext)
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frag, RoundRobinFragment.getInstance(tournament))
                            .addToBackStack(null).commit();
                } else {
                    // The elimination screen gets its data through arguments: id, player count,
                    // type, player names and the tournament itself.
                    EliminationFragment eliminationFragment = new EliminationFragment();
                    Bundle dataBundle = new Bundle();
                    dataBundle.putInt("SCHEDULE_TOUR_ID", tourId);
                    dataBundle.putInt("NUMBER_OF_PLAYERS", numberOfPlayers);
                    dataBundle.putInt("TOURNAMENT_TYPE", tournamentType);
                    dataBundle.putStringArrayList("NAMES_OF_PLAYERS", (ArrayList<String>) playerNames);
                    dataBundle.putParcelable("SCHEDULE_TOUR", tournament);
                    eliminationFragment.setArguments(dataBundle);
                    ((ActionBarActivity) mContext).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frag, eliminationFragment)
                            .addToBackStack(null).commit();
                }
            }
        });
        // Stored so the anonymous listeners and onActivityResult can reach this instance's
        // tourPosition and adapter.
        tournamentsListFragmentInstance=this;
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved before the menu shows; the menu reports back through
                // onActivityResult with request code 1, the value passed to setTargetFragment.
                tournamentsListFragmentInstance.tourPosition = position;
                MenuFragment dialog = new MenuFragment();
                dialog.setTargetFragment(tournamentsListFragmentInstance, 1);
                dialog.show(getFragmentManager(), "MenuFragment");
                return true;
            }
        });
        // add an empty footer to the list on Lollipop and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View footer = inflater.inflate(R.layout.footer_empty, container, false);
            list.addFooterView(footer, null, false);
        }
        // Created once per view; onActivityResult hands it every result whose request code is not
        // 1.
        fbCallbackManager = CallbackManager.Factory.create();

        // Pulling to refresh fetches again; onComplete stops the spinner whether the fetch
        // succeeded or failed.
        mTournamentSwipeRefresh = (SwipeRefreshLayout) frag.findViewById(R.id.swipe_tournament);
        mTournamentSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("setOnRefreshListener", "mTournamentSwipeRefresh.setOnRefreshListener");
                getAllTournaments();
            }
        });
        // The flag is cleared before fetching, so this fetch runs without the progress dialog,
        // which getAllTournaments shows only while the flag is set.
        if (TournamentsFragment.refreshTournaments) {
            Log.i("if refreshTournaments", "TournamentsFragment.refreshTournaments");
            TournamentsFragment.refreshTournaments = false;
            getAllTournaments();
        }

        // Applies the current filter to the list from the arguments straight away, before any
        // fetch returns.
        setTourList();

        AppRater.app_launched(mContext);


        return frag;
    }


    /**
     * Fills the spinner items from the first four entries of the tournament type array; roles
     * keeps the whole array, and the spinner handlers use it for the header text.
     */
    private void initializeItemTypes() {
        roles = ((ActionBarActivity) mContext).getResources().getStringArray(R.array.array_tournament_types);
        itemTypes = new ArrayList<>();
        for (int i = 0; i < 4; i++) { // only the first four tournament types go into the spinner
            itemTypes.add(new SpinnerItem(roles[i]));
        }
    }

    /**
     * Request code 1 comes from the long-press menu: result 0 edits, 1 deletes and any other
     * result shares the tournament at tourPosition.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        if (requestCode == 1) {
            switch (resultCode) {
                case 0: {
                    tournamentsListFragmentInstance.tournamentsListAdapter.edit(tournamentsListFragmentInstance.tourPosition);
                    break;
                }
                case 1: {
                    tournamentsListFragmentInstance.tournamentsListAdapter.delete(tournamentsListFragmentInstance.tourPosition);
                    break;
                }
                default: {
                    share(tournamentsListFragmentInstance.tourPosition);
                    break;
                }
            }
        } else {
            // Other request codes are treated as Facebook results and forwarded to the callback
            // manager.
            Log.i(TAG, "any facebook call");
            fbCallbackManager.onActivityResult(requestCode, resultCode,
                    data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Fetches all tournaments, refills allTournamentsList in place, recounts the tournaments that
     * are not view-only, reapplies the filter and marks the fetch as successful.
     */
    private void getAllTournaments() {
        // The blocking progress dialog appears only while a refresh is flagged; swipe refreshes
        // show the swipe spinner instead.
        if (mProgressDialog != null && TournamentsFragment.refreshTournaments) {
            mProgressDialog.show();
        }
        TournamentManager.getInstance()
                .getTournaments((ActionBarActivity) mContext, new TournamentManager.GetTrounamentsManagerCallback() {
                    @Override
                    public void onSuccess(List<Tournament> tournamentsList) {
                        // Clear and addAll keep the list object the adapter holds; assigning a new
                        // list would leave the adapter showing stale data.
                        allTournamentsList.clear();
                        allTournamentsList.addAll(tournamentsList);
                        getTournamentAfterFilteringIAP();
                        setTourList();
                        // Set only after the count and filter are updated, so the add button never
                        // checks the limit against an old count.
                        getListSuccess = true;
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.error) + ": " + errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after success or failure and dismisses both kinds of progress
                        // indicator.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        mTournamentSwipeRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Re-reads every visible text from resources so a language change made elsewhere shows on
     * return; onResume calls it each time.
     */
    private void checkUpdateUILanguage() {

        // Stores the device's current display language name in a shared constant.
        Constants.currentLanguageApp = java.util.Locale.getDefault().getDisplayLanguage().toString();
        if (tournamentsListAdapter != null) {
            tournamentsListAdapter.changeUILanguage();
        }

        if (mTitle != null) {
            mTitle.setText(getResources().getString(R.string.tournaments));
        }

        if (customDialog != null) {
            customDialog.setTitle(((ActionBarActivity) mContext).getResources().getString(R.string.create_tournament));
            btnCancelDialog.setText(((ActionBarActivity) mContext).getResources().getString(R.string.cancel).toUpperCase());
            btnDoneDialog.setText(((ActionBarActivity) mContext).getResources().getString(R.string.done).toUpperCase());
        }

        // The spinner gets a fresh adapter with the re-read labels; the isComeFromResume flag
        // makes the selection event that follows keep mPosition.
        initializeItemTypes();
        spinnerArrayAdapter = new CustomSpinnerListTournamentAdapter((ActionBarActivity) mContext, R.id.text_title_tournament, itemTypes);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.cell_spinner_tournament);
        spinnerTournamentTypes.setAdapter(spinnerArrayAdapter);

        if (iapDialog != null) {
            // With more than one tournament that is not view-only the dialog shows the
            // invite-variant message and hides the invite option; otherwise it shows the plain
            // limit message and offers inviting friends.
            if (numberOfTournamentUserOnly > 1) {
                messageWaysBuyApp.setText(getResources().getString(R.string.limit_reached_message_invite));
                textInviteFriends.setVisibility(View.GONE);
            } else {
                messageWaysBuyApp.setText(getResources().getString(R.string.limit_reached_message));
                textInviteFriends.setVisibility(View.VISIBLE);
            }

            textParchase.setText(getResources().getString(R.string.purchase_full_app));
            textInviteFriends.setText(getResources().getString(R.string.share_to_friends));
            titleDialog.setText(getResources().getString(R.string.limit_reached_title));
        }
    }

    /**
     * Reapplies the filter only once the adapter exists, because setTourList notifies it; then
     * arms isComeFromResume and refreshes the language-dependent texts.
     */
    @Override
    public void onResume() {
        if (tournamentsListAdapter != null) {
            setTourList();
        }
        isComeFromResume = true;
        checkUpdateUILanguage();

        // Static, so the count covers every instance of this fragment and is used only for
        // logging.
        countNumebrOfLoadedTabs++;
        Log.d("com.test", " >>>> on resume >>>> " + mPosition + " countNumebrOfLoadedTabs =" + countNumebrOfLoadedTabs);

        super.onResume();
    }

    /**
     * Shows the purchase dialog to non-buyers at most once every two days, keyed on a date saved
     * in shared preferences.
     */
    private void checkDisplayDialogPurchase() {
        if (!Helper.isBuyApp(mContext)) {
            String lastTime = Helper.getValueFromStringSharedPrefrence(mContext, "last time display dialog");
            Log.d("com.calendar", lastTime + " << last time");
            Date today = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            boolean showDialog = true;
            // A missing or empty saved date, or one that fails to parse, leaves showDialog true,
            // so the dialog shows and the date is saved.
            if (lastTime != null && !lastTime.equals("")) {
                Date lastDate = null;
                try {
                    lastDate = sdf.parse(lastTime);
                    long diff = Math.abs(today.getTime() - lastDate.getTime());
                    // The saved date parses to midnight, so whole days are counted: saved
                    // yesterday and checked at noon today is 36 hours, or 1 day, and stays hidden;
                    // at 2 days it shows.
                    if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) < 2) {
                        showDialog = false;
                    }
                    Log.d("com.calendar", TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + " << no of days");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (showDialog) {
                Helper.saveValueFromSharedPrefrence(mContext, "last time display dialog", sdf.format(today));
                Helper.showIAPDialog(mContext);
            }
        }
    }

    /**
     * Rebuilds the displayed list from allTournamentsList according to mPosition and notifies the
     * adapter, so it must run after the adapter exists.
     */
    private void setTourList() {

        Log.e("Position"," setTourList "+mPosition);
        tournamentsList.clear();
        if (mPosition == 0) {
            tournamentsList.addAll(allTournamentsList);
        }else{
            for (Tournament tournament : allTournamentsList) {
                Log.i(TAG, "tournament.getStatus() = " + tournament.getStatus());
                // The spinner index is one ahead of the status value: index 2 keeps tournaments
                // with status 1, and the three indices after 0 cover statuses 0 to 2.
                if (tournament.getStatus() == (mPosition-1)) {
                    tournamentsList.add(tournament);
                }
            }

        }

        Log.i(TAG, "tournamentsList = " + tournamentsList.size());
        tournamentsListAdapter.notifyDataSetChanged();
    }

    /**
     * Callback from the adapter when a row needs its banner; it goes through the same purchase
     * check as the footer.
     */
    @Override
    public void sendRequest(AdView layoutBanner, int position) {
        Log.i(TAG, "sendRequest func position = " +position);
        displayBanner(layoutBanner);
    }

    /**
     * Deletes the tournament at a row position through TournamentManager behind a non-cancelable
     * progress dialog, then refetches.
     */
    @Override
    public void sendRequestDelete(final int position) {


        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // position indexes the filtered tournamentsList, the list the adapter displays; the full
        // allTournamentsList, in another order under a filter, loses the same tournament object.
        TournamentManager.getInstance()
                .deleteTournament(tournamentsList.get(position), (ActionBarActivity) mContext, new TournamentManager.TrounamentsManagerCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
                        // Removes the object from the displayed list by index, then from the full
                        // list by the same object.
                        Tournament deleted = tournamentsList.remove(position);
                        if(allTournamentsList!=null){
                            allTournamentsList.remove(deleted);
                        }
                        // Decremented at once so the limit check is right even before the refetch
                        // recounts it.
                        --numberOfTournamentUserOnly;
                        // The refetch replaces both lists and the count with the server's data.
                        getAllTournaments();
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.error) + ": " + errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }
                });

    }

    /**
     * Only shows the ad while the fragment is added, because getResources needs a host activity.
     */
    @Override
    public void displayFullScreenAds() {
        super.displayFullScreenAds();

        if ((ActionBarActivity) mContext != null && isAdded()) {
            Helper.showFullScreenAds((ActionBarActivity) mContext, getResources().getString(R.string.banner_ad_unit_id_full_screen_tournaments_view));
        }
    }

    /**
     * Whichever overload the framework calls, mContext ends up holding the host, which the rest of
     * the class casts to ActionBarActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
}
