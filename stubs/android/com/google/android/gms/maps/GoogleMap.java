/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (not served by any
 * registry): the map of a SupportMapFragment. It keeps the camera (target and zoom), hands out
 * markers, shows a marker's info window and the my-location button on the fragment's view, and
 * takes the device location from the platform LocationManager (GPS and network providers).
 * Camera moves take effect at once; like the real map, it tells the camera listener afterwards,
 * from the main thread's message queue. animateCamera does not animate.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        /**
         * @return true if the listener has handled the click; false lets the map centre on the
         * device location as well
         */
        boolean onMyLocationButtonClick();
    }

    /**
     * Supplies the view of a marker's info window: either the whole window, or (when getInfoWindow
     * returns null) the contents placed in the map's default frame.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final FrameLayout mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LocationManager mLocationManager;
    private final UiSettings mUiSettings = new UiSettings(this);
    private final ImageButton mMyLocationButton;

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), Mercator.MIN_ZOOM);
    private int mMarkerCount = 0;
    private View mInfoWindow;
    private boolean mMyLocationEnabled = false;
    private Location mMyLocation;

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
            if (mOnMyLocationChangeListener != null) {
                mOnMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        // Abstract in LocationListener before API level 29; the map only follows the fixes.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(FrameLayout view) {
        mView = view;
        final Context context = view.getContext();
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mMyLocationButton = new ImageButton(context);
        mMyLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        mMyLocationButton.setVisibility(View.GONE);
        mMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mOnMyLocationButtonClickListener == null || !mOnMyLocationButtonClickListener.onMyLocationButtonClick())
                        && mMyLocation != null) {
                    animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude())));
                }
            }
        });
        mView.addView(mMyLocationButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition position = update.apply(mCameraPosition, getDensity());
        final float zoom = Math.max(Mercator.MIN_ZOOM, Math.min(Mercator.MAX_ZOOM, position.zoom));
        final CameraPosition moved = new CameraPosition(position.target, zoom);
        mCameraPosition = moved;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(moved);
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /**
     * The region shown for the current camera and the size of the map's view (the display size
     * while the view is not laid out yet).
     */
    public Projection getProjection() {
        final DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
        final int width = mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
        final int height = mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
        return new Projection(mCameraPosition, width, height, metrics.density);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker("m" + mMarkerCount++, options) {
            @Override
            public void showInfoWindow() {
                GoogleMap.this.showInfoWindow(this);
            }
        };
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /**
     * Places the marker's info window in the middle of the map's view; clicking it reports the
     * marker to the OnInfoWindowClickListener.
     */
    private void showInfoWindow(final Marker marker) {
        View window = mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            final FrameLayout frame = new FrameLayout(mView.getContext());
            frame.setBackgroundColor(Color.WHITE);
            final int padding = Math.round(8 * getDensity());
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(mInfoWindowAdapter.getInfoContents(marker));
            window = frame;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });

        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow);
        }
        mInfoWindow = window;
        mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Turns the my-location layer on or off. While on, the map follows the fixes of the GPS and
     * network providers, starting from the newer of their last known fixes.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled != mMyLocationEnabled) {
            mMyLocationEnabled = enabled;
            if (enabled) {
                startLocationUpdates();
            }
            else {
                stopLocationUpdates();
                mMyLocation = null;
            }
            updateMyLocationButton();
        }
    }

    /**
     * The device location shown by the my-location layer; null while the layer is off or has no
     * fix.
     */
    public Location getMyLocation() {
        return mMyLocation;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    private void startLocationUpdates() {
        for (String provider : PROVIDERS) {
            if (mLocationManager.getAllProviders().contains(provider)) {
                final Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (mMyLocation == null || last.getTime() > mMyLocation.getTime())) {
                    mMyLocation = last;
                }
                mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener);
            }
        }

        if (mMyLocation != null) {
            final Location known = mMyLocation;
            // Reported like a fix that has just arrived, after the caller has finished setting up.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMyLocationEnabled && mOnMyLocationChangeListener != null) {
                        mOnMyLocationChangeListener.onMyLocationChange(known);
                    }
                }
            });
        }
    }

    void stopLocationUpdates() {
        mLocationManager.removeUpdates(mLocationListener);
    }

    void updateMyLocationButton() {
        mMyLocationButton.setVisibility(mMyLocationEnabled && mUiSettings.isMyLocationButtonEnabled() ? View.VISIBLE : View.GONE);
    }

    private float getDensity() {
        return mView.getResources().getDisplayMetrics().density;
    }
}
