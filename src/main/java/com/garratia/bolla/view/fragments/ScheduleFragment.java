/*
 * Shows a tournament's matches as a paged, searchable list and lets the user enter or clear each
 * match's score. getInstance packs the tournament and a starting list into the arguments,
 * onCreateView unpacks them and wires the list with a loading footer, then bindData loads the
 * first page. Scrolling to the bottom asks for the next page using the id of the last loaded match
 * as a cursor, while submitting or clearing a search restarts from cursor 0. The fields
 * currentQuery, isSendingRequest and finishGetData are shared by the scroll listener, the search
 * listener and the request callbacks, so that one request runs at a time and paging stops after an
 * empty page. Score edits are written into the Schedule objects in place and only flagged with
 * isUpdated.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.ScheduleManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.ScheduleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class  ScheduleFragment extends AbstractFragment {

    private static final String TAG = ScheduleFragment.class.getSimpleName();
    /**
     * Set in onCreateOptionsMenu; updateMenuItems reads it, so it is only usable after the menu
     * has been created.
     */
    private Menu mMenu;
//  the context of the activity
    private Context mContext;

//  the tour who we get all his data or needed for this fragment
    private Tournament mTournament;

//  a list of of all matches for this tour
    private ArrayList<Schedule> mScheduleList;

//    ListView sets listPlayers
    private ListView listPlayers;

//    The Search Bar
    private SearchView mSearchView;

//  progress bar at the end of the list
    ProgressBar progressBarFooter;
//    the current query from the search bar
    private String currentQuery = "";

//    to prevent multiple requests when calling the server
    private boolean isSendingRequest = false;


//    for prevent from getting data when all data was gotten
    private boolean finishGetData = false;


    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @param tournament_sent the tour who we get all his data or needed for this fragment
     * @param scheduleList the list of all match in this tour
     * @return a new instance of this fragment
     */
    public static ScheduleFragment getInstance(Tournament tournament_sent, ArrayList<Schedule> scheduleList) {
        // Both values travel under RoundRobinFragment's keys; the list read back in onCreateView
        // becomes the adapter's backing list.
        ScheduleFragment frag = new ScheduleFragment();
        Bundle args = new Bundle();
        // pass arguments
        args.putParcelableArrayList(RoundRobinFragment.SCHEDULE_LIST, scheduleList);
        args.putParcelable(RoundRobinFragment.SCHEDULE_TOUR, tournament_sent);
        frag.setArguments(args);
        return frag;
    }

    public ScheduleFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FabricAnalysisManager.addNewView(TAG);
        ((ActionBarActivity)mContext).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        Log.i("Bolla"," in schedule fragment create view ");
//        get needed data
        mScheduleList = getArguments().getParcelableArrayList(RoundRobinFragment.SCHEDULE_LIST);
        mTournament = getArguments().getParcelable(RoundRobinFragment.SCHEDULE_TOUR);

//        set up the frag and the list view
        View frag = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        listPlayers = (ListView)frag.findViewById(R.id.list_schedule_players);

        // The footer is added before setAdapter, which older Android versions require. Once a
        // footer is added, ListView wraps the adapter in a HeaderViewListAdapter, which is why
        // every later access unwraps it with getWrappedAdapter.
        View footer = inflater.inflate(R.layout.progress_bar_listview,null);
        progressBarFooter = (ProgressBar) footer.findViewById(R.id.pbFooterLoading);
        progressBarFooter.setVisibility(View.GONE);
        listPlayers.addFooterView(footer);

        listPlayers.setAdapter(new ScheduleListAdapter(mScheduleList,(ActionBarActivity)mContext));

