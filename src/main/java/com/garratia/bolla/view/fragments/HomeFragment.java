/*
 * Landing screen that shows a tutorial pager and two buttons, one leading to login and one to
 * sign-up. The host is captured in onAttach and cast to ActionBarActivity to hide the action bar,
 * lock portrait orientation, apply fonts and run fragment transactions. Each button pushes its
 * screen into content_frag on the back stack, so Back returns here. On every resume, the button
 * labels are reloaded if the device language differs from the app-wide value in Constants.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.TutorialAdapter;

import java.util.Locale;

public class HomeFragment extends Fragment {

    public static String TAG = HomeFragment.class.getSimpleName().toString();

    private boolean isOpenTheApp=false;

    private TextView mBtnLogin,mBtnSignUp;
    /**
     * Set by whichever onAttach overload runs, before onCreateView. Every cast below requires the
     * host to be an ActionBarActivity.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        isOpenTheApp=true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Logged on every view creation, including when Back returns here from login or sign-up
        // and the view is rebuilt.
        FabricAnalysisManager.addNewView(TAG);

        ((ActionBarActivity)mContext).getSupportActionBar().hide();

        // This cast also requires the host to be a MainActivity, or onCreateView throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity)mContext;

        ((ActionBarActivity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View frag= inflater.inflate(R.layout.fragment_home, container, false);
        ((ViewPager) frag.findViewById(R.id.pager_tutorial)).setAdapter(new TutorialAdapter(getChildFragmentManager()));
        mBtnLogin = (TextView)frag.findViewById(R.id.txt_member_login);
        // One regular font is applied to both buttons. The login label is "already member" text
        // rather than a separate style.
        String fontName = getResources().getString( R.string.font_roboto_regular);
        Helper.setFontTypeTextView((ActionBarActivity)mContext,mBtnLogin, fontName);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment frag = new LogInFragment();
                replaceFragment(frag);
            }
        });

        mBtnSignUp = (TextView)frag.findViewById(R.id.btn_sign_up);
        Helper.setFontTypeTextView((ActionBarActivity)mContext,mBtnSignUp, fontName);

        mBtnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment frag = new SignUpFragment();
                replaceFragment(frag);
            }
        });
        return frag;
    }

    /**
     * The back-stack entry has no name; popping it restores this screen into content_frag.
     */
    private void replaceFragment(Fragment frag){
        ((ActionBarActivity)mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content_frag, frag).addToBackStack(null).commit();
    }

    /**
     * Compares the shared Constants.currentLanguageApp with the device language's display name,
     * ignoring case. For example, stored "English" against device "Deutsch" reloads both labels
     * and stores "Deutsch". Because the value is global, only the first screen to resume after a
     * change sees the mismatch.
     */
    private void checkupdateUILanguage() {
        if(!Constants.currentLanguageApp.equalsIgnoreCase(Locale.getDefault().getDisplayLanguage().toString())){
            Constants.currentLanguageApp = java.util .Locale.getDefault().getDisplayLanguage().toString();
            mBtnLogin.setText(getResources().getString(R.string.already_member));
            mBtnSignUp.setText(getResources().getString(R.string.sign_up));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Safe to touch the buttons here because onResume always follows onCreateView.
        checkupdateUILanguage();
    }

    @Override
    public void onPause() {
        super.onPause();
        isOpenTheApp=false;
    }

    /**
     * Both overloads store the host, so mContext is set whichever one the framework calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext=activity;
    }
}
