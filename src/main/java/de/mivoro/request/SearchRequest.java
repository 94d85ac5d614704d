/*
 * Builds the restaurant search query. Both constructors convert the zero-based page to the
 * one-based value the query sends. The nearby form needs a location. The filtered form accepts a
 * null location and sends empty coordinates. It URL-encodes the text filters and the comma-joined
 * lists.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;

import de.mivoro.model.SearchResult;
import de.mivoro.util.StringUtils;

import java.util.List;

public class SearchRequest extends BaseRequest<SearchResult> {

    public SearchRequest(LatLng location, int page, int pageSize, int radius, Response.Listener<SearchResult> listener, Response.ErrorListener errorListener) {
        // LatLng(52.5, 13.4), page 0, pageSize 20 and radius 50 give
        // "restaurants?latitude=52.5&longitude=13.4&page=1&perPage=20&radius=50".
        super(Request.Method.GET, String.format("restaurants?latitude=%s&longitude=%s&page=%s&perPage=%s&radius=%s", location.latitude, location.longitude, page + 1, pageSize, radius),
                SearchResult.class, listener, errorListener);
    }

    public SearchRequest(LatLng location, int page, int pageSize, int radius, String locationName, String name,
            List<String> cuisines, List<String> ingredients,
            Response.Listener<SearchResult> listener, Response.ErrorListener errorListener) {
        // A null location gives "latitude=&longitude=". Cuisines ["a", "b"] are joined to "a,b"
        // before encoding, so each list travels as one parameter value.
        super(Request.Method.GET, String.format(
                "restaurants?latitude=%s&longitude=%s&page=%s&perPage=%s&radius=%s&location=%s&name=%s&cuisines=%s&ingredients=%s",
                location != null ? location.latitude : "", location != null ? location.longitude : "", page + 1, pageSize, radius,
                StringUtils.urlEncode(locationName),
                StringUtils.urlEncode(name),
                StringUtils.urlEncode(StringUtils.join(cuisines, ",")),
                StringUtils.urlEncode(StringUtils.join(ingredients, ","))),
                SearchResult.class, listener, errorListener);
    }
}
