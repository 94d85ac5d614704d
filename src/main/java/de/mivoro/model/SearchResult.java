/*
 * Carries one search response: a total hit count, the name of the searched location and the
 * restaurants returned.
 */
package de.mivoro.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResult {

    /**
     * The total is stored apart from the list and can be changed through setTotalResults. It can
     * therefore differ from the number of restaurants the list holds, for example when only one
     * page of hits is included.
     */
    @SerializedName("totalResults")
    private int mTotalResults;

    @SerializedName("locationName")
    private String locationName;

    @SerializedName("restaurants")
    private List<Restaurant> restaurants;

    public String getLocationName() {
        return locationName;
    }

    public SearchResult(int totalResults, String locationName, List<Restaurant> restaurants) {

        mTotalResults = totalResults;
        this.locationName = locationName;
        this.restaurants = restaurants;
    }

    public List<Restaurant> getRestaurants() {
        return this.restaurants;
    }

    public int getTotalResults() {
        return mTotalResults;
    }

    public void setTotalResults(int totalResults) {
        mTotalResults = totalResults;
    }
}
