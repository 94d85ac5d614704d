/*
 * Holds three string lists: restaurant hours, kitchen hours and days off. They are set in the
 * constructor, and the getters return the same list objects.
 */
package de.mivoro.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OpeningTimes implements Serializable {

    private List<String> restaurant;
    private List<String> kitchen;

    /**
     * The JSON key equals the field name, so this annotation leaves the mapping as it would be
     * without it.
     */
    @SerializedName("daysOff")
    private List<String> daysOff;


    public OpeningTimes(List<String> restaurant, List<String> kitchen, List<String> daysOff) {

        this.restaurant = restaurant;
        this.kitchen = kitchen;
        this.daysOff = daysOff;
    }

    public List<String> getRestaurant() {
        return this.restaurant;
    }


    public List<String> getKitchen() {
        return this.kitchen;
    }


    public List<String> getDaysOff() {
        return this.daysOff;
    }
}
