package com.obreto.android.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.obreto.android.R;
import com.obreto.android.util.MyLog;

/**
 * A fragment that receives the device's location from the system's {@link LocationManager}.
 * <p/>
 * The location client connects while the fragment is started and reports this through
 * {@link #onConnected(Bundle)}; between {@link #startUpdates()} and {@link #stopUpdates()} each new
 * fix arrives at {@link #onLocationChanged(Location)}.
 */
public abstract class LocationAwareFragment extends Fragment implements LocationListener {
    /**
     * Request code of the location settings screen, started by {@link #showSettingsDialog()};
     * subclasses call {@link #initLocationClient()} when it returns.
     */
    protected static final int REQUEST_CODE_LOCATION_SETTINGS = 1;

    private static final long UPDATE_INTERVAL_MILLIS = 5000;
    private static final float UPDATE_DISTANCE_METERS = 0;

    private LocationManager mLocationManager;

    private final Handler mHandler = new Handler();

    /**
     * Connecting completes on the next pass of the main loop, like a location service client, so
     * a connect from onStart and one from onActivityResult in the same pass report once.
     */
    private final Runnable mConnectRunnable = new Runnable() {
        @Override
        public void run() {
            onConnected(null);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        initLocationClient();
    }

    @Override
    public void onStop() {
        // Disconnect: no connection is reported and no fix arrives while stopped.
        mHandler.removeCallbacks(mConnectRunnable);
        stopUpdates();
        super.onStop();
    }

    /**
     * (Re)creates the location client and connects it; {@link #onConnected(Bundle)} follows.
     */
    protected void initLocationClient() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        mHandler.removeCallbacks(mConnectRunnable);
        mHandler.post(mConnectRunnable);
    }

    /**
     * Called when the location client is connected; updates may be started from here on.
     */
    public void onConnected(Bundle bundle) {
        MyLog.d("Location client connected");
    }

    /**
     * @return true when the location setting allows fixes from GPS or the network
     */
    protected boolean isLocationServiceActivated() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Requests location updates from every enabled provider.
     */
    public void startUpdates() {
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)) {
                mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MILLIS, UPDATE_DISTANCE_METERS, this);
            }
        }
    }

    public void stopUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        MyLog.d("Location changed: " + location);
    }

    /**
     * Offers to open the location settings. The settings screen is started from this fragment
     * with {@link #REQUEST_CODE_LOCATION_SETTINGS}, so its result comes back to this fragment's
     * onActivityResult.
     */
    protected void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_location_title);
        builder.setMessage(R.string.settings_location_message);
        builder.setPositiveButton(R.string.settings_location_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        REQUEST_CODE_LOCATION_SETTINGS);
            }
        });
        builder.setNegativeButton(R.string.settings_location_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        ErrorDialogFragment errorFragment = new ErrorDialogFragment();
        errorFragment.setDialog(builder.create());
        errorFragment.show(getFragmentManager(), MyLog.TAG);
    }

    /**
     * Shows a given dialog as a {@link DialogFragment}.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog;

        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Re-created by the system (after a rotation, for example) the dialog is gone, so
            // there is nothing to show.
            if (mDialog == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }
}
