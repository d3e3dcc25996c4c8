/*
 * Shows a tournament's ranking table in a list, refreshes it from the ranks manager, and can
 * export the table as a gallery image to share. getInstance packs the tournament and an initial
 * rank list into the arguments. onAttach stores the host in mContext, which later methods cast to
 * ActionBarActivity. onCreateView reads the arguments, builds the list over mRanksList and starts
 * bindData, which refills that same list in place so the adapter shows the new rows after a change
 * notification. Two title rows, one for portrait and one for landscape, are switched by
 * orientation, and the save menu item runs SaveImageTask, which stores a snapshot through
 * MediaStore and passes the resulting URI to a share chooser.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Rank;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.GoogleAnalyticsManager;
import com.garratia.bolla.model.managers.RanksManager;
import com.garratia.bolla.view.adapters.RankListAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a rank list
 */
public class RankFragment extends AbstractFragment {

    /**
     * Screen name reported to FabricAnalysisManager each time the view is created.
     */
    private static final String TAG = RankFragment.class.getSimpleName();
    private ListView mlistView;
    private Context mContext;
    private TextView playerTeamTitle, playedTitle, goalDiffTitle, pointsTitle;
    private TextView title_land_player_teams, rankLandPlayedMatches, rankWinMatches, rankDrawMatches, rankLossMatches, rankGoalFor, rankGoalAganist, rankLandPoints;
    /**
     * Same list instance the adapter is built over in onCreateView; bindData clears and refills it
     * rather than replacing it, so the adapter keeps pointing at current data.
     */
    private ArrayList<Rank> mRanksList;
    private Tournament mTournament;
    private LinearLayout linear_title_land_rank, linear_title_rank;
    private Menu mMenu;
    /**
     * Root view inflated in onCreateView; the snapshot and image builders read its drawing cache,
     * so they only work once the view exists.
     */
    View frag;

    // must have empty constructor
    public RankFragment() {
    }

