/*
 * Collects restaurant search criteria and opens RestaurantSearchResultActivity with them as intent
 * extras. The criteria are ingredients and cuisines with server-backed autocompletion, a
 * restaurant name, a location and a radius. The location field can be typed, filled from a device
 * fix reported by LocationHelper, or filled from a point returned by LocationPickerActivity. The
 * fix and the picked point are reverse geocoded into an address, and only then is their coordinate
 * kept in mLastLocation. Any edit to the field drops that coordinate again. The send menu item
 * stays disabled while reverse geocoding runs.
 */
package de.mivoro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.google.android.gms.maps.model.LatLng;

import de.mivoro.R;
import de.mivoro.helper.LocationHelper;
import de.mivoro.model.Cuisine;
import de.mivoro.model.Cuisines;
import de.mivoro.model.Ingredient;
import de.mivoro.model.Ingredients;
import de.mivoro.request.CuisinesRequest;
import de.mivoro.request.IngredientsRequest;
import de.mivoro.ui.LocationPickerActivity;
import de.mivoro.ui.RestaurantSearchResultActivity;
import de.mivoro.ui.adapter.AutoCompleteAdapter;
import de.mivoro.util.AppUtils;
import de.mivoro.util.GeoUtils;
import de.mivoro.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class RestaurantSearchFragment extends BaseFragment implements LocationHelper.LocationChangeListener {

    private static final int REQUEST_CODE_LOCATION_PICKER = 42;

    /**
     * At most one forward and one reverse geocoding task is tracked, and starting a new one
     * cancels the one still running.
     */
    private GeoUtils.GeoCodingTask mGeoCodingTask;
    private GeoUtils.ReverseGeoCodingTask mReverseGeoCodingTask;
    private LocationHelper mLocationHelper;
    /**
     * Coordinate that matches the current text of mLocation. It is null once that text was typed
     * or edited, and it is sent as the "location" extra.
     */
    private Location mLastLocation;
    /**
     * Text of mLocation at the last focus change, compared on focus loss to detect an edit.
     */
    private String mPreviousAddress;
    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the menu has been built.
     */
    private MenuItem mSendMenuItem;

    /**
     * The views are bound in onCreateView through the generated injector and are null before that.
     */
    @InjectView(R.id.tv_ingredients)
    AutoCompleteTextView mIngredients;
    @InjectView(R.id.tv_cuisines)
    AutoCompleteTextView mCuisines;
    @InjectView(R.id.et_restaurant_name)
    EditText mRestaurantName;
    @InjectView(R.id.et_location)
    EditText mLocation;
    @InjectView(R.id.tv_radius)
    TextView mRadius;
    @InjectView(R.id.sb_radius)
    SeekBar mRadiusSeekBar;
    @InjectView(R.id.iv_location_finder)
    ImageView mLocationFinder;

    public static RestaurantSearchFragment newInstance() {
        return new RestaurantSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here rather than with the view, so the null check in
        // setUpLocationHelper keeps a single helper across view recreation.
        setUpLocationHelper();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and no send action exists.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_restaurant_search, container, false);
        // This must run before the setUp calls below, because each of them dereferences injected
        // views.
        ButterKnife.inject(this, root);
        setUpViews();
        setUpButtons();
        setUpAutoComplete();
        setUpSeekBar();
        // Shows the label for the seek bar's initial progress before any change event.
        updateRadius();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        mLocationHelper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationHelper.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PICKER:
                // Results without data or without the "target" extra are ignored, and resultCode
                // is not checked.
                if (data != null && data.hasExtra("target")) {
                    Location location = data.getParcelableExtra("target");

                    if (location != null) {
                        reverseGeoCodeLocation(location);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail_search, menu);
        // Kept so the geocoding callbacks can disable and re-enable the send action.
        mSendMenuItem = menu.findItem(R.id.action_send);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume;

        switch (item.getItemId()) {
            case R.id.action_send:
                doSearch();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }

        return consume;
    }

    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }

    private void setUpViews() {
        mLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change drops the stored coordinate, including the setText done by
                // reverse geocoding.
                mLastLocation = null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String address = ((EditText) v).getText().toString();

                // Losing focus with changed text clears the coordinate, while any other focus
                // change only records the text. For example, focus enters on "Berlin", the user
                // types "Bonn" and focus leaves: mLastLocation becomes null and mPreviousAddress
                // becomes "Bonn".
                if (!hasFocus && !address.equals(mPreviousAddress)) {
                    mPreviousAddress = address;
                    mLastLocation = null;
                } else {
                    mPreviousAddress = address;
                }
            }
        });
    }

    private void setUpLocationHelper() {
        if (mLocationHelper == null) {
            // The helper reports fixes back to this fragment, which stops updates after the first
            // one.
            mLocationHelper = new LocationHelper(getActivity())
                    .setLocationChangeListener(this)
                    .requestUpdates(true)
                    .start();
        }
    }

    private void setUpButtons() {
        mLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consume = false;

                // Only the keyboard's search action starts a search. Other actions return false so
                // the default editor handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    consume = true;
                }

                return consume;
            }
        });

        mLocationFinder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen point comes back through onActivityResult under
                // REQUEST_CODE_LOCATION_PICKER.
                startActivityForResult(new Intent(getActivity(), LocationPickerActivity.class), REQUEST_CODE_LOCATION_PICKER);
            }
        });
    }

    private void setUpSeekBar() {
        mRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private final int STEP_SIZE = 10;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // snap to multiples of STEP_SIZE, never below 1
                int snappedValue = Math.round(i/STEP_SIZE) * STEP_SIZE;

                // Integer division truncates before rounding, so i=37 gives 37/10=3 and snaps to
                // 30. The value i=45 snaps to 40, and i=5 gives 0, which is replaced by 1.
                seekBar.setProgress(snappedValue == 0 ? 1 : snappedValue);
                // Runs after setProgress, so the label shows the snapped value rather than the raw
                // one.
                updateRadius();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setUpAutoComplete() {
        setUpTextView(mIngredients, new IngredientsAdapter(getActivity()));
        setUpTextView(mCuisines, new CuisinesAdapter(getActivity()));
    }

    private void setUpTextView(AutoCompleteTextView textView, AutoCompleteAdapter adapter) {
        // Each view gets its own watcher, paired with its own adapter, so typing in one field only
        // queries that field's source.
        AutoCompletionTextWatcher textWatcher = new AutoCompletionTextWatcher(textView, adapter);

        textView.addTextChangedListener(textWatcher);
        textView.setAdapter(adapter);
    }

    private void updateRadius() {
        // The seek bar progress fills the format argument of R.string.radius and is also what
        // doSearch sends as "radius".
        mRadius.setText(getString(R.string.radius, (mRadiusSeekBar.getProgress())));
    }

    private void doSearch() {
        // Clearing focus first fires the focus listener, so an edit made while the field had focus
        // has already cleared mLastLocation before it is read below.
        mLocation.clearFocus();

        String locationNameAsString = mLocation.getText().toString();
        // Only an all-whitespace field counts as missing. A typed name without coordinates still
        // searches, with a null "location" extra.
        final boolean noLocationSet = locationNameAsString.trim().length() == 0;

        if (!noLocationSet) {
            // Each list holds exactly one entry, the field's current text, which may be empty.
            final ArrayList<String> cuisines = new ArrayList<String>() {
                {
                    add(mCuisines.getText().toString());
                }
            };

            final ArrayList<String> ingredients = new ArrayList<String>() {
                {
                    add(mIngredients.getText().toString());
                }
            };

            Intent intent = new Intent(getActivity(), RestaurantSearchResultActivity.class);
            // mLastLocation may be null here, in which case only location_name identifies the
            // place.
            intent.putExtra("location", mLastLocation);
            intent.putExtra("radius", mRadiusSeekBar.getProgress());
            intent.putExtra("location_name", locationNameAsString);
            intent.putExtra("name", mRestaurantName.getText().toString());
            intent.putStringArrayListExtra("cuisines", cuisines);
            intent.putStringArrayListExtra("ingredients", ingredients);
            startActivity(intent);
        } else {
            // The error is shown on the location field, and no activity starts.
            mLocation.setError(getString(R.string.please_choose_location));
        }
    }

    @Override
    public void onServiceError(int errorCode) {
        // The cast requires the host activity to be an ActionBarActivity.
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
    }

    @Override
    public void onLocationChanged(Location location, boolean isStable) {
        // Only the first fix is used: updates stop, and the fix is turned into an address for the
        // field.
        mLocationHelper.stopUpdates();
        reverseGeoCodeLocation(location);
    }

    private void findLocation(String address) {
        findLocation(address, null);
    }

    private void findLocation(String address, final OnLocationSearchListener listener) {

        // A running forward lookup is cancelled, so only the newest address is geocoded.
        if (mGeoCodingTask != null && !mGeoCodingTask.isCancelled()) {
            mGeoCodingTask.cancel(true);
        }

        mGeoCodingTask = new GeoUtils.GeoCodingTask(getActivity(), new GeoUtils.GeoCodingListener() {
            @Override
            public void onResult(Address address) {
                hideLoadingIndicator();
                // The typed text becomes the provider string of the new Location, and its time is
                // set to now. The coordinate is then reverse geocoded, so the field ends up
                // holding the geocoder's address.
                Location location = new Location(mLocation.getText().toString());
                location.setLatitude(address.getLatitude());
                location.setLongitude(address.getLongitude());
                location.setTime(new Date().getTime());

                reverseGeoCodeLocation(location, listener);
            }

            @Override
            public void onError(String msg) {
                mSendMenuItem.setEnabled(true);
                hideLoadingIndicator();

                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoEntry() {
                mSendMenuItem.setEnabled(true);
                hideLoadingIndicator();

                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCancelled() {
                mSendMenuItem.setEnabled(true);
                hideLoadingIndicator();

                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        // A null or empty address skips geocoding and reports success at once. Otherwise the send
        // item stays disabled until one of the callbacks above re-enables it.
        if (!StringUtils.isNullOrEmpty(address)) {
            mSendMenuItem.setEnabled(false);
            showLoadingIndicator();
            mGeoCodingTask.execute(address);
        } else if (listener != null) {
            listener.onSuccess();
        }
    }

    private void reverseGeoCodeLocation(final Location location, final OnLocationSearchListener listener) {
        // Only the newest reverse lookup may finish, and its onCancelled callback relies on the
        // field already pointing to the replacement.
        if (mReverseGeoCodingTask != null && !mReverseGeoCodingTask.isCancelled()) {
            mReverseGeoCodingTask.cancel(true);
        }

        final LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
        // The send item, once the menu exists, stays disabled while reverse geocoding runs; every
        // listener outcome but a cancel enables it again. A fix can come before the menu.
        if (mSendMenuItem != null) {
            mSendMenuItem.setEnabled(false);
        }
        showLoadingIndicator();

        mReverseGeoCodingTask = new GeoUtils.ReverseGeoCodingTask(getActivity(), new GeoUtils.ReverseGeoCodingListener() {
            @Override
            public void onResult(String address) {
                // setText fires the text watcher, which nulls mLastLocation, so the coordinate
                // must be stored after this call.
                mLocation.setText(address);
                mLastLocation = location;
                if (mSendMenuItem != null) {
                    mSendMenuItem.setEnabled(true);
                }
                hideLoadingIndicator();

                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String msg) {
                if (mSendMenuItem != null) {
                    mSendMenuItem.setEnabled(true);
                }
                hideLoadingIndicator();

                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoEntry() {
                if (mSendMenuItem != null) {
                    mSendMenuItem.setEnabled(true);
                }
                hideLoadingIndicator();

                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCancelled() {
                // Only a newer lookup cancels, and the item stays disabled while that one runs.
                if (mSendMenuItem != null) {
                    mSendMenuItem.setEnabled(mReverseGeoCodingTask.getStatus() == AsyncTask.Status.FINISHED);
                }
                hideLoadingIndicator();

                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        // The callbacks above run when the task ends, and each of them hides the indicator shown
        // before it started.
        mReverseGeoCodingTask.execute(target);
    }

    private void reverseGeoCodeLocation(Location location) {
        reverseGeoCodeLocation(location, null);
    }

    /**
     * Outcome of a location lookup. Both errors and empty geocoder results arrive as onError.
     */
    public interface OnLocationSearchListener {
        public void onSuccess();
        public void onError();
        public void onCancelled();
    }

    private class IngredientsAdapter extends AutoCompleteAdapter<Ingredients> {

        public IngredientsAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        public void onRequestResult(Ingredients requestResult) {
            // Notification per change is turned off, so clearing and adding each name does not
            // refresh the dropdown repeatedly. One notifyDataSetChanged follows the loop instead.
            setNotifyOnChange(false);
            clear();

            for (Ingredient ingredient : requestResult.getIngredients()) {
                add(ingredient.getName());
            }

            notifyDataSetChanged();
        }

        @Override
        public void onRequestStart() {
            // Shares the fragment's loading indicator with the geocoding tasks.
            showLoadingIndicator();
        }

        @Override
        public void onRequestStop() {
            hideLoadingIndicator();
        }

        @Override
        public Request<Ingredients> getRequest(CharSequence currentSearchString) {
            // The typed text goes into the request, and the adapter itself is passed for both
            // callback arguments.
            return new IngredientsRequest(currentSearchString, this, this);
        }
    }

    private class CuisinesAdapter extends AutoCompleteAdapter<Cuisines > {
        public CuisinesAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        public void onRequestResult(Cuisines requestResult) {
            setNotifyOnChange(false);
            clear();

            for (Cuisine cuisine : requestResult.getCuisines()) {
                // Cuisines are listed by their adjective, and that adjective is what the field
                // then holds for the search.
                add(cuisine.getAdjective());
            }

            notifyDataSetChanged();
        }

        @Override
        public void onRequestStart() {
            showLoadingIndicator();
        }

        @Override
        public void onRequestStop() {
            hideLoadingIndicator();
        }

        @Override
        public Request<Cuisines> getRequest(CharSequence currentSearchString) {
            // Unlike the ingredients request, the cuisine request is built without the typed text.
            return new CuisinesRequest(this, this);
        }
    }

    private class AutoCompletionTextWatcher implements TextWatcher {

        private final AutoCompleteTextView mTextView;
        private final AutoCompleteAdapter mAdapter;

        public AutoCompletionTextWatcher(AutoCompleteTextView autoCompleteTextView, AutoCompleteAdapter autoCompleteAdapter) {
            this.mTextView = autoCompleteTextView;
            this.mAdapter = autoCompleteAdapter;
        }

        // Received from interface, not needed
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence currentSearchString, int start, int before, int count) {
            // Requests start only at the view's threshold. With a threshold of 2, typing "p" sends
            // nothing and "pa" updates the adapter.
            if (currentSearchString.length() >= mTextView.getThreshold()) {
                mAdapter.update(currentSearchString);
            }
        }

        // Received from interface, not needed
        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
