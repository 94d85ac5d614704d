package de.mivoro.model;

import java.io.Serializable;

/**
 * The logged-in user as returned by the login request; a user counts as logged in while it has a
 * non-empty authentication token.
 */
public class User implements Serializable {

    private String username;
    private String email;
    private String authenticationToken;

    public User(String username, String email, String authenticationToken) {
        this.username = username;
        this.email = email;
        this.authenticationToken = authenticationToken;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }
}
