/*
 * Adds to BaseResponse the Tournament list under JSON key "tournaments"; the field starts as an
 * empty list and the getter returns it.
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.datastructures.Tournament;

import java.util.ArrayList;

public class GetTournamentsResponse extends BaseResponse {

    @SerializedName("tournaments")
    private ArrayList<Tournament> list = new ArrayList<>();

    public ArrayList<Tournament> getListTournaments() {
        return list;
    }
}
