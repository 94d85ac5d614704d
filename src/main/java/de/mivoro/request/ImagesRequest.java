/*
 * GET of images near a location; the coordinates go into the query through %s. LatLng(52.5, 13.4)
 * gives "images?latitude=52.5&longitude=13.4". The location must not be null, since its fields are
 * read directly.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;

import de.mivoro.model.RestaurantImages;

public class ImagesRequest extends BaseRequest<RestaurantImages> {

    public ImagesRequest(LatLng location, Response.Listener<RestaurantImages> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, String.format("images?latitude=%s&longitude=%s", location.latitude, location.longitude),
                RestaurantImages.class, listener, errorListener);
    }
}
