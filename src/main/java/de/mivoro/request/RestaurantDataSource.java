/*
 * Paged restaurant list source for one location. For each requested page it signals start to an
 * optional DataSourceListener and issues a SearchRequest with PAGE_SIZE and RADIUS. Received
 * restaurants and the server's total go to onPageReceived. Stop is signalled after success or
 * error. The location is written into the Parcelable state, and subclasses swap the request by
 * overriding getSearchRequest.
 */
package de.mivoro.request;

import android.app.Activity;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.obreto.android.list.RemoteDataSource;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.mivoro.model.Restaurant;
import de.mivoro.model.SearchResult;

public class RestaurantDataSource extends RemoteDataSource<Restaurant> implements Parcelable, Response.ErrorListener {

    public static final int PAGE_SIZE = 20;
    /**
     * Sent unchanged as the radius query parameter.
     */
    public static final int RADIUS = 50;

    /**
     * Optional; start and stop notifications are dropped while it is null.
     */
    private DataSourceListener mListener;

    private Location mLocation;

    /**
     * Leaves mLocation null, which the default getSearchRequest dereferences, so this constructor
     * suits subclasses that override it.
     */
    public RestaurantDataSource() {
        super(PAGE_SIZE);
    }

    public RestaurantDataSource(final Location location) {
        super(PAGE_SIZE);
        mLocation = location;
    }

    /**
     * Reads in the same order writeToParcel writes: parent state first, then the location.
     */
    public RestaurantDataSource(final Parcel source) {
        super(source);
        mLocation = source.readParcelable(getClass().getClassLoader());
    }

    public void setDataSourceListener(final DataSourceListener listener) {
        this.mListener = listener;
    }

    @Override
    protected Request onPageRequested(final int page) {
        // Start is signalled before the request exists, so every page load pairs with one stop
        // from the success or error callback.
        onRequestStart();
        return getSearchRequest(page);
    }

    /**
     * The page is zero-based here; SearchRequest sends page + 1.
     */
    protected Request getSearchRequest(final int page) {
        final LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        return new SearchRequest(latLng, page, PAGE_SIZE, RADIUS, new Response.Listener<SearchResult>() {
            @Override
            public void onResponse(final SearchResult searchResult) {
                onPageReceived(searchResult.getTotalResults(), page, searchResult.getRestaurants());
                onRequestStop();
            }
        }, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears pending crouton messages, such as those ErrorListener shows, when the source
        // stops.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mLocation, flags);
    }

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        // getContext() is cast to Activity, so the source must run with an Activity context or
        // this throws ClassCastException.
        final ErrorListener errorListener = new ErrorListener((Activity) getContext());
        errorListener.onErrorResponse(volleyError);
        // Stop follows the error display so listeners see the request end on failure as well.
        onRequestStop();
    }

    public void onRequestStart() {
        if (mListener != null) {
            mListener.onRequestStart();
        }
    }

    public void onRequestStop() {
        if (mListener != null) {
            mListener.onRequestStop();
        }
    }

    public interface DataSourceListener {

        public void onRequestStart();

        public void onRequestStop();
    }
}
