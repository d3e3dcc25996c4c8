/*
 * Drives MainActivity under Robolectric from a comma-separated script. start builds the activity
 * and settles the main looper. It then splits each step into a name and an optional value at the
 * first "=", dispatches the step, settles again and prints the screen. find looks up an id in the
 * app package and then in android's, searching the showing dialog before the activity window.
 * print dumps the visible view tree together with the last started intent, toast and dialog, and
 * the final decor view is drawn into a bitmap.
 */
package com.garratia.bolla.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garratia.bolla.view.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host a user has here: builds MainActivity as a phone would start it, lets its timers and
 * server calls finish, then clicks or types as -Dstart.clicks says, printing each screen's view
 * tree (ids and texts) and saving the last one to target/screen.png. Steps: "id" taps, "id=text"
 * types (a number picker or a spinner takes the number), "id#N" is the N-th view with that id or, for a list,
 * taps its row N ("id#N=long" long-presses it), "menu=id" picks an options item, "item=N" row N of
 * the showing list dialog, "back" presses back, "open=<link>" starts MainActivity from that link,
 * as a browser or a chat app would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        // setup creates, starts and resumes the activity and makes it visible, as a phone launch
        // would.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        print(activity, "start");
        String clicks = System.getProperty("start.clicks", "");
        // Steps are split at every comma, so typed text cannot contain a comma.
        for (String step : clicks.split(",")) {
            // An empty property or a trailing comma produces empty steps, which are skipped.
            if (step.trim().isEmpty()) {
                continue;
            }
            // The limit of 2 keeps any later "=" in the typed text; for example, "note=a=b" types
            // "a=b".
            String[] parts = step.split("=", 2);
            String name = parts[0].trim();
            // The value keeps its spaces; only keywords and numbers are trimmed below.
            String value = parts.length == 2 ? parts[1] : null;
            if (name.equals("open")) {
                // a link opened from another app, as the share texts send it
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(value.trim()));
                // The new activity replaces the old one for all later steps, and the old one is
                // not finished.
                activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
            } else if (name.equals("back")) {
                activity.onBackPressed();
            } else if (name.equals("menu")) {
                shadowOf(activity).clickMenuItem(id(activity, value.trim()));
            } else if (name.equals("item")) {
                // Requires the latest dialog to be an AlertDialog that shows a list.
                ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                items.performItemClick(null, Integer.parseInt(value.trim()), 0);
            } else {
                String[] named = name.split("#");
                // For "list#3", named is ["list","3"] and index is 3; without "#" the index is 0.
                int index = named.length == 2 ? Integer.parseInt(named[1]) : 0;
                // The first match is looked up first. If it is an AdapterView, the index means a
                // row; otherwise the index picks the index-th view with that id, as in "button#1".
                View view = find(activity, named[0], 0);
                if (!(view instanceof AdapterView)) {
                    view = find(activity, named[0], index);
                }
                if (view instanceof AbsSpinner && value != null) {
                    ((AbsSpinner) view).setSelection(Integer.parseInt(value.trim()));
                } else if (view instanceof AdapterView && named.length == 2) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    // getChildAt counts only the rows on screen, so the position is shifted by the
                    // first visible one. With rows 5 to 12 showing, row 7 is child 2; a row off
                    // screen gives null.
                    View row = list.getChildAt(index - list.getFirstVisiblePosition());
                    if ("long".equals(value)) {
                        // The long-press calls the listener directly, so a list without a
                        // long-click listener throws NullPointerException.
                        list.getOnItemLongClickListener().onItemLongClick(list, row, index, index);
                    } else {
                        // The row's position is also passed as its id.
                        list.performItemClick(row, index, index);
                    }
                } else if (view instanceof NumberPicker) {
                    ((NumberPicker) view).setValue(Integer.parseInt(value.trim()));
                } else if (value != null) {
                    ((TextView) view).setText(value);
                } else {
                    view.performClick();
                }
            }
            settle();
            print(activity, step);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static int id(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // Falls back to platform ids such as those in standard layouts; 0 means the name exists in
        // neither package.
        return id != 0 ? id : activity.getResources().getIdentifier(idName, "id", "android");
    }

    /** The index-th view with that id, the showing dialog's first, then the screen's. */
    private static View find(Activity activity, String idName, int index) {
        int id = id(activity, idName);
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialog matches are collected first, so the index counts them before the screen's. With
        // an id of 0 nothing is collected and the lookup fails with the message below.
        if (id != 0 && dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), id, found);
        }
        if (id != 0) {
            collect(activity.getWindow().getDecorView(), id, found);
        }
        if (found.size() <= index) {
            throw new IllegalArgumentException("No view " + idName + "#" + index + " on this screen");
        }
        return found.get(index);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        // The children of an AdapterView that itself matched are not searched, so the list counts
        // as one match and its rows add no further matches.
        if (view instanceof ViewGroup && !(view instanceof AdapterView && view.getId() == id)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Runs the main looper until the app's timers and background calls have settled. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 250 ms looper time plus a 50 ms real sleep give 10 s of posted timers and
        // about 2 s of wall time for background threads to post their results.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity, String step) {
        System.out.println("== screen after: " + step);
        print(activity.getWindow().getDecorView(), "");
        // getNextStartedActivity consumes the intent, so each start is printed once. A chooser
        // intent wraps the real one in EXTRA_INTENT, which is unwrapped to show the shared
        // content.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null && started.hasExtra(Intent.EXTRA_INTENT)) {
            started = started.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        if (started != null) {
            System.out.println("started: " + started.getAction() + " " + started.getData()
                    + (started.hasExtra(Intent.EXTRA_TEXT) ? " text: " + started.getStringExtra(Intent.EXTRA_TEXT) : ""));
        }
        // Reports the most recent toast, which may have been shown in an earlier step.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        // Only non-empty text is printed, which covers buttons and edit fields because they are
        // TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
