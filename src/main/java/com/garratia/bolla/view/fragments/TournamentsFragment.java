/*
 * Hosts a three-tab screen whose pages come from TournamentsTabsAdapter inside a
 * NonSwipeableViewPager, with a custom tab strip whose icons and underlines follow the selected
 * page. Tapping a tab only changes the pager page, and the page-change listener then redraws the
 * strip, so both paths share one highlight routine. When MainActivity holds a shared tournament
 * id, onCreateView first submits it through TournamentManager and attaches the adapter once that
 * call completes. onResume refreshes the adapter's fragments and locks the host to portrait, and
 * onDetach clears the child fragment manager field.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.TournamentManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.TournamentsTabsAdapter;
import com.garratia.bolla.view.libs.NonSwipeableViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TournamentsFragment extends AbstractFragment implements
        View.OnClickListener {
    private static final String TAG = TournamentsFragment.class.getSimpleName();
    /**
     * Child fragment manager given to the tabs adapter, so the pages are nested inside this
     * fragment.
     */
    FragmentManager fm;
    /**
     * Public static flag set to true on every onCreate; this class does not read it.
     */
    public static boolean refreshTournaments = false;
    /**
     * List passed to the tabs adapter; this class creates it empty and never fills it.
     */
    private ArrayList<Tournament> tournamentsList;
    private Context mContext;
    private TabsHolder tabsHolder;
    private TournamentsTabsAdapter tournamentTabsAdapter;
    private MenuItem feedbackItem;
    private MenuItem settingItem;

    private AdView mAdViewFooter;

    // ------------ view pager ----------------//
    private NonSwipeableViewPager mViewPager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i(TAG, "onCreate function");
        tournamentsList = new ArrayList<Tournament>();
        refreshTournaments = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The support action bar is hidden for this screen, and nothing here shows it again.
        FabricAnalysisManager.addNewView(TAG);
        ((ActionBarActivity) mContext).getSupportActionBar().hide();
        fm = getChildFragmentManager();

        View frag = inflater.inflate(R.layout.fragment_tournaments, container,
                false);

        View mTabs = frag.findViewById(R.id.tabs_tourn);

        // TabsHolder caches the strip's views once, so resetTabs and setTab need no lookups.
        tabsHolder = new TabsHolder();
        tabsHolder.imageAllTournaments = (ImageView) mTabs
                .findViewById(R.id.img_tournaments);
        tabsHolder.imageNotifications = (ImageView) mTabs
                .findViewById(R.id.img_notification);
        tabsHolder.imageSettrings = (ImageView) mTabs
                .findViewById(R.id.img_setting);
        tabsHolder.numberNotification = (TextView) mTabs
                .findViewById(R.id.number_notification);
        tabsHolder.tournamentLine = mTabs.findViewById(R.id.line_tournaments);
        tabsHolder.notificationLine = mTabs
                .findViewById(R.id.line_notification);
        tabsHolder.settringLine = mTabs.findViewById(R.id.line_setting);

        mViewPager = (NonSwipeableViewPager) frag
                .findViewById(R.id.pager_tour_list);
        tournamentTabsAdapter = new TournamentsTabsAdapter(fm, tournamentsList);
        // Keeps up to three pages on each side of the current one alive, so moving between the
        // three tabs does not rebuild their pages.
        mViewPager.setOffscreenPageLimit(3);
        // Highlighting is redrawn here rather than in onClick, so it also follows page changes
        // made in code.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int positoin) {
                resetTabs();
                setTab(positoin);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each tag holds its page index as text for onClick. For example, rel_2 has "1", so
        // tapping it selects page 1 and, through the listener, highlights the notifications tab.
        mTabs.findViewById(R.id.rel_1).setTag("0");
        mTabs.findViewById(R.id.rel_1).setOnClickListener(this);
        mTabs.findViewById(R.id.rel_2).setTag("1");
        mTabs.findViewById(R.id.rel_2).setOnClickListener(this);
        mTabs.findViewById(R.id.rel_3).setTag("2");
        mTabs.findViewById(R.id.rel_3).setOnClickListener(this);

        setHasOptionsMenu(true);
        // The pager gives no page-selected event for its starting page, so the first tab is
        // highlighted by hand here.
        if (mViewPager.getCurrentItem() == 0) {
            resetTabs();
            setTab(0);
        }

        setHasOptionsMenu(true);

        // With a pending shared id the adapter is attached later, from shareTournament's
        // onComplete, so the pager stays empty until that call ends.
        if (((MainActivity) mContext).sharedTournamentId != null) {
            shareTournament();
        } else {
            mViewPager.setAdapter(tournamentTabsAdapter);
        }
        return frag;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Sets the support Fragment's private child manager field to null by reflection, so a
        // later attach does not reuse the old one. If the field is absent or cannot be written,
        // detaching fails with a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tours, menu);
        feedbackItem = menu.findItem(R.id.action_write_feedback);
        settingItem = menu.findItem(R.id.action_setting);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Opens the compose screen of one specific mail app by explicit class name, filled in with the
     * feedback address and a prompt. If that app is not installed, startActivity throws
     * ActivityNotFoundException and a toast is shown instead.
     */
    private void openGmailForFeedback() {
        try {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("plain/text");
            sendIntent.setClassName("com.google.android.gm",
                    "com.google.android.gm.ComposeActivityGmail");
            final String myMail = "feedback@app.example";
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{myMail});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.please_write_your_feedback));
            startActivity(sendIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(
                    (ActionBarActivity) mContext,
                    getResources().getString(
                            R.string.there_are_no_email_clients_installed)
                            + ".", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        Log.d("com.test", "on resume tournament frag parent");
        String screenName = getResources().getString(
                R.string.go_category_tournaments_view);
        GoogleAnalyticsManager.trackScreenName(screenName,
                (ActionBarActivity) mContext);

        // Runs before super.onResume, so the pages are asked to refresh each time this screen
        // comes back to the front.
        tournamentTabsAdapter.refreshFragments();
        ((ActionBarActivity) mContext)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Puts all three tabs back to the normal icon with no underline; setTab then marks just one.
     */
    private void resetTabs() {
        tabsHolder.imageAllTournaments
                .setImageResource(R.drawable.ic_tab_tournament_normal);
        tabsHolder.imageNotifications
                .setImageResource(R.drawable.ic_tab_notification_normal);
        tabsHolder.imageSettrings
                .setImageResource(R.drawable.ic_tab_setting_normal);

        tabsHolder.tournamentLine.setVisibility(View.GONE);
        tabsHolder.notificationLine.setVisibility(View.GONE);
        tabsHolder.settringLine.setVisibility(View.GONE);
    }

    /**
     * Indexes 0, 1 and 2 map to tournaments, notifications and settings. Any other value leaves
     * every tab in its reset state.
     */
    private void setTab(int index) {
        switch (index) {
            case 0:
                tabsHolder.imageAllTournaments
                        .setImageResource(R.drawable.ic_tab_tournament_pressed);
                tabsHolder.tournamentLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                tabsHolder.imageNotifications
                        .setImageResource(R.drawable.ic_tab_notification_pressed);
                tabsHolder.notificationLine.setVisibility(View.VISIBLE);

                break;
            case 2:
                tabsHolder.imageSettrings
                        .setImageResource(R.drawable.ic_tab_setting_pressed);
                tabsHolder.settringLine.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is parsed as an integer, so each clickable tab view must carry a numeric tag, as
        // set in onCreateView.
        int positoin = Integer.parseInt(v.getTag().toString());
        Log.i(TAG, "position = " + positoin);
        mViewPager.setCurrentItem(positoin);
    }

    private class TabsHolder {
        ImageView imageAllTournaments;
        ImageView imageNotifications;
        TextView numberNotification;
        ImageView imageSettrings;
        View tournamentLine, notificationLine, settringLine;
    }

    /**
     * Shows a blocking progress dialog while TournamentManager handles the id held by
     * MainActivity.
     */
    public void shareTournament() {

        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, AlertDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        TournamentManager.getInstance().shareTournament(((MainActivity) mContext).sharedTournamentId,
                (ActionBarActivity) mContext,
                new TournamentManager.TrounamentsManagerCallback() {
                    @Override
                    public void onComplete() {
                        // The adapter is attached here in onComplete, not in onSuccess.
                        mViewPager.setAdapter(tournamentTabsAdapter);
                        progressDialog.dismiss();
                    }

                    // The id is cleared only on success, so after a failed attempt the next
                    // onCreateView tries the share again.
                    @Override
                    public void onSuccess() {
                        ((MainActivity) mContext).sharedTournamentId = null;
                        Toast.makeText((ActionBarActivity) mContext,
                                getResources().getString(R.string.shared_tournament_succefully), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();

                    }
                });
    }

    @Override
    public void onAttach(Context activity) {
        // Both overloads keep the host, which later code casts to ActionBarActivity and
        // MainActivity.
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
}
