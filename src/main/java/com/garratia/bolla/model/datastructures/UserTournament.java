/*
 * A Parse row that joins a tournament to a user. The one-argument constructor fills both pointers,
 * taking the current Parse user, while role is read from a pointer the constructor leaves unset.
 */
package com.garratia.bolla.model.datastructures;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("userTournament")
public class UserTournament extends ParseObject {

    public UserTournament() {}
    public UserTournament(Tournament tournament) {
        put("tournament", tournament);
        put("user", User.getCurrentUser());

    }

    public Role getRole() {
        return (Role) getParseObject("role");
    }

    public User getUser() {
        return (User) getParseUser("user");
    }

    public Tournament getTournament() {
        return (Tournament) getParseObject("tournament");
    }
}
