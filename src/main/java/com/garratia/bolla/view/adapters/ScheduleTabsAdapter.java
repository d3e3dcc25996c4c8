/*
 * Supplies the two-page pager for a tournament: the first page is the schedule fragment and every
 * other position is the rank fragment, both built from the lists given to the constructor. The tab
 * count and titles come from Constants.TABS_SCHEDULE.
 */
package com.garratia.bolla.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.datastructures.Rank;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.view.fragments.RankFragment;
import com.garratia.bolla.view.fragments.ScheduleFragment;

import java.util.ArrayList;

public class ScheduleTabsAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Schedule> scheduleList;
    private ArrayList<Rank> ranksList ;
    private Tournament tournament;

    public ScheduleTabsAdapter(FragmentManager fm, Tournament tournament, ArrayList<Schedule> scheduleList, ArrayList<Rank> ranksList) {
        super(fm);
        this.scheduleList = scheduleList;
        this.ranksList = ranksList;
        this.tournament = tournament;
    }

    @Override
    public Fragment getItem(int i) {

        Fragment frag;
        // Only position 0 gives the schedule, so any extra entry in TABS_SCHEDULE would also open
        // a rank fragment.
        if (i == 0) {
            frag = ScheduleFragment.getInstance(tournament, scheduleList);
        } else {
            frag = RankFragment.getInstance(tournament, ranksList);
        }
        return frag;
    }

    @Override
    public int getCount() {
        // Count and titles read the same array, which keeps each tab's title matched to its page.
        return Constants.TABS_SCHEDULE.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Constants.TABS_SCHEDULE[position];
    }
}
