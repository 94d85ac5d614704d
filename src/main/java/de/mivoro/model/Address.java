package de.mivoro.model;

import java.io.Serializable;

/**
 * Postal address of a restaurant; all parts are strings, so a zip keeps its leading zero and a
 * house number may read "12a".
 */
public class Address implements Serializable {

    private String street;
    private String streetNumber;
    private String zip;
    private String city;

    public Address(String street, String streetNumber, String zip, String city) {
        this.street = street;
        this.streetNumber = streetNumber;
        this.zip = zip;
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }
}
