/*
 * Review calls for one restaurant, both on "restaurants/{id}/reviews". Add POSTs four integer
 * ratings and a comment as parameters and parses the created review. Get reads the list into
 * RestaurantReviews.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.RestaurantReview;
import de.mivoro.model.RestaurantReviews;

public class RestaurantReviewsRequest {

    public static class Add extends BaseRequest<RestaurantReview> {

        public Add(long restaurantId, int atmosphere, int quality, int service, int price, String comment,
                Response.Listener<RestaurantReview> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, String.format("restaurants/%d/reviews", restaurantId), RestaurantReview.class, listener, errorListener);

            // Ratings are sent exactly as given; no range is checked here.
            addParam("atmosphere", atmosphere);
            addParam("quality", quality);
            addParam("service", service);
            addParam("price", price);
            addParam("comment", comment);
        }
    }

    public static class Get extends BaseRequest<RestaurantReviews> {

        public Get(final long restaurantId, Response.Listener<RestaurantReviews> listener, Response.ErrorListener errorListener) {
            super(Request.Method.GET, String.format("restaurants/%d/reviews", restaurantId), RestaurantReviews.class, listener, errorListener);
        }
    }
}
