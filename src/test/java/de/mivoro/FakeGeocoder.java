/*
 * Answers both Geocoder lookups from the fixed PLACES table. Each result is a fresh Address copy
 * built in the calling Geocoder's locale, so callers never receive the table's own objects.
 * getFromLocation yields at most one address and getFromLocationName yields every match; the max
 * count and the bounding box play no part in either result.
 */
package de.mivoro;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the device's geocoder, for every Geocoder the app creates (Robolectric's ShadowGeocoder is
 * set up per instance): a few addresses, found by position (the nearest, at most 0.01° away) or by
 * a part of their street and town lines. As a device's, its addresses carry the Geocoder's locale.
 */
@Implements(Geocoder.class)
public class FakeGeocoder {
    /**
     * Robolectric injects the Geocoder instance being shadowed; inLocale reads its locale from it.
     */
    @RealObject
    private Geocoder mGeocoder;

    /**
     * The first entry sits exactly on AppTestCase's LATITUDE and LONGITUDE, so the default fix
     * resolves to it. Each entry has three lines: street, postcode and town, then country.
     */
    private static final Address[] PLACES = {
            place(50.9375, 6.9603, "Domkloster 4", "50667 Köln", "Deutschland"),
            place(50.9406, 6.9575, "Roncalliplatz 2", "50667 Köln", "Deutschland"),
            place(48.2085, 16.3731, "Stephansplatz 1", "1010 Wien", "Österreich"),
            place(50.7374, 7.0982, "Münsterplatz 1", "53111 Bonn", "Deutschland")};

    /**
     * Table entries are built in Locale.GERMANY; results are rebuilt later in the caller's locale.
     */
    private static Address place(double latitude, double longitude, String... lines) {
        return place(Locale.GERMANY, latitude, longitude, lines);
    }

    private static Address place(Locale locale, double latitude, double longitude, String... lines) {
        Address address = new Address(locale);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        return address;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        Address nearest = null;
        // The distance is the sum of the latitude and longitude differences in degrees, and it
        // must be strictly below 0.01. For a fix at 50.9380, 6.9600, Domkloster is
        // 0.0005+0.0003=0.0008 away and Roncalliplatz 0.0026+0.0025=0.0051, so Domkloster is
        // returned.
        double best = 0.01;
        for (Address a : PLACES) {
            double off = Math.abs(a.getLatitude() - latitude) + Math.abs(a.getLongitude() - longitude);
            if (off < best) {
                nearest = a;
                best = off;
            }
        }
        // When no place is near enough, the result is an empty list, never null.
        List<Address> found = new ArrayList<>();
        if (nearest != null) {
            found.add(inLocale(nearest));
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            // This is a case-insensitive substring match on the street and town lines only, so
            // "köln" returns both Köln entries and "Deutschland" returns none.
            if ((a.getAddressLine(0) + " " + a.getAddressLine(1)).toLowerCase(Locale.GERMAN).contains(name.toLowerCase(Locale.GERMAN))) {
                found.add(inLocale(a));
            }
        }
        return found;
    }

    private Address inLocale(Address a) {
        // The locale comes from the Geocoder's private mLocale field through reflection. The copy
        // takes exactly three lines, matching every PLACES entry.
        Locale locale = ReflectionHelpers.getField(mGeocoder, "mLocale");
        return place(locale, a.getLatitude(), a.getLongitude(), a.getAddressLine(0), a.getAddressLine(1), a.getAddressLine(2));
    }
}
