/*
 * Stand-in for Google Play services' com.google.android.gms.maps.Projection (not served by any
 * registry): what the map shows for one camera position and view size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final VisibleRegion mVisibleRegion;

    /**
     * @param width  view width in pixels
     * @param height view height in pixels
     */
    Projection(CameraPosition camera, int width, int height, float density) {
        final double worldSize = Mercator.worldSize(camera.zoom, density);
        final double halfWidth = width / 2.0 / worldSize;
        final double halfHeight = height / 2.0 / worldSize;
        final double x = Mercator.x(camera.target.longitude);
        final double y = Mercator.y(camera.target.latitude);

        double west = -180;
        double east = 180;
        if (halfWidth < 0.5) {
            // Narrower than the world: the edges are wrapped into -180..180, so a view across the
            // 180th meridian has its east edge below its west edge.
            west = wrap(Mercator.longitude(x - halfWidth));
            east = wrap(Mercator.longitude(x + halfWidth));
        }
        final double north = Mercator.latitude(Math.max(y - halfHeight, 0));
        final double south = Mercator.latitude(Math.min(y + halfHeight, 1));

        mVisibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    private static double wrap(double longitude) {
        return ((longitude + 180) % 360 + 360) % 360 - 180;
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
