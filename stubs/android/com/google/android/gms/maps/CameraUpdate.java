/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (not served by any
 * registry): a camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera or
 * animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera after this move from current, on a screen with density pixels per dp.
     */
    abstract CameraPosition apply(CameraPosition current, float density);
}
