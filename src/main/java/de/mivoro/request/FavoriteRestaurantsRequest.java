/*
 * Add, Delete and Get calls for the user's favorite restaurants, all built on the shared ENDPOINT
 * path. Add posts the id as a parameter, and Delete appends it to the path. Get parses the list
 * into a SearchResult and then sets its total count from the list size.
 * RestaurantFavoritesDataSource reads that total with getTotalResults when it hands a page on.
 */
package de.mivoro.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.SearchResult;

public class FavoriteRestaurantsRequest {

    private static final String ENDPOINT = "user/favoriteRestaurants";

    public static class Add extends BaseRequest<Void> {

        public Add(long restaurantId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, ENDPOINT, Void.class, listener, errorListener);
            addParam("restaurantId", restaurantId);
        }
    }

    public static class Delete extends BaseRequest<Void> {

        public Delete(long restaurantId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
            // %d accepts the long id, so restaurantId 42 gives "user/favoriteRestaurants/42".
            super(Request.Method.DELETE, String.format("%s/%d", ENDPOINT, restaurantId), Void.class,
                    listener, errorListener);
        }
    }

    public static class Get extends BaseRequest<SearchResult> {

        public Get(Response.Listener<SearchResult> listener, Response.ErrorListener errorListener) {
            super(Request.Method.GET, ENDPOINT, SearchResult.class, listener, errorListener);
        }

        @Override
        public Response<SearchResult> parseNetworkResponse(NetworkResponse response) {
            // Parsing and error handling are left to the parent; only a successful result is
            // adjusted below.
            Response<SearchResult> searchResultResponse = super.parseNetworkResponse(response);

            // setting total results
            if (searchResultResponse.result != null && searchResultResponse.result.getRestaurants() != null) {
                // The count is written only when both result and list exist; with 5 restaurants in
                // the list, totalResults becomes 5.
                searchResultResponse.result.setTotalResults(searchResultResponse.result.getRestaurants().size());
            }

            return searchResultResponse;
        }
    }
}