//      for handle when we get to the end of the list and we need to take the next items
        listPlayers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only the schedule list itself matches; any other id is ignored.
                switch (listPlayers.getId()) {
                    case R.id.list_schedule_players:
                        // totalItemCount includes the footer row. Example: 20 matches plus the
                        // footer give 21; with row 12 first and 9 rows visible, 12 + 9 = 21, so
                        // the end is reached and a page is requested. With 5 matches, 6 rows never
                        // reach 10, so a short list never pages.
                        int lastItem = firstVisibleItem + visibleItemCount;
                        if (lastItem == totalItemCount) {
                            if (lastItem >= 10){ // 10 In case there are only a few items
                                Log.d("sendRequestGetSchedule", "Last");
                                if (!finishGetData) {
//                                 get the next items start from this schedule id
                                    int scheduleIDList = 0;
                                    if (mScheduleList.size() != 0){
                                        scheduleIDList = mScheduleList.get(mScheduleList.size() - 1).getId();
                                    }
                                    sendRequestGetSchedule(currentQuery,scheduleIDList);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

//        on click listener
        if (!mTournament.isViewOnly()) {
            // Rows are only clickable when the tournament is not view-only; otherwise scores
            // cannot be edited here.
            listPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // the loading footer below the matches opens nothing
                    if (position < mScheduleList.size()) {
                        // The footer sits at position mScheduleList.size(), so the check keeps
                        // taps on it from reaching getItem.
                        displayDialogResultMatch((((ScheduleListAdapter) ((HeaderViewListAdapter) listPlayers.getAdapter()).getWrappedAdapter()).getItem(position)));
                    }
                }
            });
        }
        // Starts the first load behind a blocking dialog; setHasOptionsMenu makes the host call
        // onCreateOptionsMenu, which sets up the search view.
        bindData();
        setHasOptionsMenu(true);
        return frag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


//    displays dialog for getting the result
    private void displayDialogResultMatch(final Schedule schedule){
//        create the dialog
        final Dialog customDialog = new Dialog((ActionBarActivity) mContext);
        // Both pickers share the range from the min_value and max_value resources.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_result_match);
//      home goles dialog number piker
        final NumberPicker countHomePlayer = (NumberPicker) customDialog.findViewById(R.id.numberPicker1_home);
        countHomePlayer.setMinValue(getResources().getInteger(R.integer.min_value));
        countHomePlayer.setMaxValue(getResources().getInteger(R.integer.max_value));
        // -1 marks a match with no score; the picker is then left at the value it starts with.
        if (!(schedule.getHomeGoals() == -1))
            countHomePlayer.setValue(schedule.getHomeGoals());
        countHomePlayer.setWrapSelectorWheel(true);
//      away goles dialog number piker
        final NumberPicker countAwayPlayer = (NumberPicker) customDialog.findViewById(R.id.numberPicker2_away);
        countAwayPlayer.setMinValue(getResources().getInteger(R.integer.min_value));
        countAwayPlayer.setMaxValue(getResources().getInteger(R.integer.max_value));
        if (!(schedule.getAwayGoals() == -1))
        countAwayPlayer.setValue(schedule.getAwayGoals());
        countAwayPlayer.setWrapSelectorWheel(true);

//        the cancel button
        View cancel = customDialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.i("Bolla","click cancel");
                MainActivity.hideKeyboard((ActionBarActivity) mContext, v.getRootView());
                customDialog.dismiss();
            }
        });

//        the done button
        View done = customDialog.findViewById(R.id.btn_done);
        done.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.i("com.test","countAwayPlayer.getValue() = " + countAwayPlayer.getValue() + " countHomePlayer.getValue() = " + countHomePlayer.getValue());
                // The picked values go straight into the Schedule object the adapter shows;
                // nothing is sent to the server here, isUpdated only marks the match as changed.
                schedule.setHomeGoals(countHomePlayer.getValue());
                schedule.setAwayGoals(countAwayPlayer.getValue());
                schedule.isUpdated = true;
                MainActivity.hideKeyboard((ActionBarActivity) mContext, v.getRootView());
                customDialog.dismiss();
                ((ScheduleListAdapter) ((HeaderViewListAdapter) listPlayers.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();


            }
        });

//        the reset button
        View reset = customDialog.findViewById(R.id.btn_reset);
        reset.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Reset writes back the -1 "no score" value that the pickers check for when the
                // dialog opens.
                schedule.setHomeGoals(-1);
                schedule.setAwayGoals(-1);
                schedule.isUpdated = true;
                MainActivity.hideKeyboard((ActionBarActivity) mContext, v.getRootView());
                customDialog.dismiss();
                ((ScheduleListAdapter) ((HeaderViewListAdapter) listPlayers.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();


            }
        });

//        title for the dialog
        TextView playerHomeTxt = (TextView) customDialog.findViewById(R.id.title_player1);
        TextView playerAwayTxt = (TextView) customDialog.findViewById(R.id.title_player2);

        // The dialog titles are the two players' names, home on the left picker's side.
        playerHomeTxt.setText(schedule.getHomePlayer().getName());

        playerAwayTxt.setText(schedule.getAwayPlayer().getName());
        customDialog.show();
    }

