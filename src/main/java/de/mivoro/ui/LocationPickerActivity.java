/*
 * Lets the user pick a point on a map and returns it as a Location when the activity finishes. The
 * map starts framed on fixed bounds around Germany and then jumps to the first own-location fix.
 * Each camera move restarts a 500 ms timer, and when it runs out the camera target is
 * reverse-geocoded into the address TextView. Typing in the action-bar SearchView runs a geocoding
 * lookup limited to those bounds; German results become cursor rows shown as suggestions, and
 * picking or submitting one moves the camera there. Done returns the camera target with RESULT_OK,
 * and Discard returns RESULT_CANCELED.
 */
package de.mivoro.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obreto.android.util.MyLog;

import de.mivoro.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocationPickerActivity extends ActionBarActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

    /**
     * The builder works out the southwest and northeast corners from the points it includes, so
     * the order of these two corners does not matter.
     */
    static final List<LatLng> GERMANY = Arrays.asList(new LatLng(55.329144, 4.548340), new LatLng(45.243953, 18.764648));
    private static final LatLngBounds GERMANY_BOUNDS = new LatLngBounds.Builder().include(new LatLng(GERMANY.get(0).latitude, GERMANY.get(0).longitude)).include(new LatLng(GERMANY.get(1).latitude, GERMANY.get(1).longitude)).build();
    private static final Locale LOCALE_COUNTRY = Locale.GERMANY;
    /**
     * Compared with each lowercased address line, so a line such as "DEUTSCHLAND" or "Deutschland"
     * counts as a match.
     */
    private static final String ADDRESS_LINE_COUNTRY = "deutschland";
    private static final int ZOOM_LEVEL = 16;
    private static final String SUGGEST_LATITUDE = "latitude";
    private static final String SUGGEST_LONGITUDE = "longitude";

    /**
     * Suggestion row layout: row id, display text, then latitude and longitude stored as strings.
     * onSuggestionClick reads the last two back as doubles.
     */
    static final String[] COLUMNS = new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SUGGEST_LATITUDE, SUGGEST_LONGITUDE};
    public static final String INTENT_RESULT_TARGET = "target";

    SearchView mSearchView;
    SuggestionsAdapter mSuggestionsAdapter;
    GoogleMap mMap;
    SupportMapFragment mMapFragment;
    SuggestionTask mSuggestionTask;
    MatrixCursor mCursor;

    @InjectView(R.id.address)
    TextView mAddress;

    private int mCameraChangeCount = 0;

    /**
     * Debounce target: any message reverse-geocodes the current camera target into mAddress. The
     * camera listener removes the pending message before it queues a new one.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            new GeoCodingTask(mAddress).execute(mMap.getCameraPosition().target);
        }
    };

    public LocationPickerActivity() {
        super();

        // Created up front so that startManagingCursor and onSuggestionClick have a cursor before
        // any search has finished.
        mCursor = new MatrixCursor(COLUMNS);
    }

    /**
     * Static, so it holds only the TextView, which serves both as the Geocoder's context and as
     * the place the result is written.
     */
    public static class GeoCodingTask extends AsyncTask<LatLng, Void, List<Address>> {

        private final TextView mTextView;

        private static final int MAX_SUGGESTIONS = 1;

        public GeoCodingTask(TextView textView) {
            mTextView = textView;
        }

        @Override
        protected List<Address> doInBackground(LatLng... location) {
            Geocoder gcd = new Geocoder(mTextView.getContext(), Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks for a single address at the point. An IOException is logged and leaves
                // null, which onPostExecute shows as the no-address message.
                addresses = gcd.getFromLocation(location[0].latitude, location[0].longitude, MAX_SUGGESTIONS);
            } catch (IOException e) {
                MyLog.e(e.getMessage(), e);
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            super.onPostExecute(addresses);
            if (addresses != null && addresses.size() > 0) {
                mTextView.setText(getAddress(addresses.get(0)));

            } else {
                mTextView.setText(R.string.error_no_address_found);
            }

        }
    }

    /**
     * Inner rather than static because it uses the activity's context, mCursor and
     * mSuggestionsAdapter.
     */
    class SuggestionTask extends AsyncTask<String, Void, List<Address>> {

        private static final int MAX_SUGGESTIONS = 8;
        private LatLngBounds mLatLngBounds;

        /**
         * Geocoding Task.
         *
         * @param latLngBounds Provide a bounds for the search result. If set, the result of the
         *                     query will be constrained to {@param latLngBounds}.
         */
        SuggestionTask(LatLngBounds latLngBounds) {
            this.mLatLngBounds = latLngBounds;
        }

        @Override
        protected List<Address> doInBackground(String... location) {
            // The results are asked for in German, as the filter in onPostExecute expects.
            Geocoder gcd = new Geocoder(getBaseContext(), LOCALE_COUNTRY);
            List<Address> addresses = null;
            try {
                // The bounds are passed as lower-left latitude and longitude, then upper-right
                // latitude and longitude.
                addresses = gcd.getFromLocationName(location[0], MAX_SUGGESTIONS, mLatLngBounds.southwest.latitude, mLatLngBounds.southwest.longitude, mLatLngBounds.northeast.latitude, mLatLngBounds.northeast.longitude);
            } catch (IOException e) {
                MyLog.e(e.getMessage(), e);
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            super.onPostExecute(addresses);

            // A fresh cursor is built for every result, so an empty or failed lookup clears the
            // suggestions.
            mCursor = new MatrixCursor(COLUMNS);

            if (addresses != null && addresses.size() > 0) {
                int rowId = 0;

                for (Address address : addresses) {
                    // A null address gives a null locale and fails this check, so it never reaches
                    // isCountryGermany.
                    boolean isLocaleGermany = LOCALE_COUNTRY.equals(address != null ? address.getLocale() : null);
                    if (isLocaleGermany) {
                        if (isCountryGermany(address)) {
                            // Row ids count only the rows kept: eight results with three matches
                            // give ids 0, 1 and 2.
                            mCursor.addRow(new String[]{String.valueOf(rowId++), getAddress(address), String.valueOf(address.getLatitude()), String.valueOf(address.getLongitude())});
                        }
                    }
                }
            }

            // Changing the cursor publishes the new rows and closes the old ones; onSuggestionClick
            // reads from the same mCursor field.
            mSuggestionsAdapter.changeCursor(mCursor);
        }

        private boolean isCountryGermany(Address address) {
            boolean isGermany = false;
            // Checks every line up to and including the last index, and stops at the first country
            // match.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                String addressLine = address.getAddressLine(i);
                if (address != null && !TextUtils.isEmpty(addressLine) && ADDRESS_LINE_COUNTRY.equals(addressLine.toLowerCase())) {
                    isGermany = true;
                    break;
                }

            }
            return isGermany;
        }
    }


    /**
     * Joins all address lines with single spaces: each line gets a leading space and the first
     * space is then removed, so lines "A" and "B" become " A B" and then "A B".
     */
    private static String getAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        // getMaxAddressLineIndex is the last line's index, so the bound is inclusive.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(" ").append(address.getAddressLine(i));
        }
        String finalAddress = sb.toString().replaceFirst(" ", "");
        return finalAddress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, because window features must be set before the content
        // is added.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_location_picker);
        ButterKnife.inject(this);

        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        mMap = mMapFragment.getMap();
        zoomTo(GERMANY);

        mMap.setMyLocationEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Registers a one-shot listener, so the first location fix centers the map at zoom level
        // 16.
        registerForMyLocationChange();

        mMap.setOnMyLocationButtonClickListener(
                new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        // Arms the one-shot listener again. Returning false keeps the map's
                        // default handling of the button.
                        registerForMyLocationChange();
                        return false;
                    }
                }
        );

        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Each move drops the pending message and queues a new one, so geocoding runs only
                // after the camera has been still for 500 ms.
                mCameraChangeCount++;
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        });

        mMap.setMyLocationEnabled(true);
        // The activity manages this first cursor. Cursors built later by SuggestionTask are handed
        // to the adapter instead.
        startManagingCursor(mCursor);

    }

	public void onClickDone(View v) {
		finish();
	}

	public void onClickDiscard(View v) {
		// Calls super.finish directly, skipping the override that would replace the result with
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		super.finish();
	}
	
	@Override
	public void finish() {
		// Without a map no result is set, so the caller gets the default RESULT_CANCELED.
		if (mMap != null) {
			Location l = new Location("picker");
			LatLng latLng = mMap.getCameraPosition().target;

			l.setLongitude(latLng.longitude);
			l.setLatitude(latLng.latitude);

			Intent result = new Intent();
			result.putExtra(INTENT_RESULT_TARGET, l);
			setResult(RESULT_OK, result);
		} 
		
		super.finish();
	}

    private void registerForMyLocationChange() {
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                zoomTo(new LatLng(location.getLatitude(), location.getLongitude()), ZOOM_LEVEL);
                // Removes itself so that later fixes do not pull the camera away from where the
                // user has panned.
                mMap.setOnMyLocationChangeListener(null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location_picker, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        mSearchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnSuggestionListener(this);
        mSearchView.setQueryHint(getString(R.string.activity_location_picker_title));


        // Starts with no cursor; each SuggestionTask gives it a new one.
        mSuggestionsAdapter = new SuggestionsAdapter(getSupportActionBar().getThemedContext(), null);
        mSearchView.setSuggestionsAdapter(mSuggestionsAdapter);

        // Shrinks the search magnifier icon to zero width and clears its image, looking it up by
        // the appcompat id.
        ImageView icon = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);

        icon.setAdjustViewBounds(true);
        icon.setMaxWidth(0);
        icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        icon.setImageDrawable(null);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break; 
            case R.id.action_search:
                onSearchRequested();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void zoomTo(List<LatLng> latLngs) {
        if (mMap != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            // Frames the fixed bounds in a viewport the size of the whole display. The last
            // argument is padding, here 16 pixels.
            CameraUpdate camUpd = CameraUpdateFactory.newLatLngBounds(GERMANY_BOUNDS, width, height, ZOOM_LEVEL);
            mMap.moveCamera(camUpd);
        }
    }

    public void zoomTo(LatLng latLng, Integer zoomLevel) {
        if (mMap != null) {
            CameraUpdate camUpd = CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), zoomLevel);
            mMap.moveCamera(camUpd);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting acts like picking the first suggestion row, and does nothing when there are
        // no rows.
        onSuggestionClick(0);
        mSearchView.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (mSuggestionTask != null) {
            // Cancelling stops the older task's onPostExecute from running, so a slow earlier
            // query cannot replace newer suggestions.
            mSuggestionTask.cancel(true);
        }

        mSuggestionTask = new SuggestionTask(GERMANY_BOUNDS);
        mSuggestionTask.execute(newText);

        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // The position indexes mCursor, the same cursor given to the adapter, so list positions
        // match rows. The string coordinates are parsed back as doubles.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToPosition(position);
            double latitude = mCursor.getDouble(mCursor.getColumnIndex(SUGGEST_LATITUDE));
            double longitude = mCursor.getDouble(mCursor.getColumnIndex(SUGGEST_LONGITUDE));
            zoomTo(new LatLng(latitude, longitude), ZOOM_LEVEL);
        }
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    /**
     * Static because it needs nothing from the activity; rows come only from the cursor it is
     * given.
     */
    static class SuggestionsAdapter extends CursorAdapter {

        public SuggestionsAdapter(Context context, Cursor c) {
            super(context, c, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            final LayoutInflater inflater = LayoutInflater.from(context);

            View v = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            // Shows the joined address text from the suggestion cursor.
            tv.setText(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
    }
}
