/*
 * Keeps a tournament's data for two backends, chosen by Constants.isParse: in Parse mode the
 * getters read the Parse object's keys (name, status, TYPE, img), otherwise they read plain fields
 * that Gson fills through the @SerializedName names. Setters write the Parse key when that mode is
 * on and always update the field as well. Player edits change the in-memory players list and, in
 * Parse mode, the players relation, while addedPlayers and deletedPlayers record the changes made
 * since the lists were last cleared. The Parcelable methods carry only the plain fields, in one
 * fixed order.
 */
package com.garratia.bolla.model.datastructures;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.managers.ServerConstants;
import com.garratia.bolla.model.managers.Utillity;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@ParseClassName("Tournament")
public class Tournament extends ParseObject implements Parcelable {
    /**
     * Status codes used by getStatus and setStatus.
     */
    public static final int STATUS_PLANNING = 0;
    public static final int STATUS_PROGRESS = 1;
    public static final int STATUS_COMPLETED = 2;
	/**
	 * Type codes start at 1, so an int field left at its default of 0 matches none of them.
	 */
	public static final int TYPE_ROUND_ROBIN = 1;
	public static final int TYPE_DOUBLE_ROUND_ROBIN = 2;
	public static final int TYPE_ELIMINATION = 3;
	public static final int TYPE_DOUBLE_ELIMINATION = 4;

    @SerializedName("id")
	public int id;
	
	@SerializedName("name")
	private String tournamentName;

    @SerializedName("status")
    private int tournamentStatus;

    @SerializedName("tournament_type")
    private int tournamentType;

    @SerializedName("role")
    private Role role;

    @SerializedName("users")
    private ArrayList<User> users;

    @SerializedName("image")
    private ImageData imageData;

    @SerializedName("created_at")
    private String createdAt;


    /**
     * Starts null: getSizeOfPlayers treats null as 0, but addPlayer, addPlayers, removePlayer and
     * savePlayers call methods on it directly, so setPlayers or the parcel constructor must fill
     * it first.
     */
    private List<Player> players;
    public Uri tempImageUri;
    /**
     * Pending changes, each list created on the first add or remove that needs it; either may
     * still be null.
     */
    public List<Player> addedPlayers;
    public List<Player> deletedPlayers;
    public UserTournament parentUserTournament;

    public Tournament() {
        super();
    }

