/*
 * Gson builds a link request from server JSON. After that, id and tournament can only be read,
 * while status and user have setters so the object can be changed in place.
 */
package com.garratia.bolla.model.datastructures;

import com.google.gson.annotations.SerializedName;

/**
 * A request to link a registered user to a player of a tournament. Status 0 is requested,
 * 1 accepted and 2 rejected.
 */
public class LinkUserPlayer {

    private int id;

    /**
     * Holds the 0, 1 or 2 described above; setStatus stores any int without checking the range.
     */
    private int status;

    private User user;

    @SerializedName("tournament")
    private Tournament tournament;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Tournament getTournament() {
        return tournament;
    }
}
