/*
 * Restaurant list that searches around a location, taken either from a location helper or from a
 * picker screen opened through the list header. Every new location, from either path, is stored in
 * mLocation, reverse-geocoded into the header's address text and used to call searchRestaurants,
 * whose data source reads mLocation. The helper is created in onCreate and started and stopped
 * with the fragment. Each location change stops updates again, and the header button and the
 * locate menu item restart them. Loading indicators are shown and hidden in pairs, keyed by one
 * label for location updates and another for geocoding.
 */
package de.mivoro.ui.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.google.android.gms.maps.model.LatLng;

import de.mivoro.R;
import de.mivoro.helper.LocationHelper;
import de.mivoro.request.RestaurantDataSource;
import de.mivoro.ui.LocationPickerActivity;
import de.mivoro.ui.RestaurantMapActivity;
import de.mivoro.util.AppUtils;
import de.mivoro.util.GeoUtils;

public class RestaurantLocationFragment
        extends RestaurantListFragment
        implements LocationHelper.LocationChangeListener {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Tells the picker's result apart in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION_PICKER = 42;

    /**
     * Created in onCreate; onStart, onStop and the click handlers dereference it.
     */
    private LocationHelper mLocationHelper;
    /**
     * Null until the first location change or picker result; both paths set it before calling
     * searchRestaurants.
     */
    private Location mLocation;
    /**
     * The address view belongs to the header row, so it is bound by the second injection in
     * setUpListHeaderView.
     */
    @Optional
    @InjectView(R.id.address)
    TextView mAddressHeader;

    /**
     * The section number travels in the arguments Bundle, which the platform restores when it
     * re-creates the fragment.
     */
    public static RestaurantLocationFragment newInstance(int sectionNumber) {
        RestaurantLocationFragment fragment = new RestaurantLocationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpLocationHelper();
    }

    @Override
    protected void onHeaderItemClicked(int position) {
        Intent intent = new Intent(getActivity(), LocationPickerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOCATION_PICKER);
    }

    @Override
    public void onStart() {
        super.onStart();
        mLocationHelper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates still waiting for a fix end here, and with them their indicator.
        if (mLocationHelper.isUpdating()) {
            hideLoadingIndicator("Location Update");
        }
        mLocationHelper.stop();
    }

    @Override
    protected void setUpListHeaderView(LayoutInflater inflater, ListView listView) {
        // Inflated without a parent, because ListView attaches header views itself.
        View headerView = inflater.inflate(R.layout.list_item_search_result_header, null, false);
        headerView.findViewById(android.R.id.button1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restarts location updates; onLocationUpdateStarted then shows the
                        // indicator.
                        mLocationHelper.startUpdates();
                    }
                });
        // Made selectable so that header clicks reach onItemClick and from there
        // onHeaderItemClicked.
        listView.addHeaderView(headerView, null, true);
        // Runs after the header is attached so the optional address field can be found. mListView
        // is bound again to the same list, since the list view matches android.R.id.list itself.
        ButterKnife.inject(this, listView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_result, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {

            case R.id.action_locate:
                // Same effect as the header button: one more location fix followed by a search.
                mLocationHelper.startUpdates();
                break;
            case R.id.action_map:
                startActivity(new Intent(getActivity(), RestaurantMapActivity.class));
                break;
            default:
                // Items not handled here go to the superclass, whose answer is returned.
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PICKER:
                // The pick is accepted only when a non-null "target" Location extra is present;
                // otherwise nothing changes.
                if (data != null && data.hasExtra("target")) {
                    Location location = data.getParcelableExtra("target");
                    if (location != null) {
                        // Same steps as onLocationChanged, except that location updates are not
                        // stopped.
                        mLocation = location;
                        reverseGeoCodeLocation(location);
                        searchRestaurants();
                    }
                }
                break;
        }
    }


    private void setUpLocationHelper() {
        // Created only when absent, with this fragment registered as the listener before the
        // helper starts.
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper(getActivity()).setLocationChangeListener(this)
                    .requestUpdates(true).start();
        }
    }

    @Override
    protected RestaurantDataSource getDataSource() {
        // Each search captures mLocation as it is at that moment; a later location starts a new
        // search with a new source.
        return new RestaurantDataSource(mLocation);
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
    public void onLocationChanged(Location location, boolean stable) {
        // mLocation has to be set before searchRestaurants, because getDataSource reads it. The
        // stable flag is not checked, so the first reported location ends the updates.
        mLocation = location;
        hideLoadingIndicator("Location Update");
        reverseGeoCodeLocation(location);
        searchRestaurants();
        mLocationHelper.stopUpdates();
    }

    @Override
    public void onLocationServiceConnected() {

    }

    @Override
    public void onLocationUpdateStarted() {
        // Matched by the hide calls in onLocationChanged and onStop.
        showLoadingIndicator("Location Update");
    }

    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }

    /**
     * Shows a "Reverse GeoCoding" indicator and hides it in all four listener outcomes, so it is
     * cleared whether the lookup succeeds, fails, finds nothing or is cancelled. Only a successful
     * result changes the address header.
     */
    private void reverseGeoCodeLocation(Location location) {
        LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
        showLoadingIndicator("Reverse GeoCoding");
        GeoUtils.ReverseGeoCodingTask task = new GeoUtils.ReverseGeoCodingTask(getActivity(),
                new GeoUtils.ReverseGeoCodingListener() {
                    @Override
                    public void onResult(String result) {
                        hideLoadingIndicator("Reverse GeoCoding");
                        mAddressHeader.setText(result);
                    }

                    @Override
                    public void onError(String message) {
                        hideLoadingIndicator("Reverse GeoCoding");
                    }

                    @Override
                    public void onNoEntry() {
                        hideLoadingIndicator("Reverse GeoCoding");
                    }

                    @Override
                    public void onCancelled() {
                        hideLoadingIndicator("Reverse GeoCoding");
                    }
                });
        task.execute(target);
    }
}
