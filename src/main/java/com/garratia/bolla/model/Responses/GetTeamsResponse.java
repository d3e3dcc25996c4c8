/*
 * Adds to BaseResponse the Team list read from JSON key "standard_teams"; the field starts as an
 * empty list and the getter returns it.
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.datastructures.Team;

import java.util.ArrayList;

public class GetTeamsResponse extends BaseResponse {

    @SerializedName("standard_teams")
    private ArrayList<Team> list = new ArrayList<>();

    public ArrayList<Team> getListTeams() {
        return list;
    }
}
