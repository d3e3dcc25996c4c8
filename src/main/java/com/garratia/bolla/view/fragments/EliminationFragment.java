/*
 * Shows an elimination tournament as a bracket of absolutely positioned rows inside one
 * RelativeLayout, lets the user enter match scores, moves winners into later rounds and saves the
 * schedules back through ScheduleManager. onCreate reads the tournament and its type from the
 * arguments. onCreateView builds every row and header first (drawViewElimination, then
 * drawViewTabs) and only then requests the schedules; the success callback fills first-round names
 * (setnamesPlayers) before scores and winners (bindData). Rows get sequential match tags and the
 * parallel view lists are appended in the same order, so list position equals tag: with single
 * matches tag t is schedule t, with home-and-away legs it is schedules 2t and 2t+1. Scores entered
 * in the dialog live only in the goal TextViews, with "?" treated as no score, until
 * setScheduleObjectBeforeSave copies them into the schedules before a save or share.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.PointCenter;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.garratia.bolla.model.managers.ScheduleManager;
import com.garratia.bolla.model.managers.TournamentManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.scroll.DrawView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Most state is held in instance fields, but the schedule list, tournament, player count and
 * double-leg flag are static. They are therefore shared by every instance of this fragment and
 * hold whatever the most recent onCreate stored.
 */
public class EliminationFragment extends AbstractFragment {

    private static ArrayList<PointCenter> listCenterPoints = new ArrayList<>();
    /**
     * Tallest connector-canvas height seen so far while drawing the bracket. drawViewElimination
     * resets it to 0, and drawLines raises it so that later, shorter rounds never get a smaller
     * canvas than the first round.
     */
    private int previousHeight;
    /**
     * Pixel width of a match row, overwritten by every row that is built (the home-and-away or
     * single width from dimens). drawViewElimination reads it after the rounds to place the final
     * and the cup, and drawLines uses it to size the connector canvases.
     */
    private int widthRow;
    /**
     * Vertical gaps between rows of rounds 1 to 6, filled in drawViewElimination as each round is
     * reached. getRelativeRowPlayers and getValueTopMarginFinalHerical read the gaps of earlier
     * rounds to shift later rounds down, so each gap must be set before any later round is
     * positioned.
     */
    private int gabBetweenRow1;
    private int gabBetweenRow2;
    private int gabBetweenRow3;
    private int gabBetweenRow4;
    private int gabBetweenRow5;
    private int gabBetweenRow6;
    private static final String TAG = EliminationFragment.class.getSimpleName();
    /**
     * Name and image views of the cup cell. drawWinnerCup assigns them and the cup-winner methods
     * write into them, so they stay null until the bracket has been drawn.
     */
    private TextView nameWinPlayerCup;
    private ImageView imageWinPlayerCup;
    /**
     * Number of rounds drawn before the final, e.g. 3 for 16 players (rounds of 8, 4 and 2
     * matches). drawViewElimination only increments it, so onCreateView must reset it to 0 each
     * time the view is rebuilt.
     */
    private int numberOfBranches = 0;
    /**
     * Player count from the arguments. It is twice the size of the first round and drives both the
     * drawing and the next-round index arithmetic in the propagation methods.
     */
    private static int mNumberOfPlayers;
    /**
     * Name and image views of the home (first) and away (second) side of every row, in tag order:
     * first-round rows, then each later round, then the final. A view's position in these lists
     * equals its match tag.
     */
    private List<TextView> mHomePlayerName = new ArrayList<>();
    private List<TextView> mAwayPlayerName = new ArrayList<>();
    private List<ImageView> mHomePlayerImage = new ArrayList<>();
    private List<ImageView> mAwayPlayerImage = new ArrayList<>();
    /**
     * Background holders for the first and second side of each row, in the same tag order; only
     * the search highlighting reads them.
     */
    private List<PlayerViewsHolder> mHolderFirstPlayer = new ArrayList<>();
    private List<PlayerViewsHolder> mHolderSecondPlayer = new ArrayList<>();

    /**
     * Goal views per match tag. Each inner list starts with the first-leg view. In home-and-away
     * mode getwidthDoubleRow inserts the second-leg view at position 1, so element 0 is the first
     * leg and element 1 the second leg, both shown from the first-leg home player's side.
     */
    private List<ArrayList<TextView>> mHomePlayerGoals = new ArrayList<>();
    private List<ArrayList<TextView>> mAwayPlayerGoals = new ArrayList<>();
    private int tournamentId;
    /**
     * Schedules as returned by ScheduleManager: one per match in tag order, or two consecutive
     * legs per match in home-and-away mode. Player slots change here as winners advance, but goals
     * only change when setScheduleObjectBeforeSave runs.
     */
    private static List<Schedule> mScheduleList = new ArrayList<>();
    private List<String> playerNames = new ArrayList<>();
    /**
     * True when the TOURNAMENT_TYPE argument is the double-elimination type. Every schedule lookup
     * switches between tag and tag*2 on this flag.
     */
    private static boolean isDoubleElimination = true;
    /**
     * Matches in the round currently being drawn. It starts at the player count and is halved
     * before each round, giving 8, 4 and then 2 with 16 players; drawLines also reads it to size
     * its canvas.
     */
    private int numberMatches;
    private static Tournament mTournament;
    /**
     * onCreate always sets this, so onCreateView loads from the server whenever onCreate has run
     * on this instance.
     */
    private boolean isComeFromTournamentList = false;
    /**
     * Context saved in onAttach. Most methods cast it to ActionBarActivity and the toolbar code
     * casts it to MainActivity, so the fragment must be hosted by such an activity.
     */
    private Context mContext;
    private View
            fragment;
    private TextView mTitle;
    /**
     * Custom toolbar content inflated in onCreateView. onResume adds it to the activity toolbar
     * and onPause removes it, so it is attached once per visible period.
     */
    private View mToolbar;


