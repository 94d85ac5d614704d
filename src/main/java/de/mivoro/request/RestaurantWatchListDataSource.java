/*
 * Data source for the user's watched restaurants. Its request takes no page number, so each
 * requested page fetches the full list. The page argument only labels the result passed to
 * onPageReceived.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.SearchResult;

public class RestaurantWatchListDataSource extends RestaurantDataSource {

    @Override
    protected Request getSearchRequest(final int page) {
        return new WatchedRestaurantsRequest.Get(new Response.Listener<SearchResult>() {
            @Override
            public void onResponse(final SearchResult searchResult) {
                onPageReceived(searchResult.getTotalResults(), page, searchResult.getRestaurants());
                onRequestStop();
            }
        }, this);
    }
}
