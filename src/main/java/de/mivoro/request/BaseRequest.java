/*
 * Gives each subclass a JSON API request whose path is appended to the configured API base URL
 * after a "/", for example "cuisines" becomes api_url + "/cuisines". Each request carries the
 * versioned Accept header, Basic credentials from Authentication and the stored token in
 * X-AUTH-TOKEN. It also gets a fixed retry policy. Subclasses pass only method, path, result class
 * and listeners, and parsing goes through GsonRequest.
 */
package de.mivoro.request;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obreto.android.request.GsonRequest;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.util.AppPreferences;
import de.mivoro.util.Authentication;

public abstract class BaseRequest<T> extends GsonRequest<T> {

    /**
     * Timeout of the first attempt, in milliseconds.
     */
    private static final int SOCKET_TIMEOUT_MS = 10000;

    public BaseRequest(int method, String resource, Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, App.getRes().getString(R.string.api_url) + "/" + resource, clazz, listener, errorListener);
        addHeader("Accept", "application/vnd.mivoro.v1+json");
        addHeader("Authorization", "Basic " + Base64.encodeToString(Authentication.getInstance().getBasicAuth(), Base64.NO_WRAP));
        addHeader("X-AUTH-TOKEN", AppPreferences.getInstance(App.getInstance()).getAuthenticationToken());
        // One retry with backoff multiplier 1.0, so Volley raises the retry's timeout to 10000 +
        // 10000 × 1.0 = 20000 ms.
        setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0F));
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }
}
