/*
 * Shows restaurants near one location in a paged list. The location comes either from a single
 * location fix, started by onConnected, the locate menu action or the header button, or from
 * LocationPickerActivity, opened by tapping the list header. Either path stores mLocation and
 * calls searchRestaurants, which hands the coordinates to a geocoding task for the address header
 * and replaces the adapter with a fresh SearchResultAdapter over a RestaurantDataSource. The
 * fragment forwards onStart, onStop and onDestroy to whichever adapter is current, and mUpdateData
 * limits location updates to one start per request.
 */
package de.mivoro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.model.LatLng;
import com.obreto.android.list.PrefetchingDataSourceAdapter;
import com.obreto.android.list.prefetcher.DrawablePrefetcher;
import com.obreto.android.list.prefetcher.PagePrefetcher;
import com.obreto.android.list.prefetcher.SingleDrawablePrefetcher;
import com.obreto.android.ui.fragment.LocationAwareFragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.request.RestaurantDataSource;
import de.mivoro.ui.LocationPickerActivity;
import de.mivoro.ui.RestaurantActivity;
import de.mivoro.ui.RestaurantMapActivity;

/**
 * A fragment showing restaurants of the current search result. The default
 * mode is to provide programmatic locating of the current user.
 */
public class RestaurantsFragment extends LocationAwareFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final int REQUEST_CODE_LOCATION_PICKER = 42;
    private static final int REQUEST_CODE_LOCATION = 2;
    private ListView mListView;
    private SearchResultAdapter mAdapter;
    private Location mLocation;
    private String mAddress;
    /**
     * Starts true so the first onConnected triggers a location fix; startUpdates clears it, and
     * only the locate action or the header button set it again.
     */
    private boolean mUpdateData = true;
    @InjectView(R.id.address)
    TextView mAddressHeader;

    public static RestaurantsFragment newInstance(final int sectionNumber) {
        RestaurantsFragment fragment = new RestaurantsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAdapter stays null until the first search, so lifecycle calls before then have nothing
        // to forward.
        if (mAdapter != null) {
            mAdapter.onStart(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes pending Crouton messages so none is shown after the fragment stops.
        Crouton.cancelAllCroutons();
        if (mAdapter != null) {
            mAdapter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // A fix equal to the stored location does not rebuild the adapter and restart the search.
        if (isNewLocation(location)) {
            mLocation = location;
            searchRestaurants();
        }

        // Updates stop after every fix, new or not, so each request yields a single location.
        stopUpdates();
    }

    private boolean isNewLocation(Location location) {
        // With no stored location yet, any fix counts as new.
        return mLocation == null || !mLocation.equals(location);
    }

    private void searchRestaurants() {

        // Without a location there is nothing to search, so the call does nothing.
        if (mLocation != null) {
            final LatLng target = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            // The geocoding task is handed the header view along with these coordinates.
            new LocationPickerActivity.GeoCodingTask(mAddressHeader).execute(target);

            final RestaurantDataSource dataSource = new RestaurantDataSource(mLocation);
            // The previous adapter is destroyed before it is replaced, so it is released before
            // the list switches to the new one.
            if (mAdapter != null) {
                mAdapter.onDestroy();
            }
            mAdapter = new SearchResultAdapter(dataSource);
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(mAdapter);
            mListView.setVisibility(View.VISIBLE);
            // A new adapter is started right away, because onStart will not run again for it while
            // the fragment is already started.
            mAdapter.onStart(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.search_result, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        switch (item.getItemId()) {
            case R.id.action_locate:
                // Setting mUpdateData before startUpdates is needed; otherwise startUpdates would
                // skip starting updates after the first fix.
                mUpdateData = true;
                startUpdates();
                break;

            case R.id.action_map:
                startActivity(new Intent(getActivity(), RestaurantMapActivity.class));
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.fragment_restaurants, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setEmptyView(view.findViewById(android.R.id.empty));

        final View footerSpacer = new View(getActivity()); // emulates bottom padding of list
        footerSpacer.setMinimumHeight((int) getResources().getDimension(R.dimen.search_result_header_height));
        final View header = inflater.inflate(R.layout.list_item_search_result_header, null, false);
        header.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateData = true;
                startUpdates();
            }
        });

        // The header takes list position 0 and is selectable, so taps on it reach the item
        // listener; the footer spacer is not selectable.
        mListView.addHeaderView(header, null, true);
        mListView.addFooterView(footerSpacer, null, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { // top header position
                    startActivityForResult(new Intent(getActivity(), LocationPickerActivity.class), REQUEST_CODE_LOCATION_PICKER);
                } else {
                    // Adapter positions are shifted by one for the header, so list position 3 maps
                    // to restaurant 2; a null item is still loading and the tap is ignored.
                    final Restaurant restaurant = mAdapter.getItem(position - 1);

                    if (restaurant != null)
                        RestaurantActivity.startActivity(getActivity(), restaurant);
                }
            }
        });
        // Injection searches the list view for the address view rather than the root layout.
        ButterKnife.inject(this, mListView);

        return view;
    }

    @Override
    public void startUpdates() {
        // When location services are off, a settings dialog is shown instead and mUpdateData stays
        // unchanged, so a later call can still start updates.
        if (isLocationServiceActivated()) {
            if (mUpdateData)
                super.startUpdates();

            // Cleared even when updates were not started, so further calls such as onConnected do
            // nothing until a user action sets it again.
            mUpdateData = false;
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        // Connecting the location client requests a fix, subject to mUpdateData.
        startUpdates();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // The location settings screen re-creates the location client when it returns.
            case REQUEST_CODE_LOCATION_SETTINGS:
                initLocationClient();
                break;

            case REQUEST_CODE_LOCATION_PICKER:
                // The picker has to return a Location parcelable under the extra target; a missing
                // or null extra leaves the current search as it is.
                if (data != null && data.hasExtra("target")) {
                    final Location targetLocation = data.getParcelableExtra("target");
                    if (targetLocation != null) {
                        // A picked location bypasses isNewLocation and always rebuilds the search,
                        // even when it equals the stored one.
                        mLocation = targetLocation;
                        searchRestaurants();
                    }
                }
                break;
        }
    }

    /**
     * A prefetching data source adapter to show restaurants found at a specific location.
     */
    static class SearchResultAdapter extends PrefetchingDataSourceAdapter<Restaurant> {
        /**
         * Loads thumbnails through the app's Volley request queue and hands them to getView by
         * URI.
         */
        private DrawablePrefetcher mDrawablePrefetcher;

        /**
         * Constructs a new search result adapter for an underlying data source to load data from.
         *
         * @param dataSource an underlying data source to load data from
         */
        public SearchResultAdapter(final RestaurantDataSource dataSource) {
            super(dataSource);
            // Two prefetchers are registered: one for further pages of the data source, the other
            // for thumbnails of the loaded items.
            addPrefetcher(new PagePrefetcher<Restaurant>(dataSource));

            mDrawablePrefetcher = new SingleDrawablePrefetcher(App.getRequestQueue()) {
                @Override
                protected Uri getDrawableUri(int position) {
                    final Restaurant item = getItem(position);
                    // Positions whose item is not loaded yet yield a null URI.
                    return (item != null) ? item.getThumbnail(getContext()) : null;
                }
            };
            addPrefetcher(mDrawablePrefetcher);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            View view = convertView;

            // A new row is inflated only when no recycled view is passed in; its holder is stored
            // as the view tag so later reuse skips the lookups.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_search_result, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                // reuse a cached view holder: contains all widgets
                viewHolder = (ViewHolder) view.getTag();
            }

            final Restaurant item = getItem(position);

            // A loaded item fills every widget, and each badge is either visible or gone according
            // to its feature flag.
            if (item != null) {
                viewHolder.restaurant.setVisibility(View.VISIBLE);
                viewHolder.loading.setVisibility(View.GONE);
                viewHolder.title.setText(item.getName());
                viewHolder.content.setText(item.getPrimaryCuisine());
                // The distance is formatted to two decimals in the default locale, e.g. 1.234
                // becomes 1.23, and then placed into the format_distance string.
                viewHolder.distance.setText(getContext().getString(R.string.format_distance,
                        String.format("%.2f", item.getDistance())));
                // The drawable is looked up by the same thumbnail URI that getDrawableUri hands to
                // the prefetcher.
                viewHolder.image.setImageDrawable(mDrawablePrefetcher.getDrawable(item.getThumbnail(getContext())));
                viewHolder.hasMenu.setVisibility(item.getFeatures().hasMenuCard() ? View.VISIBLE : View.GONE);
                viewHolder.hasRating.setVisibility(item.getFeatures().hasReviews() ? View.VISIBLE : View.GONE);
                viewHolder.hasImages.setVisibility(item.getFeatures().hasDishImages() ? View.VISIBLE : View.GONE);
                viewHolder.hasBooking.setVisibility(item.getFeatures().hasTableBookingOnline() ? View.VISIBLE : View.GONE);
                // The rating bar follows the reviews flag, the same one as the hasRating badge, so
                // a rating is shown only when reviews exist.
                viewHolder.ratingBar.setVisibility(item.getFeatures().hasReviews() ? View.VISIBLE : View.GONE);
                viewHolder.ratingBar.setRating((float) item.getReviewsSummary());
            } else {
                // item not loaded yet: show the loading indication
                viewHolder.restaurant.setVisibility(View.INVISIBLE);
                // The row keeps its layout space while hidden, because INVISIBLE is used rather
                // than GONE.
                viewHolder.loading.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * Emulates a view holder pattern to cache interactive views and increase performance.
         * It uses ButterKnife style view injection.
         */
        static class ViewHolder {
            @InjectView(R.id.loading)
            View loading;

            @InjectView(R.id.restaurant)
            View restaurant;

            @InjectView(android.R.id.title)
            TextView title;

            @InjectView(android.R.id.content)
            TextView content;

            @InjectView(android.R.id.icon)
            ImageView image;

            @InjectView(R.id.distance)
            TextView distance;

            @InjectView(R.id.has_menu)
            ImageView hasMenu;

            @InjectView(R.id.has_rating)
            ImageView hasRating;

            @InjectView(R.id.has_images)
            ImageView hasImages;

            @InjectView(R.id.has_booking)
            ImageView hasBooking;

            @InjectView(R.id.rating_bar)
            RatingBar ratingBar;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
