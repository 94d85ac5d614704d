/*
 * Wraps a list of RestaurantImage values and returns that same list object.
 */
package de.mivoro.model;

import java.util.List;

public class RestaurantImages {

    private List<RestaurantImage> images;


    public RestaurantImages(List<RestaurantImage> imageList) {
        this.images = imageList;
    }

    public List<RestaurantImage> getImages() {
        return images;
    }
}
