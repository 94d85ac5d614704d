/*
 * Volley error callback that only logs. It picks a message, "Network unreachable." when
 * NetworkUtil reports no data connection and Volley's own message otherwise, then logs the HTTP
 * status code and body when a response came back.
 */
package com.obreto.android.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obreto.android.util.MyLog;
import com.obreto.android.util.NetworkUtil;

/**
 * A BaseErrorListener provides a base implementation of the
 * {@link Response.ErrorListener} interface.
 *
 */
public class BaseErrorListener implements Response.ErrorListener {
    /**
     * Held only for the connectivity check in onErrorResponse.
     */
    private Context mContext;

    public BaseErrorListener(Context context) {
        init(context);
    }

    private final void init(Context context) {
        mContext = context;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String error;

        if (!NetworkUtil.isDataAvailable(mContext)) {
            error = "Network unreachable.";
        } else {
            error = volleyError.getMessage();
        }

        MyLog.e(error, volleyError);

        if (volleyError.networkResponse != null) {
            MyLog.e("HTTP Status-Code: " + volleyError.networkResponse.statusCode);
            // Body bytes are decoded with the platform default charset; missing data is logged as
            // EMPTY.
            String output = volleyError.networkResponse.data != null ? new String(volleyError.networkResponse.data) : null;
            MyLog.e("HTTP Data: " + (output == null ? "EMPTY" : output));

            switch (volleyError.networkResponse.statusCode) {
                case 400:
            }
        }
    }
}
