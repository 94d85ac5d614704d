package com.obreto.android.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link Request} that sends the headers and form parameters added to it and reads the JSON
 * answer into an object of the given class with Gson. With {@link Void} as class the answer's body
 * is not read and the listener gets null.
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;
    private final Map<String, String> mHeaders = new HashMap<>();
    private final Map<String, String> mParams = new HashMap<>();

    /**
     * @param method        the HTTP method, one of {@link Request.Method}
     * @param url           the endpoint URL where this request will be sent
     * @param clazz         the class the JSON answer is read into; {@link Void} for none
     * @param listener      a listener to be used as the response callback
     * @param errorListener a listener to be used as the error callback
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    /**
     * Adds a header to send; a null value is left out.
     */
    protected void addHeader(String name, String value) {
        if (value != null) {
            mHeaders.put(name, value);
        }
    }

    /**
     * Adds a form parameter to send in its text form; a null value is left out.
     */
    protected void addParam(String name, Object value) {
        if (value != null) {
            mParams.put(name, String.valueOf(value));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Nothing to read: no result type, or an answer without a body.
        if (mClazz == Void.class || response.data == null || response.data.length == 0) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }

        try {
            // JSON is UTF-8 unless the server names another charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
