/*
 * Records four yes/no capabilities: menu card, dish images, reviews and online table booking.
 */
package de.mivoro.model;

import java.io.Serializable;

public class Features implements Serializable {

    private boolean hasMenuCard;
    private boolean hasDishImages;
    private boolean hasReviews;
    private boolean hasTableBookingOnline;

    /**
     * Leaves all four flags false, which is Java's default for boolean fields, so a Features built
     * this way reports no capability.
     */
    public Features() {

    }

    public Features(boolean hasMenuCard, boolean hasDishImages, boolean hasReviews, boolean hasTableBookingOnline) {
        this.hasMenuCard = hasMenuCard;
        this.hasDishImages = hasDishImages;
        this.hasReviews = hasReviews;
        this.hasTableBookingOnline = hasTableBookingOnline;
    }

    /**
     * Each getter drops the get prefix and reads like a question; each one returns the stored flag
     * unchanged.
     */
    public boolean hasMenuCard() {
        return hasMenuCard;
    }

    public boolean hasDishImages() {
        return hasDishImages;
    }

    public boolean hasReviews() {
        return hasReviews;
    }

    public boolean hasTableBookingOnline() {
        return hasTableBookingOnline;
    }
}
