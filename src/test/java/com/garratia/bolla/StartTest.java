/*
 * Checks what MainActivity shows at start: the home screen with sign-up and log-in when no user is
 * stored, and the tournaments list after signUp. It also checks that closing the activity during
 * its splash leaves nothing to run later.
 */
package com.garratia.bolla;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.fragments.HomeFragment;
import com.garratia.bolla.view.fragments.TournamentsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends BollaTest {

    @Test
    public void loggedOutStartShowsHome() {
        start();
        assertTrue(screen() instanceof HomeFragment);
        view(R.id.btn_sign_up);
        view(R.id.txt_member_login);
    }

    @Test
    public void leavingDuringTheSplashStartsNothingLater() {
        // The activity is destroyed before the splash ends; idling two seconds afterwards runs
        // anything it had posted, and the test passes if none of that throws.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void startWithStoredUserShowsTournaments() {
        signUp("startuser");
        start();
        assertTrue(screen() instanceof TournamentsFragment);
        view(R.id.list_tournamnet);
    }
}
