/*
 * GET of the "cuisines" resource, parsed into a Cuisines object and delivered to the given
 * listener.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.Cuisines;

public class CuisinesRequest extends BaseRequest<Cuisines> {

    public CuisinesRequest(Response.Listener<Cuisines> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, "cuisines", Cuisines.class, listener, errorListener);
    }
}
