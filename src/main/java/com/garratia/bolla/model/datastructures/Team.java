/*
 * Gson maps id, name and is_system_team from server JSON. Teams made in the app use the name-only
 * constructor, and the setters let the id and flag be filled in afterwards. Lists of teams sort
 * alphabetically through compareTo.
 */
package com.garratia.bolla.model.datastructures;

import com.google.gson.annotations.SerializedName;

/**
 * A team a player can play for: a standard team from the server, or the user's own team kept in
 * the local database. Teams sort by name.
 */
public class Team implements Comparable<Team> {

    @SerializedName("id")
    private int teamId;

    @SerializedName("name")
    private String teamName;

    /**
     * Teams read from the server are standard teams; local ones are set false when stored.
     */
    @SerializedName("is_system_team")
    private boolean isSystemTeam = true;

    public Team() {
    }

    public Team(String teamName) {
        this.teamName = teamName;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public boolean getIsSystemTeam() {
        return isSystemTeam;
    }

    public void setIsSystemTeam(boolean isSystemTeam) {
        this.isSystemTeam = isSystemTeam;
    }

    @Override
    public int compareTo(Team another) {
        // Case-insensitive, so "arsenal" and "Arsenal" compare as equal (0); a null name on either
        // side throws a NullPointerException.
        return teamName.compareToIgnoreCase(another.teamName);
    }
}