//    send request to server and get all match from certain schedule id
    private void sendRequestGetSchedule(final String strQuery, final int scheduleID){
        // Only one request runs at a time; a call made while one is running is dropped, and
        // onComplete below resends if the search changed meanwhile.
        if (!isSendingRequest) {
            isSendingRequest = true;
            boolean hasQueryG = true;
            // An empty query is sent with the "has query" flag false, so the server returns the
            // unfiltered list.
            if (strQuery.equals("")) hasQueryG = false;
            // The footer spinner stays visible until onComplete.
            progressBarFooter.setVisibility(View.VISIBLE);
            boolean isElimination =false;
            Log.d("sendRequestGetSchedule", strQuery +" [] "+ scheduleID);
            ScheduleManager.getInstance().getSchedulesTournament((ActionBarActivity) mContext, mTournament.id, scheduleID, strQuery, hasQueryG,isElimination , new ScheduleManager.GetScheduleManagerCallback() {
                @Override
                public void onSuccess(List<Schedule> scheduleList) {
                    // A page of a query that a search has since replaced is dropped.
                    if (scheduleList != null && strQuery.equals(currentQuery)) {
                        Log.d("sendRequestGetSchedule", scheduleList.size() + " sendRequestGetSchedule list size");
                        // Cursor 0 means a fresh first page, so old rows are cleared first. An
                        // empty page sets finishGetData, which stops the scroll listener from
                        // asking again until a search resets it.
                        if (scheduleID == 0) mScheduleList.clear();
                        if (scheduleList.size() == 0) finishGetData = true;
                        else mScheduleList.addAll(scheduleList);
                        ((ScheduleListAdapter) ((HeaderViewListAdapter) listPlayers.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                    }

                }

                @Override
                public void onFail(String errorMessage) {
                    // A failed page leaves the list as it was; onComplete still clears the busy
                    // flag.
                    Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                    // Clearing the flag first lets the resend below pass the guard. Example: a
                    // page for "" is running and the user submits "ab"; the submit's call is
                    // dropped by the guard, this page's result is discarded because "" no longer
                    // equals currentQuery, and here "ab" is requested from cursor 0.
                    isSendingRequest = false;
                    progressBarFooter.setVisibility(View.GONE);
                    // a search submitted while this request ran is sent now
                    if (!strQuery.equals(currentQuery)) {
                        sendRequestGetSchedule(currentQuery, 0);
                    }
                }
            });
        }
    }

//    get the fisrt matches from the server
    private void bindData() {
        // The dialog cannot be cancelled by the user, so the screen stays blocked until onComplete
        // dismisses it.
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(((ActionBarActivity) mContext), ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String strQuery = "";
        boolean isElimination =false;
        int scheduleId = 0;
        // First page: cursor 0, no query, not elimination; on success the whole list is replaced.
        ScheduleManager.getInstance().getSchedulesTournament((ActionBarActivity) mContext, mTournament.id,scheduleId, strQuery,false, isElimination, new ScheduleManager.GetScheduleManagerCallback() {
            @Override
            public void onSuccess(List<Schedule> scheduleList) {
                if (scheduleList != null) {
                    Log.d("com.test", scheduleList.size() + " size <<");
                    mScheduleList.clear();
                    mScheduleList.addAll(scheduleList);
                    ((ScheduleListAdapter)((HeaderViewListAdapter) listPlayers.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                }
            }
            @Override
            public void onFail(String errorMessage) {
            Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

//    for handle analytics
    @Override
    public void onResume(){
        // Each resume reports the schedule screen to Google Analytics by the name from resources.
        String screenName = getResources().getString(R.string.go_category_tournaments_schedule_view);
        GoogleAnalyticsManager.trackScreenName(screenName, (ActionBarActivity) mContext);
        super.onResume();
    }



//  update menu items
    private void updateMenuItems(boolean isSearch) {

        // Save is hidden while a search is active and shown again when the search text is cleared.
        final MenuItem actionSave = mMenu.findItem(R.id.action_save);
        if (isSearch){
//            disable saving button
            actionSave.setVisible(false);
        }else {
            actionSave.setVisible(true);
        }
    }

//    for handle the click on search
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping the search item hides save and asks the activity to rebuild its menu; the item
        // is still passed on to the default handling.
        if (item.getItemId() == R.id.action_search) {
            updateMenuItems(true);
            ((ActionBarActivity) mContext).invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

//    to create the search menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The image-save item is never shown on this screen.
        menu.findItem(R.id.action_save_img).setVisible(false);
        mMenu = menu;
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setIconified(true);
        // The search text field is found by appcompat's own id so its text can be drawn white.
        final AutoCompleteTextView search_text = (AutoCompleteTextView) mSearchView
                .findViewById(android.support.v7.appcompat.R.id.search_src_text);
        search_text.setTextColor(Color.WHITE);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String strQuery) {
                Log.i("Bolla", "in onQueryTextSubmit");
                // currentQuery is set before the request so any page still arriving for the old
                // query is discarded. The list is cleared at once and paging re-enabled; returning
                // false leaves SearchView's default submit handling in place.
                currentQuery = strQuery;
                mScheduleList.clear();
                ((ScheduleListAdapter) ((HeaderViewListAdapter) listPlayers.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                finishGetData = false;
                int scheduleIDList = 0;
                sendRequestGetSchedule(currentQuery, scheduleIDList);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String strQuery) {
                Log.i("sendRequestGetSchedule", "in onQueryTextChange");
                // Emptying the search box restores the unfiltered list from cursor 0 and shows
                // save again; typing any other text only hides save and sends no request.
                if (strQuery.equals("")) {
                    updateMenuItems(false);
                    finishGetData = false;
                    int scheduleIDList = 0;
                    currentQuery = "";
                    sendRequestGetSchedule(strQuery, scheduleIDList);
                } else updateMenuItems(true);
                return false;
            }
        });
    }


////////////////// ON ATTACH  ///////////////

    @Override
    public void onAttach(Context context) {
        // Both overloads store the host, so mContext is set before onCreateView whichever one the
        // platform calls.
        super.onAttach(context);
        mContext = context;

    }
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

}
