/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (not served by any
 * registry): a marker placed on a map by GoogleMap.addMarker. The map that places it supplies
 * showInfoWindow, which opens the marker's info window on that map.
 */
package com.google.android.gms.maps.model;

public abstract class Marker {

    private final String mId;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;

    protected Marker(String id, MarkerOptions options) {
        mId = id;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
    }

    /**
     * Unique among the markers of one map.
     */
    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /**
     * Opens this marker's info window, closing the one open before on the same map.
     */
    public abstract void showInfoWindow();
}
