/*
 * Holds a latitude and longitude pair as doubles, set once in the constructor and afterwards only
 * read through the getters.
 */
package de.mivoro.model;

import java.io.Serializable;

/**
 * Geographic position of a restaurant (the JSON "geolocation" object).
 */
public class Location implements Serializable {

    private double latitude;
    private double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
