package de.mivoro.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers device locations from the platform LocationManager to one LocationChangeListener.
 * <p/>
 * start() connects and stop() disconnects; both are safe to call repeatedly. Updates run while
 * they are wanted (requestUpdates(true) or startUpdates()) and the helper is connected, until
 * stopUpdates() is called. Updates that were still wanted at stop() resume at the next start().
 * All callbacks arrive on the main thread, and none fires synchronously inside start().
 */
public class LocationHelper {

    public interface LocationChangeListener {
        /**
         * The location service is unavailable; errorCode is a Play services status code.
         */
        void onServiceError(int errorCode);

        /**
         * All location providers are switched off; requestCode is for the settings screen.
         */
        void onLocationSettingsNotEnabled(int requestCode);

        /**
         * A new fix; stable is false for the cached last known location, true for a fresh one.
         */
        void onLocationChanged(Location location, boolean stable);

        void onLocationServiceConnected();

        void onLocationUpdateStarted();
    }

    /**
     * Request code for the location settings screen, started through the host activity; it must
     * not collide with the activities' own request codes.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 1000;

    /**
     * Play services status code for a missing service (ConnectionResult.SERVICE_MISSING).
     */
    private static final int SERVICE_MISSING = 1;

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private LocationChangeListener mListener;
    private boolean mStarted;
    private boolean mConnected;
    private boolean mUpdatesWanted;
    private boolean mUpdating;

    private final Runnable mConnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, true);
        }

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

    public LocationHelper(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationHelper setLocationChangeListener(LocationChangeListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Whether updates start by themselves as soon as the helper is connected.
     */
    public LocationHelper requestUpdates(boolean request) {
        mUpdatesWanted = request;
        return this;
    }

    /**
     * Connects; the connection is completed from the main thread's queue, so the listener hears
     * of it only after the caller has returned.
     */
    public LocationHelper start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mConnectRunnable);
        }
        return this;
    }

    /**
     * Removes the updates and disconnects; whether updates were wanted is kept for the next
     * start().
     */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        removeUpdates();
        mStarted = false;
        mConnected = false;
    }

    /**
     * Asks for location updates now, or as soon as the helper is connected.
     */
    public void startUpdates() {
        mUpdatesWanted = true;
        if (mConnected) {
            requestLocationUpdates();
        }
    }

    /**
     * Removes the updates and stays connected; safe inside onLocationChanged.
     */
    public void stopUpdates() {
        mUpdatesWanted = false;
        removeUpdates();
    }

    /**
     * Whether location updates are requested and not removed yet by stop() or stopUpdates().
     */
    public boolean isUpdating() {
        return mUpdating;
    }

    private void connect() {
        if (mLocationManager == null) {
            mStarted = false;
            if (mListener != null) {
                mListener.onServiceError(SERVICE_MISSING);
            }
            return;
        }

        mConnected = true;
        if (mListener != null) {
            mListener.onLocationServiceConnected();
        }
        if (mUpdatesWanted) {
            requestLocationUpdates();
        }
    }

    private void requestLocationUpdates() {
        if (mUpdating) {
            return;
        }

        List<String> providers = getEnabledProviders();
        if (providers.isEmpty()) {
            if (mListener != null) {
                mListener.onLocationSettingsNotEnabled(REQUEST_CODE_LOCATION_SETTINGS);
            }
            return;
        }

        mUpdating = true;
        for (String provider : providers) {
            mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener,
                    Looper.getMainLooper());
        }
        if (mListener != null) {
            mListener.onLocationUpdateStarted();
        }

        // The last known fix answers at once; fresh fixes follow from the providers.
        final Location lastKnown = getLastKnownLocation(providers);
        if (lastKnown != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(lastKnown, false);
                }
            });
        }
    }

    private void removeUpdates() {
        if (mUpdating) {
            mUpdating = false;
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Only fixes that arrive while updating reach the listener, so a fix queued before
     * stopUpdates() is dropped.
     */
    private void deliver(Location location, boolean stable) {
        if (mUpdating && mListener != null) {
            mListener.onLocationChanged(location, stable);
        }
    }

    private List<String> getEnabledProviders() {
        List<String> providers = new ArrayList<String>(mLocationManager.getProviders(true));
        // The passive provider only relays other apps' fixes and is always on.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    /**
     * The most recent of the providers' last known fixes, or null if none has one.
     */
    private Location getLastKnownLocation(List<String> providers) {
        Location best = null;
        for (String provider : providers) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
