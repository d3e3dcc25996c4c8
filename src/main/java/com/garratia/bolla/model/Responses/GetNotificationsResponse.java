/*
 * Adds to BaseResponse the Notification list under JSON key "notifications"; with no initializer
 * the field stays null until filled.
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.datastructures.Notification;

import java.util.List;

public class GetNotificationsResponse extends BaseResponse {

    @SerializedName("notifications")
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
