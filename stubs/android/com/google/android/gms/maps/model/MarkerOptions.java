/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (not served by
 * any registry): describes a marker before GoogleMap.addMarker places it.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    String mTitle;
    String mSnippet;
    BitmapDescriptor mIcon;
    float mAlpha = 1.0f;
    boolean mFlat;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        mAlpha = alpha;
        return this;
    }

    /**
     * Whether the marker lies flat on the map instead of facing the camera.
     */
    public MarkerOptions flat(boolean flat) {
        mFlat = flat;
        return this;
    }
}
