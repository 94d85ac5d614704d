/*
 * Supplies the favorite restaurants data source and a favorites delete request to the action-mode
 * restaurant list it extends.
 */
package de.mivoro.ui.fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import de.mivoro.request.FavoriteRestaurantsRequest;
import de.mivoro.request.RestaurantDataSource;
import de.mivoro.request.RestaurantFavoritesDataSource;

public class RestaurantFavoritesFragment extends RestaurantListActionModeFragment {

    public static BaseFragment newInstance() {
        return new RestaurantFavoritesFragment();
    }

    @Override
    protected RestaurantDataSource getDataSource() {
        return new RestaurantFavoritesDataSource();
    }

    @Override
    protected Request delete(long id, RequestFuture future) {
        // The future serves as both success and error listener, so waiting on it yields the
        // response or throws the failure.
        return new FavoriteRestaurantsRequest.Delete(id, future, future);
    }
}
