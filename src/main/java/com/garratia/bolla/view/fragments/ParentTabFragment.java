package com.garratia.bolla.view.fragments;

import android.os.Bundle;

/**
 * Base for tab fragments. refreshChildFragments is a no-op hook that subclasses may override.
 */
public class ParentTabFragment extends AbstractFragment {
    public static String TAG = ParentTabFragment.class.getSimpleName().toString();

    public void refreshChildFragments() {
        // this is parent fragment so we have no current child fragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
