/*
 * Part of the stand-in for Google Play services' maps (not served by any registry): the Web
 * Mercator projection the map uses. x runs from 0 (180 degrees west) to 1 (180 degrees east), y from
 * 0 (north edge, about 85 degrees) to 1 (south edge); at zoom z the world is 256 dp * 2^z wide.
 */
package com.google.android.gms.maps;

final class Mercator {

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private static final int WORLD_SIZE_AT_ZOOM_0 = 256;

    private Mercator() {
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        final double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
    }

    /**
     * The width of the world in pixels at the given zoom, on a screen with density pixels per dp.
     */
    static double worldSize(double zoom, float density) {
        return WORLD_SIZE_AT_ZOOM_0 * density * Math.pow(2, zoom);
    }

    /**
     * The zoom at which the world is worldSize pixels wide.
     */
    static double zoom(double worldSize, float density) {
        return Math.log(worldSize / (WORLD_SIZE_AT_ZOOM_0 * density)) / Math.log(2);
    }
}
