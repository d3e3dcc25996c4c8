/*
 * Lets the user search users by name and hands the chosen one back to the fragment that opened
 * this one. newInstance stores a request code, and onCreate reads it and takes the target fragment
 * as the SearchUsersResultCallback. A search starts from the keyboard's search action or the
 * search button, calls AuthenticatoinManager.searchUsers and refills the users list that the
 * adapter shares. Tapping a row sends the user and the request code back and leaves with
 * onBackPressed. While this fragment is shown, the action bar is hidden and the keyboard is forced
 * open.
 */
package com.garratia.bolla.view.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.managers.AuthenticatoinManager;
import com.garratia.bolla.view.activities.MainActivity;
import com.garratia.bolla.view.adapters.SearchUsersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment That display, search and select users of bolla.
 */
public class SearchUsersFragment extends AbstractFragment {

    private static final String TAG = SearchUsersFragment.class.getSimpleName();

    public static final String KEY = "Search Users Fragment Key";

    /**
     * The request code is passed back unchanged in getSelectedUser, so the caller can tell which
     * of its requests is being answered.
     */
    public static SearchUsersFragment newInstance(int request_code) {
        SearchUsersFragment fragment = new SearchUsersFragment();

        Bundle args = new Bundle();
        args.putInt(KEY, request_code);
        fragment.setArguments(args);

        return fragment;
    }

    private EditText searchET;
    private SearchUsersResultCallback callback;
    private SearchUsersAdapter searchUsersAdapter;

    private List<User> users;

    private int requestCode;

    private Context mContext;
    public SearchUsersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView passes it to the adapter; the same instance is kept, so
        // clear and addAll show up after notifyDataSetChanged.
        users = new ArrayList<>();
        // The target fragment must implement SearchUsersResultCallback, or this cast fails.
        callback = (SearchUsersResultCallback) getTargetFragment();
        requestCode = getArguments().getInt(KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FabricAnalysisManager.addNewView(TAG);

        ((ActionBarActivity)mContext).getSupportActionBar().hide();

        final View frag = inflater.inflate(R.layout.fragment_search_users, container, false);
        searchET = (EditText) frag.findViewById(R.id.search_fragment_search_edit_text);
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled; empty text consumes the action
                // without searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = searchET.getText().toString();
                    if (searchText.length() > 0) {
                        searchUsers(searchText);
                    }
                    handled = true;
                }
                return handled;
            }
        }
        );
        // Focus plus a forced soft keyboard let the user type at once.
        searchET.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager)((ActionBarActivity)mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager!=null) {inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);}

        ImageView backButton = (ImageView) frag.findViewById(R.id.search_user_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving, since it was forced open.
                MainActivity.hideKeyboard((ActionBarActivity) mContext, frag);
                ((ActionBarActivity) mContext).onBackPressed();
            }
        });

        ListView searchUsersList = (ListView) frag.findViewById(R.id.search_users_list);
        searchUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header or footer, so the row position indexes users directly.
                userSelected(users.get(position));
            }
        });

        ImageView searchBtn = (ImageView) frag.findViewById(R.id.search_users_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = searchET.getText().toString();
                // Same empty-text rule as the keyboard search action.
                if (searchText.length() > 0) {
                    searchUsers(searchText);
                }
            }
        });

        setFonts();

        // The adapter shares the users list filled by searchUsers.
        searchUsersAdapter = new SearchUsersAdapter((ActionBarActivity) mContext, users);
        searchUsersList.setAdapter(searchUsersAdapter);

        return frag;
    }

    private void setFonts() {
        String robotoRegularFont = ((ActionBarActivity) mContext).getResources().getString(R.string.font_roboto_regular);
        Helper.setFontTypeTextView((ActionBarActivity) mContext, searchET, robotoRegularFont);
    }

    /**
     * A non-cancellable dialog blocks the screen until onComplete dismisses it.
     */
    private void searchUsers(final String fullName) {
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(((ActionBarActivity) mContext), ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        AuthenticatoinManager.getInstacne().searchUsers((ActionBarActivity) mContext, fullName, new AuthenticatoinManager.SearchUsersCallback() {
            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(List<User> resultsUsers) {
                // The old results are cleared and shown as cleared first, so a null or empty
                // result leaves an empty list; non-empty results are copied in and the refresh is
                // posted to the UI thread.
                users.clear();
                searchUsersAdapter.notifyDataSetChanged();
                if (resultsUsers != null && resultsUsers.size()>0) {
                    users.clear();
                    users.addAll(resultsUsers);
                    ((ActionBarActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchUsersAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // On failure the message is shown as a toast and the list keeps its current state.
                Toast.makeText((ActionBarActivity) mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void userSelected(User user){
        // The callback runs before the keyboard is hidden and the fragment is left.
        callback.getSelectedUser(user,requestCode);
        MainActivity.hideKeyboard((ActionBarActivity) mContext, searchET);
        ((ActionBarActivity) mContext).onBackPressed();
    }

    /**
     * interface to send data to fragment that request this one
     */
    public interface SearchUsersResultCallback {
        /**
         * user is the chosen row; request_code is the value given to newInstance.
         */
        void getSelectedUser(User user, int request_code);
    }

    @Override
    public void displayFullScreenAds() {
        super.displayFullScreenAds();
        // Ads are only shown while a context is held and the fragment is attached, since
        // getResources needs both.
        if (((ActionBarActivity) mContext) != null && isAdded()){
            Helper.showFullScreenAds((ActionBarActivity) mContext, getResources().getString(R.string.banner_ad_unit_id_full_screen_search_user));
        }
    }

    ////////////////// ON ATTACH  ///////////////

    @Override
    public void onAttach(Context activity) {
        // Both overloads store the host, so mContext is set whichever one the platform calls.
        super.onAttach(activity);
        mContext = activity;
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

}
