/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.VisibleRegion (not served by
 * any registry): the part of the map the camera shows, as the box around it.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
