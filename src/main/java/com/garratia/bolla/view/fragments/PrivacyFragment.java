/*
 * Shows the privacy policy as a static screen. It records the view with FabricAnalysisManager,
 * inflates the layout, and sets the title in bold Roboto and the body in regular Roboto through
 * Helper. The host stored by onAttach is what the font helper receives, so onAttach must run
 * before onCreateView, which the fragment lifecycle ensures.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;

/**
 * The privacy policy text, opened from the link on the sign-up screen. SignUpFragment adds it to
 * the back stack, so Back returns to the form.
 */
public class PrivacyFragment extends Fragment {

    /**
     * The name reported to FabricAnalysisManager for this screen.
     */
    private static final String TAG = PrivacyFragment.class.getSimpleName();

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FabricAnalysisManager.addNewView(TAG);

        View frag = inflater.inflate(R.layout.fragment_privacy, container, false);
        TextView title = (TextView) frag.findViewById(R.id.txt_privacy_title);
        TextView text = (TextView) frag.findViewById(R.id.txt_privacy_text);

        // The cast requires an ActionBarActivity host; any other host throws ClassCastException
        // here.
        Helper.setFontTypeTextView((ActionBarActivity) mContext, title,
                getResources().getString(R.string.font_roboto_bold));
        Helper.setFontTypeTextView((ActionBarActivity) mContext, text,
                getResources().getString(R.string.font_roboto_regular));
        return frag;
    }

    /**
     * Both overloads store the host, so mContext is set whichever one the framework calls.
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