    /**
     * Creates a new RankFragment for the given tournament and ranks
     *
     * @return RankFragment
     */
    public static RankFragment getInstance(Tournament tournament, ArrayList<Rank> ranksList) {
        // The argument keys are constants declared on RoundRobinFragment, and onCreateView must
        // read the values back with the same keys.
        RankFragment frag = new RankFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(RoundRobinFragment.RANKS_LIST, ranksList);
        args.putParcelable(RoundRobinFragment.SCHEDULE_TOUR, tournament);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is already set here because the framework calls onAttach before onCreateView;
        // the orientation request below relies on it being an ActionBarActivity.
        FabricAnalysisManager.addNewView(TAG);
        // follow the device sensor orientation
        ((ActionBarActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        Log.i("Bolla", " in Rank fragment create view ");
        // Get ranks and tournament from argument bundle
        mRanksList = getArguments().getParcelableArrayList(RoundRobinFragment.RANKS_LIST);
        // Precondition: the fragment was made through getInstance, since a fragment built only
        // with the empty constructor has no arguments and getArguments returns null.
        mTournament = getArguments().getParcelable(RoundRobinFragment.SCHEDULE_TOUR);
        frag = inflater.inflate(R.layout.fragment_rank_list, container, false);
        // Get a reference for the TextView in the layout
        playerTeamTitle = (TextView) frag.findViewById(R.id.title_player_teams);
        playedTitle = (TextView) frag.findViewById(R.id.rank_played_matches);
        goalDiffTitle = (TextView) frag.findViewById(R.id.rank_goal_difference);
        pointsTitle = (TextView) frag.findViewById(R.id.rank_points);
        // linear parent of linear title landscape rank
        linear_title_land_rank = (LinearLayout) frag.findViewById(R.id.linear_title_land_rank);
        // linera parent of linear title portrait rank
        linear_title_rank = (LinearLayout) frag.findViewById(R.id.linear_title_rank);
        mlistView = (ListView) frag.findViewById(R.id.list_rank);
        // The adapter is attached before bindData runs because the ranks callback finds it through
        // mlistView.getAdapter to notify it.
        mlistView.setAdapter(new RankListAdapter(mRanksList, (ActionBarActivity) mContext));
        bindData();
        // At creation only one title row is shown, chosen by the current orientation; anything
        // other than portrait, including an undefined orientation, shows the landscape row. The
        // null checks allow a layout that has only one of the two rows.
        int displaymode = getResources().getConfiguration().orientation;
        if (displaymode == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("Bolla", "from portrait ");
            if (linear_title_land_rank != null) linear_title_land_rank.setVisibility(View.GONE);
            if (linear_title_rank != null) linear_title_rank.setVisibility(View.VISIBLE);
        } else {
            Log.i("Bolla", "from landscape ");
            if (linear_title_land_rank != null)
                linear_title_land_rank.setVisibility(View.VISIBLE);
            if (linear_title_rank != null) linear_title_rank.setVisibility(View.GONE);
        }

        // The landscape header cells are looked up here, and checkupdateUILanguage sets their text
        // from onResume, which runs after this method.
        title_land_player_teams = (TextView) frag.findViewById(R.id.title_land_player_teams);
        rankLandPlayedMatches = (TextView) frag.findViewById(R.id.rank_land_played_matches);
        rankWinMatches = (TextView) frag.findViewById(R.id.rank_win_matches);
        rankDrawMatches = (TextView) frag.findViewById(R.id.rank_draw_matches);
        rankLossMatches = (TextView) frag.findViewById(R.id.rank_loss_matches);
        rankGoalFor = (TextView) frag.findViewById(R.id.rank_goal_for);
        rankGoalAganist = (TextView) frag.findViewById(R.id.rank_goal_aganist);
        rankLandPoints = (TextView) frag.findViewById(R.id.rank_land_points);
        // Lets this fragment receive onCreateOptionsMenu and onOptionsItemSelected, where the
        // save-image action is handled.
        setHasOptionsMenu(true);
        return frag;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This callback arrives only when the host activity handles orientation changes itself
        // instead of being recreated. It repeats the title-row switch from onCreateView, and
        // orientations other than landscape and portrait leave both rows as they were.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("Bolla", "Rank list frag landscape");
            if (linear_title_land_rank != null)
                linear_title_land_rank.setVisibility(View.VISIBLE);
            if (linear_title_rank != null) linear_title_rank.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("Bolla", "Rank list frag portrait");
            if (linear_title_land_rank != null) linear_title_land_rank.setVisibility(View.GONE);
            if (linear_title_rank != null) linear_title_rank.setVisibility(View.VISIBLE);
        }

        ((RankListAdapter) mlistView.getAdapter()).notifyDataSetInvalidated();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * load the ranks of the tournament
     */
    private void bindData() {
        // The dialog cannot be cancelled, so it stays up until onComplete dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // mTournament.id selects whose ranks are fetched; the anonymous callback captures
        // progressDialog so onComplete dismisses this particular dialog.
        RanksManager.getInstance().getRanksTournament((ActionBarActivity) mContext, mTournament.id, new RanksManager.GetRanksManagerCallback() {
            @Override
            public void onSuccess(List<Rank> ranksList) {
                // A null result leaves the current rows untouched; otherwise the list is emptied
                // and refilled in sorted order before the adapter redraws. Example: with 8 rows
                // shown and 10 ranks fetched, the list ends with the 10 fetched ranks sorted, not
                // 18.
                if (ranksList != null) {
                    Log.d("com.test", ranksList.size() + " size <<");
                    mRanksList.clear();
                    sortRankTable(ranksList);
                    ((RankListAdapter) mlistView.getAdapter()).notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // A failure only shows the message; the rows already in mRanksList, such as those
                // passed through the arguments, stay on screen.
                Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // onComplete dismisses the dialog after both success and failure.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * sort ranks and add them to the list
     */
    private void sortRankTable(List<Rank> ranksList) {
        // Sorting uses Rank's natural ordering, so Rank must be Comparable; the caller's list is
        // rearranged in place and then appended to mRanksList, which bindData has just emptied.
        Collections.sort(ranksList);
        mRanksList.addAll(ranksList);
    }


    /**
     * Handles checking the current used language in case it has changed in order to reset the UI text
     */
    private void checkupdateUILanguage() {

        // The guards test the container rows, not the single labels, so any layout that contains a
        // container must also contain all of its label views for these setText calls to succeed.
        if (linear_title_land_rank != null) {
            title_land_player_teams.setText(((ActionBarActivity) mContext).getResources().getString(R.string.player_and_team));
            rankLandPlayedMatches.setText(((ActionBarActivity) mContext).getResources().getString(R.string.played_matches));
            rankWinMatches.setText(((ActionBarActivity) mContext).getResources().getString(R.string.win_matches));
            rankDrawMatches.setText(((ActionBarActivity) mContext).getResources().getString(R.string.draw_matches));
            rankLossMatches.setText(((ActionBarActivity) mContext).getResources().getString(R.string.loss_matches));
            rankGoalFor.setText(((ActionBarActivity) mContext).getResources().getString(R.string.goals_for));
            rankGoalAganist.setText(((ActionBarActivity) mContext).getResources().getString(R.string.goals_aganist));
            rankLandPoints.setText(((ActionBarActivity) mContext).getResources().getString(R.string.points));
        }

        if (linear_title_rank != null) {
            // The portrait header has a single goal-difference column where the landscape header
            // splits out wins, draws, losses, goals for and goals against.
            playerTeamTitle.setText(((ActionBarActivity) mContext).getResources().getString(R.string.player_and_team));
            playedTitle.setText(((ActionBarActivity) mContext).getResources().getString(R.string.played_matches));
            goalDiffTitle.setText(((ActionBarActivity) mContext).getResources().getString(R.string.goal_difference));
            pointsTitle.setText(((ActionBarActivity) mContext).getResources().getString(R.string.points));
        }
    }

    @Override
    public void onResume() {
        // add google analytics
        String screenName = getResources().getString(R.string.go_category_tournaments_rank_table_view);
        // Runs on every resume, so each return to the screen is reported again and the header
        // labels are reloaded; the labels exist because onCreateView has already run.
        GoogleAnalyticsManager.trackScreenName(screenName, (ActionBarActivity) mContext);
        checkupdateUILanguage();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the save-image item is handled here; other items go to the superclass, which
        // returns false by default so the activity can handle them.
        if (item.getItemId() == R.id.action_save_img) {
            // Using the thread-pool executor lets this task run alongside other AsyncTasks instead
            // of waiting behind them on the default serial executor.
            new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drives the save-and-share flow: shows a blocking dialog, takes the snapshot, then either
     * opens the share chooser or shows a failure toast, and dismisses the dialog in both cases.
     */
    private class SaveImageTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        /**
         * URI string produced in onPreExecute and passed through doInBackground to onPostExecute;
         * null means the image was not stored.
         */
        String url;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog((ActionBarActivity) mContext, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setMessage(getResources().getString(R.string.saving_loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The snapshot draws the view hierarchy, so it is taken here on the UI thread. The
            // URI string, or null, goes to onPostExecute.
            url = saveSnapshot();
        }

        @Override
        protected String doInBackground(String... params) {
            // The value returned here becomes the argument of onPostExecute.
            return url;
        }

        @Override
        protected void onPostExecute(String imageURL) {
            if (imageURL == null) {// image is not saved
                Toast.makeText((ActionBarActivity) mContext, getResources().getString(R.string.failed_to_create_image), Toast.LENGTH_SHORT).show();
            } else {
                shareRankTable(imageURL);
            }
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }


    /**
     * Downloads and decodes the image at imgUrl on the calling thread. Returns null when the
     * server answers with anything but HTTP 200, when the stream cannot be decoded, or when any
     * exception is thrown. The connection is closed in finally whenever it was opened.
     */
    private Bitmap getImagePlayer(String imgUrl) {
        Bitmap mBitmap = null;
        HttpURLConnection urlConnection = null;
        try {
            Log.i("Rank", "params = " + imgUrl);
            URL url = new URL(imgUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            } else {
                InputStream inputStream = urlConnection.getInputStream();
                if (inputStream != null) {
                    mBitmap = BitmapFactory.decodeStream(inputStream);
                }
            }
        } catch (Exception e) {
            if (urlConnection != null)
                urlConnection.disconnect();
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return mBitmap;
    }


    /**
     * Returns a new 163-pixel-square bitmap (147 plus 16) holding bmp scaled to 147 by 147 and
     * clipped to a circle, with an 8-pixel ring in strockColor over its edge. strockColor must be
     * in a format Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    public static Bitmap getCroppedBitmapWithRing(Bitmap bmp, String strockColor) {
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 147, 147, false);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + 16, bitmap.getHeight() + 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Paint stroke = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        stroke.setAntiAlias(true);
        paint.setFilterBitmap(true);
        stroke.setFilterBitmap(true);
        paint.setDither(true);
        stroke.setDither(true);
        // Clearing to transparent keeps everything outside the circle see-through in the result.
        canvas.drawARGB(0, 0, 0, 0);
        stroke.setColor(Color.parseColor(strockColor));

        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(8f);
        // This circle only supplies the alpha mask: with SRC_IN set next, the bitmap survives only
        // where it was drawn. Integer division puts the centre at 163 / 2 = 81, plus 0.7, giving
        // 81.7, and the radius at 147 / 2 = 73, plus 0.1, giving 73.1.
        canvas.drawCircle(output.getWidth() / 2 + 0.7f, output.getHeight() / 2 + 0.7f, (bitmap.getWidth() / 2) + 0.1f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The ring radius is 73 - 8 / 2 + 0.1 = 69.1; a stroke straddles its path, so the 8-pixel
        // ring spans radii 65.1 to 73.1 and its outer edge meets the mask circle.
        canvas.drawCircle(output.getWidth() / 2 + 0.7f, output.getHeight() / 2 + 0.7f, (bitmap.getWidth() / 2) - stroke.getStrokeWidth() / 2 + 0.1f, stroke);

        return output;
    }


    /**
     * Renders every adapter row, not only the visible ones, into one tall bitmap. Each row is
     * built fresh with a null convertView, measured at the list's width with unbounded height,
     * laid out and captured from its drawing cache. Example: rows of 120, 120 and 140 pixels give
     * a bitmap 380 tall, with rows drawn at y 0, 120 and 240. With no rows the height is 0 and
     * Bitmap.createBitmap throws IllegalArgumentException.
     */
    public Bitmap getWholeListViewItemsToBitmap() {

        ListAdapter adapter = mlistView.getAdapter();
        int itemscount = adapter.getCount();
        int allitemsheight = 0;
        List<Bitmap> bmps = new ArrayList<Bitmap>();

        for (int i = 0; i < itemscount; i++) {

            View childView = adapter.getView(i, null, mlistView);
            childView.measure(View.MeasureSpec.makeMeasureSpec(mlistView.getWidth(),
                    View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            int childHeight = childView.getMeasuredHeight();
            childView.layout(0, 0, childView.getMeasuredWidth(), childHeight);
            childView.setDrawingCacheEnabled(true);
            childView.buildDrawingCache();
            bmps.add(childView.getDrawingCache());
            allitemsheight += childHeight;
            Log.i("Taag", i + " --> " + childHeight);
        }

        Bitmap bigbitmap = Bitmap.createBitmap(mlistView.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bigbitmap);
        // The canvas is filled with a solid colour first, so any area that no row bitmap covers
        // shows that colour.
        bigcanvas.drawColor(Color.parseColor("#FF0000"));
        Paint paint = new Paint();
        int iHeight = 0;

        for (int i = 0; i < bmps.size(); i++) {
            Bitmap bmp = bmps.get(i);
            bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
            // Each row is placed directly below the previous one by advancing iHeight by that
            // row's bitmap height.
            iHeight += bmp.getHeight();
        }

        return bigbitmap;
    }


    /**
     * Scales to 147 by 147 with filtering, fills a circle of radius 73 centred at 81 on a
     * 163-pixel-square canvas with the given colour, then draws the bitmap with SRC_IN so that
     * only the pixels inside that circle remain and the fill colour is covered wherever the bitmap
     * is opaque.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap, String color) {
        Paint paint = new Paint();
        Log.i("Rank", "bitmap width = " + bitmap.getWidth());
        Log.i("Rank", "bitmap height = " + bitmap.getHeight());
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 147, 147, true);
        Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth() + 16, scaledBitmap.getHeight() + 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Rect rect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor(color));
        canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2, scaledBitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, rect, rect, paint);
        return output;
    }


    /**
     * Composes a poster-style image and stores it in the gallery, returning its content URI
     * string, or null if any step throws. The catch also covers an empty rank list, a failed
     * player image download and a font that cannot be loaded. The player name and image shown come
     * from the first entry of mRanksList.
     */
    public String designWithScreenShotConcatenationBitmaps() {
        String url = null;
        try {
            String playerName = mRanksList.get(0).getPlayer().getName();
            String typeName = "Round robin";
            String rankTableName = "Ranking Table";
            frag.setDrawingCacheEnabled(true);

            Bitmap bitmap = getWholeListViewItemsToBitmap();
            // The list image is scaled to 1037 pixels wide with its aspect ratio kept, and
            // multiplying before dividing keeps integer precision. Example: a 500 by 1000 capture
            // becomes 1037 by 1000 * 1037 / 500 = 2074.
            Bitmap middleBitmap = Bitmap.createScaledBitmap(bitmap, 1037, bitmap.getHeight() * 1037 / bitmap.getWidth(), true);
            Bitmap imgPlayer;
            // Without an image URL the placeholder drawable is used at its own size; a downloaded
            // image is instead cropped to a ringed circle, which fixes its size at 163 pixels
            // square.
            if (mRanksList.get(0).getPlayer().getImageUrl() == null) {
                imgPlayer = BitmapFactory.decodeResource(((ActionBarActivity) mContext).getResources(), R.drawable.ic_placeholder_post);
            } else {
                imgPlayer = getImagePlayer(mRanksList.get(0).getPlayer().getImageUrl());
                String color = "#2EB398";
                imgPlayer = getCroppedBitmapWithRing(imgPlayer, color);
            }
            Bitmap topBitmap;
            // The captured title row is the header that is visible in the current orientation.
            if (isPortraitOrientationScreen()) {
                topBitmap = getSchreenShotOfView(linear_title_rank);
            } else {
                topBitmap = getSchreenShotOfView(linear_title_land_rank);
            }

            // Only the width is forced to 1037, so the title row lines up with the list image
            // below it while keeping its own height.
            topBitmap = Bitmap.createScaledBitmap(topBitmap, 1037, topBitmap.getHeight(), true);
            Bitmap combinedBitmap = null;
            // The canvas is 1200 pixels wide, and its height adds fixed amounts of 436 and 306 to
            // the title and list heights. Example: a 100-pixel title and the 2074-pixel list give
            // 100 + 2074 + 436 + 306 = 2916.
            combinedBitmap = Bitmap.createBitmap(1200, middleBitmap.getHeight() + 436 + 306 + topBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap bitmapD = BitmapFactory.decodeResource(((ActionBarActivity) mContext).getResources(), R.drawable.ic_top_rank);
            Bitmap bitmapT = BitmapFactory.decodeResource(((ActionBarActivity) mContext).getResources(), R.drawable.ic_center_rank);
            // The centre background is stretched vertically so that it exactly covers the band
            // holding the title and the list.
            Bitmap scalebitmapT = Bitmap.createScaledBitmap(bitmapT, bitmapT.getWidth(), middleBitmap.getHeight() + topBitmap.getHeight(), true);
            Bitmap bitmapB = BitmapFactory.decodeResource(((ActionBarActivity) mContext).getResources(), R.drawable.ic_bottom_rank);
            Canvas comboImage = new Canvas(combinedBitmap);
            Paint paint = new Paint();
            String fontLabel = "Roboto-Light.ttf";
            String fontTitle = "Roboto-Black.ttf";

            comboImage.drawBitmap(bitmapD, 0f, 0f, null); // top part
            comboImage.drawBitmap(scalebitmapT, 0f, bitmapD.getHeight(), null); // background part
            comboImage.drawBitmap(topBitmap, 82f, bitmapD.getHeight(), null); // title part
            comboImage.drawBitmap(middleBitmap, 82f, bitmapD.getHeight() + topBitmap.getHeight(), null); // list view part
            // The bottom piece starts right after the list, at the top piece's height plus the
            // title and list heights.
            comboImage.drawBitmap(bitmapB, 0f, middleBitmap.getHeight() + bitmapD.getHeight() + topBitmap.getHeight(), null);
            // Later draws cover earlier ones, so the player image and the text are drawn after the
            // background pieces to sit on top of them.
            comboImage.drawBitmap(imgPlayer, 69f, 30f, null);
            paint.setColor(Color.parseColor("#3D3D3D"));
            paint.setStrokeWidth(12f);

            paint.setTextSize(50f);
            paint.setTypeface(setTextAndFonts(fontLabel));
            // The y passed to drawText is the text baseline, not the top edge of the text.
            comboImage.drawText(playerName, 289f, 125f, paint);
            paint.setColor(Color.parseColor("#FF9A17"));
            paint.setStrokeWidth(30f);
            paint.setTextSize(50f);
            paint.setTypeface(setTextAndFonts(fontTitle));
            comboImage.drawText(typeName, 123f, 405f, paint);
            paint.setColor(Color.parseColor("#3D3D3D"));
            paint.setStrokeWidth(20f);
            paint.setTextSize(30f);
            comboImage.drawText(rankTableName, 903f, 413f, paint);
            // insertImage returns the new entry's content URI as a string, or null if it could not
            // be stored.
            url = MediaStore.Images.Media.insertImage(((ActionBarActivity) mContext).getContentResolver(), combinedBitmap, "title", null);
            frag.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            Log.i("RankFrag", e.toString());
        }
        return url;
    }

    /**
     * Save image file in the gallery
     *
     * @return String imageURL
     */
    private String saveImg() {
        String imageURL = null;
        try {
            frag.setDrawingCacheEnabled(true); // enable drawing chache
            Bitmap bitmap = frag.getDrawingCache(); //snapshot of frag layout
            // The capture is stretched 1000 pixels taller, then a 600-pixel-wide strip starting 10
            // pixels from the left is cut out. The capture must be at least 610 pixels wide, or
            // createBitmap throws and the method returns null.
            Bitmap bitmapFinal = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() + 1000, true);
            Canvas canvas = new Canvas(bitmap);
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmapFinal, 10, 0, 600, bitmapFinal.getHeight());
            imageURL = MediaStore.Images.Media.insertImage(((ActionBarActivity) mContext).getContentResolver(), croppedBitmap, "title", null);

            frag.setDrawingCacheEnabled(false); // disable drawing chaches
        } catch (Exception e) {
            Log.i("RankFrag", e.toString());
        }
        return imageURL;
    }

    /**
     * Stores the fragment's whole view as currently drawn. The bitmap is inserted before caching
     * is turned off, because disabling the drawing cache discards the cached bitmap. There is no
     * catch here, so an exception from insertImage reaches onPreExecute.
     */
    private String saveSnapshot() {
        frag.setDrawingCacheEnabled(true); // enable drawing chache
        Bitmap bitmap = frag.getDrawingCache(); // snapshot of frag layout
        String imageURL = MediaStore.Images.Media.insertImage(((ActionBarActivity) mContext).getContentResolver(), bitmap, "title", null);
        frag.setDrawingCacheEnabled(false); // disable drawing chaches
        return imageURL;
    }

    // sets fonts for the text
    private Typeface setTextAndFonts(String fontfamily) {
        // Fonts are read from the assets fonts folder; a file that cannot be found makes
        // createFromAsset throw, which the catch in designWithScreenShotConcatenationBitmaps turns
        // into a null result.
        return Typeface.createFromAsset(((ActionBarActivity) mContext).getAssets(), "fonts/" + fontfamily);
    }

    /**
     * Share rank frag
     *
     * @param url
     */
    private void shareRankTable(String url) {
        // Create android share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Log.i("Bolla", "image url = " + url);
        // The chooser offers any app that accepts an image stream; url is a non-null content URI
        // string, because onPostExecute calls this only in that case.
        shareIntent.setType("image/*");
        Uri screenshotUri = Uri.parse(url);
        // Put the screenshot URI into the share intent
        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        // Show the share chooser
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_with) + "!"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated elsewhere and this only toggles visibility, so the save-image,
        // search and save items must already be in it; otherwise findItem returns null and the
        // call on it throws.
        menu.findItem(R.id.action_save_img).setVisible(true);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
        MenuItem saveItem = menu.findItem(R.id.action_save);
        saveItem.setVisible(false);


    }

    /**
     * Returns the view's drawing cache without turning caching off again, so the cached bitmap
     * stays valid while the caller scales it.
     */
    private Bitmap getSchreenShotOfView(View rootView) {

        rootView.setDrawingCacheEnabled(true); // enable drawing chache
        return rootView.getDrawingCache(); // get bitmap from view
    }

    private boolean isPortraitOrientationScreen() {

        // The result depends only on the orientation in the resource configuration.
        int orient = ((ActionBarActivity) mContext).getResources().getConfiguration().orientation;
        Display getOrient = ((WindowManager) ((ActionBarActivity) mContext).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        getOrient.getOrientation();

        return orient == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void displayFullScreenAds() {
        super.displayFullScreenAds();
        // getResources throws once the fragment is detached, so the ad is shown only while the
        // fragment is added and a context is stored.
        if (mContext != null && isAdded()) {
            Helper.showFullScreenAds(mContext, getResources().getString(R.string.banner_ad_unit_id_full_screen_schedule));
        }
    }

    @Override
    public void onAttach(Context context) {
        // Both overloads store the host in mContext, so it is set whichever variant the framework
        // calls; later code casts it to ActionBarActivity, so the host must be one.
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
}
