/*
 * Builds the three requests for the user's watched restaurants: Get reads the list, Add posts a
 * restaurant id, and Delete puts the id into the path. Each nested class passes its HTTP method,
 * path, result type and listeners to BaseRequest, and only Get changes the parsed result.
 */
package de.mivoro.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import de.mivoro.model.SearchResult;

public class WatchedRestaurantsRequest {

    private static final String ENDPOINT = "user/watchedRestaurants";

    public static class Get extends BaseRequest<SearchResult> {

        public Get(Response.Listener<SearchResult> listener, Response.ErrorListener errorListener) {
            super(Method.GET, ENDPOINT, SearchResult.class, listener, errorListener);
        }

        @Override
        public Response<SearchResult> parseNetworkResponse(NetworkResponse response) {
            Response<SearchResult> searchResultResponse = super.parseNetworkResponse(response);

            // The total is set from the list size, so five restaurants give 5. A null result or a
            // null list leaves the parsed value untouched.
            if (searchResultResponse.result != null && searchResultResponse.result.getRestaurants() != null) {
                searchResultResponse.result.setTotalResults(searchResultResponse.result.getRestaurants().size());
            }

            return searchResultResponse;
        }
    }

    public static class Add extends BaseRequest<Void> {

        public Add(long restaurantId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
            super(Method.POST, ENDPOINT, Void.class, listener, errorListener);

            // Add sends the id as a request parameter, while Delete builds it into the path, e.g.
            // user/watchedRestaurants/42.
            addParam("restaurantId", restaurantId);
        }
    }

    public static class Delete extends BaseRequest<Void> {

        public Delete(long restaurantId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
            super(Method.DELETE, String.format("%s/%d", ENDPOINT, restaurantId), Void.class, listener, errorListener);
        }
    }
}
