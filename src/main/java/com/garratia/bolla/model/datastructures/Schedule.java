/*
 * Holds one match between a home and an away Player, with goal counts, a match index and an id, in
 * the same two storage modes as Player, chosen by Constants.isParse. In Parse mode the getters
 * read the Parse keys "tournament", "homePlayer", "awayPlayer", "homeGoals" and "awayGoals". Every
 * setter and constructor writes only the plain fields. Parcels carry the plain fields, nesting
 * each Player's own parcel form.
 */
package com.garratia.bolla.model.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.Constants;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Schedules")
public class Schedule extends ParseObject implements Parcelable {
    @SerializedName("id")
    public int id;

    @SerializedName("home_player")
    private Player homePlayer;

    @SerializedName("away_player")
    public Player awayPlayer;

    @SerializedName("home_goals")
    private int homeGoals;

    @SerializedName("away_goals")
    private int awayGoals;

    @SerializedName("match_index")
    public int matchIndex;

    /**
     * Starts false and is not written to parcels, so a parcel copy always has it false.
     */
    public boolean isUpdated = false;

    @Override
    public String toString() {
        return "[" +
                "id = " + id +
                " homeGoals = " + homeGoals +
                " awayGoals = " + awayGoals +
                " homePlayer = " + (homePlayer != null ? homePlayer.toString() : "") +
                " awayPlayer = " + (awayPlayer != null ? awayPlayer.toString() : "") +
                "]";
    }

    public Schedule() {
    }

    /**
     * Sets plain fields only; in Parse mode the getters will not see these values.
     */
    public Schedule(Player homePlayer, Player awayPlayer, int homeGoals, int awayGoals) {
        this.homePlayer = homePlayer;
        this.awayPlayer = awayPlayer;
        this.homeGoals = homeGoals;
        this.awayGoals = awayGoals;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHomeGoals(int homeGoals) {
        this.homeGoals = homeGoals;
    }

    public void setAwayGoals(int awayGoals) {
        this.awayGoals = awayGoals;
    }

    /**
     * Without Parse there is no tournament link, so this is always null.
     */
    public Tournament getTournament() {
        return Constants.isParse ? (Tournament) get("tournament") : null;
    }

    public Player getHomePlayer() {

        return Constants.isParse ? (Player) get("homePlayer") : homePlayer;
    }

    public Player getAwayPlayer() {
        return Constants.isParse ? (Player) get("awayPlayer") : awayPlayer;
    }

    public void setHomePlayer(Player homePlayer) {

        if (Constants.isParse) {
            this.homePlayer = homePlayer;
        } else {
            this.homePlayer = homePlayer;
        }
    }

    public void setAwayPlayer(Player awayPlayer) {

        if (Constants.isParse) {
            this.awayPlayer = awayPlayer;
        } else {
            this.awayPlayer = awayPlayer;
        }
    }

    /**
     * Boxed to Integer; the Parse branch reads the "homeGoals" key rather than the field set by
     * setHomeGoals.
     */
    public Integer getHomeGoals() {

        return Constants.isParse ? getInt("homeGoals") : homeGoals;
    }

    public Integer getAwayGoals() {
        return Constants.isParse ? getInt("awayGoals") : awayGoals;
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(matchIndex);
        dest.writeInt(homeGoals);
        dest.writeInt(awayGoals);
        dest.writeValue(homePlayer);
        dest.writeValue(awayPlayer);
    }

    /**
     * Reads back in write order; the Player class loader lets readValue rebuild the nested
     * players.
     */
    protected Schedule(Parcel in) {
        id = in.readInt();
        matchIndex = in.readInt();
        homeGoals = in.readInt();
        awayGoals = in.readInt();
        homePlayer = (Player) in.readValue(Player.class.getClassLoader());
        awayPlayer = (Player) in.readValue(Player.class.getClassLoader());
    }

}
