/*
 * Holds one notification as read from JSON, keeping its payload as a raw JsonElement.
 * parseTrackable turns that payload into a Schedule or a LinkUserPlayer according to
 * notification_type. It must be called after the JSON is read and before getTrackable or
 * getMessageId give useful values.
 */
package com.garratia.bolla.model.datastructures;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garratia.bolla.model.managers.ServerConstants;

public class Notification {

    @SerializedName("notification_type")
    private int notification_type;

    @SerializedName("created_at")
    private String createdAt;

    private int id;

    private User owner;

    /**
     * Raw payload kept as JSON; its shape depends on notification_type.
     */
    private JsonElement trackable;

    //parsed trackables

    private Schedule schedule;

    private LinkUserPlayer linkUserPlayer;

    /**
     * Stays -1 until parseTrackable matches a known type, then becomes 1 to 4.
     */
    private int messageId = -1;
    public int getNotification_type() {
        return notification_type;
    }

    public User getOwner() {
        return owner;
    }

    /**
     * Only the update-match type yields the schedule; every other type yields linkUserPlayer,
     * which is null when parseTrackable did not fill it.
     */
    public Object getTrackable() {

        if (notification_type == ServerConstants.NOTIFICATION_TYPE_UPDATE_MATCH) {
            return schedule;
        } else {
            return linkUserPlayer;
        }
    }

    public void parseTrackable() {

        Gson gson = new Gson();
        // A type outside the four cases leaves schedule, linkUserPlayer and messageId unchanged;
        // matched cases need a non-null trackable, since it is turned to a string and parsed again
        // with Gson.
        switch (notification_type) {

            case ServerConstants.NOTIFICATION_TYPE_UPDATE_MATCH:
                schedule = gson.fromJson(trackable.toString(), new TypeToken<Schedule>() {}.getType());
                messageId = 1;
                break;
            case ServerConstants.NOTIFICATION_TYPE_LINK_USER_PLAYER:
                linkUserPlayer = gson.fromJson(trackable.toString(), new TypeToken<LinkUserPlayer>() {}.getType());
                messageId = 2;
                break;
            case ServerConstants.NOTIFICATION_TYPE_LINK_USER_PLAYER_ACCEPTED:
                linkUserPlayer = gson.fromJson(trackable.toString(), new TypeToken<LinkUserPlayer>() {}.getType());
                messageId = 3;
                break;
            case ServerConstants.NOTIFICATION_TYPE_LINK_USER_PLAYER_REJECTED:
                linkUserPlayer = gson.fromJson(trackable.toString(), new TypeToken<LinkUserPlayer>() {}.getType());
                messageId = 4;
                break;

        }
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getMessageId() {
        return messageId;
    }

}
