/*
 * Adds to BaseResponse a public User field filled from JSON key "user".
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.datastructures.User;

public class IAPResponse extends BaseResponse {

    @SerializedName("user")
    public User user;
}
