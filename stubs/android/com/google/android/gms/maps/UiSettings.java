/*
 * Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (not served by any
 * registry): the map's own controls, here the my-location button.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private final GoogleMap mMap;
    private boolean mMyLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        mMap = map;
    }

    /**
     * The button shows while the my-location layer is on too (GoogleMap.setMyLocationEnabled).
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
        mMap.updateMyLocationButton();
    }

    boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
