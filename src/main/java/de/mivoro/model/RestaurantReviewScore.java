/*
 * Holds four category ratings of a review (atmosphere, price, quality and service) plus an
 * average. The average is stored as passed in rather than computed from the other four, so nothing
 * here keeps it in line with them.
 */
package de.mivoro.model;

import java.io.Serializable;

public class RestaurantReviewScore implements Serializable {

    private float atmosphere;

    private float price;

    private float quality;

    private float service;

    private float average;


    public RestaurantReviewScore(float atmosphere, float price, float quality, float service, float average) {
        this.atmosphere = atmosphere;
        this.price = price;
        this.quality = quality;
        this.service = service;
        this.average = average;
    }


    public float getAtmosphere() {
        return this.atmosphere;
    }


    public float getPrice() {
        return this.price;
    }


    public float getQuality() {
        return this.quality;
    }


    public float getService() {
        return this.service;
    }


    public float getAverage() {
        return this.average;
    }

}
