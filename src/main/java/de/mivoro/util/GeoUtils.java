/*
 * Provides geographic helpers: a spherical distance in metres between two points and two
 * AsyncTasks that run the platform Geocoder off the UI thread. ReverseGeoCodingTask turns a point
 * into one joined address string. GeoCodingTask searches a place name inside a bounding box,
 * around Germany by default, and reports the first result that has German locale and a
 * "deutschland" address line. Both report to a listener on the UI thread: an IOException is sent
 * through publishProgress to onError, onPostExecute then still reports onNoEntry, and cancellation
 * reaches onCancelled.
 */
package de.mivoro.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obreto.android.util.MyLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GeoUtils {

    /**
     * The first corner has the larger latitude and the smaller longitude and the second has the
     * reverse, so the built box spans about 45.2° to 55.3° N and 4.5° to 18.8° E.
     */
    private static LatLngBounds getGermanyBounds() {
        final List<? extends LatLng> GERMANY = Arrays.asList(new LatLng(55.329144, 4.548340),
                new LatLng(45.243953, 18.764648));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng point : GERMANY) {
            builder.include(new LatLng(point.latitude, point.longitude));
        }

        return builder.build();
    }

    /**
     * Joins address lines with spaces and strips the leading space; getMaxAddressLineIndex is the
     * last line's index, so the bound is inclusive.
     */
    private static String getAddress(Address address) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(" ");
            sb.append(address.getAddressLine(i));
        }

        // replaceFirst takes a regex, but a single space matches literally, so only the leading
        // separator is dropped. An address with no lines has max index -1 and yields an empty
        // string.
        return sb.toString().replaceFirst(" ", "");
    }

    /**
     * Spherical law of cosines: d is the central angle in radians, multiplied by a radius of
     * 6,368,500 m. For two points on the equator 1° apart, d = 0.017453 and the result is about
     * 111,150 m.
     */
    public static double calculateDistance(LatLng fromLatLng, LatLng toLatLng) {
        double _earthRadius = 6.3685E06;
        double _d2r = (Math.PI / 180.0);

        double fromLatRad = _d2r * fromLatLng.latitude;
        double fromLngRad = _d2r * fromLatLng.longitude;
        double toLatRad = _d2r * toLatLng.latitude;
        double toLngRad = _d2r * toLatLng.longitude;

        // Rounding can push the acos argument slightly above 1 for equal points, which would give
        // NaN, so it is capped at 1.
        double d = Math.acos(Math.min(1, Math.sin(fromLatRad) * Math.sin(toLatRad)
                + Math.cos(fromLatRad) * Math.cos(toLatRad)
                * Math.cos(toLngRad - fromLngRad)));

        return (_earthRadius * d);
    }

    /**
     * Takes a point, uses Exception as the progress type to carry errors to the UI thread, and
     * returns the found addresses.
     */
    public static class ReverseGeoCodingTask extends AsyncTask<LatLng, Exception, List<Address>> {

        /**
         * One match is enough, because only the first address is reported.
         */
        private static final int MAX_SUGGESTIONS = 1;

        private final Context mContext;
        private final ReverseGeoCodingListener mListener;

        public ReverseGeoCodingTask(Context context,
                GeoUtils.ReverseGeoCodingListener reverseGeoCodingListener) {
            mContext = context;
            mListener = reverseGeoCodingListener;
        }

        @Override
        protected void onCancelled() {
            if (mListener != null) {
                mListener.onCancelled();
            }
        }

        @Override
        protected List<Address> doInBackground(LatLng... params) {
            // Without a context no lookup runs, and the null result leads to onNoEntry. Only the
            // first point passed in is looked up.
            if (mContext != null) {
                Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());

                try {
                    return geoCoder.getFromLocation(params[0].latitude, params[0].longitude,
                            MAX_SUGGESTIONS);
                }
                catch (IOException exception) {
                    publishProgress(exception);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Address> addressList) {
            super.onPostExecute(addressList);
            if (mListener != null) {
                // An empty list, a null result after an error and a missing context are all
                // reported as onNoEntry.
                if (addressList != null && addressList.size() > 0) {
                    mListener.onResult(getAddress(addressList.get(0)));
                }
                else {
                    mListener.onNoEntry();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Exception... values) {
            super.onProgressUpdate(values);

            // Only the first exception is read; doInBackground publishes one at a time.
            Exception exception = values[0];

            if (mListener != null) {
                mListener.onError(exception.getLocalizedMessage());
            }

            MyLog.e(exception.getMessage(), exception);
        }
    }

    public static interface ReverseGeoCodingListener {

        public abstract void onCancelled();

        public abstract void onResult(String address);

        public abstract void onNoEntry();

        public abstract void onError(String message);
    }

    public static class GeoCodingTask extends AsyncTask<String, Exception, List<Address>> {

        /**
         * Up to eight candidates are requested because the locale and country filter in
         * onPostExecute may reject some.
         */
        private static final int MAX_SUGGESTIONS = 8;

        private Context mContext;
        private GeoCodingListener mListener;
        private LatLngBounds mLatLngBounds;

        public GeoCodingTask(Context context, GeoCodingListener listener) {
            // Uses the box from getGermanyBounds when the caller gives none.
            this(context, GeoUtils.getGermanyBounds(), listener);
        }

        public GeoCodingTask(Context context, LatLngBounds bounds, GeoCodingListener listener) {
            mContext = context;
            mLatLngBounds = bounds;
            mListener = listener;
        }

        @Override
        protected void onCancelled() {
            if (mListener != null) {
                mListener.onCancelled();
            }
        }

        @Override
        protected List<Address> doInBackground(String... params) {
            // Only params[0] is used as the query. The results are asked for in German, as the
            // filter in onPostExecute expects.
            Geocoder geoCoder = new Geocoder(mContext, Locale.GERMANY);

            List<Address> addressList = null;

            try {
                String query = params[0];

                // The box is passed as lower-left and upper-right corners, so matches are limited
                // to that area.
                addressList = geoCoder.getFromLocationName(query, MAX_SUGGESTIONS,
                        mLatLngBounds.southwest.latitude, mLatLngBounds.southwest.longitude,
                        mLatLngBounds.northeast.latitude, mLatLngBounds.northeast.longitude);
            }
            catch (IOException exception) {
                // As in the reverse task, publishing the exception moves the error report to the
                // UI thread; onPostExecute still follows with onNoEntry.
                publishProgress(exception);
                MyLog.e(exception.getMessage(), exception);
            }

            return addressList;
        }

        @Override
        protected void onProgressUpdate(Exception... values) {
            super.onProgressUpdate(values);

            if (mListener != null) {
                mListener.onError(values[0].getLocalizedMessage());
            }
        }

        @Override
        protected void onPostExecute(List<Address> addressList) {
            super.onPostExecute(addressList);
            if (mListener != null) {
                // Candidates are scanned in order and the first one that passes both checks is
                // reported; a null entry fails the locale check and is skipped before
                // isCountryGermany can touch it.
                if (addressList != null && addressList.size() > 0) {
                    boolean hasEntry = false;

                    for (Address address : addressList) {
                        boolean isLocaleGermany = Locale.GERMANY
                                .equals(address != null ? address.getLocale() : null);
                        if (isLocaleGermany && isCountryGermany(address)) {
                            if (mListener != null) {
                                mListener.onResult(address);
                                hasEntry = true;
                                break;
                            }
                        }
                    }

                    // Reached with hasEntry false when every candidate was rejected, which gives
                    // the same callback as an empty result.
                    if (!hasEntry) {
                        mListener.onNoEntry();
                    }
                }
                else {
                    mListener.onNoEntry();
                }
            }
        }

        /**
         * Compares each whole line, lowercased, with "deutschland". A line such as "Berlin,
         * Deutschland" therefore does not match, but a line that reads just "Deutschland" does.
         */
        private boolean isCountryGermany(Address address) {
            boolean isGermany = false;
            String addressLine;

            for (int idx = 0; idx <= address.getMaxAddressLineIndex(); idx++) {
                addressLine = address.getAddressLine(idx);

                if (address != null && !TextUtils.isEmpty(addressLine)
                        && "deutschland".equals(addressLine.toLowerCase())) {
                    isGermany = true;
                    break;
                }
            }

            return isGermany;
        }
    }

    public static interface GeoCodingListener {

        public abstract void onCancelled();

        public abstract void onResult(Address address);

        public abstract void onNoEntry();

        public abstract void onError(String message);
    }
}
