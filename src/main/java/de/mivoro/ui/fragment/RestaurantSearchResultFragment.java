/*
 * Runs a restaurant search from criteria passed as fragment arguments and lists the results
 * through RestaurantListFragment. When coordinates or a location name were supplied, the search
 * starts as soon as the view exists. Otherwise a LocationHelper waits for one fix and stores it.
 * That fix is reverse geocoded into a name, and then the search runs. getDataSource builds a new
 * data source from the current fields on each call, so the search uses whatever they hold at that
 * moment.
 */
package de.mivoro.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import de.mivoro.helper.LocationHelper;
import de.mivoro.request.RestaurantDataSource;
import de.mivoro.request.RestaurantDataSourceSearch;
import de.mivoro.util.AppUtils;
import de.mivoro.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

public class RestaurantSearchResultFragment extends RestaurantListFragment implements LocationHelper.LocationChangeListener {

    /**
     * Shared empty lists substituted for null arguments, so newInstance never stores a null list.
     */
    private static final ArrayList<String> DEFAULT_INGREDIENTS = new ArrayList<>();
    private static final ArrayList<String> DEFAULT_CUISINES = new ArrayList<>();
    private static final String DEFAULT_NAME = "";
    private static final String ARG_NAME = "name";
    private static final String ARG_CUISINES = "cuisines";
    private static final String ARG_INGREDIENTS = "ingredients";
    private static final String ARG_RADIUS = "radius";
    private static final String ARG_LOCATION_NAME = "location_name";
    private static final String ARG_LOCATION = "location";
    private String mLocationName;
    private Location mLocation;
    private int mRadius;
    private String mName;
    private List<String> mCuisines;
    private List<String> mIngredients;
    private LocationHelper mLocationHelper;


    /**
     * The argument keys match the intent extras sent by the search form. A null or empty name
     * becomes "" and null lists become the empty defaults, while location and locationName are
     * stored as given and may be null.
     */
    public static Fragment newInstance(Location location, int radius, String locationName, String name, ArrayList<String> cuisines, ArrayList<String> ingredients) {
        Fragment fragment = new RestaurantSearchResultFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_LOCATION_NAME, locationName);
        arguments.putParcelable(ARG_LOCATION, location);
        arguments.putInt(ARG_RADIUS, radius);
        arguments.putString(ARG_NAME, TextUtils.isEmpty(name) ? DEFAULT_NAME : name);
        arguments.putStringArrayList(ARG_CUISINES, cuisines == null ? DEFAULT_CUISINES : cuisines);
        arguments.putStringArrayList(ARG_INGREDIENTS, ingredients == null ? DEFAULT_INGREDIENTS : ingredients);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        mLocationName = arguments.getString(ARG_LOCATION_NAME);
        mLocation = arguments.getParcelable(ARG_LOCATION);
        mRadius = arguments.getInt(ARG_RADIUS);
        mName = arguments.getString(ARG_NAME);
        mCuisines = arguments.getStringArrayList(ARG_CUISINES);
        mIngredients = arguments.getStringArrayList(ARG_INGREDIENTS);

        // Only the helper is created here, and onViewCreated starts it.
        if (!isLocationAvailable()) {
            setUpLocationHelper();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isLocationAvailable()) {
            searchRestaurants();
        } else {
            setUpLocationHelper();
            mLocationHelper.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mLocationHelper != null) {
            // Updates still waiting for a fix end here, and with them their indicator.
            if (mLocationHelper.isUpdating()) {
                hideLoadingIndicator();
            }
            mLocationHelper.stop();
        }
    }

    @Override
    protected RestaurantDataSource getDataSource() {
        // Building the source on every call lets values from setLocation and setLocationName reach
        // the next search.
        return new RestaurantDataSourceSearch(mLocation, mRadius, mLocationName, mName, mCuisines, mIngredients);
    }

    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }

    public boolean isLocationAvailable() {
        // Either source of location is enough. For example, a name of "Berlin" with a null
        // coordinate counts as available.
        return (mLocation != null || !TextUtils.isEmpty(mLocationName));
    }

    @Override
    public void onServiceError(int errorCode) {
        AppUtils.showPlayServicesErrorDialog((ActionBarActivity) getActivity(), errorCode);
    }

    @Override
    public void onLocationSettingsNotEnabled(int requestCode) {
        AppUtils.showLocationSettingsDialog((ActionBarActivity) getActivity(), requestCode);
    }

    @Override
    public void onLocationServiceConnected() {
    }

    @Override
    public void onLocationUpdateStarted() {
        // The indicator stays up until a fix arrives or onStop ends the updates.
        showLoadingIndicator();
    }

    @Override
    public void onLocationChanged(Location location, boolean isStable) {
        // Only the first fix is used, since updates stop at once.
        mLocationHelper.stopUpdates();
        hideLoadingIndicator();
        // The coordinates are stored immediately; the search runs once reverse geocoding has
        // answered, with the name it found or with the coordinates alone.
        reverseGeoCodeLocation(location);
        setLocation(location);
    }

    private void setUpLocationHelper() {
        if (mLocationHelper == null) {
            // Unlike the search form's helper, this one is not started here, and it is started
            // only when no location was passed.
            mLocationHelper = new LocationHelper(getActivity())
                    .setLocationChangeListener(this).requestUpdates(true);
        }
    }

    private void reverseGeoCodeLocation(Location location) {
        final LatLng target = new LatLng(location.getLatitude(), location.getLongitude());

        showLoadingIndicator();
        GeoUtils.ReverseGeoCodingTask task = new GeoUtils.ReverseGeoCodingTask(getActivity(), new GeoUtils.ReverseGeoCodingListener() {
            @Override
            public void onResult(String address) {
                hideLoadingIndicator();
                // The name is stored before the search, so the data source carries both the name
                // and the coordinate.
                setLocationName(address);
                searchRestaurants();
            }

            @Override
            public void onError(String msg) {
                // No search runs after an error, so the list stays unsearched.
                hideLoadingIndicator();
            }

            @Override
            public void onNoEntry() {
                // Also follows a failed lookup.
                hideLoadingIndicator();
                // Searches with the coordinate stored in onLocationChanged and the name it already
                // had.
                searchRestaurants();
            }

            @Override
            public void onCancelled() {
                hideLoadingIndicator();
            }
        });

        task.execute(target);
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
    }
}
