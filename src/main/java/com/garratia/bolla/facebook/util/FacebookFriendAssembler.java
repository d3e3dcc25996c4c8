/*
 * Turns Facebook Graph friend JSON objects into Player entries. getPlayers reads each object's
 * name and picture URL through the protected helpers and builds a Player with the localized
 * select-team label. When a picture was found, it attaches it as a temporary image URI. A single
 * lazily created instance is shared through getInstance.
 */
package com.garratia.bolla.facebook.util;

import android.content.Context;
import android.net.Uri;

import com.garratia.bolla.R;
import com.garratia.bolla.model.datastructures.Player;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton that assemble a list of friends from a list of Json objects.
 */
public class FacebookFriendAssembler {

    private static final String NAME = "name";
    private static final String ID = "id";
    private static final String PICTURE = "picture";
    private static FacebookFriendAssembler sharedInstance = null;

    private FacebookFriendAssembler(){
    }

    public static FacebookFriendAssembler getInstance(){
        if(sharedInstance == null){
            sharedInstance = new FacebookFriendAssembler();
        }
        return sharedInstance;
    }


    public ArrayList<Player> getPlayers(List<JSONObject> friendsGraphObjects, Context context) {
        ArrayList<Player> players = new ArrayList<>();
        String selectTeam = context.getResources().getString(R.string.select_team);

        for(JSONObject graphObject : friendsGraphObjects){
            Uri uri = getPictureUriOfGraphObject(graphObject);
            // Output order follows input order, and an empty input list gives an empty result; a
            // missing name falls back to the optString default rather than null.
            String name = getTitleOfGraphObject(graphObject).toString();
            players.add(new Player(name, selectTeam, null));
            if(uri != null){
                // The Player just added is the last element, so size() - 1 targets it.
                players.get(players.size() - 1).tempImageUri = uri;
            }
        }
        return players;
    }

    protected CharSequence getTitleOfGraphObject(JSONObject graphObject){
        return graphObject.optString(NAME);
    }

    /**
     * The picture field may be a plain URL string or an object shaped like {"data":{"url":...}};
     * any other type, or an object without a data entry, yields a null Uri.
     */
    protected Uri getPictureUriOfGraphObject(JSONObject graphObject){
        String imagePath;
        Uri imageUri = null;
        Object picture = graphObject.opt(PICTURE);
        if(picture instanceof String){
            imagePath = (String) picture;
        }else if (picture instanceof JSONObject){
            JSONObject pictureData = ((JSONObject) picture).optJSONObject("data");
            if(pictureData != null){
                imagePath = pictureData.optString("url");
            }else{
                imagePath = null;
            }
        }else{
            imagePath = null;
        }
        if(imagePath != null) {
            imageUri = Uri.parse(imagePath);
        }
        return imageUri;
    }

    /**
     * Package-private helper that returns the id field as text via optString.
     */
    String getIdOfGraphObject(JSONObject graphObject){
        String result = graphObject.optString(ID);
        if(result == null){
            result = "";
        }
        return result;
    }
}
