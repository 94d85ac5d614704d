/*
 * Describes one restaurant: id, name, location, review figures, distance, cuisines, profile image
 * and features. The watch-list and favorite flags are the only fields with setters. Both image
 * getters hand a fixed ImageType to ImageSize. RestaurantDetail extends this class with further
 * fields.
 */
package de.mivoro.model;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Restaurant implements Serializable {
    private long id;

    private String name;

    /**
     * Read from the JSON key geolocation even though the field is named location.
     */
    @SerializedName("geolocation")
    private Location location;

    private double reviewsSummary;
    private int reviewsCount;

    /**
     * Filled from the key distanceInKm, so the value is in kilometres.
     */
    @SerializedName("distanceInKm")
    private double distance;

    private List<Cuisine> cuisines;

    @SerializedName("profileImage")
    private ImageSize profileImage;

    /**
     * The m-prefixed flags map to the keys isOnWatchList and isFavorite. The constructor with
     * arguments does not set them, so they start false.
     */
    @SerializedName("isOnWatchList")
    private boolean mOnWatchList;

    @SerializedName("isFavorite")
    private boolean mFavorite;

    @SerializedName("features")
    private Features features;

    /**
     * Leaves every field at its default of zero, false or null, so callers of the getters must
     * expect nulls.
     */
    public Restaurant() {

    }

    public Restaurant(long id, String name, Location location, double reviewsSummary, int reviewsCount, double distance, List<Cuisine> cuisines, ImageSize profileImage, Features features) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.reviewsSummary = reviewsSummary;
        this.reviewsCount = reviewsCount;
        this.distance = distance;
        this.cuisines = cuisines;
        this.profileImage = profileImage;
        this.features = features;
    }

    public double getReviewsSummary() {
        return reviewsSummary;
    }

    public int getReviewsCount() {
        return reviewsCount;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Returns null for a null or empty list. With two cuisines listed, only the first one's
     * adjective is returned.
     */
    public String getPrimaryCuisine() {
        return cuisines != null && cuisines.size() > 0 ? getCuisines().get(0).getAdjective() : null;
    }

    public List<Cuisine> getCuisines() {
        return cuisines;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * This method and getImage differ only in the variant they request: Thumbnail here, Small in
     * getImage. Both return null without a profile image, or when the chosen variant yields no
     * Uri.
     */
    public Uri getThumbnail(Context context) {
        return profileImage != null ? profileImage.getUri(context, ImageSize.ImageType.Thumbnail) : null;
    }

    public Uri getImage(Context context) {
        return profileImage != null ? profileImage.getUri(context, ImageSize.ImageType.Small) : null;
    }

    public Location getLocation() {
        return location;
    }

    public Features getFeatures() {
        return features;
    }

    public boolean isOnWatchList() {
        return mOnWatchList;
    }

    public void setOnWatchList(boolean onWatchList) {
        mOnWatchList = onWatchList;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }
}
