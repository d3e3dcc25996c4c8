/*
 * Lists tournaments loaded through TournamentManager so the user can pick one as the source of
 * players for the tournament being created or edited. The list starts with the tournaments passed
 * to getInstance and is then refilled in place from the server, behind a blocking progress dialog
 * until the call completes. Tapping a row opens PlayersFragment with that row's tournament and the
 * edit tournament from the arguments, and adds it to the back stack. A toolbar view is added to
 * MainActivity's toolbar in onResume and removed in onPause.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.TournamentManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.TournamentsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreviousTournamentsFragment extends AbstractFragment implements TournamentsListAdapter.SendRequestFlurryAds, TournamentsListAdapter.SendRequestDeleteTournament {
    public static final String EDIT_TOURNAMENT = "EDIT_TOURNAMENT";
    public static final String TOUR_LIST = "TOUR_LIST";
    private static final String TAG = PreviousTournamentsFragment.class.getSimpleName();
    /**
     * This is the same object the adapter was built with. getAllTournaments clears and refills it
     * rather than reassigning it, so notifyDataSetChanged is enough to show the new rows.
     */
    ArrayList<Tournament> tournamentList;
    private Context mContext;
    private ListView list;
    View frag;
    private View mToolbar;
    private TextView mTitle;


    public PreviousTournamentsFragment() {
    }

    /**
     * tournamentList becomes the initial rows. editTournament is not read until a row is tapped.
     */
    public static PreviousTournamentsFragment getInstance(ArrayList<Tournament> tournamentList, Tournament editTournament) {
        PreviousTournamentsFragment frag = new PreviousTournamentsFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(TOUR_LIST, (tournamentList));
        args.putParcelable(EDIT_TOURNAMENT, editTournament);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FabricAnalysisManager.addNewView(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frag = inflater.inflate(R.layout.fragment_prev_tournaments_list, container, false);
        list = (ListView) frag.findViewById(R.id.list_tournamnet);
        tournamentList = getArguments().getParcelableArrayList(TOUR_LIST);
        // The adapter is built with frag.getContext(), the inflated view's context, not with
        // mContext.
        list.setAdapter(new TournamentsListAdapter(tournamentList, null, frag.getContext(), true, this, this));
        // Started after the adapter is set, because onSuccess refreshes list.getAdapter().
        getAllTournaments();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The edit tournament is read from the arguments at tap time. The row's tournament
                // is taken by position from tournamentList, which holds the server results once
                // they have loaded.
                final Tournament tournament =
                        (Tournament)getArguments().getParcelable(EDIT_TOURNAMENT);
                ((ActionBarActivity) PreviousTournamentsFragment.this.mContext).
                        getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frag, PlayersFragment.getInstance(tournamentList.get(position), tournament))
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Uses the same toolbar pattern as PlayersFragment: inflated detached, shown only between
        // onResume and onPause, with the title and back arrow both calling onBackPressed.
        mToolbar = inflater.inflate(R.layout.toolbar, container, false);
        mTitle = (TextView)mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.choose_tournament));
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });
        View backBtn = mToolbar.findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });

        return frag;
    }


    private void getAllTournaments() {

        // The dialog cannot be cancelled, so input stays blocked until onComplete dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);            //show ProgressBar
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        TournamentManager.getInstance().getTournaments((ActionBarActivity) mContext, new TournamentManager.GetTrounamentsManagerCallback() {
            @Override
            public void onSuccess(List<Tournament> tournaments) {
                // Replaces rather than merges the rows. A server list of 5 tournaments leaves
                // exactly 5 rows, whatever the arguments held.
                tournamentList.clear();
                tournamentList.addAll(tournaments);
                ((TournamentsListAdapter) list.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onFail(String errorMessage) {
                // read through the activity, since the fragment may be detached by now
                Toast.makeText((ActionBarActivity) mContext, mContext.getResources().getString(R.string.error) + ": " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // The dialog is a local variable captured by this callback, so each fetch creates
                // its own dialog and closes it here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Paired with the removal in onPause so the toolbar view never has two parents.
        if (mToolbar != null) {
            ((MainActivity) mContext).getToolbar().addView(mToolbar);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mToolbar != null) {
            ((MainActivity) mContext).getToolbar().removeView(mToolbar);
        }
        super.onPause();
    }

    @Override
    public void sendRequest(AdView layoutBanner, int position) {

    }

    @Override
    public void sendRequestDelete(int position) {

    }

    @Override
    public void displayFullScreenAds() {
        super.displayFullScreenAds();
        // Uses the same round-robin ad unit id as PlayersFragment, and checks only that mContext
        // is non-null.
        if ((ActionBarActivity) mContext != null) {
            Helper.showFullScreenAds((ActionBarActivity) mContext,getResources().getString(R.string.banner_ad_unit_id_full_screen_round_robin));

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Both onAttach overloads keep the host as mContext, which is cast to ActionBarActivity and
     * MainActivity elsewhere.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }
}
