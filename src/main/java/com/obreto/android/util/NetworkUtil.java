package com.obreto.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers questions about the device's network connection.
 */
public final class NetworkUtil {

    /**
     * Don't allow instantiation.
     */
    private NetworkUtil() {
    }

    /**
     * @return true when the active network is connected; false without one, or without a context
     * to ask
     */
    public static boolean isDataAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }
}
