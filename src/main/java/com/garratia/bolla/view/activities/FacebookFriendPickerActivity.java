/*
 * Fetches the signed-in user's friends from the Graph API one page at a time, lists their names
 * for multiple selection, and hands the checked friends back as players. onCreate sets a canceled
 * result first, checks the token and the network, and then calls requestFriends. Each page arrives
 * in onFriendsPage, which appends to the shared friends list and requests the next page until none
 * is left; showFriends then builds the adapter. Checked row positions index straight into friends,
 * because showFriends adds exactly one name per friend in the same order.
 */
package com.garratia.bolla.view.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.garratia.bolla.R;
import com.garratia.bolla.facebook.util.FacebookFriendAssembler;
import com.garratia.bolla.model.Helper.FabricAnalysisManager;
import com.garratia.bolla.model.datastructures.Player;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's Facebook friends (Graph API "me/friends" with the current access token, so only
 * friends who also use the app) with a check box each. Done returns the checked friends as players
 * built by FacebookFriendAssembler under EXTRA_SELECTED_FRIENDS with RESULT_OK. Without an access
 * token, without a network, when the request fails, on Cancel or Back, or when nobody is checked,
 * the result is RESULT_CANCELED.
 */
public class FacebookFriendPickerActivity extends ActionBarActivity {

    /**
     * Used both as the log tag and as the view name recorded by FabricAnalysisManager.
     */
    private static final String TAG = FacebookFriendPickerActivity.class.getSimpleName();

    /**
     * The key CreateTournamentFragment reads the players from (kept exactly as it spells it).
     */
    public static final String EXTRA_SELECTED_FRIENDS =
            "om.inova.bolla.view.activities.FacebookFriendPickerActivity.SELECTED_FRIENDS";

    /**
     * Only "name" is shown in the list; the whole objects, with these fields, are passed to
     * FacebookFriendAssembler.
     */
    private static final String FRIEND_FIELDS = "id,name,picture";

    private ListView friendsList;
    private TextView emptyText;
    private View progress;

    /**
     * The friends' Graph objects, in the order the list shows them.
     */
    private final List<JSONObject> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FabricAnalysisManager.addNewView(TAG);
        // Canceled is the default result, so every exit that does not reach returnSelectedFriends
        // with a selection reports RESULT_CANCELED: Back, Cancel, or an early finish.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_facebook_friend_picker);

        friendsList = (ListView) findViewById(R.id.facebook_friends_list);
        // In multiple-choice mode the ListView tracks the checked rows itself, and
        // returnSelectedFriends reads them through getCheckedItemPositions.
        friendsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        emptyText = (TextView) findViewById(R.id.facebook_friends_empty);
        progress = findViewById(R.id.facebook_friends_progress);

        findViewById(R.id.btn_facebook_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_facebook_picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedFriends();
            }
        });

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token is handled like a missing one, and the picker ends before any request
        // is sent.
        if (accessToken == null || accessToken.isExpired()) {
            cancelWithMessage(getResources().getString(R.string.facebook_login_required));
            return;
        }
        if (!isNetworkAvailable()) {
            cancelWithMessage(getResources().getString(R.string.connection_errro));
            return;
        }
        // The request runs asynchronously; the progress view stays visible until showFriends hides
        // it.
        requestFriends(accessToken);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, in which case the device is treated as offline.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void requestFriends(AccessToken accessToken) {
        // This callback receives the first page's data array; later pages come through the
        // callback set in onFriendsPage.
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray objects, GraphResponse response) {
                        onFriendsPage(objects, response);
                    }
                });
        Bundle parameters = new Bundle();
        // Limits each friend object in the response to these fields.
        parameters.putString("fields", FRIEND_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Adds one page of friends and asks for the next page, if any; the list is shown after the
     * last page. A failed first page ends the picker; a failed later page shows what arrived.
     */
    private void onFriendsPage(JSONArray objects, GraphResponse response) {
        // A page that arrives after Cancel or Back has started finishing is dropped, so no adapter
        // or toast is created for a closing screen.
        if (isFinishing()) {
            return;
        }
        // A null array also counts as a failure, as when a later page's JSON has no "data" array.
        if (response == null || response.getError() != null || objects == null) {
            Log.i(TAG, "friends request failed: " + (response == null ? null : response.getError()));
            if (friends.isEmpty()) {
                cancelWithMessage(getResources().getString(R.string.connection_failure));
            } else {
                showFriends();
            }
            return;
        }
        for (int i = 0; i < objects.length(); i++) {
            // optJSONObject gives null for entries that are not objects; those are skipped, so
            // friends holds only objects and stays aligned with the list rows.
            JSONObject friend = objects.optJSONObject(i);
            if (friend != null) {
                friends.add(friend);
            }
        }

        // This is null when the response has no next-page link, which ends the chain of requests.
        GraphRequest nextPage = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        if (nextPage == null) {
            showFriends();
            return;
        }
        // Later pages use a plain Callback, so the "data" array is taken out of the raw JSON here
        // before onFriendsPage is reused.
        nextPage.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse pageResponse) {
                JSONObject json = pageResponse.getJSONObject();
                onFriendsPage(json == null ? null : json.optJSONArray("data"), pageResponse);
            }
        });
        nextPage.executeAsync();
    }

    /**
     * Runs once, either after the last page or after a later page fails.
     */
    private void showFriends() {
        progress.setVisibility(View.GONE);
        List<String> names = new ArrayList<>();
        for (JSONObject friend : friends) {
            // optString gives "" for a friend without a name, so that friend still gets a row and
            // positions keep matching friends.
            names.add(friend.optString("name"));
        }
        friendsList.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
        // The empty view is set only now, so its text does not appear while pages are still
        // loading.
        friendsList.setEmptyView(emptyText);
    }

    private void returnSelectedFriends() {
        List<JSONObject> selected = new ArrayList<>();
        // A row that was checked and then unchecked stays in the array with a false value. For
        // example, rows 0 and 2 checked and row 1 unchecked give values true, false, true, which
        // select friends 0 and 2.
        SparseBooleanArray checked = friendsList.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            int position = checked.keyAt(i);
            // Positions outside friends are ignored.
            if (checked.valueAt(i) && position < friends.size()) {
                selected.add(friends.get(position));
            }
        }
        // With nothing checked, the canceled result set in onCreate stands and the picker simply
        // finishes.
        if (!selected.isEmpty()) {
            ArrayList<Player> players = FacebookFriendAssembler.getInstance().getPlayers(selected, this);
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_SELECTED_FRIENDS, players);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Shows the reason and ends the picker with RESULT_CANCELED.
     */
    private void cancelWithMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
