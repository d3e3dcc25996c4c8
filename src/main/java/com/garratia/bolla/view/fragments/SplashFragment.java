/*
 * Shows the splash screen. It records the view with FabricAnalysisManager, hides the action bar,
 * inflates the logo layout and sets the app name in bold Roboto. The host stored by onAttach is
 * cast to ActionBarActivity, so the fragment works only inside such an activity.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;

/**
 * The app name and logo, shown by MainActivity for the second before it routes to Home or
 * Tournaments. It has no actions of its own.
 */
public class SplashFragment extends Fragment {

    /**
     * The view name reported to FabricAnalysisManager.
     */
    public static String TAG = SplashFragment.class.getSimpleName();

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FabricAnalysisManager.addNewView(TAG);

        // Hidden for the full-screen splash, and a null bar is skipped. Later screens must show it
        // again, as ProfileFragment does.
        ActionBar actionBar = ((ActionBarActivity) mContext).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        View frag = inflater.inflate(R.layout.fragment_splash, container, false);
        TextView appName = (TextView) frag.findViewById(R.id.text_splash_app_name);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, appName,
                getResources().getString(R.string.font_roboto_bold));
        return frag;
    }

    /**
     * Both overloads set the same field, so mContext is set whichever one the framework calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
}
