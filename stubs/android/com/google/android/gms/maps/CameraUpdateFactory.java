/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (not served by
 * any registry): makes the camera moves the app uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Centres the camera on latLng and keeps the zoom.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                return new CameraPosition(latLng, current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /**
     * Centres the camera on bounds with the largest zoom at which they fit into a width x height
     * pixel area, padding pixels in from each edge.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                final double west = Mercator.x(bounds.southwest.longitude);
                double east = Mercator.x(bounds.northeast.longitude);
                if (east < west) {
                    // The bounds cross the 180th meridian.
                    east += 1;
                }
                final double north = Mercator.y(bounds.northeast.latitude);
                final double south = Mercator.y(bounds.southwest.latitude);

                double centreX = (west + east) / 2;
                if (centreX >= 1) {
                    centreX -= 1;
                }
                final LatLng centre = new LatLng(Mercator.latitude((north + south) / 2), Mercator.longitude(centreX));

                // The world size (in pixels) at which the bounds fill the padded area in one direction.
                final double worldSize = Math.min((width - 2 * padding) / (east - west), (height - 2 * padding) / (south - north));
                return new CameraPosition(centre, (float) Mercator.zoom(worldSize, density));
            }
        };
    }
}
