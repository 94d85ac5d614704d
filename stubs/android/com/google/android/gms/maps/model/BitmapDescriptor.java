/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (not served
 * by any registry): the image of a marker, here the default pin in a hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** Hue of the default pin, in degrees on the colour wheel. */
    final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }
}
