package com.garratia.bolla;

import static org.junit.Assert.assertTrue;

import com.garratia.bolla.view.fragments.HomeFragment;
import com.garratia.bolla.view.fragments.TournamentsFragment;

import org.junit.Test;

public class StartTest extends BollaTest {

    @Test
    public void loggedOutStartShowsHome() {
        start();
        assertTrue(screen() instanceof HomeFragment);
        view(R.id.btn_sign_up);
        view(R.id.txt_member_login);
    }

    @Test
    public void startWithStoredUserShowsTournaments() {
        signUp("startuser");
        start();
        assertTrue(screen() instanceof TournamentsFragment);
        view(R.id.list_tournamnet);
    }
}
