/*
 * Wraps a list of RestaurantReview values and returns that same list object.
 */
package de.mivoro.model;

import java.util.List;

public class RestaurantReviews {

    private List<RestaurantReview> reviews;


    public RestaurantReviews(List<RestaurantReview> reviews) {
        this.reviews = reviews;
    }

    public List<RestaurantReview> getReviews() {
        return reviews;
    }
}
