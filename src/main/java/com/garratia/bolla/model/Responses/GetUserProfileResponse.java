/*
 * Adds to BaseResponse the User read from JSON key "user", returned by getUser.
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.datastructures.User;

public class GetUserProfileResponse extends BaseResponse {

    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
