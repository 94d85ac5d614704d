/*
 * Search variant whose page requests carry a full filter set: radius, location name, restaurant
 * name, cuisines and ingredients. The location may be null here. Each page rebuilds the request
 * from the stored filters, and results and stop signalling follow the parent's flow.
 */
package de.mivoro.request;

import android.location.Location;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.mivoro.model.SearchResult;

import java.util.List;

public class RestaurantDataSourceSearch extends RestaurantDataSource {

    public static final int PAGE_SIZE = 20;
    private Location mLocation;
    private int mRadius;
    private String mLocationName;
    private String mName;
    private List<String> mCuisines;
    private List<String> mIngredients;

    public RestaurantDataSourceSearch(final Location location, final int radius, final String locationName, final String name, final List<String> cuisines, final List<String> ingredients) {
        super(location);
        mLocation = location;
        mRadius = radius;
        mLocationName = locationName;
        mName = name;
        mCuisines = cuisines;
        mIngredients = ingredients;
    }

    @Override
    protected SearchRequest getSearchRequest(final int page) {
        // A null location stays null; SearchRequest then sends empty latitude and longitude
        // values.
        LatLng latLng = null;
        if (mLocation != null) {
            latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        }
        // The page is passed zero-based; SearchRequest turns it into page + 1 for the query.
        return new SearchRequest(latLng, page, PAGE_SIZE, mRadius, mLocationName, mName, mCuisines, mIngredients, new Response.Listener<SearchResult>() {
            @Override
            public void onResponse(final SearchResult searchResult) {
                // Same hand-off as the parent: the server total and the page's restaurants go to
                // onPageReceived, then the listener gets stop.
                onPageReceived(searchResult.getTotalResults(), page, searchResult.getRestaurants());
                onRequestStop();
            }
        }, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Crouton.cancelAllCroutons();
    }
}
