/*
 * Base for the Robolectric tests: holds the current MainActivity and gives helpers to start it,
 * find views by id in a showing dialog or the activity, tap, type, and read strings, toasts and
 * the shown fragment. The app's server calls run on AsyncTask threads and its timers on the main
 * looper, so actions are followed by settle or waitUntil. These advance the looper clock in steps
 * and sleep between them so background threads can answer. Tests must call start or signUp before
 * any view helper, since all of them go through activity.
 */
package com.garratia.bolla;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garratia.bolla.model.managers.AuthenticatoinManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.fragments.SplashFragment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user would, against the replacement server that TestMainApp starts: start
 * MainActivity, tap and type by id, and let the app's timers and server calls finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BollaTest {

    /**
     * Replaced by every start; null until the first one.
     */
    protected MainActivity activity;

    /** Starts the app from its launcher activity and waits past the splash screen. */
    protected MainActivity start() {
        // setup() takes the activity through its launch lifecycle so it is showing.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash screen is replaced on a timer, so the looper must run until another fragment
        // is shown.
        waitUntil(() -> !(screen() instanceof SplashFragment));
        settle();
        return activity;
    }

    /** Runs the main looper until the condition holds, for 20 seconds at the most. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Up to 400 steps of 100 ms looper time and 50 ms sleep each; on timeout it returns
        // quietly, so callers that need the condition check it again, as signUp does.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            step(100, 50);
        }
    }

    /** Runs the main looper's clock forward, then lets the background threads work a while. */
    private static void step(long idleMillis, long sleepMillis) {
        // Runs every main-looper task due within that stretch of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMillis));
        try {
            // Moving the looper clock does not run the AsyncTask threads, so real sleep gives them
            // time to work and post back.
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the app's timers have run and its background server calls have
     * been quiet for a while.
     */
    protected static void settle() {
        int quiet = 0;
        // quiet counts steps in a row with no busy pool, and any busy step resets it to 0; 12
        // quiet steps (2.4 s of looper time) end the wait, and 400 steps cap it.
        for (int i = 0; i < 400 && quiet < 12; i++) {
            step(200, 25);
            quiet = busy() ? 0 : quiet + 1;
        }
    }

    /** Whether a background server call is running or waiting to run. */
    protected static boolean busy() {
        // Sees only work submitted to AsyncTask's shared pool; it relies on that executor being a
        // ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /**
     * Signs a new user up through the app's own manager from a started app, so that the app
     * starts logged in from then on.
     */
    protected void signUp(String username) {
        // Starts the app first if the test has not.
        if (activity == null) {
            start();
        }
        final AtomicBoolean done = new AtomicBoolean();
        // Every user made here has password secret1, an email of the username at example.com, and
        // full name "Name " plus the username, which the tests rely on.
        AuthenticatoinManager.getInstacne().signUp(activity, username,
                "secret1", username + "@example.com", "Name " + username,
                new AuthenticatoinManager.AuthenticatoinManagerCallback() {
                    public void onComplete(boolean success) {
                    }

                    public void onSuccess(boolean needMigration) {
                        done.set(true);
                    }

                    public void onFail(String error) {
                    }
                });
        // Only onSuccess sets done; a failure or timeout leaves it false and throws below.
        waitUntil(done::get);
        if (!done.get()) {
            throw new IllegalStateException("sign-up of " + username + " failed");
        }
    }

    /** The view with this id in the showing dialog, or else on the screen. */
    protected <T extends View> T view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so ids inside it win over those on the screen.
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (found == null) {
            found = activity.findViewById(id);
        }
        // The failure message names the id's resource entry.
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), found);
        return (T) found;
    }

    protected void click(int id) {
        view(id).performClick();
        // Every tap settles, so its server calls and timers have run before the next line.
        settle();
    }

    /**
     * Typing does not settle; nothing waits until the next click.
     */
    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected String string(int id) {
        return activity.getString(id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The fragment shown in the activity's content frame. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frag);
    }
}
