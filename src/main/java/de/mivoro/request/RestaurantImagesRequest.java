/*
 * GET of one restaurant's images, for example id 42 gives "restaurants/42/images", parsed into
 * RestaurantImages.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.RestaurantImages;

public class RestaurantImagesRequest extends BaseRequest<RestaurantImages> {

    public RestaurantImagesRequest(long restaurantId, Response.Listener<RestaurantImages> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, String.format("restaurants/%d/images", restaurantId), RestaurantImages.class, listener, errorListener);
    }

}
