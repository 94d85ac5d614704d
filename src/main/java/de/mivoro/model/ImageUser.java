package de.mivoro.model;

import java.io.Serializable;

/**
 * The user who uploaded an image; the profile URL may be absent.
 */
public class ImageUser implements Serializable {

    private String username;
    private String profileUrl;

    public ImageUser(String username, String profileUrl) {
        this.username = username;
        this.profileUrl = profileUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
