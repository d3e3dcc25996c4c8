/*
 * Gson fills the inherited envelope and the users list from the same reply; because the list
 * starts empty, a reply without the key keeps an empty list.
 */
package com.garratia.bolla.model.Responses;

import com.garratia.bolla.model.datastructures.User;

import java.util.ArrayList;

public class GetTournamentViewersResponse extends BaseResponse {

    /**
     * The users the tournament is shared with, under the JSON key "users".
     */
    private ArrayList<User> users = new ArrayList<>();

    public ArrayList<User> getUsers() {
        return users;
    }
}
