package com.obreto.android.request;

import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obreto.android.App;
import com.obreto.android.model.Update;

/**
 * An UpdateRequest implements the {@link Request} class to request the update
 * details.
 *
 */
public class UpdateRequest extends GsonRequest<Update> {

    /**
     * Construct a new {@link Request}.
     *
     * @param url      The endpoint URL where this request will be sent.
     * @param listener A listener to be used as the response callback.
     * @param errorListener A listener to be used as the error callback.
     */
    public UpdateRequest(final String url, final Response.Listener<Update> listener,
                         final Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, Update.class, listener, errorListener);

        // Enable basic authentication for this request only if its necessary
        String authorization = App.getInstance().getUpdateAuthorization();
        if (!TextUtils.isEmpty(authorization)) {
            addHeader("Authorization", "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP));
        }
    }
}
