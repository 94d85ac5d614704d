package de.mivoro.model;

import java.io.Serializable;

/**
 * Where an image came from, e.g. the app itself; the URL may be absent.
 */
public class ImageSource implements Serializable {

    private String name;
    private String url;

    public ImageSource(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
