/*
 * Serves the tabs of a ViewPager: the tournament list, notifications and settings, and keeps each
 * created tab fragment so refreshFragments can reach them. Fragments are recorded in
 * instantiateItem rather than getItem because the state pager can hand back an existing fragment
 * without calling getItem.
 */
package com.garratia.bolla.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.view.fragments.NotificationsFragment;
import com.garratia.bolla.view.fragments.ParentTabFragment;
import com.garratia.bolla.view.fragments.SettingFragment;
import com.garratia.bolla.view.fragments.TournamentsListFragment;

import java.util.ArrayList;

public class TournamentsTabsAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Tournament> tournamentList;
    private ParentTabFragment[] fragmentsViewPager;

    public TournamentsTabsAdapter(FragmentManager fm, ArrayList<Tournament> tournamentList) {
        super(fm);
        this.tournamentList = tournamentList;
        // One slot for each of the three tabs that getItem can build.
        fragmentsViewPager = new ParentTabFragment[3];
    }

    public Fragment getItem(int pos) {
        Log.i("TAG", "getItem tabs adapter = " + pos);

        // Positions other than 0 to 2 get null.
        Fragment frag = null;
        switch (pos) {
            case 0:
                frag = TournamentsListFragment.getInstance(tournamentList, pos);
                break;
            case 1:
                frag = NotificationsFragment.newInstance();
                break;
            case 2:
                frag = new SettingFragment();
                break;
        }
        return frag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.i("TAG", "instantiateItem tabs adapter = " + position);

        // Each tab fragment must extend ParentTabFragment, or this cast throws.
        ParentTabFragment fragment = (ParentTabFragment) super.instantiateItem(container, position);
        fragmentsViewPager[position] = fragment;
        return fragment;
    }


    public int getCount() {

        return Constants.TABS.length;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return Constants.TABS[position];
    }

    /**
     * Returns null until that tab has been instantiated.
     */
    public ParentTabFragment getCurrentItem(int position) {
        return fragmentsViewPager[position];

    }

    public void refreshFragments() {
        // Skips tabs not yet created.
        for (int i = 0; i < fragmentsViewPager.length; i++){
            if (fragmentsViewPager[i] != null)
                fragmentsViewPager[i].refreshChildFragments();
        }

    }

}
