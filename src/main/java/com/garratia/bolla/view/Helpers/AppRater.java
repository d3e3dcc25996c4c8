/*
 * The state lives in a private SharedPreferences file: a launch counter, the time counting started
 * and a stop flag. Each app_launched call raises the counter, stamps the start time on first use,
 * and shows the dialog only from an activity that is not finishing. The dialog's buttons either
 * set the stop flag or reset the counter and time through askAgainLater, which starts a new round
 * of waiting.
 */
package com.garratia.bolla.view.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;

/**
 * Asks the user to rate the app once it has been used for a while: after LAUNCHES_UNTIL_PROMPT
 * calls of app_launched and DAYS_UNTIL_PROMPT days since the first one. "Rate now" opens the Play
 * Store page and "No, thanks" stop the prompt for good; "Later" starts the count again.
 */
public class AppRater {

    private static final String TAG = AppRater.class.getSimpleName();

    /**
     * Example: with the first launch at hour 0, a seventh launch at hour 50 shows nothing because
     * 72 hours have not passed; the next launch, at hour 73, shows the dialog because the count is
     * then 8.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Keys of the preferences file; renaming one drops each user's stored progress, because the
     * old value is no longer read.
     */
    private static final String PREFS_NAME = "app rater";
    private static final String KEY_DONT_SHOW_AGAIN = "dont show again";
    private static final String KEY_LAUNCH_COUNT = "launch count";
    private static final String KEY_DATE_FIRST_LAUNCH = "date first launch";

    /**
     * Counts one launch and shows the dialog when both thresholds are reached. The dialog needs an
     * activity; with any other context the launch is only counted.
     */
    public static void app_launched(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the user has rated or declined, launches are not even counted.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        // The count is raised before the test, so the seventh call is the first that can reach
        // LAUNCHES_UNTIL_PROMPT.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long dateFirstLaunch = prefs.getLong(KEY_DATE_FIRST_LAUNCH, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);
        // 0 means no start time has been stored yet; askAgainLater always writes a real time, so
        // this branch runs only before the first dialog.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong(KEY_DATE_FIRST_LAUNCH, dateFirstLaunch);
        }
        // commit writes synchronously, so the new count is stored before any dialog can reset it.
        editor.commit();

        // 3 days are 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, added to the stored start time; the
        // 24L keeps the arithmetic in long.
        boolean enoughDays = System.currentTimeMillis()
                >= dateFirstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000;
        // The count keeps rising past 7 while too few days have passed, so the dialog appears on
        // the first launch where both limits hold, and again on later launches until the user
        // answers it.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && enoughDays
                && context instanceof Activity && !((Activity) context).isFinishing()) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.rate_app))
                .setMessage(context.getResources().getString(R.string.rate_app_message))
                .setPositiveButton(context.getResources().getString(R.string.rate_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stop flag is written before the Play Store opens, so the
                                // prompt does not return even if no store app can open the link.
                                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                                openPlayStore(context);
                            }
                        })
                .setNeutralButton(context.getResources().getString(R.string.rate_later),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                askAgainLater(prefs);
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.rate_no_thanks),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the dialog, for example with Back, is treated the same as Later.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        askAgainLater(prefs);
                    }
                })
                .show();
    }

    /**
     * "Later" (or dismissing the dialog): both thresholds are counted again from now.
     */
    private static void askAgainLater(SharedPreferences prefs) {
        // Both values restart, the count from 0 and the time from now, so another 7 launches and 3
        // days must pass.
        prefs.edit().putLong(KEY_LAUNCH_COUNT, 0)
                .putLong(KEY_DATE_FIRST_LAUNCH, System.currentTimeMillis())
                .commit();
    }

    /**
     * Same Play Store page as the "Rate the app" row in Settings.
     */
    private static void openPlayStore(Context context) {
        // When no app can handle the link, ActivityNotFoundException is caught and only logged,
        // and the stop flag stays set.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_LINK_URL)));
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "no activity to open the Play Store page");
        }
    }
}
