/*
 * Shows a searchable, sorted list of teams loaded through TeamManager, lets the user pick one or
 * add a new one, and reports the chosen name to the CallbackSelectTeam given to getInstance.
 * onCreateView builds the list, the add-team dialog and a separate toolbar view, then starts the
 * load. onResume attaches that toolbar to the MainActivity toolbar and onPause detaches it.
 * Picking a row and finishing a save both pass a team name to the callback and leave the screen.
 * mContext is cast to ActionBarActivity or MainActivity wherever it is used, so the host must be a
 * MainActivity.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Team;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.TeamManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.TeamSelectAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TeamSelectFragment extends AbstractFragment {

    /**
     * Single shared instance handed out by getInstance, so its fields, including the list and the
     * last callback, carry over between uses.
     */
    private static TeamSelectFragment instance;
    private static final String TAG = TeamSelectFragment.class.getSimpleName();
    /**
     * Backing list given to the adapter. getTeams and the add dialog fill it, and each sorts it
     * with Collections.sort when adding.
     */
    private List<Team> teamsList;
    private ListView listTeam;
    private Context mContext;
    private CallbackSelectTeam mCallbackSelectTeam;
    private TeamSelectAdapter teamSelectAdapter;
    private Dialog mAddTeamDialog;
    /**
     * Toolbar content inflated apart from the fragment layout; it sits in the activity toolbar
     * only between onResume and onPause.
     */
    private View mToolbar;
    private TextView mTitle;
    private TextView addTeamTitle, teamNameEdit, btnCancel, btnDone;
    private SearchView mSearchView;
    private AdView mAdViewFooter;

    /**
     * Creates the instance on the first call only. Later calls reuse it and just replace the
     * callback, so the most recent caller receives the selected name.
     */
    public static TeamSelectFragment getInstance(CallbackSelectTeam callback) {
        if (instance == null) {
            instance = new TeamSelectFragment();
        }
        instance.mCallbackSelectTeam = callback;
        return instance;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // A fresh list on each onCreate; onCreateView hands this same reference to the adapter.
        teamsList = new ArrayList<Team>();
    }

    /**
     * Compares the stored app language with the display name of the current default locale. On a
     * mismatch it records the new name first, so a second call with the same locale does nothing,
     * then reloads the texts set in code. Dialog texts are reloaded only once setUpAddDialog has
     * built the dialog, which the null check guards.
     */
    private void checkupdateUILanguage() {
        if (!Constants.currentLanguageApp.equalsIgnoreCase(Locale.getDefault().getDisplayLanguage().toString())) {
            Constants.currentLanguageApp = Locale.getDefault().getDisplayLanguage().toString();
            mTitle.setText(getResources().getString(R.string.select_team));
            if (mAddTeamDialog != null) {
                addTeamTitle.setText(getResources().getString(R.string.add_team));
                teamNameEdit.setHint(getResources().getString(R.string.add_team_name));
                btnCancel.setText(getResources().getString(R.string.cancel));
                btnDone.setText(getResources().getString(R.string.ok));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FabricAnalysisManager.addNewView(TAG);
        View frag = inflater.inflate(R.layout.fragment_team_select_list, container, false);
        mAdViewFooter = (AdView) frag.findViewById(R.id.adView_footer);
        displayBanner(mAdViewFooter);
        // Inflated with attachToRoot false, so it has no parent until onResume adds it to the
        // activity toolbar.
        mToolbar = inflater.inflate(R.layout.toolbar, container, false);
        View toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionBarActivity)mContext).onBackPressed();
            }
        });
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.select_team));

        View backBtn = mToolbar.findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionBarActivity)mContext).onBackPressed();
            }
        });

        listTeam = (ListView) frag.findViewById(R.id.list_teams);
        listTeam.setTextFilterEnabled(true);
        listTeam.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Bolla"," in change image team select");
                // The check mark is shown on the tapped row just before the screen is popped.
                ImageView checkImage = (ImageView) view.findViewById(R.id.check_team);
                checkImage.setVisibility(View.VISIBLE);
                TextView nameTeam = (TextView)view.findViewById(R.id.team_name);

                ((ActionBarActivity)mContext).getSupportFragmentManager().popBackStack();
                // The name is read from the row's text view, so it is the text the adapter
                // displayed for that row, not an entry looked up in teamsList by position.
                mCallbackSelectTeam.sendTeamData(nameTeam.getText().toString());
            }
        });
        // The adapter exists before the load starts, so results that arrive later only need
        // notifyDataSetChanged.
        teamSelectAdapter = new TeamSelectAdapter(teamsList, (ActionBarActivity) mContext);
        listTeam.setAdapter(teamSelectAdapter);
        teamsList.clear();
        getTeams();

        // Built on every view creation so the add button below can show it and
        // checkupdateUILanguage can reload its texts.
        setUpAddDialog();

        View addTeam = frag.findViewById(R.id.btn_team_add);
        addTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String googleCategoty = getResources().getString(R.string.go_category_team_select_view);
                String googleAction = getResources().getString(R.string.go_action_team_select_add_new_team);
                String googleLabel = getResources().getString(R.string.go_label_team_select_add_new_team);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0L,(ActionBarActivity)mContext);

                mAddTeamDialog.show();

            }
        });
        setHasOptionsMenu(true);
        return frag;
    }

    /**
     * Reloads the list behind a non-cancelable progress dialog that stays up until onComplete
     * dismisses it. An empty result leaves the list empty.
     */
    private void getTeams(){
        // Cleared again here so a repeated load does not append to earlier results.
        teamsList.clear();
        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, AlertDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        TeamManager.getInstance().getTeams((ActionBarActivity) mContext, new TeamManager.GetTeamManagerCallback() {
            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(List<Team> teamlist) {
                Log.i("Bolla","teamlist.size = "+teamlist.size());
                if(teamlist.size()>0) {
                    // Sorting uses Team's natural ordering. The sorted batch is appended after
                    // whatever the list already holds.
                    Collections.sort(teamlist);
                    teamsList.addAll(teamlist);
                    ((ActionBarActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread because the callback gives no promise about
                            // which thread it runs on.
                            teamSelectAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }

            @Override
            public void onFail(String errorMessage) {
                // The error is only shown. The list keeps what it held, which after the clear
                // above is empty.
                Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Saves a team that the add dialog has already put in the local list. The name is sent to the
     * callback and the screen is closed from onComplete, not onSuccess, and onSuccess does
     * nothing.
     */
    private void addTeam(final Team team) {
        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, AlertDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.save_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        TeamManager.getInstance().addTeam((ActionBarActivity) mContext, team, new TeamManager.AddTeamManagerCallback() {
            @Override
            public void onComplete() {
                progressDialog.dismiss();
                mCallbackSelectTeam.sendTeamData(team.getTeamName());
                ((ActionBarActivity)mContext).onBackPressed();
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String errorMessage) {
                Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onResume() {
        // Adding a view that still has a parent throws, so this depends on onPause having removed
        // mToolbar. The null check covers a resume before onCreateView has built it.
        if (mToolbar != null) {
            ((MainActivity) mContext).getToolbar().addView(mToolbar);
        }
        // Runs on every resume, so a locale change made while this screen was paused shows up in
        // the title and dialog.
        checkupdateUILanguage();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Detaching here leaves the toolbar view without a parent for the next onResume.
        if (mToolbar != null)
            ((MainActivity) mContext).getToolbar().removeView(mToolbar);
        super.onPause();
    }

    /**
     * Builds the titleless add-team dialog and wires its two buttons. It must run after onAttach,
     * because the casts here use mContext.
     */
    private void setUpAddDialog(){
        mAddTeamDialog = new Dialog((ActionBarActivity)mContext);
        mAddTeamDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAddTeamDialog.setContentView(R.layout.custom_dialog_add_team);
        addTeamTitle = (TextView) mAddTeamDialog.findViewById(R.id.add_team);
        addTeamTitle.setText(getResources().getString(R.string.add_team));
        teamNameEdit = (EditText) mAddTeamDialog.findViewById(R.id.edit_team_name);
        btnCancel = (TextView) mAddTeamDialog.findViewById(R.id.btn_deny_confirmation);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.hideKeyboard((ActionBarActivity)mContext,v.getRootView());
                mAddTeamDialog.dismiss();
            }
        });
        btnDone = (TextView) mAddTeamDialog.findViewById(R.id.btn_accept_confirmation);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; for example, a name of a single space
                // passes and creates a team with that name.
                if(teamNameEdit.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText((ActionBarActivity)mContext,
                            getResources().getString(R.string.team_name_cant_be_empty),Toast.LENGTH_SHORT).show();
                }else {
                    Team newTeam = new Team(teamNameEdit.getText().toString());
                    // The new team appears in its sorted place right away, before addTeam saves
                    // it.
                    teamsList.add(newTeam);
                    Collections.sort(teamsList);
                    teamSelectAdapter.notifyDataSetChanged();
                    // The keyboard is hidden through the dialog's root view before the dialog is
                    // dismissed.
                    MainActivity.hideKeyboard((ActionBarActivity)mContext, v.getRootView());
                    mAddTeamDialog.dismiss();
                    addTeam(newTeam);
                }
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The select_team menu must contain action_search, and its action view must be a support
        // SearchView, or the cast below fails.
        inflater.inflate(R.menu.select_team, menu);
        super.onCreateOptionsMenu(menu, inflater);
        //Initialise Search
        MenuItem searchItem = menu.findItem(R.id.action_search);

        mSearchView = (SearchView)searchItem.getActionView();
        setupSearchView(searchItem);

    }

    private void setupSearchView(MenuItem searchItem) {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting does nothing extra, since filtering already runs on every text change.
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Each change passes the whole current query to the adapter's setFilter. Returning
            // false leaves the SearchView's default handling in place.
            @Override
            public boolean onQueryTextChange(String newText) {
                ((TeamSelectAdapter)listTeam.getAdapter()).setFilter(newText);
                return false;
            }
        });
    }

    // ------------ Start Ads functions ----------------//
    private synchronized void displayBanner(AdView layoutAds) {
        // A banner is requested only when the app is not purchased and ads are not disabled;
        // otherwise the banner is hidden. Both branches tolerate a null AdView.
        if (!Helper.isBuyApp((ActionBarActivity) mContext) && !Helper.disableAdsDisplay()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            if (layoutAds != null)
                layoutAds.loadAd(adRequest);
            Log.i(TAG, "request banner ads");
        } else {
            if (layoutAds != null)
                layoutAds.setVisibility(View.GONE);
            Log.i(TAG, "user buy the app so didn't display ads");

        }
    }

    @Override
    public void displayFullScreenAds() {
        super.displayFullScreenAds();
        // getResources needs an attached fragment, so the full-screen ad is skipped when this is
        // called before onAttach or after detaching.
        if (mContext != null && isAdded()) {
            Helper.showFullScreenAds((ActionBarActivity) mContext,
                    getResources().getString(R.string.banner_ad_unit_id_full_screen_select_team));

        }
    }

    // ------------ End Ads functions ----------------//

    @Override
    public void onAttach(Context context) {
        // Both overloads store the host, because which one the framework calls depends on the
        // platform version.
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }


    /**
     * Implemented by the caller of getInstance; it receives the name of the chosen or newly added
     * team.
     */
    public interface CallbackSelectTeam {
        void sendTeamData(String team);
    }
}
