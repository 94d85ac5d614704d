/*
 * Extends Restaurant with detail fields: a description, website, phone, address, opening times, a
 * table-booking address and a menu card id.
 */
package de.mivoro.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RestaurantDetail extends Restaurant implements Serializable {

    private String description;

    private String website;

    private String phone;

    private Address address;

    @SerializedName("openingTimes")
    private OpeningTimes openingTimes;

    private String tableBookingUrl;

    private long menuCardId;


    /**
     * Calls the no-argument Restaurant constructor implicitly, so every inherited field stays at
     * its default of zero, false or null.
     */
    public RestaurantDetail(String description, String website, String phone, Address address, String tableBookingUrl, long menuCardId, OpeningTimes openingTimes) {

        this.description = description;
        this.website = website;
        this.phone = phone;
        this.address = address;
        this.tableBookingUrl = tableBookingUrl;
        this.menuCardId = menuCardId;
        this.openingTimes = openingTimes;
    }


    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        if(!TextUtils.isEmpty(website)) {
            if (!website.startsWith("http")) {
                website = "http://" + website;
            }
        }

        return website;
    }

    public String getPhone() {
        return phone;
    }

    public Address getAddress() {
        return address;
    }

    public OpeningTimes getOpeningTimes() {
        return openingTimes;
    }

    public Uri getTableBookingUrl() {
        return Uri.parse(tableBookingUrl);
    }

    public long getMenuCardId() {
        return menuCardId;
    }
}
