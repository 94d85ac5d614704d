/*
 * Abstract fragment that shows restaurant search results in a list that can carry header and
 * footer rows. onCreateView inflates the layout, binds the list and installs an empty placeholder
 * adapter. searchRestaurants later replaces that adapter with a prefetching adapter over the data
 * source a subclass returns from getDataSource. It also registers a listener that switches the
 * empty-state text and the loading indicator as requests start and stop. The current adapter is
 * shared state: the lifecycle callbacks forward start, stop and destroy to it, and item clicks are
 * routed to header, footer or restaurant handlers by position.
 */
package de.mivoro.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;
import com.obreto.android.list.PrefetchingDataSourceAdapter;
import com.obreto.android.list.prefetcher.PagePrefetcher;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.request.RestaurantDataSource;
import de.mivoro.ui.RestaurantActivity;

public abstract class RestaurantListFragment
        extends BaseFragment {

    /**
     * Found by hand in setUpViews, not injected; searchRestaurants and its request listener write
     * the status text here.
     */
    TextView mEmptyView;
    /**
     * Null until the first searchRestaurants call, which is why each lifecycle method checks for
     * null before forwarding.
     */
    SearchResultAdapter mAdapter;
    @InjectView(android.R.id.list) ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurant_list, container, false);
        // Injection has to come before setUpListView, which dereferences mListView.
        ButterKnife.inject(this, view);
        setUpViews(view);
        setUpListView(inflater);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before the first search there is nothing to start; searchRestaurants starts each new
        // adapter itself.
        if (mAdapter != null) mAdapter.onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops queued croutons so none appear after the fragment has stopped.
        Crouton.cancelAllCroutons();
        if (mAdapter != null) mAdapter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) mAdapter.onDestroy();
    }

    private void setUpViews(View view) {
        mEmptyView = (TextView) ButterKnife.findById(view, android.R.id.empty);
    }

    private void setUpListView(LayoutInflater inflater) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
        // The subclass hooks run before any adapter is set, because older platform ListViews
        // reject header views added after setAdapter.
        setUpListHeaderView(inflater, mListView);
        setUpListFooterView(inflater, mListView);
        // empty adapter so header and footer views are shown before the first search
        mListView.setAdapter(new DummyAdapter());
    }


    /**
     * Hook for subclasses to add header rows; the default adds none.
     */
    protected void setUpListHeaderView(LayoutInflater inflater, ListView listView) {

    }

    /**
     * Hook for subclasses to add footer rows; the default adds none.
     */
    protected void setUpListFooterView(LayoutInflater inflater, ListView listView) {

    }

    /**
     * ListView positions count headers, data rows and footers together. Example with one header,
     * 20 results and one footer: getCount is 22, position 0 goes to the header, position 21 goes
     * to the footer, and position 5 becomes data index 4. Only the last row is checked as a
     * footer.
     */
    private void onItemClicked(int position) {
        if (position < mListView.getHeaderViewsCount()) {
            onHeaderItemClicked(position);
        } else if (mListView.getFooterViewsCount() > 0 && position == mListView.getCount() - 1) {
            onFooterItemClicked(position);
        } else {
            onListItemClicked(position - mListView.getHeaderViewsCount());
        }
    }

    /**
     * Gets a data index with the headers already subtracted. The placeholder adapter has no rows,
     * so a data row can only be clicked once searchRestaurants has set mAdapter. A null item is a
     * row still loading, and clicks on it are ignored.
     */
    protected void onListItemClicked(int position) {
        Restaurant restaurant = mAdapter.getItem(position);
        if (restaurant != null) {
            RestaurantActivity.startActivity(getActivity(), restaurant);
        }
    }

    protected void onHeaderItemClicked(int position) {

    }

    protected void onFooterItemClicked(int position) {

    }

    /**
     * Skipped while detached, since getString and getActivity need an attached activity. Each call
     * asks getDataSource for a new source, so the search uses whatever state the subclass holds at
     * that moment.
     */
    protected void searchRestaurants() {
        if (isAdded()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setText(getString(R.string.search_restaurants));
            final RestaurantDataSource dataSource = getDataSource();
            dataSource.setDataSourceListener(new RestaurantDataSource.DataSourceListener() {

                @Override
                public void onRequestStart() {
                    showLoadingIndicator();
                }

                @Override
                public void onRequestStop() {
                    // The fragment may have been detached while the request ran, so the empty view
                    // is touched only while it is still added. The loading indicator is hidden in
                    // both cases so it does not stay visible.
                    if (isAdded()) {
                        // Zero results keep the empty view visible but swap its text to the
                        // no-results message.
                        if (dataSource.getCount() == 0) {
                            mEmptyView.setText(getString(R.string.error_no_restaurants_found));
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }
                    hideLoadingIndicator();
                }
            });
            // The previous adapter gets the same onDestroy it would get from the fragment's
            // onDestroy before it is replaced.
            if (mAdapter != null) mAdapter.onDestroy();
            mAdapter = new SearchResultAdapter(dataSource);
            mListView.setAdapter(mAdapter);
            // ListView keeps a single scroll listener, so this replaces any listener set before.
            mListView.setOnScrollListener(mAdapter);
            // Started here because the fragment's onStart has already run and will not run again
            // for this adapter.
            mAdapter.onStart(getActivity());
        }
    }


    /**
     * Takes a data index without headers; returns null before the first search or for a row not
     * yet loaded.
     */
    protected Restaurant getSearchResult(int position) {
        Restaurant restaurant = null;
        if (mAdapter != null) {
            restaurant = mAdapter.getItem(position);
        }
        return restaurant;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Called once per search; the returned source is wrapped by a new SearchResultAdapter.
     */
    protected abstract RestaurantDataSource getDataSource();

    /**
     * Has no rows, so ListView does not call its getView; it exists only so header and footer rows
     * are laid out.
     */
    private static class DummyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    static class SearchResultAdapter extends PrefetchingDataSourceAdapter<Restaurant> {

        public SearchResultAdapter(RestaurantDataSource dataSource) {
            super(dataSource);
            // The prefetcher is built over the same data source the adapter reads from.
            addPrefetcher(new PagePrefetcher<Restaurant>(dataSource));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated and its holder stored as the tag only when
            // convertView is null; otherwise the tag from that earlier inflation is reused, which
            // relies on every row view coming from this method.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item_search_result, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A null item means the row's data is not loaded yet. In that case the loading view is
            // shown and the restaurant view is made INVISIBLE, not GONE, so the row keeps its
            // height.
            Restaurant result = getItem(position);
            if (result != null) {
                viewHolder.restaurant.setVisibility(View.VISIBLE);
                viewHolder.loading.setVisibility(View.GONE);

                viewHolder.title.setText(result.getName());

                // TextUtils.isEmpty covers both a null and an empty cuisine, and either one hides
                // the line.
                if (!TextUtils.isEmpty(result.getPrimaryCuisine())) {
                    viewHolder.content.setText(result.getPrimaryCuisine());
                    viewHolder.content.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.content.setVisibility(View.GONE);
                }

                // A distance of exactly 0.0 counts as unknown and hides the label, though its text
                // is still set. Example: 1.234 formats as 1.23 with %.2f, using the default
                // locale's decimal separator.
                boolean noDistance = (result.getDistance() == 0.0);
                viewHolder.distance.setVisibility(noDistance ? View.GONE : View.VISIBLE);
                viewHolder.distance.setText(getContext().getString(R.string.format_distance,
                        String.format("%.2f", result.getDistance())));
                // The default image shows while the URL loads and whenever it is cleared.
                viewHolder.image.setDefaultImageResId(R.drawable.ic_placeholder_restaurant);
                Uri thumbnail = result.getThumbnail(getContext());
                // Without a thumbnail the URL is cleared, so a recycled row shows the placeholder
                // and not its previous image.
                viewHolder.image.setImageUrl(thumbnail != null ? thumbnail.toString() : null, App.getImageLoader());
                // Each badge and the rating bar is set both ways on every bind, so a recycled row
                // keeps no state from its earlier restaurant.
                viewHolder.hasMenu.setVisibility(result.getFeatures().hasMenuCard() ? View.VISIBLE : View.GONE);
                viewHolder.hasRating.setVisibility(result.getFeatures().hasReviews() ? View.VISIBLE : View.GONE);
                viewHolder.hasImages.setVisibility(result.getFeatures().hasDishImages() ? View.VISIBLE : View.GONE);
                viewHolder.hasBooking.setVisibility(result.getFeatures().hasTableBookingOnline() ? View.VISIBLE : View.GONE);
                // The rating bar follows hasReviews, the same flag as the rating badge.
                viewHolder.ratingBar.setVisibility(result.getFeatures().hasReviews() ? View.VISIBLE : View.GONE);
                viewHolder.ratingBar.setRating((float) result.getReviewsSummary());

            } else {
                viewHolder.restaurant.setVisibility(View.INVISIBLE);
                viewHolder.loading.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Holds the row's widget references so getView does no repeated lookups; its constructor
         * needs every annotated id to exist in the row layout.
         */
        public static class ViewHolder {

            @InjectView(R.id.loading) View loading;
            @InjectView(R.id.restaurant) View restaurant;
            @InjectView(android.R.id.title) TextView title;
            @InjectView(android.R.id.content) TextView content;
            @InjectView(android.R.id.icon) NetworkImageView image;
            @InjectView(R.id.distance) TextView distance;
            @InjectView(R.id.has_menu) ImageView hasMenu;
            @InjectView(R.id.has_rating) ImageView hasRating;
            @InjectView(R.id.has_images) ImageView hasImages;
            @InjectView(R.id.has_booking) ImageView hasBooking;
            @InjectView(R.id.rating_bar) RatingBar ratingBar;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
