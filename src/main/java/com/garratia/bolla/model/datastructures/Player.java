/*
 * Holds a player's id, name, team name, image and link to a user, in two storage modes chosen by
 * Constants.isParse. When that flag is true, name, team name and image go through the ParseObject
 * keys "name", "teamName" and "img"; otherwise plain fields are used. The link status decides
 * which user counts as requesting, accepted or rejected. The accepted user's image stands in when
 * the player has none, and parcels copy the plain fields only.
 */
package com.garratia.bolla.model.datastructures;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.managers.ServerConstants;
import com.garratia.bolla.model.managers.Utillity;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("Players")
public class Player extends ParseObject implements Parcelable {
    /**
     * Prints the plain fields, which in Parse mode may differ from what the getters return.
     */
    @Override
    public String toString() {
        return "[" +
                "id = " + id +
                " name = " + name +
                " teamName = " + teamName +
                "]";
    }

    public int id;

    private String name;

    @SerializedName("team_name")
    private String teamName;

    @SerializedName("link_user_player")
    private LinkUserPlayer linkUserPlayer;

    private ImageData image;

    public Uri tempImageUri;

    public Player() {
    }

    /**
     * Sets only the plain fields, even in Parse mode, where the getters read Parse keys instead.
     */
    public Player(int id, String name, String teamName, ImageData image) {
        this.id = id;
        this.name = name;
        this.teamName = teamName;
        this.image = image;
    }

    /**
     * In Parse mode the values are written both as Parse keys and as plain fields, so toString and
     * parcels still see them.
     */
    public Player(String name, String team, ImageData image) {

        if (Constants.isParse) {
            put("name", name);
            put("teamName", team);
        }
        this.name = name;
        this.teamName = team;
        this.image = image;
    }

    public String getName() {
        return Constants.isParse ? getString("name") : name;
    }

    public String getTeamName() {
        return Constants.isParse ? getString("teamName") : teamName;
    }

    /**
     * Returns a ParseFile in Parse mode and an ImageData otherwise, so callers cast according to
     * Constants.isParse.
     */
    public Object getImage() {

        return Constants.isParse ? (ParseFile) get("img") : image;
    }

    public String getImageUrl() {

        if (Constants.isParse) {
            // Needs an "img" ParseFile to be set, as the result of get is used without a null
            // check.
            return ((ParseFile) get("img")).getUrl();
        } else {

            // A missing image falls back to the accepted user's image URL, then null; a URL
            // flagged isParseUrl is used as is, any other is appended to ServerConstants.BASE_URL
            // after Utillity.convertToValidUrl.
            if (image == null) {

                if (getPlayerAcceptedUser() != null && getPlayerAcceptedUser().getImageUrl() != null) {
                    return getPlayerAcceptedUser().getImageUrl();
                } else {
                    return null;
                }
            } else {

                return image.isParseUrl ? image.imageUrl : ServerConstants.BASE_URL + Utillity.convertToValidUrl(image.imageUrl);
            }
        }
    }

    public void setTeam(String team) {
        if (Constants.isParse)
            put("teamName", team);
        this.teamName = team;
    }

    public void setName(String name) {
        if (Constants.isParse)
            put("name", name);
        this.name = name;
    }

    /**
     * Without Parse, the argument must be an ImageData or the cast throws ClassCastException.
     */
    public void setImage(Object imgData) {

        if (Constants.isParse) {
            put("img", imgData);
        } else {
            this.image  = (ImageData) imgData;
        }
    }

    public LinkUserPlayer getLinkUserPlayer() {
        return linkUserPlayer;
    }

    /**
     * Returns the linked user only while the link status is pending; null when there is no link.
     */
    public User getPlayerRequestedUser() {
        return linkUserPlayer != null && linkUserPlayer.getStatus() == ServerConstants.LINK_USER_PLAYER_STATUS_PENDING ? linkUserPlayer.getUser() : null;
    }


    public User getPlayerAcceptedUser() {
        return linkUserPlayer != null && linkUserPlayer.getStatus() == ServerConstants.LINK_USER_PLAYER_STATUS_ACCEPTED ? linkUserPlayer.getUser() : null;
    }

    public User getPlayerRejectedUser() {
        return linkUserPlayer != null && linkUserPlayer.getStatus() == ServerConstants.LINK_USER_PLAYER_STATUS_REJECTED ? linkUserPlayer.getUser() : null;
    }

    /**
     * Creates a link if the player has none, then replaces its user and marks it pending, dropping
     * any earlier accepted or rejected state.
     */
    public void setUserAsPlayerLinkRequestReceiver(User authUser) {

        if (linkUserPlayer == null) {
            linkUserPlayer = new LinkUserPlayer();
        }

        linkUserPlayer.setUser(authUser);
        // 0 marks a pending link request
        linkUserPlayer.setStatus(ServerConstants.LINK_USER_PLAYER_STATUS_PENDING);
    }

    /**
     * Reads the Parse key "hasRank" whatever Constants.isParse says.
     */
    public boolean hasRank() {

        return getBoolean("hasRank");
    }

    public boolean isPlayMatches() {

        return getBoolean("isPlayMatches");
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(teamName);
        dest.writeValue(image);
        dest.writeValue(tempImageUri);
    }

    protected Player(Parcel in) {
        id = in.readInt();
        name = in.readString();
        teamName = in.readString();
        image = (ImageData) in.readValue(ImageData.class.getClassLoader());
        tempImageUri = (Uri) in.readValue(Uri.class.getClassLoader());
    }

}