    /**
     * In Parse mode the values are also stored under the keys name, status, TYPE and teamNo;
     * teamNo is kept only there, never in a field.
     */
    public Tournament(String name, int status, int type, int teamNo) {
        super();

        if(Constants.isParse) {
            put("name", name);
            put("status", status);
            put("TYPE", type);
            put("teamNo", teamNo);
        }

        this.tournamentName = name;
        this.tournamentType = type;
        this.tournamentStatus = status;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public int getSizeOfPlayers() {
        return players != null ? players.size() : 0;
    }

    /**
     * Saves every player with a blocking saveAll, then adds each one to the relation; the relation
     * change stays on this object until the tournament itself is saved. If saveAll throws, no
     * player is added and false is returned.
     */
    public boolean savePlayers() {
        boolean isSaved;

        try {
            Player.saveAll(players);
            ParseRelation<Player> players_relation = getRelation("players");
            for(Player player : players) {
                players_relation.add(player);
            }
            isSaved = true;
        } catch (ParseException e) {
            e.printStackTrace();
            isSaved = false;
        }

        return isSaved;
    }

    public void setName(String name) {
        if(Constants.isParse)
            put("name", name);
        tournamentName = name;
    }

    public String getName() {
        return Constants.isParse
                ? getString("name")
                : tournamentName;
    }

    public int getStatus() {
        return Constants.isParse
                ? getInt("status")
                : tournamentStatus;
    }

    public void setStatus(int status) {
        if(Constants.isParse)
            put("status", status);
        tournamentStatus = status;
    }

    public void setTournamentType(int type) {
        if(Constants.isParse)
            put("TYPE", type);
        tournamentType = type;
    }

    /**
     * Reads the Parse key in both modes.
     */
    public String getWinner() {
        return getString("winner");
    }

    public int getTournamentType() {
        return Constants.isParse
                ? getInt("TYPE")
                : tournamentType;
    }

    /**
     * Parses the stored text as a number, so "8" gives 8; text that is not a number throws
     * NumberFormatException.
     */
    public int getTeamNo() {
        return Integer.parseInt(getString("teamNo"));
    }

    /**
     * Drops the player from the relation (Parse mode only) and from the local list, then updates
     * the pending lists.
     */
    public void removePlayer(Player player) {
        if(Constants.isParse) {
            getPlayersRelation().remove(player);
        }

        players.remove(player);

        // A player added since the last save is just dropped; otherwise it is remembered for deletion
        if(addedPlayers == null || !addedPlayers.remove(player)) {
            // Example: a player loaded earlier and then removed ends up in deletedPlayers; a
            // player added and then removed before any save ends up in neither list.
            if(deletedPlayers == null)
                deletedPlayers = new ArrayList<>();

            deletedPlayers.add(player);
        }
    }

    /**
     * Always appends to addedPlayers, even when the same player already sits in deletedPlayers;
     * duplicates are not checked.
     */
    public void addPlayer(Player player) {
        if(Constants.isParse)
            getPlayersRelation().add(player);
        players.add(player);

        if (addedPlayers == null)
            addedPlayers = new ArrayList<>();
        addedPlayers.add(player);
    }

    /**
     * The parameter shadows the field, so this.players is the tournament's own list.
     */
    public void addPlayers(ArrayList<Player> players) {
        if(Constants.isParse) {
            for(Player player : players)
                getPlayersRelation().add(player);
        }
        this.players.addAll(players);

        if (addedPlayers == null)
            addedPlayers = new ArrayList<>();
        addedPlayers.addAll(players);
    }

    @SuppressLint("SimpleDateFormat")
	public String getDate() {
        String date;
        if(Constants.isParse) {
            SimpleDateFormat displayFormat = new SimpleDateFormat ("MMMM, dd yyyy");
            date = displayFormat.format(getCreatedAt());
        } else {
            try {
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                // The trailing 'Z' is matched as literal text, so the timestamp is read in the
                // device's default time zone.
                serverFormat.setTimeZone(Calendar.getInstance().getTimeZone());
                if(createdAt == null)
                    date = "";
                else {
                    Date createdDate = serverFormat.parse(createdAt);
                    SimpleDateFormat displayFormat = new SimpleDateFormat ("MMMM, dd - yyyy");
                    date = displayFormat.format(createdDate);
                }
            } catch (java.text.ParseException e) {
                e.printStackTrace();
                date = "";
            }

        }
        return date;
    }


    /**
     * Returns the raw value of the img key in Parse mode and the ImageData otherwise, so callers
     * must cast it for the active mode.
     */
    public Object getImage() {
        return Constants.isParse
                ? get("img")
                : imageData;
    }
    /**
     * In server mode, data must be an ImageData or null; any other type throws ClassCastException.
     */
    public void setImage(Object data) {
        if(Constants.isParse)
            put("img", data);
        else
            imageData = (ImageData)data;
    }
	/**
	 * Three sources: in Parse mode, the img value cast to ParseFile; in server mode, an ImageData
	 * URL that is already a Parse URL is used as it is; any other path goes through
	 * Utillity.convertToValidUrl and is prefixed with ServerConstants.BASE_URL. With no ImageData
	 * in server mode, the result is null.
	 */
	public String getImageUrl() {
        String url;
        if(Constants.isParse)
            url = ((ParseFile) get("img")).getUrl();
        else if(imageData == null)
            url = null;
        else if(imageData.getIsParseUrl()) {
            url = imageData.imageUrl;
            Log.i("Bolla", "encodedUrl = " + url);
        } else {
            String encodedUrl = Utillity.convertToValidUrl(imageData.imageUrl);
            url = ServerConstants.BASE_URL + encodedUrl;
        }

        return url;
    }

    public ParseUser getOwner() {
        return (ParseUser) getParseObject("owner");
    }

    public List<Player> getPlayers() {
        return players;
    }

    public ParseRelation<Player> getPlayersRelation() {
        return getRelation("players");
    }

    /**
     * Reads in exactly the order writeToParcel writes. The byte 0x01 before each list marks it as
     * present; any other byte leaves that list null.
     */
    protected Tournament(Parcel in) {
        id = in.readInt();
        tournamentName = in.readString();
        tournamentType = in.readInt();
        tournamentStatus = in.readInt();
        imageData = (ImageData) in.readValue(ImageData.class.getClassLoader());
        if (in.readByte() == 0x01) {
            users = new ArrayList<User>();
            in.readList(users, User.class.getClassLoader());
        }
        else {
            users = null;
        }
        if (in.readByte() == 0x01) {
            players = new ArrayList<Player>();
            in.readList(players, Player.class.getClassLoader());
        } else {
            players = null;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // tempImageUri, role, createdAt, the pending lists and parentUserTournament are not
        // written, so a copy rebuilt from the parcel has them null.
        dest.writeInt(id);
        dest.writeString(tournamentName);
        dest.writeInt(tournamentType);
        dest.writeInt(tournamentStatus);
        dest.writeValue(imageData);
        if (users == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(users);
        }
        if (players == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(players);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Tournament> CREATOR = new Parcelable.Creator<Tournament>() {
        @Override
        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    /**
     * True only when a role is set and its name is exactly "read"; a null role gives false.
     */
    public boolean isViewOnly() {
        return role != null ? role.getRoleName().equals("read") : false;
    }
}
