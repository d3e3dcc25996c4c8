/*
 * Supplies the tutorial pager with one TutorialFragment per page, built from the page index, for a
 * page count set by Constants.NUMBER_OF_VIEWS_TUTORIALS.
 */
package com.garratia.bolla.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garratia.bolla.model.Constants;
import com.garratia.bolla.view.fragments.TutorialFragment;

public class TutorialAdapter extends FragmentStatePagerAdapter {

    public TutorialAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return TutorialFragment.getInstance(i);
    }

    @Override
    public int getCount() {
        return Constants.NUMBER_OF_VIEWS_TUTORIALS;
    }
}
