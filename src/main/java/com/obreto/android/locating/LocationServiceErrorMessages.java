package com.obreto.android.locating;

import android.content.Context;
import android.content.res.Resources;

import com.obreto.android.R;

/**
 * A static helper class for getting a textual error message for a connection error.
 * <p/>
 * Messages are generated using the strings from {@link R.string}.
 *
 */
public class LocationServiceErrorMessages {

    /**
     * Don't allow instantiation.
     */
    private LocationServiceErrorMessages() {

    }

    /**
     * Constructs an appropriate error message string for the given context and error code.
     *
     * @param context   the context used to compute the message (typically an activity);
     *                  typically used to access resources for strings (so that
     *                  messages can be localized)
     * @param errorCode the error code for which an appropriate message is required
     *
     * @return the generated message
     */
    public static String getErrorString(Context context, int errorCode) {

        // Get a handle to resources, to allow the method to retrieve messages.
        Resources mResources = context.getResources();

        // Define a string variable for the message
        String errorString;

        // Decide which error message to get, based on the error code.
        switch (errorCode) {
            // Each known code gets its own localized message.
            case 10:
                errorString = mResources.getString(R.string.connection_error_misconfigured);
                break;

            case 8:
                errorString = mResources.getString(R.string.connection_error_internal);
                break;

            case 5:
                errorString = mResources.getString(R.string.connection_error_invalid_account);
                break;

            case 11:
                errorString = mResources.getString(R.string.connection_error_license_check_failed);
                break;

            case 7:
                errorString = mResources.getString(R.string.connection_error_network);
                break;

            case 6:
                errorString = mResources.getString(R.string.connection_error_needs_resolution);
                break;

            case 3:
                errorString = mResources.getString(R.string.connection_error_disabled);
                break;

            case 9:
                errorString = mResources.getString(R.string.connection_error_invalid);
                break;

            case 1:
                errorString = mResources.getString(R.string.connection_error_missing);
                break;

            case 2:
                errorString = mResources.getString(R.string.connection_error_outdated);
                break;

            case 4:
                errorString = mResources.getString(R.string.connection_error_sign_in_required);
                break;

            // Any code not listed above falls back to the generic message, so the result is never
            // null.
            default:
                errorString = mResources.getString(R.string.connection_error_unknown);
        }

        return errorString;
    }
}
