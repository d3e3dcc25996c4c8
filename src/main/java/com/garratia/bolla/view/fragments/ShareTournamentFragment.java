/*
 * Shows who can see a tournament and lets its owner share it or take access away. newInstance puts
 * the tournament into the fragment's arguments, and onCreateView reads it back, builds the header,
 * banner, toolbar and viewer list, and then asks TournamentManager for the current viewers.
 * Loading the viewers and deleting one both run behind a blocking progress dialog. Both refill the
 * same tournamentViewersList, which the adapter holds by reference. The toolbar view is created
 * once, added to the host's toolbar in onResume and removed in onPause. mContext is set in
 * onAttach and cast to ActionBarActivity throughout, and to MainActivity for the toolbar and the
 * keyboard.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.managers.TournamentManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.ShareTournamentViewersAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareTournamentFragment extends AbstractFragment
{
    /**
     * Argument key: newInstance stores the Parcelable tournament under it and onCreateView reads
     * it back.
     */
    public static final String TOURNAMENT = "TOURNAMENT";
    private static final String TAG = ShareTournamentFragment.class.getSimpleName();
    private TextView tvWhoHasAccess;
    private TextView shareTournamentBtn;
    private ListView tournamentViewersLV;
    private TextView noUsersTV;
    private ShareTournamentViewersAdapter tournamentViewersAdapter;
    /**
     * One list instance, shared with the adapter. Refreshes clear and refill it instead of
     * assigning a new list, so the adapter keeps seeing the same object.
     */
    private List<User> tournamentViewersList;
    private Tournament tournament;
    private Context mContext;
    /**
     * Toolbar content inflated without a parent. It sits in the activity's toolbar only between
     * onResume and onPause.
     */
    private View mToolbar;
    private AdView mAdViewFooter;

    /**
     * Use this factory instead of the constructor. The tournament travels in the arguments Bundle,
     * which the framework keeps when it re-creates the fragment.
     */
    public static ShareTournamentFragment newInstance(Tournament tournament)
    {
        ShareTournamentFragment frag = new ShareTournamentFragment();
        Bundle args = new Bundle();
        args.putParcelable(TOURNAMENT, tournament);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView runs, so the adapter built there gets a non-null list.
        tournamentViewersList = new ArrayList<>();
    }

    //displey banner method display the banner ads view
    private void displayBanner(AdView layoutAds) {
        // When the app was bought or ads are turned off globally, the footer is hidden. Otherwise
        // a default request is loaded into the given view, if the layout has one.
        if (Helper.isBuyApp((ActionBarActivity) mContext) || Helper.disableAdsDisplay()) {
            Log.i("Bolla" , "user bought the app in banner ads");
            if(mAdViewFooter != null)
                mAdViewFooter.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            if (layoutAds != null)
                layoutAds.loadAd(adRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FabricAnalysisManager.addNewView(TAG);

        // With attachToRoot set to false, the container attaches the returned view itself.
        final View frag = inflater.inflate(R.layout.fragment_share_tournament, container, false);

        tvWhoHasAccess = (TextView) frag.findViewById(R.id.share_tournament_view_headerLayout);

        //displayBanner ads
        mAdViewFooter = (AdView) frag.findViewById(R.id.adView_footer);
        displayBanner(mAdViewFooter);

        // This must be read before setupToolBar, which puts tournament.getName() into the title,
        // and before any delete, which uses tournament.id.
        tournament = (Tournament) getArguments().getParcelable(TOURNAMENT);
        //ToolBar setup
        setupToolBar(inflater.inflate(R.layout.toolbar, container, false), frag);

        shareTournamentBtn = (TextView) frag.findViewById(R.id.share_tournament_btn);
        shareTournamentBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareTournament();
            }
        });

        //set the list of viewers
        tournamentViewersLV = (ListView) frag.findViewById(R.id.share_tournament_viewers_list);
        // The adapter reports the id of the user to remove. The tournament id is sent as its
        // decimal text, so an id of 42 becomes "42".
        tournamentViewersAdapter = new ShareTournamentViewersAdapter((ActionBarActivity) mContext,
                tournamentViewersList, new ShareTournamentViewersAdapter.OnShareTournamentUserDeleteCallback()
        {
            @Override
            public void onDelete(String userId)
            {
                deleteTournamentShare(userId, "" + tournament.id);
            }
        }
        );
        tournamentViewersLV.setAdapter(tournamentViewersAdapter);
        // Assigned before getTournamentViewers runs, because its callbacks switch this view and
        // the list on and off.
        noUsersTV = (TextView) frag.findViewById(R.id.share_tournament_no_viewers);

        //get viewer from server
        getTournamentViewers();
        return frag;
    }

    @Override
    public void onResume()
    {
        // Adding here and removing in onPause must stay paired, because a view can have only one
        // parent and adding it twice throws.
        if (mToolbar != null)
        {
            //Show Toolbar
            ((MainActivity) mContext).getToolbar().addView(mToolbar);
        }

        // Reloads the texts if the device language changed while this screen was in the
        // background.
        checkupdateUILanguage();

        super.onResume();
    }

    @Override
    public void onPause()
    {
        if (mToolbar != null)
            //Hide Toolbar
            ((MainActivity) mContext).getToolbar().removeView(mToolbar);

        super.onPause();
    }

    /**
     * Tapping the title hides the keyboard first and then goes back, the same as the back button.
     */
    private void setupToolBar(View toolbar, final View fragment)
    {
        mToolbar = toolbar;
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        //setup title
        toolbarTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MainActivity.hideKeyboard((ActionBarActivity) mContext, fragment);
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });
        toolbarTitle.setText(tournament.getName());

        //setup back button
        View backButton = mToolbar.findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });
    }

    private void checkupdateUILanguage()
    {
        // Compares the shared static language marker with the display language of the device
        // locale. On a change it stores the new name, so the next check matches, and reloads the
        // three texts from resources in the new language.
        if (!Constants.currentLanguageApp.equalsIgnoreCase(Locale.getDefault().getDisplayLanguage().toString()))
        {
            //update the language tag of the app
            Constants.currentLanguageApp = Locale.getDefault().getDisplayLanguage().toString();
            tvWhoHasAccess.setText(getResources().getString(R.string.share_tournament_header));
            shareTournamentBtn.setText(getResources().getString(R.string.share_tournament_btn));
            noUsersTV.setText(getResources().getString(R.string.no_shared_tournament));
        }
    }

    private void getTournamentViewers()
    {
        // The dialog cannot be cancelled by the user; only onComplete dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        TournamentManager.getInstance().getTournamentViewers("" + tournament.id, (ActionBarActivity) mContext,
                new TournamentManager.GetTournamentViewersCallback()
                {
                    @Override
                    public void onComplete()
                    {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ArrayList<User> users)
                    {
                        // A null result shows the empty message and hides the list. An empty but
                        // non-null list takes the else branch and shows a list with no rows.
                        if (users == null)
                        {
                            noUsersTV.setVisibility(View.VISIBLE);
                            tournamentViewersLV.setVisibility(View.GONE);
                        } else
                        {
                            noUsersTV.setVisibility(View.GONE);
                            tournamentViewersLV.setVisibility(View.VISIBLE);
                            // Clearing and then calling addAll keeps the adapter's list reference.
                            // The redraw is posted to the UI thread.
                            tournamentViewersList.clear();
                            tournamentViewersList.addAll(users);
                            ((ActionBarActivity) mContext).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    tournamentViewersAdapter.notifyDataSetChanged();

                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String errorMessage)
                    {
                        // Shows the message in a toast; the list keeps its earlier contents.
                        Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void deleteTournamentShare(String userId, String tournamentId)
    {
        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Uses the viewers callback type, so the users it delivers replace the list exactly as in
        // getTournamentViewers.
        TournamentManager.getInstance().removeTournamentShare(userId, tournamentId, (ActionBarActivity) mContext,
                new TournamentManager.GetTournamentViewersCallback()
                {
                    @Override
                    public void onComplete()
                    {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ArrayList<User> users)
                    {
                        if (users == null)
                        {
                            noUsersTV.setVisibility(View.VISIBLE);
                            tournamentViewersLV.setVisibility(View.GONE);
                        } else
                        {
                            noUsersTV.setVisibility(View.GONE);
                            tournamentViewersLV.setVisibility(View.VISIBLE);
                            tournamentViewersList.clear();
                            tournamentViewersList.addAll(users);
                            ((ActionBarActivity) mContext).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    tournamentViewersAdapter.notifyDataSetChanged();

                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String errorMessage)
                    {
                        Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void shareTournament()
    {
        // A view-only tournament cannot be shared, so the tap does nothing.
        if (!tournament.isViewOnly())
        {
            int tourId = tournament.id;
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The id is turned into text and passed through Helper.encode. The result becomes the
            // link's t query parameter, which is sent as plain text to an app the user picks in
            // the chooser.
            String encodedTournamentId = Helper.encode("" + tourId);
            Log.d("ShareLog", "share = " + "http://www.share.example/tournament-sharing/?t=" + encodedTournamentId);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.share.example/tournament-sharing/?t=" + encodedTournamentId);
            ((ActionBarActivity) mContext).startActivity(Intent.createChooser(shareIntent, "Share tournament with"));
        }
    }

    @Override
    public void displayFullScreenAds()
    {
        super.displayFullScreenAds();
        // isAdded guards getResources, which throws when the fragment is not attached to an
        // activity.
        if ((ActionBarActivity) mContext != null && isAdded())
        {
            Helper.showFullScreenAds((ActionBarActivity) mContext, getResources().getString(R.string.banner_ad_unit_id_full_screen_shared_tournament));
        }
    }

    /**
     * Both overloads store the host, so mContext is set whichever one the framework calls.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mContext = activity;
    }
}
