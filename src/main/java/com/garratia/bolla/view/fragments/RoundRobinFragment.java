/*
 * Shows one round-robin tournament as two pager tabs, a schedule table and a ranking table, under
 * a custom toolbar with a back control and an optional banner ad. The tournament arrives as a
 * parcelable argument set by getInstance and is read in onCreateView, where it is handed to the
 * tab adapter together with the two lists created in onCreate. Tab headers and pager are kept in
 * step: a header tap selects its page, and every page change recolours the headers through
 * resetTabs followed by setTab. The options menu saves updated schedules through ScheduleManager,
 * opens the edit or share screen, or deletes the tournament after a confirmation dialog; for a
 * view-only tournament these items are hidden. The toolbar view is added to the host's toolbar in
 * onResume and removed again in onPause.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Rank;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.ScheduleManager;
import com.garratia.bolla.model.managers.TournamentManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.ScheduleTabsAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class RoundRobinFragment extends AbstractFragment {

    /**
     * Argument key under which getInstance stores the tournament and onCreateView reads it back.
     */
    public static String SCHEDULE_TOUR = "SCHEDULE_TOUR";
    public static String SCHEDULE_LIST = "SCHEDULE_LIST";

    public static String RANKS_LIST = "RANKS_LIST";


    /**
     * Header labels that checkupdateUILanguage re-texts when the device display language differs
     * from the stored one.
     */
    private TextView scheduleTitle;
    private TextView rankingTitle;
    /**
     * Child fragment manager handed to the tab adapter, so the tab pages are children of this
     * fragment rather than of the activity.
     */
    FragmentManager fm;


    /**
     * Host set by both onAttach overloads; it is cast to ActionBarActivity almost everywhere and
     * to MainActivity in onResume and onPause, so the host must be a MainActivity.
     */
    private Context mContext;

    private static final String TAG = RoundRobinFragment.class.getSimpleName();

    private TextView mTitle;
    /**
     * Toolbar layout inflated apart from the fragment view; it sits inside the host toolbar only
     * between onResume and onPause.
     */
    private View mToolbar;
    private AdView mHeaderBannerAds;


    /**
     * Puts the tournament in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreateView can always read it from there.
     */
    public static RoundRobinFragment getInstance(Tournament tournament) {
        RoundRobinFragment frag = new RoundRobinFragment();
        // Supply the tournament as an argument.
        Bundle args = new Bundle();
        args.putParcelable(SCHEDULE_TOUR, tournament);
        frag.setArguments(args);
        return frag;
    }

    private ViewPager mViewPager;
    private TabsHolder mTabsHolder;
    private Tournament mTournament;
    private ArrayList<Schedule> mScheduleList;
    private ArrayList<Rank> ranksList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both lists are created here, before any view exists, so the adapter built in
        // onCreateView always gets non-null lists, empty at this point.
        mScheduleList = new ArrayList<Schedule>();
        ranksList = new ArrayList<Rank>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FabricAnalysisManager.addNewView(TAG);

        ((ActionBarActivity) mContext).getSupportActionBar().show();

        // Child manager rather than the activity's, so the tab pages are attached to and removed
        // with this fragment.
        fm = getChildFragmentManager();

        View frag = inflater.inflate(R.layout.fragment_schedule, container, false);


        scheduleTitle = (TextView) frag.findViewById(R.id.btn_schedule_table);
        rankingTitle = (TextView) frag.findViewById(R.id.btn_ranking_table);


        mHeaderBannerAds = (AdView) frag.findViewById(R.id.adView_header);
        displayBanner(mHeaderBannerAds);

        // Inflated with attach false; it is not shown until onResume adds it to the host toolbar.
        mToolbar = inflater.inflate(R.layout.toolbar, container, false);

        //toolbar icons onClickListener

        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(getResources().getString(R.string.round_robin));

        // The title and the back button both route to the host's back handling, so tapping either
        // leaves this screen.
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


        mTabsHolder = new TabsHolder();
        mTabs = frag.findViewById(R.id.tabs_schedule);

        mTabsHolder.scheduleBtn = (TextView) mTabs.findViewById(R.id.btn_schedule_table);
        mTabsHolder.scheduleLine = mTabs.findViewById(R.id.line_schedule);

        mTabsHolder.rankingBtn = (TextView) mTabs.findViewById(R.id.btn_ranking_table);
        mTabsHolder.rankingLine = mTabs.findViewById(R.id.line_ranking);


        // Highlighting here as well as in onPageSelected matters because ViewPager does not report
        // a selection when the tapped tab is already the current page.
        mTabsHolder.scheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabs();
                setTab(SCHEDULE_TAB_INDEX);
                mViewPager.setCurrentItem(SCHEDULE_TAB_INDEX);
            }
        });

        mTabsHolder.rankingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabs();
                setTab(RANKING_TAB_INDEX);
                mViewPager.setCurrentItem(RANKING_TAB_INDEX);
            }
        });

        // Requires the fragment to have been built through getInstance; without arguments
        // getArguments returns null and this line throws.
        mTournament = getArguments().getParcelable(SCHEDULE_TOUR);

        mViewPager = (ViewPager) frag.findViewById(R.id.pager_schedule_list);
        // The adapter receives the same tournament and the two list objects created in onCreate.
        mViewPager.setAdapter(new ScheduleTabsAdapter(fm, mTournament, mScheduleList, ranksList));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                Log.i("Bolla", "tab switch position = " + index);
                resetTabs();
                setTab(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Without this, onCreateOptionsMenu is never called and the save, edit, share and delete
        // items do not appear.
        setHasOptionsMenu(true);

        //ini tabs
        if (mViewPager.getCurrentItem() == SCHEDULE_TAB_INDEX) {
            resetTabs();
            setTab(SCHEDULE_TAB_INDEX);
        }

        return frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_round_robin, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem saveItem = menu.findItem(R.id.action_save);
        MenuItem editItem = menu.findItem(R.id.action_edit);
        MenuItem delete = menu.findItem(R.id.delete_item);
        MenuItem shareItem = menu.findItem(R.id.share_item);

        // mTournament is set in onCreateView, which also calls setHasOptionsMenu, so it is
        // available here; for example a tournament with isViewOnly true shows none of the four
        // items.
        if (mTournament.isViewOnly()) {
            saveItem.setVisible(false);
            editItem.setVisible(false);
            delete.setVisible(false);
            shareItem.setVisible(false);
        } else {
            saveItem.setVisible(true);
            editItem.setVisible(true);
            delete.setVisible(true);
            shareItem.setVisible(true);
        }

    }


    /**
     * Hides the banner when isBuyApp or disableAdsDisplay is true; otherwise loads a default ad
     * request. The null checks let the fragment work with a layout that lacks the ad view.
     */
    private void displayBanner(AdView layoutAds) {

        if (Helper.isBuyApp((ActionBarActivity) mContext) || Helper.disableAdsDisplay()) {
            Log.i("Bolla", "user bought the app in banner ads");
            if (layoutAds != null)
                layoutAds.setVisibility(View.GONE);

        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            if (layoutAds != null) {
                layoutAds.loadAd(adRequest);
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Saving needs at least one schedule, and saveScheduleTable further needs an updated one;
        // the item is reported as handled even when nothing is sent.
        if (item.getItemId() == R.id.action_save) {
            if (mScheduleList.size() != 0)
                saveScheduleTable();
            return true;
        } else if (item.getItemId() == R.id.action_edit) {
            ((ActionBarActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frag,
                    CreateTournamentFragment.getInstance(0, mTournament, CreateTournamentFragment.EDIT_TOURNAMENT))
                    .addToBackStack(null)
                    .commit();
            return true;
        } else if (item.getItemId() == R.id.share_item) {

            ((ActionBarActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frag,
                    ShareTournamentFragment.newInstance(mTournament)).addToBackStack(null).commit();

            return true;
        } else if (item.getItemId() == R.id.delete_item) {

            delete();

            return true;
        }

        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void share() {

        int tourId = mTournament.id;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String encodedTournamentId = Helper.encode("" + tourId);
        Log.i("Bolla", encodedTournamentId + " = encodedTournamentId");
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "http://www.sharing.example/tournament-sharing/?t="
                        + encodedTournamentId);
        ((ActionBarActivity) mContext).startActivity(Intent.createChooser(shareIntent,
                getResources().getString(R.string.share_tournament_with)));

    }

    /**
     * Shows a blocking progress dialog and then runs the asynchronous delete; the callback's
     * onComplete is the only place the dialog is closed.
     */
    private void applyDelete() {

        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        progressDialog.show();

        // The dialog can't be dismissed by the user, so the screen stays blocked until onComplete
        // dismisses it, whether the delete succeeded or failed.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // On success a toast is shown and the host's back handling leaves this screen; on failure
        // the error text is appended to the generic error string.
        TournamentManager.getInstance().deleteTournament(mTournament, (ActionBarActivity) mContext, new TournamentManager.TrounamentsManagerCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText((ActionBarActivity) mContext,
                        getResources().getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();

                TournamentsListFragment.getInstance(new ArrayList<Tournament>(), 0);

                getActivity().onBackPressed();
            }

            @Override
            public void onFail(String errorMessage) {
                Toast.makeText((ActionBarActivity) mContext,
                        getResources().getString(R.string.error) + ": " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Asks for confirmation first; only the positive button leads to applyDelete, while the
     * negative one just closes the dialog.
     */
    private void delete() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        applyDelete();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.are_u_sure_you_want_to_delete))
                .setPositiveButton(mContext.getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel).toUpperCase(), dialogClickListener).show();
    }


    /**
     * Page positions used by the pager and by the header handlers; setTab switches on the literal
     * values 0 and 1, so these must stay equal to them.
     */
    private final static int SCHEDULE_TAB_INDEX = 0;
    private final static int RANKING_TAB_INDEX = 1;


    // Tabs
    private View mTabs;


    /**
     * Puts both headers in the unselected state: unselected colour and underline hidden.
     */
    private void resetTabs() {
        mTabsHolder.scheduleBtn.setTextColor(getResources().getColor(R.color.tab_unselected));
        mTabsHolder.rankingBtn.setTextColor(getResources().getColor(R.color.tab_unselected));
        mTabsHolder.scheduleLine.setVisibility(View.GONE);
        mTabsHolder.rankingLine.setVisibility(View.GONE);
    }

    /**
     * Selects one header by colour and underline; any index other than 0 or 1 leaves both headers
     * unselected.
     */
    private void setTab(int index) {
        switch (index) {
            case 0:
                mTabsHolder.scheduleBtn.setTextColor(getResources().getColor(R.color.tab_round_robin_selected));
                mTabsHolder.scheduleLine.setVisibility(View.VISIBLE);
                break;

            case 1:
                mTabsHolder.rankingBtn.setTextColor(getResources().getColor(R.color.tab_round_robin_selected));
                mTabsHolder.rankingLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Header views looked up once in onCreateView and reused by resetTabs and setTab.
     */
    private class TabsHolder {
        TextView scheduleBtn;
        View scheduleLine;

        TextView rankingBtn;
        View rankingLine;
    }


    /**
     * Compares the shared Constants language name with the current default locale's display
     * language, ignoring case. For example, stored "English" and current "Deutsch" differ, so the
     * value becomes "Deutsch" and the three texts are reloaded; on the next resume they match and
     * nothing happens. Because the value is static, another screen that updates it first stops
     * this refresh here.
     */
    private void checkupdateUILanguage() {

        if (!Constants.currentLanguageApp.equalsIgnoreCase(Locale.getDefault().getDisplayLanguage().toString())) {

            Constants.currentLanguageApp = Locale.getDefault().getDisplayLanguage().toString();

            scheduleTitle.setText(((ActionBarActivity) mContext).getResources().getString(R.string.schedule_table));
            rankingTitle.setText(((ActionBarActivity) mContext).getResources().getString(R.string.ranking_table));
            mTitle.setText(getResources().getString(R.string.round_robin));

        }

    }

    @Override
    public void onResume() {

        // Adds the toolbar on every resume; onPause removes it, and that pairing keeps a single
        // copy in the host toolbar.
        if (mToolbar != null)
            ((MainActivity) mContext).getToolbar().addView(mToolbar);

        ((ActionBarActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Runs on every resume, so a language change made while the screen was paused is applied
        // when it returns.
        checkupdateUILanguage();

        super.onResume();
    }

    @Override
    public void onPause() {

        if (mToolbar != null)
            ((MainActivity) mContext).getToolbar().removeView(mToolbar);

        super.onPause();
    }


    /**
     * With includeAll true this is true only when the list is non-empty; with false it is true
     * only when some schedule has isUpdated set. An empty list gives false, and any exception is
     * logged and also gives false.
     */
    private boolean isUpdateSchedule(boolean includeAll) {

        try {

            Iterator<Schedule> itr = mScheduleList.iterator();

            while (itr.hasNext()) {
                Schedule schedule = itr.next();
                if (includeAll) {
                    return true;
                } else if (schedule.isUpdated) {
                    return true;
                }
            }

        } catch (Exception e) {
            Log.e("elim", "<<<<<<<<<< =====  Exeption--------- ><<<<<<<<" + e.getMessage());
        }
        return false;

    }

    /**
     * Sends the whole schedule list with the tournament id only when isUpdateSchedule(false) is
     * true. On success a toast is shown and the back stack is popped; on failure the raw error
     * text is shown; onComplete closes the dialog in either case.
     */
    private void saveScheduleTable() {


        if (isUpdateSchedule(false)) {

            final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();


            ScheduleManager.getInstance().saveSchedulesTournament((ActionBarActivity) mContext, mTournament.id, false,
                    mScheduleList, new ScheduleManager.ScheduleManagerCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d("com.test", "success");
                            Toast.makeText((ActionBarActivity) mContext,
                                    getResources().getString(R.string.updated_successfully), Toast.LENGTH_SHORT).show();

                            ((ActionBarActivity) mContext).getSupportFragmentManager().popBackStack();

                        }

                        @Override
                        public void onFail(String errorMessage) {

                            Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onComplete() {
                            Log.d("com.test", "complete");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager field by reflection, so a later
            // attach builds a fresh child manager instead of reusing one bound to the old host. If
            // the field name is not found, detaching throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void displayFullScreenAds() {

        super.displayFullScreenAds();

        // Needs an attached fragment because getResources fails once the fragment is no longer
        // added.
        if (mContext != null && isAdded()) {
            Helper.showFullScreenAds(((ActionBarActivity) mContext), getResources().getString(R.string.banner_ad_unit_id_full_screen_schedule));

        }
    }


    /**
     * Both overloads store the host, so mContext is set whichever one the framework calls.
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
