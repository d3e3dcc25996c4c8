/*
 * Maps the JSON key "Tournament" onto a Tournament field added to BaseResponse, with a plain
 * getter.
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.datastructures.Tournament;

public class CreateTournamentResponse extends BaseResponse {

    @SerializedName("Tournament")
    public Tournament tournament;

    public Tournament getTournament() {
        return tournament;
    }
}