       /**
        * Reads the bracket configuration from the arguments; getArguments must be non-null and
        * carry the tournament parcelable, since later code dereferences mTournament without
        * checks. The schedule list is replaced with an empty one so schedules left by an earlier
        * instance are not bound before loading.
        */
       @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            isComeFromTournamentList = true;
            tournamentId = getArguments().getInt("SCHEDULE_TOUR_ID");
            mNumberOfPlayers = getArguments().getInt("NUMBER_OF_PLAYERS", 0);
            playerNames = getArguments().getStringArrayList("NAMES_OF_PLAYERS");
            isDoubleElimination = (getArguments().getInt("TOURNAMENT_TYPE") == Tournament.TYPE_DOUBLE_ELIMINATION);
            mTournament = getArguments().getParcelable("SCHEDULE_TOUR");
            Log.i(TAG, "tournament id = " + tournamentId + " isSingleElimination = " + isDoubleElimination);
            mScheduleList = new ArrayList<>();
        }

    /**
     * Writes loaded results into the goal views and pushes winners forward, then settles the cup
     * if the final is complete. It runs after setnamesPlayers so the first-round names are in
     * place before later slots are filled from them. Schedules with a missing player or a -1 score
     * are skipped and leave their views as they were.
     */
    public void bindData() {
        // index follows the match tag of schedule i in home-and-away mode. It rises at each even i
        // after 0, so schedules 0 and 1 map to 0, schedules 2 and 3 map to 1, and so on, which
        // equals i / 2.
        int index = 0;
        boolean isFirst = false;
        for (int i = 0; i < mScheduleList.size(); i++) {
            Schedule schedule = mScheduleList.get(i);
            if (schedule.getHomePlayer() == null || schedule.getAwayPlayer() == null) {
                // index still advances for skipped schedules so the legs that follow land on the
                // right match.
                if (i % 2 == 0 && i != 0) {
                    index++;
                }
                continue;
            }
            if (i % 2 == 0 && i != 0) {
                index++;
            }
            // -1 in either goal marks an unplayed leg; its views keep their current text and no
            // winner is moved.
            if (schedule.getHomeGoals() == -1 || schedule.getAwayGoals() == -1) {
                continue;
            }
            if (isDoubleElimination) {
                if (i % 2 == 1) {
                    // second leg: the home and away sides are swapped
                    mHomePlayerGoals.get(index).get(i % 2).setText(schedule.getAwayGoals() + "");
                    mAwayPlayerGoals.get(index).get(i % 2).setText(schedule.getHomeGoals() + "");
                    boolean IsHomePlayerWin;
                    // The first-leg home player wins if they lost neither leg, loses if they lost
                    // both, and otherwise the aggregate decides, home on a tie. Example: first leg
                    // 2-1, second leg 3-1 for the former away side; the legs are split, aggregates
                    // are 2+1=3 against 1+3=4, so the away side advances.
                    if (mScheduleList.get(i - 1).getHomeGoals() >= mScheduleList.get(i - 1).getAwayGoals() && mScheduleList.get(i).getAwayGoals() >= mScheduleList.get(i).getHomeGoals()) {
                        IsHomePlayerWin = true;
                    } else if (mScheduleList.get(i - 1).getHomeGoals() < mScheduleList.get(i - 1).getAwayGoals() && mScheduleList.get(i).getAwayGoals() < mScheduleList.get(i).getHomeGoals()) {
                        IsHomePlayerWin = false;
                    } else {
                        int homePlayerGoals = (mScheduleList.get(i - 1).getHomeGoals() + mScheduleList.get(i).getAwayGoals());
                        int awayPlayerGoals = (mScheduleList.get(i - 1).getAwayGoals() + mScheduleList.get(i).getHomeGoals());
                        if (homePlayerGoals >= awayPlayerGoals) {
                            IsHomePlayerWin = true;
                        } else {
                            IsHomePlayerWin = false;
                        }
                    }
                    // Passes the second-leg views, the match tag i / 2 and the goals turned back
                    // to the first-leg home player's side, so propagation sees the same
                    // perspective as the result dialog.
                    updateNextBranchesUpDoubleEliminationMatch(mHomePlayerGoals.get(index).get(i % 2), mAwayPlayerGoals.get(index).get(i % 2), i / 2, mScheduleList.get(i).getAwayGoals(), mScheduleList.get(i).getHomeGoals(), IsHomePlayerWin);
                } else {
                    if (!isFirst) {
                        isFirst = true;
                    }
                    // First legs only fill element 0; the winner is decided when the matching
                    // second leg, the next odd i, is reached.
                    mHomePlayerGoals.get(index).get(i % 2).setText(schedule.getHomeGoals() + "");
                    mAwayPlayerGoals.get(index).get(i % 2).setText(schedule.getAwayGoals() + "");
                }
            } else {
                // Single-match mode: schedule i is match tag i, so i indexes the view lists
                // directly and only element 0 exists.
                mHomePlayerGoals.get(i).get(0).setText(schedule.getHomeGoals() + "");
                mAwayPlayerGoals.get(i).get(0).setText(schedule.getAwayGoals() + "");
                boolean IsHomePlayerWin;
                // Draws go to the home player, as in every winner decision in this class.
                if (mScheduleList.get(i).getAwayGoals() <= mScheduleList.get(i).getHomeGoals()) {
                    IsHomePlayerWin = true;
                } else {
                    IsHomePlayerWin = false;
                }
                updateNextBranchesUpMatch(mHomePlayerGoals.get(i).get(0), mAwayPlayerGoals.get(i).get(0), i, mScheduleList.get(i).getHomeGoals(), mScheduleList.get(i).getAwayGoals(), IsHomePlayerWin);
            }
        }
        // Locates the final. In home-and-away mode its legs are the last two schedules, match tag
        // size/2 - 1 (6 for 14 schedules and 8 players); in single mode it is schedule size - 1.
        // These lookups assume the list is not empty.
        int tagIndex;
        if (isDoubleElimination) {
            tagIndex = (mScheduleList.size() / 2) - 1;
        } else {
            tagIndex = mScheduleList.size();
        }
        if (isDoubleElimination) {
            // The cup is decided only when both legs of the final have scores; otherwise the cup
            // cell is left blank.
            if ((mScheduleList.get(tagIndex * 2).getHomeGoals() == -1 || mScheduleList.get(tagIndex * 2).getAwayGoals() == -1) || (mScheduleList.get((tagIndex * 2) + 1).getHomeGoals() == -1 || mScheduleList.get((tagIndex * 2) + 1).getAwayGoals() == -1)) {

            } else {
                // After the loop index equals the final's tag when the schedule count is even (6
                // for 14 schedules), and the first-leg goals go into the first-leg views.
                updateCupWinDoubleEliminationPlayer(mHomePlayerGoals.get(tagIndex).get(0), mAwayPlayerGoals.get(tagIndex).get(0), index, mScheduleList.get(tagIndex * 2).getHomeGoals(), mScheduleList.get(tagIndex * 2).getAwayGoals());
            }
        } else {
            // Single mode: the final is the last schedule and is decided only when both of its
            // goals are recorded.
            if (mScheduleList.get(tagIndex - 1).getHomeGoals() == -1 || mScheduleList.get(tagIndex - 1).getAwayGoals() == -1) {

            } else {
                updateCupWinPlayer(mHomePlayerGoals.get(tagIndex - 1).get(0), mAwayPlayerGoals.get(tagIndex - 1).get(0), tagIndex - 1, mScheduleList.get(tagIndex - 1).getHomeGoals(), mScheduleList.get(tagIndex - 1).getAwayGoals());
            }
        }
    }

    /**
     * Loads the tournament's elimination schedules asynchronously, keyed by the id of mTournament,
     * and fills the bracket from the result. A progress dialog covers the request; on failure the
     * message is shown as a toast and the bracket keeps its empty rows.
     */
    private void getData(int tournamentId) {
        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext);
        progressDialog.setMessage("Loading ...");
        progressDialog.show();
        boolean isHigherLevel = false;
        boolean isElimination = true;
        ScheduleManager.getInstance()
                .getSchedulesTournament((ActionBarActivity) mContext, mTournament.id, 0, null, isHigherLevel, isElimination, new ScheduleManager.GetScheduleManagerCallback() {
                    @Override
                    public void onSuccess(List<Schedule> scheduleList) {
                        // New schedules are appended and the old ones then removed from the front,
                        // so the static list object itself is kept and ends up holding only the
                        // new schedules in server order.
                        int size = mScheduleList.size();
                        for (int i = 0; i < scheduleList.size(); i++) {
                            Schedule schedule = scheduleList.get(i);
                            if (schedule.getHomePlayer() != null && schedule.getAwayPlayer() != null) {
                                Log.i(TAG, "scheduleList.get()" + i + " = " + scheduleList.get(i).toString());
                            }
                            mScheduleList.add(schedule);
                        }
                        // drop the schedules that were there before the new ones were added
                        for(int i = 0; i < size; i++){
                            mScheduleList.remove(0);
                        }
                        // Names first, then scores: bindData's propagation writes winner names
                        // into later rows and reads the first-round schedules' players.
                        setnamesPlayers();
                        bindData();
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        Log.i(TAG, "errorMessage = " + errorMessage);
                        Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onComplete() {
                        // The progress dialog is closed only here, so it stays up until the
                        // manager reaches onComplete.
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Fills names and photos of the first-round rows only, match tags 0 to players/2 - 1; later
     * rounds get names as winners advance. In home-and-away mode the first leg, schedule 2i,
     * supplies the two sides. Every first-round schedule must have both players, since getName is
     * called on them directly.
     */
    public void setnamesPlayers() {
        for (int i = 0; i < mNumberOfPlayers / 2; i++) {
            if (isDoubleElimination) {
                Schedule scheduleItem = mScheduleList.get(i * 2);
                mHomePlayerName.get(i).setText(scheduleItem.getHomePlayer().getName());
                mAwayPlayerName.get(i).setText(scheduleItem.getAwayPlayer().getName());
                // A null URL leaves the image view as the layout shows it; otherwise Picasso loads
                // it with the shared placeholder, error image and ImageTransformation.
                if (scheduleItem.getHomePlayer().getImageUrl() != null) {
                    Picasso.with((ActionBarActivity)mContext)
                            .load(scheduleItem.getHomePlayer().getImageUrl())
                            .error(R.drawable.ic_profile_picture_place_holder_player)
                            .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                            .transform(new ImageTransformation())
                            .into(mHomePlayerImage.get(i));
                }
                if (scheduleItem.getAwayPlayer().getImageUrl() != null) {
                    Picasso.with((ActionBarActivity)mContext)
                            .load(scheduleItem.getAwayPlayer().getImageUrl())
                            .error(R.drawable.ic_profile_picture_place_holder_player)
                            .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                            .transform(new ImageTransformation())
                            .into(mAwayPlayerImage.get(i));
                }
            }else{
                // Single mode: match tag i is schedule i.
                Schedule scheduleItem = mScheduleList.get(i);
                mHomePlayerName.get(i).setText(scheduleItem.getHomePlayer().getName());
                mAwayPlayerName.get(i).setText(scheduleItem.getAwayPlayer().getName());
                if (scheduleItem.getHomePlayer().getImageUrl() != null) {
                    Picasso.with((ActionBarActivity)mContext)
                            .load(scheduleItem.getHomePlayer().getImageUrl())
                            .error(R.drawable.ic_profile_picture_place_holder_player)
                            .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                            .transform(new ImageTransformation())
                            .into(mHomePlayerImage.get(i));
                }
                if (scheduleItem.getAwayPlayer().getImageUrl() != null) {
                    Picasso.with((ActionBarActivity)mContext)
                            .load(scheduleItem.getAwayPlayer().getImageUrl())
                            .error(R.drawable.ic_profile_picture_place_holder_player)
                            .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                            .transform(new ImageTransformation())
                            .into(mAwayPlayerImage.get(i));
                }
            }
        }
    }

    private void tempInitializeScheduleList() {
        for (int i = 0; i < 4; i++) {
            Player homePlayer = new Player("home" + i, "team" + i, null);
            Player awayPlayer = new Player("away" + i, "team" + i, null);
            Schedule schedule = new Schedule(homePlayer, awayPlayer, 0, 0);
            mScheduleList.add(schedule);
            playerNames.add("home" + i);
            playerNames.add("away" + i);
        }
        for (int i = 4; i < 7; i++) {
            Schedule schedule = new Schedule(null, null, 0, 0);
            mScheduleList.add(schedule);
            playerNames.add("home" + i);
            playerNames.add("away" + i);
        }
        mNumberOfPlayers = 8;
    }

    /**
     * Adds one header cell per round plus the final and cup headers, each placed by its index in
     * getRelativeTabCell. It needs numberOfBranches from drawViewElimination, so it must run after
     * it. Example: 16 players and 3 rounds give the round label with 16, 8 and 4 at indices 0 to
     * 2, the final at 3 and the cup at 4.
     */
    private void drawViewTabs(View frag, LayoutInflater inflater, ViewGroup container) {
        String tabName;
        RelativeLayout parentLayout = (RelativeLayout) frag.findViewById(R.id.linear_1);
        int tempNumberOfPlayers = mNumberOfPlayers;
        for (int i = 0; i < numberOfBranches; i++) {
            tabName = getResources().getString(R.string.round) + " " + tempNumberOfPlayers;
            RelativeLayout rowLayout = getRelativeTabCell(inflater, container, i, parentLayout, tabName, isDoubleElimination);
            parentLayout.addView(rowLayout);
            tempNumberOfPlayers /= 2;
        }
        tabName = getResources().getString(R.string.final_match);
        RelativeLayout rowLayout = getRelativeTabCell(inflater, container, numberOfBranches, parentLayout, tabName, isDoubleElimination);
        parentLayout.addView(rowLayout);
        tabName = getResources().getString(R.string.cup);
        rowLayout = getRelativeTabCell(inflater, container, numberOfBranches + 1, parentLayout, tabName, isDoubleElimination);
        parentLayout.addView(rowLayout);
    }

    /**
     * The lists are replaced before the rows are rebuilt, so positions start at 0 again and keep
     * matching the match tags of the new rows.
     */
    private void clearAndInitializeArrayListData() {
        mHomePlayerName = new ArrayList<>();
        mAwayPlayerName = new ArrayList<>();
        mHomePlayerImage = new ArrayList<>();
        mAwayPlayerImage = new ArrayList<>();
        mHolderFirstPlayer = new ArrayList<>();
        mHolderSecondPlayer = new ArrayList<>();
        mHomePlayerGoals = new ArrayList<>();
        mAwayPlayerGoals = new ArrayList<>();
    }

    /**
     * Builds the whole bracket on each view creation, then loads or binds data. The order matters:
     * lists are reset, rows and the cup are drawn (setting numberOfBranches and the cup fields),
     * headers are drawn, and only then are schedules requested, since binding writes into the
     * views created here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FabricAnalysisManager.addNewView(TAG);
        ((ActionBarActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // drawViewElimination only increments this, so without the reset a recreated view would
        // count its rounds twice.
        numberOfBranches = 0;
        clearAndInitializeArrayListData();
        fragment = inflater.inflate(R.layout.fragment_elimination_begin, container, false);
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) fragment.findViewById(R.id.horizontal_scroll);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        ActionBar mActionBar = ((ActionBarActivity) mContext).getSupportActionBar();
        mActionBar.show();
        setHasOptionsMenu(true);
        drawViewElimination(fragment, inflater, container, isDoubleElimination);
        drawViewTabs(fragment, inflater, container);
        // Loads from the server; the other branch binds the schedule list already held in memory.
        if (isComeFromTournamentList) {
            getData(tournamentId);
        } else {
            setnamesPlayers();
            bindData();
        }

        // The toolbar content is only inflated here; onResume attaches it to the activity toolbar.
        mToolbar = inflater.inflate(R.layout.toolbar, container, false);
        View toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.elimination));

        View backBtn = mToolbar.findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event for leaving the bracket before navigating back.
                String googleCategoty = getResources().getString(R.string.go_category_elimination_tournament_view);
                String googleAction = getResources().getString(R.string.go_action_back_tournaments_list_view);
                String googleLabel = getResources().getString(R.string.go_label_back);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction, 0L, (ActionBarActivity) mContext);
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });
        return fragment;
    }

    /**
     * Counts the rounds and places every match row, the final and the cup inside linear_1 at
     * absolute margins. Rows are created round by round in tag order, so tagIndexMatch and the
     * positions in the view lists stay equal. doubleMatches selects the wider home-and-away row.
     */
    private void drawViewElimination(View frag, LayoutInflater inflater, ViewGroup container, boolean doubleMatches) {
        int tempNumberOfPlayers = mNumberOfPlayers;
        RelativeLayout parentLayout = (RelativeLayout) frag.findViewById(R.id.linear_1);
        // All rows share one height and start with the first-round gap from dimens; later rounds
        // switch to their own gap below.
        int heightRow = getHeightDoubleRow();
        int gabBetweenRow = getGabDoubleRow();
        widthRow = 0;
        // Rows start below the header cells: the header height plus the top gap.
        int marginTop = getGabMarginTopLevel() + getHeightTabCell();
        int marginLeft = GetGabMarginLeftLevel();
        // Running match tag across all rounds, e.g. 0 to 7 for the first round of 16 players, then
        // 8 to 11, 12 and 13, and 14 for the final.
        int tagIndexMatch = 0;
        RelativeLayout finalMatchLayout;
        // With two players there are no rounds before the final. The final sits in the first
        // column below the tab headers, and the cup is shifted down by the same round-two gap so
        // it lines up with the final.
        if (tempNumberOfPlayers == 2) {
            finalMatchLayout = createFinalRowRelativeLayout(inflater, container, heightRow, marginLeft, marginTop + getGabDoubleRow2(), doubleMatches, tagIndexMatch);
            parentLayout.addView(finalMatchLayout);
            // The cup sits one row width plus a fixed gap to the right of the final.
            marginLeft = marginLeft + widthRow + getgabBetFinalMatchAndWinnerCup();
            marginTop = marginTop - getShiftPositionWinnerCup() + getGabDoubleRow2();
            drawWinnerCup(marginLeft, marginTop, inflater, container, heightRow, parentLayout);
            Log.i("Bolla", "1111111 " + listCenterPoints.size());
            Log.i("Bolla", "not enter while");
        } else {
            numberMatches = tempNumberOfPlayers;
            // Counts rounds by halving while at least two matches remain before the final: 16
            // players give 16 to 8, 8 to 4 and 4 to 2, three rounds, and 2 ends the loop because a
            // single match is the final. numberMatches starts at the player count for the halving
            // below.
            for (; tempNumberOfPlayers / 2 >= 2; tempNumberOfPlayers /= 2) {
                numberOfBranches++;
            }
            Log.i("Bolla", "IN BEGIN numberOfBranches" + numberOfBranches);
            // Resets bookkeeping from a previous build; gaps of rounds beyond those drawn stay 0.
            previousHeight = 0;
            gabBetweenRow1 = gabBetweenRow;
            gabBetweenRow2 = 0;
            gabBetweenRow3 = 0;
            gabBetweenRow4 = 0;
            gabBetweenRow5 = 0;
            for (int branchIndex = 0; branchIndex < numberOfBranches; branchIndex++) {
                // Matches in this round: 8, 4 and 2 for 16 players.
                numberMatches /= 2;
                if (branchIndex == 0) {
                    // The round index picks the gap dimension for its rows. Each later round's gap
                    // is also stored in its field because the offsets of following rounds and of
                    // the final refer back to it. Rounds past index 5 reuse the last gap chosen.
                    gabBetweenRow = gabBetweenRow1;
                } else if (branchIndex == 1) {
                    gabBetweenRow2 = getGabDoubleRow2();
                    gabBetweenRow = gabBetweenRow2;
                } else if (branchIndex == 2) {
                    gabBetweenRow3 = getGabDoubleRow3();
                    gabBetweenRow = gabBetweenRow3;
                } else if (branchIndex == 3) {
                    gabBetweenRow4 = getGabDoubleRow4();
                    gabBetweenRow = gabBetweenRow4;
                } else if (branchIndex == 4) {
                    gabBetweenRow5 = getGabDoubleRow5();
                    gabBetweenRow = gabBetweenRow5;
                } else if (branchIndex == 5) {
                    Log.i(TAG, "i==5 gab6");
                    gabBetweenRow6 = getGabDoubleRow6();
                    gabBetweenRow = gabBetweenRow6;
                }
                // Names are passed empty; setnamesPlayers and winner propagation fill them once
                // the schedules are known.
                for (int j = 0; j < numberMatches; j++) {
                    RelativeLayout rowLayout;
                    String nameHomePlayer = "";
                    String nameAwayPlayer = "";
                    rowLayout = getRelativeRowPlayers(inflater, container, heightRow, marginLeft, marginTop, gabBetweenRow, branchIndex, j, parentLayout, doubleMatches, tagIndexMatch,
                            nameHomePlayer, nameAwayPlayer);
                    parentLayout.addView(rowLayout);
                    tagIndexMatch++;
                }
                Log.i("Bolla", "marginLeft = " + marginLeft + " marginTop = " + marginTop);
                // After the last round the final goes one column further right, at the same column
                // pitch getRelativeRowPlayers uses (row width plus 200 px), and its top comes from
                // the accumulated half-pitches of all rounds.
                if (branchIndex == numberOfBranches - 1) {
                    Log.i("Bolla", " in win final match marginLeft = " + marginLeft);
                    Log.i("Bolla", " in win final match widthRow = " + widthRow);
                    // Example: left margin 40, row width 300 and three rounds put the final at x =
                    // 40 + 500 * 3 = 1540, where a fourth round's column would start.
                    marginLeft = marginLeft + (200 + widthRow) * (branchIndex + 1);
                    marginTop = getValueTopMarginFinalHerical(branchIndex, marginLeft, marginTop, heightRow);
                    Log.i("Bolla", "in if condition marginLeft = " + marginLeft + " marginTop = " + marginTop);
                    finalMatchLayout = createFinalRowRelativeLayout(inflater, container, heightRow, marginLeft, marginTop, doubleMatches, tagIndexMatch);
                    parentLayout.addView(finalMatchLayout);
                }

            }

            // marginTop holds the final's top at this point, so the cup is placed right of the
            // final and raised by the fixed shift dimension.
            marginLeft = marginLeft + widthRow + getgabBetFinalMatchAndWinnerCup();
            marginTop = marginTop - getShiftPositionWinnerCup();
            drawWinnerCup(marginLeft, marginTop, inflater, container, heightRow, parentLayout);
            Log.i("Bolla", "1111111 " + listCenterPoints.size());
            Log.i("Bolla", "not enter while");
        }
    }

    /**
     * Opens the score-entry dialog for one match, or does nothing for a view-only tournament.
     * homePlayer and awayPlayer are the clicked leg's goal views and tagIndexMatch is the match
     * tag. Done writes the chosen numbers into those views through the propagation or cup method;
     * the schedules' goals are not changed until setScheduleObjectBeforeSave.
     */
    private void displayDialogResultMatch(final TextView homePlayer, final TextView awayPlayer, final int tagIndexMatch,
                                          final boolean isFinalMatch, String firstName, String secondName) {
        if (mTournament.isViewOnly()) {

        }else{
            final Dialog customDialog = new Dialog((ActionBarActivity) mContext);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog_result_match);
            TextView titlePlayer1 = (TextView) customDialog.findViewById(R.id.title_player1);
            titlePlayer1.setText(firstName);
            // Goals range from 0 to 99 and the wheel wraps. A view showing "?" starts the picker
            // at 0; any other text is parsed as an integer, so goal views must hold either a
            // number or "?".
            final NumberPicker countHomePlayer = (NumberPicker) customDialog.findViewById(R.id.numberPicker1_home);
            countHomePlayer.setMinValue(0);
            countHomePlayer.setMaxValue(99);
            if (homePlayer.getText().toString().equals("?")) {
                countHomePlayer.setValue(0);
            } else {
                countHomePlayer.setValue(Integer.parseInt(homePlayer.getText().toString()));
            }
            countHomePlayer.setWrapSelectorWheel(true);


            TextView titlePlayer2 = (TextView) customDialog.findViewById(R.id.title_player2);
            titlePlayer2.setText(secondName);
            final NumberPicker countAwayPlayer = (NumberPicker) customDialog.findViewById(R.id.numberPicker2_away);
            countAwayPlayer.setMinValue(0);
            countAwayPlayer.setMaxValue(99);
            if (awayPlayer.getText().toString().equals("?")) {
                countAwayPlayer.setValue(0);
            } else {
                countAwayPlayer.setValue(Integer.parseInt(awayPlayer.getText().toString()));
            }
            countAwayPlayer.setWrapSelectorWheel(true);


            View cancel = customDialog.findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("Bolla", "click cancel");
                    customDialog.dismiss();
                }
            });

            View done = customDialog.findViewById(R.id.btn_done);
            // Home wins ties, as everywhere else in this class. The dialog is dismissed before
            // propagation, which may show a toast.
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String googleCategoty = getResources().getString(R.string.go_category_elimination_tournament_view);
                    String googleAction = getResources().getString(R.string.go_action_save_match_results);
                    String googleLabel = getResources().getString(R.string.go_label_elimination_tournament);
                    GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction,
                            0L, (ActionBarActivity) mContext);
                    Log.i(TAG, "countAwayPlayer.getValue() = " + countAwayPlayer.getValue() + " countHomePlayer.getValue() = "
                            + countHomePlayer.getValue());
                    boolean IsHomePlayerWin;
                    if (countHomePlayer.getValue() >= countAwayPlayer.getValue()) {
                        IsHomePlayerWin = true;
                    } else {
                        IsHomePlayerWin = false;
                    }
                    customDialog.dismiss();
                    // isFinalMatch comes from the row that opened the dialog: the final row
                    // updates the cup, every other row pushes its winner forward.
                    if (!isFinalMatch) {
                        if (isDoubleElimination) {
                            updateNextBranchesUpDoubleEliminationMatch(homePlayer, awayPlayer, tagIndexMatch, countHomePlayer.getValue(), countAwayPlayer.getValue(), IsHomePlayerWin);
                        } else {
                            updateNextBranchesUpMatch(homePlayer, awayPlayer, tagIndexMatch, countHomePlayer.getValue(), countAwayPlayer.getValue(), IsHomePlayerWin);
                        }

                    } else {
                        if (isDoubleElimination) {
                            updateCupWinDoubleEliminationPlayer(homePlayer, awayPlayer, tagIndexMatch, countHomePlayer.getValue(), countAwayPlayer.getValue());
                        } else {
                            updateCupWinPlayer(homePlayer, awayPlayer, tagIndexMatch, countHomePlayer.getValue(), countAwayPlayer.getValue());
                        }
                    }
                }
            });

            // This button is hidden, so its handler only runs if the visibility changes; it sends
            // -1 goals, the value bindData and propagation treat as unplayed.
            View reset = customDialog.findViewById(R.id.btn_reset);
            reset.setVisibility(View.GONE);
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String googleCategoty = getResources().getString(R.string.go_category_elimination_tournament_view);
                    String googleAction = getResources().getString(R.string.go_action_save_match_results);
                    String googleLabel = getResources().getString(R.string.go_label_elimination_tournament);
                    GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction,
                            0L, (ActionBarActivity) mContext);
                    Log.i(TAG, "countAwayPlayer.getValue() = " + countAwayPlayer.getValue() + " countHomePlayer.getValue() = "
                            + countHomePlayer.getValue());
                    boolean IsHomePlayerWin = true;
                    customDialog.dismiss();
                    if (!isFinalMatch) {
                        if (isDoubleElimination) {
                            updateNextBranchesUpDoubleEliminationMatch(homePlayer, awayPlayer, tagIndexMatch, -1, -1, IsHomePlayerWin);
                        } else {
                            updateNextBranchesUpMatch(homePlayer, awayPlayer, tagIndexMatch, -1, -1, IsHomePlayerWin);
                        }

                    } else {
                        if (isDoubleElimination) {
                            updateCupWinDoubleEliminationPlayer(homePlayer, awayPlayer, tagIndexMatch, -1, -1);
                        } else {
                            updateCupWinPlayer(homePlayer, awayPlayer, tagIndexMatch, -1, -1);
                        }
                    }
                }
            });

            customDialog.show();
        }

    }


    /**
     * Shows a player's name and photo in a small dialog that its Done button closes.
     */
    private void displayDialogPlayerData(String ImageUrl, String playerName) {
        final Dialog customDialog = new Dialog((ActionBarActivity) mContext);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_player_data);
        ImageView imagePlayer = (ImageView) customDialog.findViewById(R.id.image_player);
        TextView tvPlayerName = (TextView) customDialog.findViewById(R.id.player_name);
        Button btnDone = (Button) customDialog.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        tvPlayerName.setText(playerName);
        // Picasso shows the placeholder while loading and the same image if loading fails.
        Picasso.with((ActionBarActivity)mContext).load(ImageUrl).error(R.drawable.ic_profile_picture_place_holder_player).placeholder(R.drawable.ic_profile_picture_place_holder_player).transform(new ImageTransformation()).into(imagePlayer);
        customDialog.show();
    }

    /**
     * Shows the final's result and names the cup winner in single-match mode, tagIndexMatch being
     * the final's schedule index. Ties go to the home player. If either player of the final is
     * still unknown, nothing is written and a toast asks for earlier results first.
     */
    private void updateCupWinPlayer(TextView homePlayer, TextView awayPlayer, int tagIndexMatch, int homeGoals, int awayGoals) {
        Player objectHomePlayer = mScheduleList.get(tagIndexMatch).getHomePlayer();
        Player objectAwayPlayer = mScheduleList.get(tagIndexMatch).getAwayPlayer();
        if (objectHomePlayer != null && objectAwayPlayer != null) {
            homePlayer.setText(homeGoals + "");
            awayPlayer.setText(awayGoals + "");
            if (homeGoals >= awayGoals) {
                nameWinPlayerCup.setText(objectHomePlayer.getName());
                setWinImagePlayerCup(objectHomePlayer);
            } else {
                nameWinPlayerCup.setText(objectAwayPlayer.getName());
                setWinImagePlayerCup(objectAwayPlayer);
            }
        } else {
            Toast.makeText((ActionBarActivity)mContext, getResources().getString(R.string.please_update_old_matches), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the winner's photo into the cup cell; drawWinnerCup must already have run so that
     * imageWinPlayerCup is set.
     */
    private void setWinImagePlayerCup(Player objectPlayer) {
        Picasso.with((ActionBarActivity)mContext)
                .load(objectPlayer.getImageUrl())
                .error(R.drawable.ic_profile_picture_place_holder_player)
                .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                .transform(new ImageTransformation())
                .into(imageWinPlayerCup);
    }

    /**
     * Home-and-away final: writes the given goals into the clicked leg's views, then decides the
     * cup only when all four leg views hold numbers, reading scores from the views rather than the
     * schedules. The players come from the final's first leg, schedule tagIndexMatch*2; with a
     * player missing only a toast is shown.
     */
    private void updateCupWinDoubleEliminationPlayer(TextView homePlayer, TextView awayPlayer, int tagIndexMatch, int homeGoals, int awayGoals) {
        Player objectHomePlayer = mScheduleList.get(tagIndexMatch * 2).getHomePlayer();
        Player objectAwayPlayer = mScheduleList.get(tagIndexMatch * 2).getAwayPlayer();
        if (objectHomePlayer != null && objectAwayPlayer != null) {
            homePlayer.setText(homeGoals + "");
            awayPlayer.setText(awayGoals + "");
            if (!mHomePlayerGoals.get(tagIndexMatch).get(0).getText().toString().equals("?") && !mHomePlayerGoals.get(tagIndexMatch).get(1).getText().toString().equals("?")
                    && !mAwayPlayerGoals.get(tagIndexMatch).get(0).getText().toString().equals("?") &&
                    !mAwayPlayerGoals.get(tagIndexMatch).get(1).getText().toString().equals("?")) {
                // A home player who lost neither leg, with both legs read from the first-leg home
                // side, takes the cup outright.
                if ((Integer.parseInt(mHomePlayerGoals.get(tagIndexMatch).get(0).getText().toString()) >= Integer.parseInt(mAwayPlayerGoals.get(tagIndexMatch).get(0).getText().toString())) && ((Integer.parseInt(mHomePlayerGoals.get(tagIndexMatch).get(1).getText().toString()) >= Integer.parseInt(mAwayPlayerGoals.get(tagIndexMatch).get(1).getText().toString())))) {
                    nameWinPlayerCup.setText(objectHomePlayer.getName());
                    setWinImagePlayerCup(objectHomePlayer);
                } else if ((Integer.parseInt(mHomePlayerGoals.get(tagIndexMatch).get(0).getText().toString()) >= Integer.parseInt(mAwayPlayerGoals.get(tagIndexMatch).get(0).getText().toString())) && ((Integer.parseInt(mHomePlayerGoals.get(tagIndexMatch).get(1).getText().toString()) >= Integer.parseInt(mAwayPlayerGoals.get(tagIndexMatch).get(1).getText().toString())))) {
                    nameWinPlayerCup.setText(objectAwayPlayer.getName());
                    setWinImagePlayerCup(objectAwayPlayer);
                } else {
                    // Otherwise the aggregate decides, home winning ties. Example: legs 1-0 and
                    // 2-3 give 3 against 3, so the home player wins; legs 0-1 and 0-2 give 0
                    // against 3, so the away player wins.
                    int homePlayerGoals = (Integer.parseInt(mHomePlayerGoals.get(tagIndexMatch).get(0).getText().toString()) + Integer.parseInt(mHomePlayerGoals.get(tagIndexMatch).get(1).getText().toString()));
                    int awayPlayerGoals = (Integer.parseInt(mAwayPlayerGoals.get(tagIndexMatch).get(0).getText().toString()) + Integer.parseInt(mAwayPlayerGoals.get(tagIndexMatch).get(1).getText().toString()));
                    if (homePlayerGoals >= awayPlayerGoals) {
                        nameWinPlayerCup.setText(objectHomePlayer.getName());
                        setWinImagePlayerCup(objectHomePlayer);
                    } else {
                        nameWinPlayerCup.setText(objectAwayPlayer.getName());
                        setWinImagePlayerCup(objectAwayPlayer);
                    }
                }

            }
        } else {
            Toast.makeText((ActionBarActivity)mContext, getResources().getString(R.string.please_update_old_matches), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Single-match mode: shows a result, moves the winner into the next round, then keeps walking
     * forward while later matches are already decided so their winner slots are refreshed. Even
     * tags feed the home side of the next match, odd tags the away side. The walk ends when a slot
     * was empty, a match lacks a player, a later match has no saved result, or past the final.
     */
    private void updateNextBranchesUpMatch(TextView homePlayer, TextView awayPlayer, int tagIndexMatch, int homeGoals, int awayGoals, boolean IsHomePlayerWin) {
        int indexNextBranchMatch;
        boolean finishUpdate = false;
        int numberOfPlayers = mNumberOfPlayers;
        int numberOfMatchesRound1 = 0;
        int lastTagIndexmatch;
        boolean isFirstLoop = false;
        // numberOfPlayers and numberOfMatchesRound1 track the round being left: each pass halves
        // the first and adds it to the second, which gives the tag where the next round starts (4,
        // then 6, with 8 players).
        while (!finishUpdate || tagIndexMatch == mScheduleList.size()) {
            Player objectHomePlayer = mScheduleList.get(tagIndexMatch).getHomePlayer();
            Player objectAwayPlayer = mScheduleList.get(tagIndexMatch).getAwayPlayer();
            // On the first pass a missing player means the match is not ready and the user is
            // told; on later passes it just ends the walk.
            if (objectHomePlayer == null || objectAwayPlayer == null) {
                finishUpdate = true;
                if (!isFirstLoop) {
                    Toast.makeText((ActionBarActivity)mContext, getResources().getString(R.string.please_update_old_matches), Toast.LENGTH_SHORT).show();
                }
                continue;
            }
            // Later passes stop at a match whose schedule still holds -1. Scores entered in the
            // dialog since loading are not in the schedules yet, so the walk ends at such a match.
            if (isFirstLoop) {
                if ((mScheduleList.get(tagIndexMatch).getAwayGoals() == -1 || mScheduleList.get(tagIndexMatch).getHomeGoals() == -1)) {
                    break;
                }
            }
            homePlayer.setText(homeGoals + "");
            awayPlayer.setText(awayGoals + "");
            isFirstLoop = true;
            // Odd tag: step to the even partner so both share the same next-match index; the odd
            // tag is restored below as lastTagIndexmatch to read its own goals.
            if (tagIndexMatch % 2 == 1) {
                tagIndexMatch--;
                numberOfPlayers /= 2;
                numberOfMatchesRound1 += numberOfPlayers;
                Log.i(TAG, "numberOfMatchesRound1 = " + numberOfMatchesRound1);
                // Example with 8 players: tag 3 becomes 2, numberOfPlayers 4, round two starts at
                // 4, so next = 4 + (2/2) % 4 = 5, the away side of match 5. A following pass from
                // 5 (stepped to 4) gives numberOfPlayers 2, start 6 and next = 6 + 2 % 2 = 6, the
                // final.
                indexNextBranchMatch = numberOfMatchesRound1 + (tagIndexMatch / 2) % (numberOfPlayers);
                Log.i(TAG, "indexNextBranchMatch = " + indexNextBranchMatch);
                if (indexNextBranchMatch != mScheduleList.size()) {
                    if (IsHomePlayerWin) {
                        mAwayPlayerName.get(indexNextBranchMatch).setText("" + objectHomePlayer.getName());
                        updatePlayerImage(mAwayPlayerImage.get(indexNextBranchMatch), objectHomePlayer);
                    } else {
                        mAwayPlayerName.get(indexNextBranchMatch).setText("" + objectAwayPlayer.getName());
                        updatePlayerImage(mAwayPlayerImage.get(indexNextBranchMatch), objectAwayPlayer);
                    }

                    // lastTagIndexmatch is the match just left, the original odd tag, whose shown
                    // goals decide which player is stored.
                    lastTagIndexmatch = tagIndexMatch + 1;
                    tagIndexMatch = indexNextBranchMatch;

                    // An empty away slot in the next match is filled with the winner and the walk
                    // ends, since that match cannot have a result yet.
                    Player tempPlayer = mScheduleList.get(tagIndexMatch).getAwayPlayer();
                    if (tempPlayer == null) {
                        if (IsHomePlayerWin) {
                            mScheduleList.get(tagIndexMatch).setAwayPlayer(objectHomePlayer);
                            mScheduleList.get(tagIndexMatch).getAwayPlayer().setImage(objectHomePlayer.getImage());
                        } else {
                            mScheduleList.get(tagIndexMatch).setAwayPlayer(objectAwayPlayer);
                            mScheduleList.get(tagIndexMatch).getAwayPlayer().setImage(objectAwayPlayer.getImage());
                        }
                        finishUpdate = true;
                        continue;
                    }
                    // If the next match already had a player, the winner is decided again from the
                    // finished match's shown goals (home on ties) and both the schedule and the
                    // row are overwritten, so a corrected score replaces a player who advanced
                    // earlier.
                    if (!mHomePlayerGoals.get(lastTagIndexmatch).get(0).getText().toString().equals("?") && !mAwayPlayerGoals.get(lastTagIndexmatch).get(0).getText().toString().equals("?")) {
                        if (Integer.parseInt(mHomePlayerGoals.get(lastTagIndexmatch).get(0).getText().toString()) >= Integer.parseInt(mAwayPlayerGoals.get(lastTagIndexmatch).get(0).getText().toString())) {
                            mScheduleList.get(tagIndexMatch).setAwayPlayer(objectHomePlayer);
                            mAwayPlayerName.get(tagIndexMatch).setText("" + objectHomePlayer.getName());
                            mScheduleList.get(tagIndexMatch).getAwayPlayer().setImage(objectHomePlayer.getImage());
                            updatePlayerImage(mAwayPlayerImage.get(tagIndexMatch), objectHomePlayer);
                        } else {
                            mScheduleList.get(tagIndexMatch).setAwayPlayer(objectAwayPlayer);
                            mAwayPlayerName.get(tagIndexMatch).setText("" + objectAwayPlayer.getName());
                            mScheduleList.get(tagIndexMatch).getAwayPlayer().setImage(objectAwayPlayer.getImage());
                            updatePlayerImage(mAwayPlayerImage.get(tagIndexMatch), objectAwayPlayer);
                        }
                    }
                    // Moves on to the next match only when it also has its home player.
                    Player tempHomePlayer = mScheduleList.get(tagIndexMatch).getHomePlayer();

                    if (tempHomePlayer == null) {
                        finishUpdate = true;
                        continue;
                    }
                    if (mHomePlayerGoals.get(tagIndexMatch) == null || mAwayPlayerGoals.get(tagIndexMatch) == null) {
                        finishUpdate = true;
                        continue;
                    }
                } else {
                    break;
                }
            } else {
                // Even tag: same index arithmetic, filling the home side. Example with 8 players:
                // tag 2 gives next = 4 + 1 % 4 = 5.
                numberOfPlayers /= 2;
                numberOfMatchesRound1 += numberOfPlayers;
                Log.i(TAG, "numberOfMatchesRound1 = " + numberOfMatchesRound1);
                indexNextBranchMatch = numberOfMatchesRound1 + (tagIndexMatch / 2) % (numberOfPlayers);
                Log.i(TAG, "indexNextBranchMatch = " + indexNextBranchMatch);
                // From the final, tag 6 of 8 players, the index is 4 + 3 % 4 = 7, equal to the
                // schedule count, so the walk ends there.
                if (indexNextBranchMatch != mScheduleList.size()) {
                    if (IsHomePlayerWin) {
                        mHomePlayerName.get(indexNextBranchMatch).setText("" + objectHomePlayer.getName());
                    } else {
                        mHomePlayerName.get(indexNextBranchMatch).setText("" + objectAwayPlayer.getName());
                    }

                    lastTagIndexmatch = tagIndexMatch;
                    tagIndexMatch = indexNextBranchMatch;
                    Player tempPlayer = mScheduleList.get(tagIndexMatch).getHomePlayer();
                    if (tempPlayer == null) {
                        if (IsHomePlayerWin) {
                            mScheduleList.get(tagIndexMatch).setHomePlayer(objectHomePlayer);
                            mScheduleList.get(tagIndexMatch).getHomePlayer().setImage(objectHomePlayer.getImage());
                        } else {
                            mScheduleList.get(tagIndexMatch).setHomePlayer(objectAwayPlayer);
                            mScheduleList.get(tagIndexMatch).getHomePlayer().setImage(objectAwayPlayer.getImage());
                        }
                        // The image is set here because the home-side branch above wrote only the
                        // name.
                        updatePlayerImage(mHomePlayerImage.get(tagIndexMatch), IsHomePlayerWin ? objectHomePlayer : objectAwayPlayer);
                        finishUpdate = true;
                        continue;
                    }
                    // Same re-decision as on the away side, using the shown goals of this even
                    // match.
                    if (!mHomePlayerGoals.get(lastTagIndexmatch).get(0).getText().toString().equals("?") && !mAwayPlayerGoals.get(lastTagIndexmatch).get(0).getText().toString().equals("?")) {
                        if (Integer.parseInt(mHomePlayerGoals.get(lastTagIndexmatch).get(0).getText().toString()) >= Integer.parseInt(mAwayPlayerGoals.get(lastTagIndexmatch).get(0).getText().toString())) {
                            mScheduleList.get(tagIndexMatch).setHomePlayer(objectHomePlayer);
                            mHomePlayerName.get(tagIndexMatch).setText("" + objectHomePlayer.getName());
                            mScheduleList.get(tagIndexMatch).getHomePlayer().setImage(objectHomePlayer.getImage());
                            updatePlayerImage(mHomePlayerImage.get(tagIndexMatch), objectHomePlayer);
                        } else {
                            mScheduleList.get(tagIndexMatch).setHomePlayer(objectAwayPlayer);
                            mHomePlayerName.get(tagIndexMatch).setText("" + objectAwayPlayer.getName());
                            mScheduleList.get(tagIndexMatch).getHomePlayer().setImage(objectAwayPlayer.getImage());
                            updatePlayerImage(mHomePlayerImage.get(tagIndexMatch), objectAwayPlayer);
                        }
                    }

                    // Moves on only when the next match also has its away player.
                    Player tempAwayPlayer = mScheduleList.get(tagIndexMatch).getAwayPlayer();
                    if (tempAwayPlayer == null) {
                        finishUpdate = true;
                        continue;
                    }
                    if (mHomePlayerGoals.get(tagIndexMatch) == null || mAwayPlayerGoals.get(tagIndexMatch) == null) {
                        finishUpdate = true;
                        continue;
                    }
                } else {
                    break;
                }
            }
        }
    }

    private String getPlayerImageUrl(Player player) {
        return player.getImageUrl();
    }

    /**
     * Loads a player's photo into the given view with the shared placeholder, error image and
     * ImageTransformation.
     */
    private void updatePlayerImage(ImageView imagePlayer, Player objectPlayer) {
        if (isDoubleElimination) {
            Picasso.with((ActionBarActivity)mContext)
                    .load(objectPlayer.getImageUrl())
                    .error(R.drawable.ic_profile_picture_place_holder_player)
                    .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                    .transform(new ImageTransformation())
                    .into(imagePlayer);
        } else {
            Picasso.with((ActionBarActivity)mContext)
                    .load(objectPlayer.getImageUrl())
                    .error(R.drawable.ic_profile_picture_place_holder_player)
                    .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                    .transform(new ImageTransformation())
                    .into(imagePlayer);
        }
    }

    /**
     * Home-and-away counterpart of updateNextBranchesUpMatch; tagIndexMatch is a match tag whose
     * legs are schedules tag*2 and tag*2+1. After writing the given goals it moves a winner on
     * only once all four leg views of the match hold numbers. The winner goes into both legs of
     * the next match: first-leg away and second-leg home for an odd tag, first-leg home and
     * second-leg away for an even tag.
     */
    private void updateNextBranchesUpDoubleEliminationMatch(TextView homePlayer, TextView awayPlayer,
                                                            int tagIndexMatch, int homeGoals, int awayGoals, boolean IsHomePlayerWin) {

        int indexNextBranchMatch;
        boolean finishUpdate = false;
        int numberOfPlayers = mNumberOfPlayers;
        int numberOfMatchesRound1 = 0;
        int lastTagIndexmatch;
        boolean isFirstLoop = false;
        // The schedule-count comparison uses tag*2 because each match owns two schedules; the
        // next-match arithmetic below works on match tags exactly as in single mode.
        while (!finishUpdate || tagIndexMatch * 2 == mScheduleList.size()) {
            // Sides are read from the first leg; the second leg holds them swapped.
            Player objectHomePlayer = mScheduleList.get(tagIndexMatch * 2).getHomePlayer();
            Player objectAwayPlayer = mScheduleList.get(tagIndexMatch * 2).getAwayPlayer();
            if (objectHomePlayer == null || objectAwayPlayer == null) {
                finishUpdate = true;
                if (!isFirstLoop) {
                    Toast.makeText((ActionBarActivity)mContext, getResources().getString(R.string.please_update_old_matches), Toast.LENGTH_SHORT).show();
                }
                continue;
            }
            // Later passes end at a match whose first leg still holds -1 in its schedule, and mark
            // the end when one of its leg views still shows "?".
            if (isFirstLoop) {
                if (mScheduleList.get(tagIndexMatch * 2).getAwayGoals() == -1
                        || mScheduleList.get(tagIndexMatch * 2).getHomeGoals() == -1) {
                    return;
                }
                if (mHomePlayerGoals.get(tagIndexMatch).get(0).getText().toString().equals("?") || mHomePlayerGoals.get(tagIndexMatch).get(1).getText().toString().equals("?")
                        || mAwayPlayerGoals.get(tagIndexMatch).get(0).getText().toString().equals("?") ||
                        mAwayPlayerGoals.get(tagIndexMatch).get(1).getText().toString().equals("?")) {
                    finishUpdate = true;
                }
            }
            isFirstLoop = true;
            homePlayer.setText(homeGoals + "");
            awayPlayer.setText(awayGoals + "");
            // Until both legs of the current match are shown no winner can be decided, so the walk
            // stops after writing the goals.
            if (mHomePlayerGoals.get(tagIndexMatch).get(0).getText().toString().equals("?") || mHomePlayerGoals.get(tagIndexMatch).get(1).getText().toString().equals("?")
                    || mAwayPlayerGoals.get(tagIndexMatch).get(0).getText().toString().equals("?") ||
                    mAwayPlayerGoals.get(tagIndexMatch).get(1).getText().toString().equals("?")) {
                break;
            }
            // Odd tag: step to the even partner for the index and keep the odd tag as
            // lastTagIndexmatch. Example with 8 players: tag 3 gives 4 + 1 % 4 = 5.
            if (tagIndexMatch % 2 == 1) {
                tagIndexMatch--;
                numberOfPlayers /= 2;
                numberOfMatchesRound1 += numberOfPlayers;
                Log.i(TAG, "numberOfMatchesRound1 = " + numberOfMatchesRound1);
                indexNextBranchMatch = numberOfMatchesRound1 + (tagIndexMatch / 2) % (numberOfPlayers);
                Log.i(TAG, "indexNextBranchMatch = " + indexNextBranchMatch);
                // The name-list bound is the one that ends a walk past the final, because the
                // schedule count is twice the number of rows.
                if (indexNextBranchMatch != mScheduleList.size() && indexNextBranchMatch < mAwayPlayerName.size()) {
                    if (IsHomePlayerWin) {
                        mAwayPlayerName.get(indexNextBranchMatch).setText("" + objectHomePlayer.getName());
                    } else {
                        mAwayPlayerName.get(indexNextBranchMatch).setText("" + objectAwayPlayer.getName());
                    }

                    // The away-side name is first written from the caller's flag, then rewritten
                    // below from the shown leg scores.
                    lastTagIndexmatch = tagIndexMatch + 1;
                    tagIndexMatch = indexNextBranchMatch;

                    if (mHomePlayerGoals.get(lastTagIndexmatch).get(0).getText().toString().equals("?") || mHomePlayerGoals.get(lastTagIndexmatch).get(1).getText().toString().equals("?")
                            || mAwayPlayerGoals.get(lastTagIndexmatch).get(0).getText().toString().equals("?") ||
                            mAwayPlayerGoals.get(lastTagIndexmatch).get(1).getText().toString().equals("?")) {
                        break;
                    } else {
                        // Winner from the shown legs of the finished match: a home player who lost
                        // neither leg advances; otherwise the aggregate decides, home on ties.
                        if ((Integer.parseInt(mHomePlayerGoals.get(lastTagIndexmatch).get(0).getText().toString()) >= Integer.parseInt(mAwayPlayerGoals.get(lastTagIndexmatch).get(0).getText().toString())) && ((Integer.parseInt(mHomePlayerGoals.get(lastTagIndexmatch).get(1).getText().toString()) >= Integer.parseInt(mAwayPlayerGoals.get(lastTagIndexmatch).get(1).getText().toString())))) {
                            // The winner becomes away in the next first leg and home in its second
                            // leg, and the row shows them on the away side.
                            mScheduleList.get(tagIndexMatch * 2).setAwayPlayer(objectHomePlayer);
                            mScheduleList.get(tagIndexMatch * 2 + 1).setHomePlayer(objectHomePlayer);
                            mAwayPlayerName.get(tagIndexMatch).setText("" + objectHomePlayer.getName());
                            mScheduleList.get(tagIndexMatch * 2).getAwayPlayer().setImage(objectHomePlayer.getImage());
                            mScheduleList.get(tagIndexMatch * 2 + 1).getHomePlayer().setImage(objectHomePlayer.getImage());
                            updatePlayerImage(mAwayPlayerImage.get(tagIndexMatch), objectHomePlayer);

                        } else if ((Integer.parseInt(mHomePlayerGoals.get(lastTagIndexmatch).get(0).getText().toString()) >= Integer.parseInt(mAwayPlayerGoals.get(lastTagIndexmatch).get(0).getText().toString())) && ((Integer.parseInt(mHomePlayerGoals.get(lastTagIndexmatch).get(1).getText().toString()) >= Integer.parseInt(mAwayPlayerGoals.get(lastTagIndexmatch).get(1).getText().toString())))) {
                            mScheduleList.get(tagIndexMatch * 2).setAwayPlayer(objectAwayPlayer);
                            mScheduleList.get(tagIndexMatch * 2 + 1).setHomePlayer(objectAwayPlayer);
                            mAwayPlayerName.get(tagIndexMatch).setText("" + objectAwayPlayer.getName());
                            mScheduleList.get(tagIndexMatch * 2).getAwayPlayer().setImage(objectAwayPlayer.getImage());
                            mScheduleList.get(tagIndexMatch * 2 + 1).getHomePlayer().setImage(objectAwayPlayer.getImage());
                            updatePlayerImage(mAwayPlayerImage.get(tagIndexMatch), objectAwayPlayer);
                        } else {
                            int homePlayerGoals = (Integer.parseInt(mHomePlayerGoals.get(lastTagIndexmatch).get(0).getText().toString()) + Integer.parseInt(mHomePlayerGoals.get(lastTagIndexmatch).get(1).getText().toString()));
                            int awayPlayerGoals = (Integer.parseInt(mAwayPlayerGoals.get(lastTagIndexmatch).get(0).getText().toString()) + Integer.parseInt(mAwayPlayerGoals.get(lastTagIndexmatch).get(1).getText().toString()));
                            if (homePlayerGoals >= awayPlayerGoals) {
                                mScheduleList.get(tagIndexMatch * 2).setAwayPlayer(objectHomePlayer);
                                mScheduleList.get(tagIndexMatch * 2 + 1).setHomePlayer(objectHomePlayer);
                                mAwayPlayerName.get(tagIndexMatch).setText("" + objectHomePlayer.getName());
                                mScheduleList.get(tagIndexMatch * 2).getAwayPlayer().setImage(objectHomePlayer.getImage());
                                mScheduleList.get(tagIndexMatch * 2 + 1).getHomePlayer().setImage(objectHomePlayer.getImage());
                                updatePlayerImage(mAwayPlayerImage.get(tagIndexMatch), objectHomePlayer);
                            } else {
                                mScheduleList.get(tagIndexMatch * 2).setAwayPlayer(objectAwayPlayer);
                                mScheduleList.get(tagIndexMatch * 2 + 1).setHomePlayer(objectAwayPlayer);
                                mAwayPlayerName.get(tagIndexMatch).setText("" + objectAwayPlayer.getName());
                                mScheduleList.get(tagIndexMatch * 2).getAwayPlayer().setImage(objectAwayPlayer.getImage());
                                mScheduleList.get(tagIndexMatch * 2 + 1).getHomePlayer().setImage(objectAwayPlayer.getImage());
                                updatePlayerImage(mAwayPlayerImage.get(tagIndexMatch), objectAwayPlayer);
                            }
                        }

                        // Moves on only when the next match also has its home player.
                        Player tempHomePlayer = mScheduleList.get(tagIndexMatch * 2).getHomePlayer();
                        if (tempHomePlayer == null) {
                            finishUpdate = true;
                            continue;
                        }
                        if (mHomePlayerGoals.get(tagIndexMatch) == null || mAwayPlayerGoals.get(tagIndexMatch) == null) {
                            finishUpdate = true;
                            continue;
                        }

                    }
                } else {
                    break;
                }
            } else {
                // Even tag: the winner takes the home side of the next match, decided here purely
                // on aggregate, home on ties.
                if (!isFirstLoop || (!mHomePlayerGoals.get(tagIndexMatch).get(0).getText().toString().equals("?") && !mHomePlayerGoals.get(tagIndexMatch).get(1).getText().toString().equals("?")
                        && !mAwayPlayerGoals.get(tagIndexMatch).get(0).getText().toString().equals("?") && !mAwayPlayerGoals.get(tagIndexMatch).get(1).getText().toString().equals("?"))) {
                    numberOfPlayers /= 2;
                    numberOfMatchesRound1 += numberOfPlayers;
                    Log.i(TAG, "numberOfMatchesRound1 = " + numberOfMatchesRound1);
                    indexNextBranchMatch = numberOfMatchesRound1 + (tagIndexMatch / 2) % (numberOfPlayers);
                    Log.i(TAG, "indexNextBranchMatch = " + indexNextBranchMatch);
                    // From the final, tag 6 of 8 players, the index is 4 + 3 % 4 = 7 while the
                    // name lists hold only 7 rows, so the walk ends.
                    if (indexNextBranchMatch != mScheduleList.size() && indexNextBranchMatch < mHomePlayerName.size()) {
                        lastTagIndexmatch = tagIndexMatch;
                        tagIndexMatch = indexNextBranchMatch;
                        if (!mHomePlayerGoals.get(lastTagIndexmatch).get(0).getText().toString().equals("?") && !mHomePlayerGoals.get(lastTagIndexmatch).get(1).getText().toString().equals("?")
                                && !mAwayPlayerGoals.get(lastTagIndexmatch).get(0).getText().toString().equals("?") && !mAwayPlayerGoals.get(lastTagIndexmatch).get(1).getText().toString().equals("?")) {
                            int homePlayerGoals = (Integer.parseInt(mHomePlayerGoals.get(lastTagIndexmatch).get(0).getText().toString()) + Integer.parseInt(mHomePlayerGoals.get(lastTagIndexmatch).get(1).getText().toString()));
                            int awayPlayerGoals = (Integer.parseInt(mAwayPlayerGoals.get(lastTagIndexmatch).get(0).getText().toString()) + Integer.parseInt(mAwayPlayerGoals.get(lastTagIndexmatch).get(1).getText().toString()));
                            if (homePlayerGoals >= awayPlayerGoals) {
                                // Home in the next first leg, away in its second leg.
                                mScheduleList.get(tagIndexMatch * 2).setHomePlayer(objectHomePlayer);
                                mScheduleList.get(tagIndexMatch * 2 + 1).setAwayPlayer(objectHomePlayer);
                                mHomePlayerName.get(tagIndexMatch).setText("" + objectHomePlayer.getName());
                                mScheduleList.get(tagIndexMatch * 2).getHomePlayer().setImage(objectHomePlayer.getImage());
                                mScheduleList.get(tagIndexMatch * 2 + 1).getAwayPlayer().setImage(objectHomePlayer.getImage());
                                updatePlayerImage(mHomePlayerImage.get(tagIndexMatch), objectHomePlayer);
                            } else {
                                mScheduleList.get(tagIndexMatch * 2).setHomePlayer(objectAwayPlayer);
                                mScheduleList.get(tagIndexMatch * 2 + 1).setAwayPlayer(objectAwayPlayer);
                                mHomePlayerName.get(tagIndexMatch).setText("" + objectAwayPlayer.getName());
                                mScheduleList.get(tagIndexMatch * 2).getHomePlayer().setImage(objectAwayPlayer.getImage());
                                mScheduleList.get(tagIndexMatch * 2 + 1).getAwayPlayer().setImage(objectAwayPlayer.getImage());
                                updatePlayerImage(mHomePlayerImage.get(tagIndexMatch), objectAwayPlayer);
                            }
                            // Moves on only when the next match also has its away player.
                            Player tempAwayPlayer = mScheduleList.get(tagIndexMatch * 2).getAwayPlayer();
                            if (tempAwayPlayer == null) {
                                finishUpdate = true;
                                continue;
                            }
                            if (mHomePlayerGoals.get(tagIndexMatch) == null || mAwayPlayerGoals.get(tagIndexMatch) == null) {
                                finishUpdate = true;
                                continue;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }


    /**
     * Builds one header cell. Cells are the tab width dimension plus 100 px wide and each is
     * shifted 25 px left per index, so neighbours overlap: with a width of 300 the cells start at
     * 0, 275, 550 and so on.
     */
    private RelativeLayout getRelativeTabCell(LayoutInflater inflater, ViewGroup container, int tabIndex, RelativeLayout parentLayout,
                                              String tabName, boolean isDoubleMatches) {
        RelativeLayout tabCell = (RelativeLayout) inflater.inflate(R.layout.cell_elimination_tab, container, false);
        TextView titleTab = (TextView) tabCell.findViewById(R.id.title_tab);
        titleTab.setText(tabName);
        int widthRow = getwidthTabCell(isDoubleMatches);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(widthRow, getHeightTabCell());
        params.height = getHeightTabCell();
        params.width = widthRow;

        int xPosition = (tabIndex * widthRow) - (tabIndex * 25);
        int yPosition = 0;
        params.setMargins(xPosition, yPosition, 0, 0);
        tabCell.setLayoutParams(params);
        tabCell.invalidate();
        tabCell.postInvalidate();
        return tabCell;

    }

    private RelativeLayout getRelativeRowPlayers(LayoutInflater inflater, ViewGroup container, int heightRow, int marginLeft, int marginTop, int gabBetweenRow, int branchIndex, int matchIndex,
                                                 RelativeLayout parentLayout, boolean doubleMatches, int tagIndexMatch, String homePlayerNameValue, String awayPlayerNameValue) {
        // Builds one non-final match row and appends its views to every view list, where position
        // equals tag as long as rows are built in tag order. The row is placed at absolute margins
        // in the parent, and the second row of each pair also adds the connector lines for that
        // pair.
        final int tag = tagIndexMatch;
        PlayerViewsHolder holderFirstPlayer = new PlayerViewsHolder();
        PlayerViewsHolder holderSecondPlayer = new PlayerViewsHolder();
        RelativeLayout playerRow = (RelativeLayout) inflater.inflate(R.layout.double_row_elimination, container, false);

        RelativeLayout relativeFirstPlayer = (RelativeLayout) playerRow.findViewById(R.id.rel_first_player);
        holderFirstPlayer.backgroundRelativePlayer = relativeFirstPlayer;

        RelativeLayout relativeSecondPlayer = (RelativeLayout) playerRow.findViewById(R.id.rel_second_player);
        holderSecondPlayer.backgroundRelativePlayer = relativeSecondPlayer;

        final TextView homePlayerName = (TextView) playerRow.findViewById(R.id.player_name1);
        final ImageView homePlayerImage = (ImageView) playerRow.findViewById(R.id.image_player1);
        homePlayerName.setText(homePlayerNameValue);
        homePlayerName.setTag(tag);
        // Appended, not inserted: bindData, propagation and search all index these lists by match
        // tag.
        mHomePlayerName.add(homePlayerName);
        mHomePlayerImage.add(homePlayerImage);

        final TextView awayPlayerName = (TextView) playerRow.findViewById(R.id.player_name2);
        final ImageView awayPlayerImage = (ImageView) playerRow.findViewById(R.id.image_player2);
        awayPlayerName.setText(awayPlayerNameValue);
        awayPlayerName.setTag(tag);
        mAwayPlayerName.add(awayPlayerName);
        mAwayPlayerImage.add(awayPlayerImage);

        RelativeLayout relFirstPlayerData = (RelativeLayout) playerRow.findViewById(R.id.rel_1);
        holderFirstPlayer.relPlayerData = relFirstPlayerData;
        // Tapping a side shows that player from the schedule (the first leg in home-and-away
        // mode); an empty slot gives a toast instead.
        relFirstPlayerData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleElimination) {
                    checkDisplayPlayerData(tag * 2, mScheduleList.get(tag * 2).getHomePlayer());
                } else {
                    checkDisplayPlayerData(tag, mScheduleList.get(tag).getHomePlayer());
                }
            }
        });
        RelativeLayout relGoalsPlayer1Home = (RelativeLayout) playerRow.findViewById(R.id.rel_goals_player1_home);
        holderFirstPlayer.relPlayerHomeGoals = relGoalsPlayer1Home;
        final TextView textViewResultMatchHome = (TextView) relGoalsPlayer1Home.findViewById(R.id.player_1_goals_home);
        relGoalsPlayer1Home.setTag(tag);
        ArrayList<TextView> homePlayer = new ArrayList<>();
        homePlayer.add(textViewResultMatchHome);
        // The first-leg goal view is registered here; getwidthDoubleRow later inserts the
        // second-leg view at position 1, so this entry must exist first.
        mHomePlayerGoals.add(homePlayer);

        RelativeLayout relSecondPlayerData = (RelativeLayout) playerRow.findViewById(R.id.rel_2);
        holderSecondPlayer.relPlayerData = relSecondPlayerData;
        relSecondPlayerData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleElimination) {
                    checkDisplayPlayerData(tag * 2, mScheduleList.get(tag * 2).getAwayPlayer());
                } else {
                    checkDisplayPlayerData(tag, mScheduleList.get(tag).getAwayPlayer());
                }
            }
        });

        RelativeLayout relGoalsPlayer2Away = (RelativeLayout) playerRow.findViewById(R.id.rel_goals_player2_away);
        holderSecondPlayer.relPlayerHomeGoals = relGoalsPlayer2Away;
        final TextView textViewResultMatchAway = (TextView) relGoalsPlayer2Away.findViewById(R.id.player_2_goals_away);
        relGoalsPlayer2Away.setTag(tag);
        ArrayList<TextView> awayPlayer = new ArrayList<>();
        awayPlayer.add(textViewResultMatchAway);
        mAwayPlayerGoals.add(awayPlayer);

        relGoalsPlayer1Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String googleCategoty = getResources().getString(R.string.go_category_elimination_tournament_view);
                String googleAction = getResources().getString(R.string.go_action_edit_match_result);
                String googleLabel = getResources().getString(R.string.go_label_elimination_tournament);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction,
                        0L, (ActionBarActivity) mContext);
                Log.i(TAG, "click on match home player");
                // The tag on the clicked view is the same match tag captured for this row.
                Integer tag = (Integer) v.getTag();
                if (tag != null) {
                    Log.i(TAG, "tag match !=null tag= " + tag);
                } else {
                    Log.i(TAG, "tag match ==null");
                }
                displayDialogResultMatch(textViewResultMatchHome, textViewResultMatchAway, tag, false, homePlayerName.getText().toString(), awayPlayerName.getText().toString());
            }
        });
        relGoalsPlayer2Away.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String googleCategoty = getResources().getString(R.string.go_category_elimination_tournament_view);
                String googleAction = getResources().getString(R.string.go_action_edit_match_result);
                String googleLabel = getResources().getString(R.string.go_label_elimination_tournament);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction,
                        0L, (ActionBarActivity) mContext);
                Log.i(TAG, "click on match away player");
                Integer tag = (Integer) v.getTag();
                if (tag != null) {
                    Log.i(TAG, "tag match !=null tag= " + tag);
                } else {
                    Log.i(TAG, "tag match ==null");
                }
                displayDialogResultMatch(textViewResultMatchHome, textViewResultMatchAway, tag, false, homePlayerName.getText().toString(), awayPlayerName.getText().toString());
            }
        });

        // Also wires the second-leg goal views in home-and-away mode; the returned width is kept
        // in widthRow for placing the final, the cup and the connector canvases.
        widthRow = getwidthDoubleRow(doubleMatches, playerRow, false, tag, homePlayerNameValue, awayPlayerNameValue, holderFirstPlayer, holderSecondPlayer);


        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(widthRow, heightRow);
        params.height = heightRow;
        params.width = widthRow;


        // Columns are one row width plus 200 px apart: with left margin 40 and width 300, round
        // indices 0, 1 and 2 start at 40, 540 and 1040.
        int xPosition = marginLeft + (branchIndex * (widthRow + 200));
        // Rows within a round are one gap plus one row height apart.
        int yPosition = marginTop + (matchIndex * (gabBetweenRow + heightRow));


        // Later rounds are pushed down by multiples of half the earlier rounds' pitches so their
        // rows sit toward the middle of the two rows feeding them; the constants differ for each
        // round index.
        if (branchIndex == 1) {
            yPosition += (branchIndex * ((gabBetweenRow1 + heightRow) / 2));
        } else if (branchIndex == 2) {
            yPosition += (branchIndex * ((gabBetweenRow1 + heightRow) / 2) +
                    (gabBetweenRow1 + heightRow) / 2);
        } else if (branchIndex == 3) {
            yPosition += (branchIndex * ((gabBetweenRow2 + heightRow) / 2) +
                    (gabBetweenRow1 + heightRow) / 2);
        } else if (branchIndex == 4) {
            yPosition += (branchIndex * ((gabBetweenRow3 + heightRow) / 2) -
                    (gabBetweenRow1 + heightRow) / 2);
        } else if (branchIndex == 5) {
            yPosition += (branchIndex * ((gabBetweenRow4 + heightRow) / 2) -
                    (gabBetweenRow3 + heightRow) - (heightRow / 3) - (heightRow / 4) - 3);
        }

        params.setMargins(xPosition, yPosition, 0, 0);
        playerRow.setLayoutParams(params);
        playerRow.invalidate();
        playerRow.postInvalidate();


        // An odd matchIndex is the second row of a pair, so one connector canvas is drawn per pair
        // of rows.
        if (matchIndex != 0 && matchIndex % 2 != 0) {
            drawLines(xPosition, yPosition, heightRow, gabBetweenRow, marginLeft, parentLayout, branchIndex);
        }

        // Search highlighting reads these holders at the same positions as the name lists.
        mHolderFirstPlayer.add(holderFirstPlayer);
        mHolderSecondPlayer.add(holderSecondPlayer);
        return playerRow;
    }


    /**
     * Shows the player dialog, or a player-not-found toast when the slot has no player yet.
     */
    private void checkDisplayPlayerData(int index, Player player) {
        if (isDoubleElimination) {
            if (player != null) {
                displayDialogPlayerData(player.getImageUrl(), player.getName());
            } else {
                Toast.makeText((ActionBarActivity)mContext, getResources().getString(R.string.player_not_found), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (player != null) {
                displayDialogPlayerData(player.getImageUrl(), player.getName());
            } else {
                Toast.makeText((ActionBarActivity)mContext, getResources().getString(R.string.player_not_found), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Adds the cup cell at the given margins and keeps its name and image views in fields so the
     * cup-winner methods can write into them; the name starts empty.
     */
    private void drawWinnerCup(int leftMargin, int topMargin, LayoutInflater inflater, ViewGroup container, int heightRow, RelativeLayout parentLayout) {
        int height, width;
        RelativeLayout playerRow = (RelativeLayout) inflater.inflate(R.layout.cell_cup_win_player, container, false);
        nameWinPlayerCup = (TextView) playerRow.findViewById(R.id.player_name1);
        imageWinPlayerCup = (ImageView) playerRow.findViewById(R.id.image_player1);
        nameWinPlayerCup.setText("");
        width = getWidthWinnerCup();
        height = getheightWinnerCup();
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(width, height);
        params.height = height;
        params.width = width;
        int xPosition = leftMargin;
        int yPosition = topMargin;
        params.setMargins(xPosition, yPosition, 0, 0);
        playerRow.setLayoutParams(params);
        playerRow.invalidate();
        playerRow.postInvalidate();
        parentLayout.addView(playerRow);

    }

    /**
     * Adds a DrawView holding the connectors for one pair of rows. Its canvas is as wide as all
     * rounds (row width plus 220 px each, plus the left margin) and as tall as the tallest round
     * seen so far.
     */
    private void drawLines(int xPosition, int yPosition, int heightRow, int gabBetweenRow, int marginLeft, RelativeLayout parentLayout, int branchIndex) {
        DrawView lines;
        if (branchIndex != 4) {
            lines = new DrawView((ActionBarActivity)mContext, xPosition, yPosition, widthRow, heightRow, gabBetweenRow, true);
        } else {
            lines = new DrawView((ActionBarActivity)mContext, xPosition, yPosition, widthRow, heightRow, gabBetweenRow, true);
        }
        // previousHeight keeps the first round's height for later rounds: with 8 matches, gap 20
        // and row height 100 the first round needs 960, and a 4-match round keeps 960 instead of
        // 480.
        if (previousHeight < numberMatches * (gabBetweenRow1 + heightRow)) {
            previousHeight = numberMatches * (gabBetweenRow1 + heightRow);
        }
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams((220 + widthRow) * numberOfBranches + marginLeft, Math.max(numberMatches * (gabBetweenRow1 + heightRow), previousHeight));

        parentLayout.addView(lines, params);
    }

    /**
     * Top margin of the final: the starting top plus half a pitch (gap plus row height) of each
     * round, so the final moves down by the amounts the rounds did. It changes nothing unless
     * called for the last round, and counts above 6 leave the margin unchanged.
     */
    private int getValueTopMarginFinalHerical(int lastLevelIndex, int marginLeft, int marginTop, int
            heightRow) {
        int resultTopMargin = marginTop;
        if (lastLevelIndex == numberOfBranches - 1) {
            switch (numberOfBranches) {
                case 1: {
                    // Example with 4 players: one round, gap 20 and row height 100; the two rows
                    // are at top and top+120, and the final gets top+60, their midpoint.
                    resultTopMargin = resultTopMargin + ((gabBetweenRow1 + heightRow) / 2);
                    Log.i("Bolla", "marginTop final row = " + marginTop);
                    break;
                }
                case 2: {
                    // Two rounds add half of each round's pitch, one after the other.
                    resultTopMargin = resultTopMargin + ((gabBetweenRow2 + heightRow) / 2) +
                            (((gabBetweenRow1 + heightRow) / 2));
                    Log.i("Bolla", "marginTop final row = " + marginTop);
                    break;
                }
                case 3: {
                    resultTopMargin = resultTopMargin + ((gabBetweenRow3 + heightRow) / 2) +
                            (((gabBetweenRow2 + heightRow) / 2)) + (((gabBetweenRow1 + heightRow) / 2));
                    Log.i("Bolla", "marginTop final row = " + marginTop);
                    break;
                }
                case 4: {
                    resultTopMargin = resultTopMargin + ((gabBetweenRow4 + heightRow) / 2) + (((gabBetweenRow3 + heightRow)
                            / 2)) + (((gabBetweenRow2 + heightRow) / 2)) + (((gabBetweenRow1 + heightRow) / 2)) + 2;
                    Log.i("Bolla", "marginTop final row = " + marginTop);
                    break;
                }
                case 5: {
                    resultTopMargin = resultTopMargin + ((gabBetweenRow5 + heightRow) / 2) + (((gabBetweenRow4 + heightRow)
                            / 2)) + (((gabBetweenRow3 + heightRow) / 2)) + (((gabBetweenRow2 + heightRow / 2)) - (heightRow / 5) + 3);
                    Log.i("Bolla", "marginTop final row = " + marginTop);
                    break;
                }
                case 6: {
                    resultTopMargin = resultTopMargin + ((gabBetweenRow6 + heightRow) / 2) + (((gabBetweenRow5 + heightRow)
                            / 2)) + (((gabBetweenRow4 + heightRow) / 2)) + (((gabBetweenRow3 + heightRow / 2)) - (heightRow / 5) + (heightRow / 14));
                    Log.i("Bolla", "marginTop final row = " + marginTop);
                    break;
                }
                default:
                    break;

            }
        }
        return resultTopMargin;
    }

    /**
     * Builds the final row like getRelativeRowPlayers but at exactly the given margins, with no
     * connector lines and with score taps marked as final so the dialog updates the cup. Being
     * built last, its tag is the last position of every view list.
     */
    private RelativeLayout createFinalRowRelativeLayout(LayoutInflater inflater, ViewGroup container, int heightRow,
                                                        int marginLeft, int marginTop, boolean
                                                                doubleMatches, final int tagIndexMatch) {

        PlayerViewsHolder holderFirstPlayer = new PlayerViewsHolder();
        PlayerViewsHolder holderSecondPlayer = new PlayerViewsHolder();
        RelativeLayout playerRow = (RelativeLayout) inflater.inflate(R.layout.double_row_elimination, container, false);

        RelativeLayout relativeFirstPlayer = (RelativeLayout) playerRow.findViewById(R.id.rel_first_player);
        holderFirstPlayer.backgroundRelativePlayer = relativeFirstPlayer;

        RelativeLayout relativeSecondPlayer = (RelativeLayout) playerRow.findViewById(R.id.rel_second_player);
        holderSecondPlayer.backgroundRelativePlayer = relativeSecondPlayer;

        final TextView homePlayerName = (TextView) playerRow.findViewById(R.id.player_name1);
        final ImageView homePlayerImage = (ImageView) playerRow.findViewById(R.id.image_player1);
        // Names start empty and are filled when the semifinal winners advance.
        homePlayerName.setText("");
        homePlayerName.setTag(tagIndexMatch);
        mHomePlayerName.add(homePlayerName);
        mHomePlayerImage.add(homePlayerImage);

        final TextView awayPlayerName = (TextView) playerRow.findViewById(R.id.player_name2);
        final ImageView awayPlayerImage = (ImageView) playerRow.findViewById(R.id.image_player2);
        awayPlayerName.setText("");
        awayPlayerName.setTag(tagIndexMatch);
        mAwayPlayerName.add(awayPlayerName);
        mAwayPlayerImage.add(awayPlayerImage);

        RelativeLayout relFirstPlayerData = (RelativeLayout) playerRow.findViewById(R.id.rel_1);
        holderFirstPlayer.relPlayerData = relFirstPlayerData;
        relFirstPlayerData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleElimination) {
                    checkDisplayPlayerData(tagIndexMatch * 2, mScheduleList.get(tagIndexMatch * 2).getHomePlayer());
                } else {
                    checkDisplayPlayerData(tagIndexMatch, mScheduleList.get(tagIndexMatch).getHomePlayer());
                }
            }
        });
        RelativeLayout relGoalsPlayer1Home = (RelativeLayout) playerRow.findViewById(R.id.rel_goals_player1_home);
        holderFirstPlayer.relPlayerHomeGoals = relGoalsPlayer1Home;
        final TextView textViewResultMatchHome = (TextView) relGoalsPlayer1Home.findViewById(R.id.player_1_goals_home);
        relGoalsPlayer1Home.setTag(tagIndexMatch);
        ArrayList<TextView> homePlayer = new ArrayList<>();
        homePlayer.add(textViewResultMatchHome);
        mHomePlayerGoals.add(homePlayer);

        RelativeLayout relSecondPlayerData = (RelativeLayout) playerRow.findViewById(R.id.rel_2);
        holderSecondPlayer.relPlayerData = relSecondPlayerData;
        relSecondPlayerData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleElimination) {
                    checkDisplayPlayerData(tagIndexMatch * 2, mScheduleList.get(tagIndexMatch * 2).getAwayPlayer());
                } else {
                    checkDisplayPlayerData(tagIndexMatch, mScheduleList.get(tagIndexMatch).getAwayPlayer());
                }
            }
        });
        RelativeLayout relGoalsPlayer2Away = (RelativeLayout) playerRow.findViewById(R.id.rel_goals_player2_away);
        holderSecondPlayer.relPlayerHomeGoals = relGoalsPlayer2Away;
        final TextView textViewResultMatchAway = (TextView) relGoalsPlayer2Away.findViewById(R.id.player_2_goals_away);
        relGoalsPlayer2Away.setTag(tagIndexMatch);
        ArrayList<TextView> awayPlayer = new ArrayList<>();
        awayPlayer.add(textViewResultMatchAway);
        mAwayPlayerGoals.add(awayPlayer);

        relGoalsPlayer1Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String googleCategoty = getResources().getString(R.string.go_category_elimination_tournament_view);
                String googleAction = getResources().getString(R.string.go_action_edit_match_result);
                String googleLabel = getResources().getString(R.string.go_label_elimination_tournament);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction,
                        0L, (ActionBarActivity) mContext);
                Log.i(TAG, "click on match home player");
                Integer tag = (Integer) v.getTag();
                if (tag != null) {
                    Log.i(TAG, "tag match !=null tag= " + tag);
                } else {
                    Log.i(TAG, "tag match ==null");
                }
                displayDialogResultMatch(textViewResultMatchHome, textViewResultMatchAway, tag, true, homePlayerName.getText().toString(),
                        awayPlayerName.getText().toString());
            }
        });
        relGoalsPlayer2Away.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String googleCategoty = getResources().getString(R.string.go_category_elimination_tournament_view);
                String googleAction = getResources().getString(R.string.go_action_edit_match_result);
                String googleLabel = getResources().getString(R.string.go_label_elimination_tournament);
                GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction,
                        0L, (ActionBarActivity) mContext);
                Log.i(TAG, "click on match away player");
                Integer tag = (Integer) v.getTag();
                if (tag != null) {
                    Log.i(TAG, "tag match !=null tag= " + tag);
                } else {
                    Log.i(TAG, "tag match ==null");
                }
                displayDialogResultMatch(textViewResultMatchHome, textViewResultMatchAway, tag, true, homePlayerName.getText().toString(),
                        awayPlayerName.getText().toString());
            }
        });

        widthRow = getwidthDoubleRow(doubleMatches, playerRow, true, tagIndexMatch, homePlayerName.getText().toString(), awayPlayerName.getText().toString(), holderFirstPlayer, holderSecondPlayer);


        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(widthRow, heightRow);
        params.height = heightRow;
        params.width = widthRow;

        // No column or round offset is added: the caller has already computed the final's
        // position.
        int xPosition = marginLeft;
        int yPosition = marginTop;

        params.setMargins(xPosition, yPosition, 0, 0);
        playerRow.setLayoutParams(params);
        playerRow.invalidate();
        playerRow.postInvalidate();
        mHolderFirstPlayer.add(holderFirstPlayer);
        mHolderSecondPlayer.add(holderSecondPlayer);
        return playerRow;
    }

    /**
     * @return the value of gab between the first match first round
     * and the top level
     */
    private int getGabMarginTopLevel() {
        return getResources().getDimensionPixelOffset(R.dimen.gab_top_hierarchical_double_row_elimination);
    }


    private int getWidthWinnerCup() {
        return getResources().getDimensionPixelOffset(R.dimen.width_winner_cup_emlimination);
    }

    /**
     * Horizontal gap between the final row and the cup cell.
     */
    private int getgabBetFinalMatchAndWinnerCup() {
        return getResources().getDimensionPixelOffset(R.dimen.gab_bet_fianl_match_and_winner_cup_emlimination);
    }

    /**
     * Amount the cup is raised relative to the final's top.
     */
    private int getShiftPositionWinnerCup() {
        return getResources().getDimensionPixelOffset(R.dimen.gab_shift_winner_cup);
    }

    private int getheightWinnerCup() {
        return getResources().getDimensionPixelOffset(R.dimen.height_winner_cup_emlimination);
    }

    /**
     * Left margin of the first round's column.
     */
    private int GetGabMarginLeftLevel() {
        return getResources().getDimensionPixelOffset(R.dimen.gab_bet_hierarchical_double_row_elimination);
    }


    /**
     * In home-and-away mode shows the second-leg goal areas, registers their views at position 1
     * of this tag's goal lists and gives them score taps, then returns the wider home-and-away
     * width; otherwise it returns the single width. The goal lists for tag must already exist.
     */
    private int getwidthDoubleRow(boolean doubleMatches, RelativeLayout playerRow, final boolean isFinalMatch, final int tag, String firstName,
                                  String secondName, PlayerViewsHolder holderFirstPlayer, PlayerViewsHolder holderSecondPlayer) {
        int result;
        if (doubleMatches) {
            RelativeLayout player1 = (RelativeLayout) playerRow.findViewById(R.id.rel_goals_player1_home_away);
            holderFirstPlayer.relPlayerAwayGoals = player1;
            RelativeLayout player2 = (RelativeLayout) playerRow.findViewById(R.id.rel_goals_player2_away_home);
            holderSecondPlayer.relPlayerAwayGoals = player2;
            player1.setVisibility(View.VISIBLE);
            player2.setVisibility(View.VISIBLE);
            final TextView textViewResultMatchHome = (TextView) player1.findViewById(R.id.player_1_goals_home_away);
            final TextView textViewResultMatchAway = (TextView) player2.findViewById(R.id.player_2_goals_away_home);
            player1.setTag(tag);
            player2.setTag(tag);
            // Inserting at 1 keeps element 0 as the first leg; bindData, both propagation methods
            // and the save copy rely on this order.
            mHomePlayerGoals.get(tag).add(1, textViewResultMatchHome);
            mAwayPlayerGoals.get(tag).add(1, textViewResultMatchAway);
            player1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String googleCategoty = getResources().getString(R.string.go_category_elimination_tournament_view);
                    String googleAction = getResources().getString(R.string.go_action_edit_match_result);
                    String googleLabel = getResources().getString(R.string.go_label_elimination_tournament);
                    GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction,
                            0L, (ActionBarActivity) mContext);
                    Log.i(TAG, "click on match home player");
                    Integer tag = (Integer) v.getTag();
                    if (tag != null) {
                        Log.i(TAG, "tag match !=null tag= " + tag);
                    } else {
                        Log.i(TAG, "tag match ==null");
                    }
                    // Names are read from the lists at tap time, so winners that advanced after
                    // the row was built appear in the dialog titles.
                    displayDialogResultMatch(textViewResultMatchHome, textViewResultMatchAway, tag, isFinalMatch, mHomePlayerName.get(tag).getText().toString(), mAwayPlayerName.get(tag).getText().toString());
                }
            });
            player2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String googleCategoty = getResources().getString(R.string.go_category_elimination_tournament_view);
                    String googleAction = getResources().getString(R.string.go_action_edit_match_result);
                    String googleLabel = getResources().getString(R.string.go_label_elimination_tournament);
                    GoogleAnalyticsManager.trackEvents(googleCategoty, googleLabel, googleAction,
                            0L, (ActionBarActivity) mContext);
                    Log.i(TAG, "click on match away player");
                    Integer tag = (Integer) v.getTag();
                    if (tag != null) {
                        Log.i(TAG, "tag match !=null tag= " + tag);
                    } else {
                        Log.i(TAG, "tag match ==null");
                    }
                    displayDialogResultMatch(textViewResultMatchHome, textViewResultMatchAway, tag, isFinalMatch, mHomePlayerName.get(tag).getText().toString(), mAwayPlayerName.get(tag).getText().toString());
                }
            });
            result = getResources().getDimensionPixelOffset(R.dimen.width_double_row_home_away_emlimination);
        } else {
            result = getResources().getDimensionPixelOffset(R.dimen.width_double_row_emlimination);
        }
        return result;
    }

    /**
     * Tab width is the mode's dimension plus a fixed 100 px; getRelativeTabCell subtracts 25 px
     * per index when placing the cells.
     */
    private int getwidthTabCell(boolean doubleMatches) {
        int result = 0;
        if (doubleMatches) {
            result += getResources().getDimensionPixelOffset(R.dimen.width_tab_double_elimination) + 100;
        } else {
            result += getResources().getDimensionPixelOffset(R.dimen.width_tab_single_elimination) + 100;
        }
        return result;
    }

    private int getHeightTabCell() {
        return getResources().getDimensionPixelOffset(R.dimen.height_tab_elimination);
    }

    public void setupActionResultMatch(RelativeLayout player1, RelativeLayout player2) {


    }

    private int getHeightDoubleRow() {
        return getResources().getDimensionPixelOffset(R.dimen.height_double_row_emlimination);
    }

    /**
     * Gap between rows of the first round; rounds 2 to 6 use their own dimensions below.
     */
    private int getGabDoubleRow() {
        return getResources().getDimensionPixelOffset(R.dimen.gab_double_row_elimination);
    }

    private int getGabDoubleRow2() {
        return getResources().getDimensionPixelOffset(R.dimen.gab_double_row_elimination2);
    }

    private int getGabDoubleRow3() {
        return getResources().getDimensionPixelOffset(R.dimen.gab_double_row_elimination3);
    }

    private int getGabDoubleRow4() {
        return getResources().getDimensionPixelOffset(R.dimen.gab_double_row_elimination4);
    }

    private int getGabDoubleRow5() {
        return getResources().getDimensionPixelOffset(R.dimen.gab_double_row_elimination5);
    }

    private int getGabDoubleRow6() {
        return getResources().getDimensionPixelOffset(R.dimen.gab_double_row_elimination6);
    }

    private int getVoterTextWidthPx(int idDimension) {
        return (int) convertDpToPx(getResources().getDimensionPixelOffset(idDimension));
    }

    private float convertDpToPx(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        Log.d("Tag", dp + " --> " + px + "");
        return px;
    }

    /**
     * Copies the scores shown in the goal views back into the schedules, which the dialog never
     * touches, so it must run before a save or share. Views showing "?" leave their schedule
     * unchanged.
     */
    private void setScheduleObjectBeforeSave() {

        int index = 0;
        boolean isFirst = false;
        Schedule schedule;
        for (int i = 0; i < mScheduleList.size(); i++) {
            schedule = mScheduleList.get(i);
            if (isDoubleElimination) {
                if (i % 2 == 1) {
                    // Odd schedules (second legs) read view element 1 with the sides swapped back, as
                    // bindData shows them; even ones read element 0. index tracks i / 2 like bindData.
                    if (!mHomePlayerGoals.get(index).get(1).getText().toString().equals("?") && !mAwayPlayerGoals.get(index).get(1).getText().toString().equals("?")) {
                        mScheduleList.get(i).setAwayGoals(Integer.parseInt(mHomePlayerGoals.get(index).get(i % 2).getText().toString()));
                        mScheduleList.get(i).setHomeGoals(Integer.parseInt(mAwayPlayerGoals.get(index).get(i % 2).getText().toString()));
                    }
                } else {
                    // index stays 0 for the first even schedule and rises on each later one, so
                    // index equals i / 2, matching the second legs that follow.
                    if (!isFirst) {
                        isFirst = true;
                    } else {
                        index++;
                    }

                    // First legs read element 0 in their own home and away order.
                    if (!mHomePlayerGoals.get(index).get(0).getText().toString().equals("?") && !mAwayPlayerGoals.get(index).get(0).getText().toString().equals("?")) {
                        mScheduleList.get(i).setHomeGoals(Integer.parseInt(mHomePlayerGoals.get(index).get(i % 2).getText().toString()));
                        mScheduleList.get(i).setAwayGoals(Integer.parseInt(mAwayPlayerGoals.get(index).get(i % 2).getText().toString()));
                    }

                }
            } else {
                // Single mode: schedule i is match i; a "?" or -1 on either side leaves the
                // schedule as it was.
                if (!mHomePlayerGoals.get(i).get(0).getText().toString().equals("?") && !mAwayPlayerGoals.get(i).get(0).getText().toString().equals("?")
                        && Integer.parseInt(mHomePlayerGoals.get(i).get(0).getText().toString()) != -1 && Integer.parseInt(mAwayPlayerGoals.get(i).get(0).getText().toString()) != -1) {
                    mScheduleList.get(i).setHomeGoals(Integer.parseInt(mHomePlayerGoals.get(i).get(0).getText().toString()));
                    mScheduleList.get(i).setAwayGoals(Integer.parseInt(mAwayPlayerGoals.get(i).get(0).getText().toString()));
                }
            }
        }
    }

    private void updateNamesOfMatchesBranches() {

        int tagIndexMatch = 0;
        int numberOfPlayers = mNumberOfPlayers;
        for (int i = 0; i < numberOfPlayers - 1; i++) {
            if (isDoubleElimination) {
                if (i % 2 == 1) {
                } else {
                    boolean IsHomePlayerWin;
                    if (mScheduleList.get(i).getHomeGoals() >= mScheduleList.get(i).getAwayGoals() && mScheduleList.get(i + 1).getAwayGoals() >= mScheduleList.get(i + 1).getHomeGoals()) {
                        IsHomePlayerWin = true;
                    } else if (mScheduleList.get(i).getHomeGoals() < mScheduleList.get(i).getAwayGoals() && mScheduleList.get(i + 1).getAwayGoals() < mScheduleList.get(i + 1).getHomeGoals()) {
                        IsHomePlayerWin = false;
                    } else {
                        int homePlayerGoals = (mScheduleList.get(i).getHomeGoals() + mScheduleList.get(i + 1).getAwayGoals());
                        int awayPlayerGoals = (mScheduleList.get(i).getAwayGoals() + mScheduleList.get(i + 1).getHomeGoals());
                        if (homePlayerGoals >= awayPlayerGoals) {
                            IsHomePlayerWin = true;
                        } else {
                            IsHomePlayerWin = false;
                        }
                    }
                    updateNextBranchesUpDoubleEliminationMatch(mHomePlayerGoals.get(i).get(i), mAwayPlayerName.get(i), 0, mScheduleList.get(i).getHomeGoals(), mScheduleList.get(i).getAwayGoals(), IsHomePlayerWin);

                }
            } else {
                boolean IsHomePlayerWin;
                if (mScheduleList.get(i).getHomeGoals() >= mScheduleList.get(i).getAwayGoals()) {
                    IsHomePlayerWin = true;
                } else {
                    IsHomePlayerWin = false;
                }
                updateNextBranchesUpMatch(mHomePlayerName.get(i), mAwayPlayerName.get(i), tagIndexMatch, mScheduleList.get(i).getHomeGoals(), mScheduleList.get(i).getAwayGoals(), IsHomePlayerWin);
            }
        }

        int indexLastMatch = mHomePlayerGoals.size() - 1;
        if (isDoubleElimination) {
            updateCupWinDoubleEliminationPlayer(mHomePlayerGoals.get(indexLastMatch).get(0), mAwayPlayerGoals.get(indexLastMatch).get(0), 0, mScheduleList.get(indexLastMatch).getHomeGoals(), mScheduleList.get(indexLastMatch).getAwayGoals());
            updateCupWinDoubleEliminationPlayer(mHomePlayerGoals.get(indexLastMatch).get(1), mAwayPlayerGoals.get(indexLastMatch).get(1), 0, mScheduleList.get(indexLastMatch).getHomeGoals(), mScheduleList.get(indexLastMatch).getAwayGoals());

        } else {
            updateCupWinPlayer(mHomePlayerGoals.get(indexLastMatch).get(0), mAwayPlayerGoals.get(indexLastMatch).get(0), tagIndexMatch, mScheduleList.get(indexLastMatch).getHomeGoals(), mScheduleList.get(indexLastMatch).getAwayGoals());

        }

    }

    /**
     * Copies shown scores into the schedules and sends the whole list for this tournament id. The
     * cast holds because every list assigned to mScheduleList in this class is created as an
     * ArrayList.
     */
    private void saveScheduleList() {

        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the user, so it stays up until onComplete dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Must come before the request, otherwise scores entered through the dialog would not be
        // part of the saved list.
        setScheduleObjectBeforeSave();
        ScheduleManager.getInstance().saveSchedulesTournament((ActionBarActivity)mContext, tournamentId, true, (ArrayList<Schedule>) mScheduleList, new ScheduleManager.ScheduleManagerCallback() {
            @Override
            public void onSuccess() {
                Log.d("com.test", "success");
                Toast.makeText((ActionBarActivity)mContext, getResources().getString(R.string.updated_successfully), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String errorMessage) {
                Toast.makeText((ActionBarActivity)mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                Log.d("com.test", "complete");
                // The only place this progress dialog is closed.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Highlights rows whose side name contains the query, ignoring case. An empty query matches
     * nothing, which resets every row. Matched rows take hexColor; other rows get a white outer
     * area and the side's default colour elsewhere.
     */
    private void searchForPlayer(String strQuery, List<TextView> mListPlayerName, List<PlayerViewsHolder> mHolderPlayer, String hexColor, String backgroundPlayerData) {
        Log.i(TAG, "search here");
        String playerName;

        for (int i = 0; i < mListPlayerName.size(); i++) {
            playerName = mListPlayerName.get(i).getText().toString().toLowerCase();
            if (playerName != null) {
                // The empty-query check makes clearing the search box restore every row instead of
                // highlighting all of them.
                if (playerName.contains(strQuery.toLowerCase()) && !(strQuery.toLowerCase().equals(""))) {
                    setColorOfSearch(true, i, mHolderPlayer, hexColor, backgroundPlayerData);
                } else {
                    String whiteColor = "#FFFFFF";
                    setColorOfSearch(false, i, mHolderPlayer, whiteColor, backgroundPlayerData);
                }
            }
        }
    }


    /**
     * The outer area takes hexColor either way (white for a non-match); the name and goal areas
     * take hexColor on a match and the side's default colour otherwise.
     */
    private void setColorOfSearch(boolean isValidSearch, int indexPosition, List<PlayerViewsHolder> mHolderPlayer, String hexColor, String backgroundPlayerData) {
        String finalColor;
        Helper.setGradianShapBackground(mHolderPlayer.get(indexPosition).backgroundRelativePlayer, hexColor);
        if (isValidSearch) {
            finalColor = hexColor;
        } else {
            finalColor = backgroundPlayerData;
        }
        Helper.setGradianShapBackground(mHolderPlayer.get(indexPosition).relPlayerData, finalColor);
        Helper.setBackground(mHolderPlayer.get(indexPosition).relPlayerHomeGoals, finalColor);

        // Only home-and-away rows have a second-leg goal area; in single mode that holder field is
        // never set.
        if (isDoubleElimination) {
            Helper.setBackground(mHolderPlayer.get(indexPosition).relPlayerAwayGoals, finalColor);
        }
    }

    /**
     * Options menu captured in onCreateOptionsMenu; updateMenuItems depends on it, so it works
     * only after the menu exists.
     */
    private Menu mMenu;

    private SearchView mSearchView;

    /**
     * View-only tournaments hide save, share, edit and delete, leaving search. Every change of the
     * search text recolours the rows and hides save while a query is present.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_elimination, menu);
        mMenu = menu;

        MenuItem item = menu.findItem(R.id.action_save_e);
        MenuItem shareItem = menu.findItem(R.id.action_share_e);
        MenuItem editItem = menu.findItem(R.id.action_edit_e);
        MenuItem deleteItem = menu.findItem(R.id.action_delete_e);

        if (mTournament.isViewOnly()) {
            item.setVisible(false);
            shareItem.setVisible(false);
            editItem.setVisible(false);
            deleteItem.setVisible(false);
        } else {
            item.setVisible(true);
            shareItem.setVisible(true);
            editItem.setVisible(true);
            deleteItem.setVisible(true);
        }

        MenuItem searchItem = menu.findItem(R.id.action_search_e);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setIconified(true);
        ((AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String strQuery) {
                // Matched rows of both sides use the same colour; each side is restored to its own
                // default colour when it does not match.
                String hexColor = "#FF0000";
                String backgroundFirstPlayerData = "#FF9A17";
                searchForPlayer(strQuery, mHomePlayerName, mHolderFirstPlayer, hexColor, backgroundFirstPlayerData);
                String backgroundSecondPlayerData = "#2EB398";
                searchForPlayer(strQuery, mAwayPlayerName, mHolderSecondPlayer, hexColor, backgroundSecondPlayerData);
                if (strQuery.equals("")) {
                    updateMenuItems(false);
                } else {
                    updateMenuItems(true);
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });


    }

    /**
     * Hides save while a search is active and shows it again when the query is cleared.
     */
    private void updateMenuItems(boolean isSearch) {
        MenuItem actionSave = mMenu.findItem(R.id.action_save_e);
        if (isSearch) {
            actionSave.setVisible(false);
        } else {
            actionSave.setVisible(true);
        }
    }


    /**
     * Save and delete act in place; share and edit replace the content frame with another fragment
     * and add it to the back stack. Unhandled items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toreturn = true;
        if (item.getItemId() == R.id.action_save_e) {
            saveScheduleList();
        }
        else if (item.getItemId() == R.id.action_share_e) {
            // Copies shown scores into the schedule objects before opening the share screen.
            setScheduleObjectBeforeSave();
            ((ActionBarActivity)mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frag,
                    ShareTournamentFragment.newInstance(mTournament)).addToBackStack(null).commit();
        } else if (item.getItemId() == R.id.action_edit_e) {
            ((ActionBarActivity)mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frag,
                    CreateTournamentFragment.getInstance(0, mTournament, CreateTournamentFragment.EDIT_TOURNAMENT))
                    .addToBackStack(null).commit();
        } else if (item.getItemId() == R.id.action_delete_e) {
            delete();
        } else {
            toreturn = super.onOptionsItemSelected(item);
        }
        return toreturn;
    }

    /**
     * Deletes the tournament behind a non-cancelable progress dialog; on success it toasts and
     * navigates back, on failure it shows the error after the error prefix.
     */
    private void applyDelete() {

        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        TournamentManager.getInstance().deleteTournament(mTournament, (ActionBarActivity)mContext, new TournamentManager.TrounamentsManagerCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText((ActionBarActivity)mContext, getResources().getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
                TournamentsListFragment.getInstance(new ArrayList<Tournament>(), 0);
                getActivity().onBackPressed();
            }

            @Override
            public void onFail(String errorMessage) {
                Toast.makeText((ActionBarActivity)mContext, getResources().getString(R.string.error) + ": " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation first; only the positive button calls applyDelete, the negative one
     * just closes the dialog.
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
        builder.setMessage(mContext.getResources().getString(R.string.are_u_sure_you_want_to_delete)).setPositiveButton(mContext.getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel).toUpperCase(), dialogClickListener).show();

    }

    /**
     * Refreshes the title when the device's display language differs from the one recorded in
     * Constants, storing the new language so the title is reset once per change.
     */
    private void checkupdateUILanguage() {
        if (!Constants.currentLanguageApp.equalsIgnoreCase(Locale.getDefault().getDisplayLanguage().toString())) {
            Constants.currentLanguageApp = Locale.getDefault().getDisplayLanguage().toString();
            mTitle.setText(getResources().getString(R.string.elimination));
        }
    }

    /**
     * Background areas of one side of a row: the outer area, the name and photo area, the
     * first-leg goal area and, in home-and-away mode only, the second-leg goal area. They are
     * filled while rows are built and read by the search colouring.
     */
    private class PlayerViewsHolder {
        RelativeLayout backgroundRelativePlayer;
        RelativeLayout relPlayerData;
        RelativeLayout relPlayerHomeGoals;
        RelativeLayout relPlayerAwayGoals;
    }

    /**
     * Attaches the toolbar view and logs the screen; the language check runs here so returning to
     * the screen after a locale change updates the title.
     */
    @Override
    public void onResume() {
        if (mToolbar != null) {
            ((MainActivity) mContext).getToolbar().addView(mToolbar);
        }
        String screenName = getResources().getString(R.string.go_category_elimination_tournament_view);
        GoogleAnalyticsManager.trackScreenName(screenName, (ActionBarActivity) mContext);
        checkupdateUILanguage();
        super.onResume();
    }

    /**
     * Removes the toolbar view added in onResume; adding a view that still has a parent throws, so
     * this keeps the next onResume working.
     */
    @Override
    public void onPause() {
        if (mToolbar != null) {
            ((MainActivity) mContext).getToolbar().removeView(mToolbar);
        }
        super.onPause();
    }

    /**
     * The ad is shown only while the fragment is attached, since it needs the context and
     * resources.
     */
    @Override
    public void displayFullScreenAds() {
        super.displayFullScreenAds();
        if (mContext != null && isAdded()) {
            Helper.showFullScreenAds((ActionBarActivity) mContext, getResources().getString(R.string.banner_ad_unit_id_full_screen_elimination));
        }
    }

    public interface CallbackFinishFirstHerical {
        void finishDrawFirstHerical(boolean finished);
    }

    /**
     * Both attach overloads store the context, so mContext is set whichever one the framework
     * calls.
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
