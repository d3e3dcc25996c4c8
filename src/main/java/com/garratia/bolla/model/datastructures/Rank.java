/*
 * Holds one player's totals from server JSON under the SerializedName keys and orders table rows
 * through compareTo. It is also a ParseObject registered under the class name Ranks and a
 * Parcelable. writeToParcel and the Parcel constructor must stay in step: the Player first, then
 * all eight counts as one int array.
 */
package com.garratia.bolla.model.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A player's row in a round robin's ranking table. The natural order is the table's: more
 * points first, then the better goal difference, then more goals scored, then by player name.
 */
@ParseClassName("Ranks")
public class Rank extends ParseObject implements Parcelable, Comparable<Rank> {

    private Player player;

    @SerializedName("played_matches")
    private int countPlayedMatch;

    @SerializedName("win_count")
    private int winCount;

    @SerializedName("draw_count")
    private int drawCount;

    @SerializedName("loss_count")
    private int lossCount;

    @SerializedName("goals_for")
    private int goalsFor;

    @SerializedName("goals_against")
    private int goalsAgainst;

    @SerializedName("goals_difference")
    private int goalsDifference;

    private int points;

    /**
     * Parse needs a public no-argument constructor for a registered subclass.
     */
    public Rank() {
    }

    public Player getPlayer() {
        return player;
    }

    public int getCountPlayedMatch() {
        return countPlayedMatch;
    }

    public int getWinCount() {
        return winCount;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public int getLossCount() {
        return lossCount;
    }

    public int getGoalsFor() {
        return goalsFor;
    }

    public int getGoalsAgainst() {
        return goalsAgainst;
    }

    /**
     * Returns the stored goals_difference as it came from the server; it is never recomputed from
     * goalsFor and goalsAgainst, and compareTo uses this stored value.
     */
    public int getGoalsDifferenc() {
        return goalsDifference;
    }

    public int getPoints() {
        return points;
    }

    @Override
    public int compareTo(Rank another) {
        // Each step subtracts this row's value from the other's, so the larger value sorts first:
        // 10 points against 7 gives 7 - 10 = -3, which puts this row first.
        if (points != another.points) {
            return another.points - points;
        }
        if (goalsDifference != another.goalsDifference) {
            return another.goalsDifference - goalsDifference;
        }
        if (goalsFor != another.goalsFor) {
            return another.goalsFor - goalsFor;
        }
        // Only when points, difference and goals scored are all equal do names decide, in
        // case-insensitive ascending order. Both rows need a Player with a non-null name, or this
        // line throws.
        return player.getName().compareToIgnoreCase(another.player.getName());
    }

    public static final Parcelable.Creator<Rank> CREATOR = new Parcelable.Creator<Rank>() {
        @Override
        public Rank createFromParcel(Parcel in) {
            return new Rank(in);
        }

        @Override
        public Rank[] newArray(int size) {
            return new Rank[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Rank(Parcel).
        dest.writeParcelable(player, flags);
        // The eight counts travel as one array read back by index, so adding a count means
        // changing both this array and the indexes in Rank(Parcel).
        dest.writeIntArray(new int[]{countPlayedMatch, winCount, drawCount, lossCount,
                goalsFor, goalsAgainst, goalsDifference, points});
    }

    protected Rank(Parcel in) {
        // The Player class loader is passed so the nested Player can be rebuilt from the parcel.
        player = in.readParcelable(Player.class.getClassLoader());
        int[] counts = in.createIntArray();
        countPlayedMatch = counts[0];
        winCount = counts[1];
        drawCount = counts[2];
        lossCount = counts[3];
        goalsFor = counts[4];
        goalsAgainst = counts[5];
        goalsDifference = counts[6];
        points = counts[7];
    }
}
