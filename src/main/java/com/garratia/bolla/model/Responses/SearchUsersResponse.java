/*
 * Adds a User list to BaseResponse; lacking SerializedName, Gson matches it to JSON key "users" by
 * field name.
 */
package com.garratia.bolla.model.Responses;

import com.garratia.bolla.model.datastructures.User;

import java.util.ArrayList;
import java.util.List;

public class SearchUsersResponse extends BaseResponse {

    private ArrayList<User> users = new ArrayList<>();

    public List<User> getUsers() {
        return users;
    }
}
