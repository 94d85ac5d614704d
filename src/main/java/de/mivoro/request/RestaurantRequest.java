/*
 * GET of one restaurant's details, for example id 42 gives "restaurants/42", parsed into
 * RestaurantDetail.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.RestaurantDetail;

public class RestaurantRequest extends BaseRequest<RestaurantDetail> {

    public RestaurantRequest(long id, Response.Listener<RestaurantDetail> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, String.format("restaurants/%d", id), RestaurantDetail.class, listener, errorListener);
    }
}
