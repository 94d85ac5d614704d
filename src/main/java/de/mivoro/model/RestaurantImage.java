/*
 * Represents one restaurant photo for the gallery. It implements GalleryActivity.Image and
 * supplies its picture through getImageUri, which forwards to getThumbnailUri and so to the Small
 * size variant. It also keeps a title, an upload date, an optional back-reference to its
 * Restaurant, a source, a user and favorite data.
 */
package de.mivoro.model;

import android.content.Context;
import android.net.Uri;

import com.obreto.android.ui.GalleryActivity;

import java.io.Serializable;

public class RestaurantImage implements Serializable, GalleryActivity.Image {

    private String title;
    private String uploadDate;
    private Image image;
    private boolean isFavorite;
    /**
     * Neither constructor sets these two fields: favorizationsCount changes only through its
     * setter, and id has no setter here at all.
     */
    private int id;
    private int favorizationsCount;
    private Restaurant restaurant;
    private ImageSource source;
    private ImageUser user;


    public RestaurantImage(String title, String uploadDate, Image image) {
        this.title = title;
        this.uploadDate = uploadDate;
        this.image = image;
    }


    /**
     * Runs the three-argument constructor first, then attaches the restaurant. The shorter
     * constructor leaves restaurant null.
     */
    public RestaurantImage(String title, String uploadDate, Image image, Restaurant restaurant) {
        this(title, uploadDate, image);
        this.restaurant = restaurant;
    }

    /**
     * Despite the name it returns the Small variant; null when the image or its sizes are missing.
     */
    public Uri getThumbnailUri(Context context) {

        Uri uri = null;

        if(image != null && image.getSizes() != null) {
            uri =  image.getSizes().getUri(context, ImageSize.ImageType.Small);
        }

        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Gallery callers therefore get the same Small-variant Uri as getThumbnailUri, or null when
     * the image or its sizes are missing.
     */
    @Override
    public Uri getImageUri(Context context) {
        return getThumbnailUri(context);
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public ImageSource getSource() {
        return this.source;
    }

    public void setSource(final ImageSource source) {
        this.source = source;
    }

    public ImageUser getUser() {
        return this.user;
    }

    public void setUser(final ImageUser user) {
        this.user = user;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getFavorizationsCount() {
        return favorizationsCount;
    }

    public void setFavorizationsCount(int favorizationsCount) {
        this.favorizationsCount = favorizationsCount;
    }

    public int getId() {
        return id;
    }

    /**
     * Writes the same flag as setFavorite, so either name changes isFavorite.
     */
    public void setFavoured(boolean favoured) {
        isFavorite = favoured;
    }
}
