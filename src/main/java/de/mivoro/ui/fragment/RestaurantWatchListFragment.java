/*
 * Lists the restaurants on the current customer's watch list by plugging a watch-list data source
 * and a watch-list delete request into the list and action-mode behaviour of
 * RestaurantListActionModeFragment.
 */
package de.mivoro.ui.fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import de.mivoro.request.RestaurantWatchListDataSource;
import de.mivoro.request.WatchedRestaurantsRequest;

/**
 * A fragment to show the restaurants, the current customer has on his watch list.
 */
public class RestaurantWatchListFragment extends RestaurantListActionModeFragment {

    public static BaseFragment newInstance() {
        return new RestaurantWatchListFragment();
    }

    @Override
    protected RestaurantWatchListDataSource getDataSource() {
        return new RestaurantWatchListDataSource();
    }

    @Override
    protected Request delete(long id, RequestFuture future) {
        // The future is passed as both the success and the error listener, so whoever holds it can
        // wait on it for the outcome of removing entry id.
        return new WatchedRestaurantsRequest.Delete(id,
                future, future);
    }
}
