/*
 * Lets the user pick players from a chosen source tournament and add them to the tournament being
 * created or edited. getInstance packs both tournaments into the arguments, and onCreateView reads
 * them back and lists the source tournament's players through PlayersAdapter. onCreateView also
 * builds a toolbar view that onResume attaches to MainActivity's toolbar and onPause removes. The
 * save menu item adds the adapter's chosen players to the edit tournament and then pops the back
 * stack.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.PlayersAdapter;

public class PlayersFragment extends AbstractFragment {
    /**
     * Keys for the two Parcelable arguments. getInstance writes them and onCreateView reads them,
     * so both sides must use these same constants.
     */
    public static final String TOURNAMENT = "TOURNAMENT";
    public static final String EDIT_TOURNAMENT = "EDIT_TOURNAMENT";
    private static final String TAG = PlayersFragment.class.getSimpleName();
    FragmentManager fm;
    private Context mContext;
    private ListView list;
    private Tournament editTournament;
    private Tournament tournament;
    private View mToolbar;
    private TextView mTitle;

    public static PlayersFragment getInstance(Tournament tournament, Tournament editTournament) {
        PlayersFragment frag = new PlayersFragment();

        Bundle args = new Bundle();
        args.putParcelable(TOURNAMENT, tournament);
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
        fm = ((ActionBarActivity) mContext).getSupportFragmentManager();
        View frag = inflater.inflate(R.layout.fragment_players, container, false);
        list = (ListView) frag.findViewById(R.id.list_players);
        // The arguments must come from getInstance. tournament supplies the list rows, and
        // editTournament receives the chosen players on save.
        tournament = getArguments().getParcelable(TOURNAMENT);
        editTournament = getArguments().getParcelable(EDIT_TOURNAMENT);
        list.setAdapter(new PlayersAdapter(tournament.getPlayers(), ((ActionBarActivity) mContext)));
        // Inflated without attaching, so the view is placed in the activity toolbar only in
        // onResume.
        mToolbar = inflater.inflate(R.layout.toolbar, container, false);
        mTitle = (TextView)mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.choose_players));
        // The title and the back arrow both act as the system Back.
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

        // Needed so that onCreateOptionsMenu is called and the save_players item appears.
        setHasOptionsMenu(true);
        return frag;
    }


    @Override
    public void onResume() {

        // onResume adds this view and onPause removes it. A view can have only one parent, so
        // adding it again without that removal would throw. This requires MainActivity as the
        // host.
        if (mToolbar != null) {
            ((MainActivity) mContext).getToolbar().addView(mToolbar);
        }
        final String screenName = getResources().getString(R.string.go_category_player_creator_view);
        GoogleAnalyticsManager.trackScreenName(screenName,((ActionBarActivity) mContext));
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_players, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than save_players falls through to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.save_players:

                // Saving adds every chosen player to editTournament. It then pops the back stack
                // up to and including the entry named after CreateTournamentFragment, the one that
                // opened PreviousTournamentsFragment, which closes this screen and that list in one
                // step, back to the create or edit screen.
                for (Player player : ((PlayersAdapter) list.getAdapter()).getChoossedPlayers()) {
                    editTournament.addPlayer(player);
                }

                ((ActionBarActivity) mContext).getSupportFragmentManager().popBackStack(CreateTournamentFragment.class.getSimpleName()
                        , FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void displayFullScreenAds() {
        super.displayFullScreenAds();
        // The ad is shown only while the fragment is attached, because getResources() needs an
        // attached fragment. It uses the round-robin full-screen ad unit id.
        if (mContext != null && isAdded()) {
            Helper.showFullScreenAds((ActionBarActivity) mContext,getResources().getString(R.string.banner_ad_unit_id_full_screen_round_robin));

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Both onAttach overloads keep the host as mContext, which is later cast to both
     * ActionBarActivity and MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }
}
