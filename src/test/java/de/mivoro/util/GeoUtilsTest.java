package de.mivoro.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import de.mivoro.AppTestCase;

public class GeoUtilsTest extends AppTestCase {

    @Test
    public void distanceIsInMetresBothWays() {
        LatLng dom = new LatLng(LATITUDE, LONGITUDE);
        LatLng bonn = new LatLng(50.7374, 7.0982);
        assertEquals(24256, GeoUtils.calculateDistance(dom, bonn), 1);
        assertEquals(24256, GeoUtils.calculateDistance(bonn, dom), 1);
        assertEquals(0, GeoUtils.calculateDistance(dom, dom), 1);
    }
}
