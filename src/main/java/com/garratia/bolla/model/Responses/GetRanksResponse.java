/*
 * Adds to BaseResponse the Rank list under JSON key "ranks"; the field starts as an empty list and
 * the getter returns it.
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.datastructures.Rank;

import java.util.ArrayList;

public class GetRanksResponse extends BaseResponse {

    @SerializedName("ranks")
    private ArrayList<Rank> listRank = new ArrayList<>();

    public ArrayList<Rank> getListRanks() {
        return listRank;
    }
}
