/*
 * GET of one restaurant's menu card, for example id 42 gives "restaurants/42/menuCard", parsed
 * into MenuCard.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.MenuCard;

public class RestaurantMenuCardRequest extends BaseRequest<MenuCard> {

    public RestaurantMenuCardRequest(long restaurantId, Response.Listener<MenuCard> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, String.format("restaurants/%d/menuCard", restaurantId), MenuCard.class, listener, errorListener);
    }
}
