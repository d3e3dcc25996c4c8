/*
 * Adds to BaseResponse the User from JSON key "user", exposed both as a public field and through
 * getUser.
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.datastructures.User;

public class LoginSignupResponse extends BaseResponse {

    @SerializedName("user")
    public User user;

    public User getUser() {
        return user;
    }
}
